/*
 * Pauses playback when a call rings or is answered and resumes the current channel once the line
 * goes idle, using pausedByCall to remember that the stop came from a call.
 */
package app.ui;

import android.telephony.TelephonyManager;
import app.channel.MenuStore;
import app.player.CallStateCallback;
import com.galreno.smart.sumahodeusen.app.UsenApplication;

/**
 * 着信の状態を検知して再生の一時停止・再開を制御するリスナー。
 */
public final class CallStateListener extends CallStateCallback
{
	/**
	 * Set only when a ringing or off-hook state stopped an online player, and cleared on every
	 * idle state.
	 */
	public boolean pausedByCall;

	@Override
	public final void onCallStateChanged(int state) {
		UsenApplication app = (UsenApplication) UsenApplication.appContext;
		PlaybackManager controller = UsenApplication.core;
		if (controller == null) {
			return;
		}

		if (state != TelephonyManager.CALL_STATE_IDLE) {
			if (state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK) {
				if (controller.online) {
					controller.sendStopCommand();
					this.pausedByCall = true;
				}
			}
		} else {
			// Playback resumes only if this listener made the stop and the Bluetooth remote
			// reports ready.
			if (app.bluetoothRemote.isReady() && this.pausedByCall) {
				MenuStore playlist = controller.playlistState;
				String code = playlist.currentGroup.code;
				controller.playChannel(code, null, null);
			}
			this.pausedByCall = false;
		}
	}
}
