/*
 * Marks the host view as an accessibility heading for kinds 9 and 12, and otherwise leaves the
 * node info as the base delegate filled it; kind and owner are fixed at construction.
 */
package accessibility;

import android.view.View;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

/**
 * The accessibility delegate the screens set on their toolbars and main containers. One class
 * serves every caller; kind tells them apart: 8 the player's ViewFlipper, 9 the settings toolbar,
 * 12 the tab screens' toolbars, 15 the main screen's thumbnail bar, 16 the splash view. owner is
 * the screen that set it, when one is given.
 */
public class AccessibilityDelegate extends AccessibilityDelegateCompat {

    public final int kind;
    public final Object owner;

    public AccessibilityDelegate(int kind) {
        // owner stays null for delegates made this way.
        this(kind, null);
    }

    public AccessibilityDelegate(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        // The base delegate fills the node first, and the heading flag is then set on what it
        // produced.
        super.onInitializeAccessibilityNodeInfo(host, info);
        switch (kind) {
            case 9:
            case 12:
                // A toolbar heads its screen, so accessibility services can jump to it.
                info.setHeading(true);
                break;
            // Kinds 8, 15, 16 and any other value get only the default node info.
            default:
                break;
        }
    }
}
