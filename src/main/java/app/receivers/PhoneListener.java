/*
 * Keeps one flag between state changes. It is set when a ringing or off-hook state stops a stream
 * that was online, and it is read and cleared when the phone goes idle. Both the stop and the
 * resume go through the app-wide core, and every state is ignored while that core is null.
 */
package app.receivers;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import app.ui.PlaybackManager;
import com.galreno.smart.sumahodeusen.app.UsenApplication;

/**
 * Before API 31: stops the stream when a call rings or is taken. When the call ends, the channel
 * plays again if this listener stopped it and the remote (bluetoothRemote) is connected, as
 * CallStateListener does from API 31.
 */
public final class PhoneListener extends PhoneStateListener {

    public boolean pausedByCall;

    @Override
    public final void onCallStateChanged(int state, String phoneNumber) {
        PlaybackManager controller = UsenApplication.core;
        if (controller == null) {
            return;
        }
        if (state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK) {
            if (controller.online) {
                controller.sendStopCommand();
                // Set only after a stop was sent, so a call that arrives while offline never leads
                // to a resume.
                this.pausedByCall = true;
            }
        } else if (state == TelephonyManager.CALL_STATE_IDLE) {
            UsenApplication app = (UsenApplication) UsenApplication.appContext;
            if (app.bluetoothRemote.isReady() && this.pausedByCall) {
                controller.playChannel(controller.playlistState.currentGroup.code, null, null);
            }
            this.pausedByCall = false;
        }
    }
}
