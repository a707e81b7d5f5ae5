/*
 * Receiver for the music service whose kind picks its job. Kind 0 runs play, stop or toggle
 * commands once the manager is ready, and kind 1 posts a background task when audio becomes noisy.
 * Any other kind handles an auth-code broadcast: if the manager is not busy it only unregisters
 * the auth and restrict receivers. If busy, it starts status reports, sets two session alarms,
 * starts the player and goes to the foreground, or reports AE0004 when payment info, auth code or
 * keys are missing.
 */
package app.ui;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.media.session.PlaybackStateCompat;

import app.bluetooth.BackgroundTask;
import app.channel.Channel;
import app.channel.LabelValue;
import app.channel.MenuStore;
import app.player.RestrictCommandReceiver;
import com.galreno.smart.sumahodeusen.R;
import com.galreno.smart.sumahodeusen.app.UsenApplication;
import com.galreno.smart.sumahodeusen.app.UsenMusicPlayerService;

import java.util.ArrayList;
import java.util.Timer;

import androidx.core.content.ContextCompat;

public final class ServiceCommandReceiver extends BroadcastReceiver
{
	public final int kind;
	public final UsenMusicPlayerService service;

	public ServiceCommandReceiver(UsenMusicPlayerService service, int kind) {
		super();
		this.kind = kind;
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		UsenMusicPlayerService service;
		String action;
		ArrayList<String> keyList;
		Intent stopIntent;
		PendingIntent pendingStop;
		MenuStore menu;
		PlaybackManager controller;
		Notification notification;
		service = this.service;
		switch (this.kind) {
			case 0:
				action = intent.getAction();
				String command = intent.getStringExtra("playercommand");
				int delayMs = UsenMusicPlayerService.initialFlags;
				PlaybackManager controller2 = UsenApplication.core;
				// Commands that arrive before the manager is ready are dropped.
				if (controller2.isReady()) {
					if ("play".equals(command)) {
						service.startPlayback(null, null);
					} else if ("stop".equals(command)) {
						service.stopPlayback();
					} else if ("toggle".equals(command) || "com.galreno.smart.sumahodeusen.action.toggle".equals(action)) {
						if (controller2.online) {
							service.stopPlayback();
						} else {
							service.startPlayback(null, null);
						}
					}
				}
				break;
			case 1:
				// Posted rather than run here, so the task runs on the service handler's thread.
				if ("android.media.AUDIO_BECOMING_NOISY".equals(intent.getAction())) {
					service.handler.post(new BackgroundTask(19, context));
				}
				break;
			default:
				action = intent.getAction();
				int delayMs2 = UsenMusicPlayerService.initialFlags;
				PlaybackManager controller3 = UsenApplication.core;
				LabelValue payment = controller3.playlistState.updateInfo;
				String authCode = intent.getStringExtra("authcode");
				// Setting the fields to null after unregistering makes a later not-busy broadcast
				// skip them instead of unregistering them again.
				if (!controller3.busy) {
					ServiceCommandReceiver receiver = service.authReceiver;
					if (receiver != null) {
						service.unregisterReceiver(receiver);
						service.authReceiver = null;
					}

					RestrictCommandReceiver restrict = service.restrictReceiver;
					if (restrict != null) {
						service.unregisterReceiver(restrict);
						service.restrictReceiver = null;
					}
				} else {
					keyList = intent.getStringArrayListExtra("keylist");
					// Payment supplies the label and value that go to the music receiver along
					// with the auth code and keys.
					if (payment != null && authCode != null && keyList.size() != 0) {
						service.musicReceiver.setAuthCode(authCode, payment.label, payment.value, keyList);

						// Only the play action starts playback; other actions just store the auth
						// code.
						if ("com.galreno.smart.sumahodeusen.action.authcode.play".equals(action)) {
							menu = controller3.playlistState;
							Channel channel = menu.currentGroup;

							UsenMusicPlayerService svc = service;
							svc.statusReporter = new StatusReportTask();
							svc.statusTimer = new Timer(true);
							// Status reports start five minutes (300000 ms) after play and repeat
							// every five minutes on a daemon timer thread.
							svc.statusTimer.scheduleAtFixedRate(svc.statusReporter, 300000L, 300000L);

							svc.alarmManager = (AlarmManager) context.getSystemService("alarm");
							// Alarm 100 shows the restrict dialog when the stop comes; it is set first
							// so it goes out before the stop, which cancels it.
							Intent dialogIntent = new Intent("com.galreno.smart.sumahodeusen.action.restrictscommand");
							dialogIntent.putExtra("restrictcommand", "show_restrict_dialog");
							// Both alarms fire one session timeout after now. Their request codes
							// and action are fixed, so setting them again replaces the earlier
							// alarms rather than adding more.
							svc.alarmManager.set(3, SystemClock.elapsedRealtime() + PlaybackManager.sessionTimeoutMillis, PendingIntent.getBroadcast(context, 100, dialogIntent, 335544320));
							stopIntent = new Intent("com.galreno.smart.sumahodeusen.action.restrictscommand");
							stopIntent.putExtra("restrictcommand", "stop");
							pendingStop = PendingIntent.getBroadcast(context, 101, stopIntent, 335544320);
							svc.alarmManager.set(3, SystemClock.elapsedRealtime() + PlaybackManager.sessionTimeoutMillis, pendingStop);

							try {
								// A RemoteException from starting the player posts an AE0006
								// callback instead of going to the foreground.
								service.musicReceiver.startPlayer(menu.lastChannelCode, "80", channel.code);

								controller = UsenApplication.core;
								String message = service.getString(R.string.app_name);
								String title = controller.playlistState.currentGroup.title;
								notification = controller.playerControl.buildNotification(title, "", message, null);

								svc = service;
								// startForegroundService is requested only while foregroundStarted
								// is unset, but startForeground with notification 201 and the
								// channel title runs on every play.
								if (!svc.foregroundStarted) {
									ContextCompat.startForegroundService(svc, new Intent(svc, UsenMusicPlayerService.class));
									svc.foregroundStarted = Boolean.TRUE;
								}

								service.startForeground(201, notification);
								controller3.playerControl.setPlaybackState(PlaybackStateCompat.STATE_PLAYING);
							} catch (RemoteException e) {
								controller3.handler.post(new CallbackTask(controller3, 9, "AE0006", 3));
								e.printStackTrace();
							}
						}
					} else {
						// If payment info, auth code or keys are missing, busy is cleared, the UI
						// refreshed and an AE0004 callback posted. The same reset then repeats
						// before a status change with 1 and 1.
						controller3.busy = false;
						controller3.notifyUiRefresh();
						controller3.handler.post(new CallbackTask(controller3, 9, "AE0004", 3));

						controller3.busy = false;
						controller3.notifyUiRefresh();
						controller3.handler.post(new StatusChangeTask(controller3, 1, 1));
					}
				}
				break;
		}
	}
}
