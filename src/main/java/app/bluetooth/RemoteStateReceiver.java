/*
 * Dispatches on kind: kind 1 handles adapter state broadcasts through the helper's two parts, and
 * any other kind handles headset plug broadcasts through the owner handler. Null intents and
 * intents with other actions are ignored.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.command.CommandHandler;

/**
 * The app's receiver for the Bluetooth remote. Kind 1 (owner a
 * BluetoothHelper) follows the Bluetooth adapter: listening starts again when it is switched on,
 * and the session ends when it is switched off. Kind 2 (owner a CommandHandler) follows the wired
 * headset: plugging one in ends a live remote session, as the sound now goes to the headset.
 */
public final class RemoteStateReceiver extends BroadcastReceiver {

    public final int kind;
    public final Object owner;

    public RemoteStateReceiver(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        switch (this.kind) {
            case 1: {
                if (!BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                    return;
                }
                BluetoothHelper helper = (BluetoothHelper) this.owner;
                // A missing state extra reads as ERROR and matches neither branch.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    ((ListenerAdapter) helper.second).restartListening();
                } else if (state == BluetoothAdapter.STATE_TURNING_OFF || state == BluetoothAdapter.STATE_OFF) {
                    // TURNING_OFF and OFF both lead here; the initialized check skips disconnect
                    // on a handler that is not initialized.
                    CommandHandler handler = (CommandHandler) helper.first;
                    if (handler.initialized) {
                        handler.disconnect();
                    }
                }
                return;
            }
            // Any kind other than 1 is handled as kind 2.
            default: {
                // isInitialStickyBroadcast skips the last plug state that the system replays when
                // the receiver registers, so only plug changes that happen afterwards count.
                if (!Intent.ACTION_HEADSET_PLUG.equals(intent.getAction()) || isInitialStickyBroadcast()) {
                    return;
                }
                CommandHandler handler = (CommandHandler) this.owner;
                // state 1 means plugged in; unplugging (0) or a missing extra does nothing.
                if (intent.getIntExtra("state", 0) == 1 && handler.initialized) {
                    handler.notifyDisconnected();
                }
                return;
            }
        }
    }
}
