/*
 * Holds the views of a settings screen: a loading container, a web view and a toolbar, all looked
 * up once inflation finishes. The listener is stored as a SettingsFragment cast from a plain
 * Object.
 */
package com.galreno.smart.sumahodeusen.view;

import app.channel.ui.OverlayClickListener;
import app.channel.ui.TrueLongClickListener;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.galreno.smart.sumahodeusen.R;

import app.ui.SettingsFragment;

public class SettingsWebView extends RelativeLayout {

    public static final int DEFAULT_FLAG;
    public final Context context;
    public ViewGroup loadingContainer;
    public WebView webView;
    public Button retryButton;
    public ViewGroup errorContainer;

    public SettingsFragment settingsListener;
    public Toolbar toolbar;

    public String retryUrl;
    public boolean loadFailed;

    public final TrueLongClickListener longClickListener = new TrueLongClickListener(1);

    public final OverlayClickListener retryClickListener = new OverlayClickListener(this, 1);

    static {
        DEFAULT_FLAG = 0;
    }

    public SettingsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The constructing context is kept in a final field.
        this.context = context;
        //この後はonFinishInflate()へ制御が移行する。
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        // Each lookup returns null if the inflated layout lacks that id.
        loadingContainer = (ViewGroup) findViewById(R.id.loading_container);
        webView = (WebView) findViewById(R.id.web_view);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    public void setListener(Object object) {
        // A null argument is stored as null; any object that is not a SettingsFragment throws
        // ClassCastException.
        settingsListener = (SettingsFragment) object;
    }
}
