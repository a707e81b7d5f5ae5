/*
 * Receiver whose kind picks its job: kind 0 shows or hides the owner activity's progress view from
 * the KEY_IS_CONNECTED extra, and any other kind turns a restrict-command broadcast into error
 * dialog 2 on the owner.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * 接続状態と再生制限の通知を受信するレシーバー。
 */
public final class ConnectionReceiver extends BroadcastReceiver
{
	public final int kind;
	public final BaseActivity owner;

	public ConnectionReceiver(BaseActivity owner, int kind) {
		super();
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		boolean isConnected = false;
		switch (this.kind) {
			case 0:
				// A missing extra counts as not connected, so the progress view is hidden.
				isConnected = intent.getBooleanExtra("KEY_IS_CONNECTED", false);
				BaseActivity activity = this.owner;
				activity.getClass();
				activity.setProgressVisibility(isConnected ? View.VISIBLE : View.GONE);
				break;
			default:
				// A null intent or any action other than restrictscommand_act is ignored.
				if (intent != null) {
					String action = intent.getAction();
					String command = intent.getStringExtra("restrictcommand");
					if ("com.galreno.smart.sumahodeusen.action.restrictscommand_act".equals(action)) {
						boolean showRestrict = "show_restrict_dialog".equals(command);
						// AE0008 is the default and becomes AE0005 only for show_restrict_dialog
						// while the session timeout is 10800000 ms, which is three hours. Any
						// other command, or none, still shows AE0008.
						String errorCode = "AE0008";
						if (showRestrict) {
							if (PlaybackManager.sessionTimeoutMillis == 10800000L) {
								errorCode = "AE0005";
							}
						} else {
							"show_restrict_dialog_not3hours".equals(command);
						}
						this.owner.showDialog(2, errorCode);
					}
				}
				break;
		}
	}
}
