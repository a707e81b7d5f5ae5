/*
 * Filters broadcasts by action, then routes on the restrictcommand extra. Only "stop" goes to the
 * service unconditionally; every other non-null value is treated as a warning. Whether a screen is
 * open is judged by the playback core having a listener.
 */
package app.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.ui.PlaybackManager;
import com.galreno.smart.sumahodeusen.app.UsenApplication;
import com.galreno.smart.sumahodeusen.app.UsenMusicPlayerService;

/**
 * Receives the play-time limit alarms ("...action.restrictscommand"), registered by the player
 * service while it plays. "stop" (alarm 101) goes to the service, which stops the stream and
 * applies the off-timer settings. The warnings ("show_restrict_dialog", alarm 100, and
 * "show_restrict_dialog_not3hours") go to the screen on top as "...restrictscommand_act", or, with
 * no screen open, become the service's notification ("show_notification").
 */
public final class RestrictCommandReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.galreno.smart.sumahodeusen.action.restrictscommand";

    public static final String ACTION_ACT = "com.galreno.smart.sumahodeusen.action.restrictscommand_act";

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION.equals(intent.getAction())) {
            return;
        }
        String command = intent.getStringExtra("restrictcommand");
        if (command == null) {
            return;
        }
        if ("stop".equals(command)) {
            Intent stop = new Intent(context, UsenMusicPlayerService.class);
            stop.setAction(ACTION);
            stop.putExtra("restrictcommand", "stop");
            // startService delivers the intent to the service's onStartCommand, starting the
            // service if it is not running. The receiver's own action string is reused as the
            // intent action.
            context.startService(stop);
            return;
        }
        PlaybackManager core = UsenApplication.core;
        if (core != null && core.listener != null) {
            Intent act = new Intent(ACTION_ACT);
            // setPackage limits delivery to receivers in this app. The command passes through
            // unchanged, so the screen can tell the two warnings apart.
            act.setPackage(context.getPackageName());
            act.putExtra("restrictcommand", command);
            context.sendBroadcast(act);
        } else {
            Intent notice = new Intent(context, UsenMusicPlayerService.class);
            notice.setAction(ACTION);
            // The original command is replaced by show_notification, so the service is not told
            // which warning fired.
            notice.putExtra("restrictcommand", "show_notification");
            context.startService(notice);
        }
    }
}
