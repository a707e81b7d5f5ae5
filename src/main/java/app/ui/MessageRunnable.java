/*
 * Runnable that passes a code, a text and account info to the manager's listener when it runs,
 * through onAuthResult for kind 0 and onErrorDetail for any other kind. With no listener it shows
 * a notification with errorCode instead, using the text, or the fixed AE0004 when code is 3.
 */
package app.ui;

import app.channel.AccountInfo;

public final class MessageRunnable implements Runnable
{
	public final int kind;
	public final PlaybackManager owner;
	public final int code;
	public final String text;
	public final AccountInfo info;
	public final int errorCode;

	public MessageRunnable(PlaybackManager owner, int code, String text, AccountInfo info, int errorCode, int kind) {
		this.kind = kind;
		this.owner = owner;
		this.code = code;
		this.text = text;
		this.info = info;
		this.errorCode = errorCode;
	}

	@Override
	public final void run() {
		PlaybackManager owner;
		PlaybackCallback callback;
		String text;
		int code;
		switch (this.kind) {
			case 0:
				owner = this.owner;
				callback = owner.listener;
				text = this.text;
				code = this.code;
				if (callback != null) {
					callback.onAuthResult(code, text, this.info);
				} else {
					int errorCode = this.errorCode;
					// Example: code 3 with text "x" notifies errorCode with "AE0004", while code 2
					// notifies with "x" itself.
					if (code != 3) {
						owner.showNotification(errorCode, text);
					} else {
						owner.showNotification(errorCode, "AE0004");
					}
				}
				break;
			default:
				owner = this.owner;
				callback = owner.listener;
				text = this.text;
				code = this.code;
				if (callback != null) {
					callback.onErrorDetail(code, text, this.info);
				} else {
					int errorCode = this.errorCode;
					if (code != 3) {
						owner.showNotification(errorCode, text);
					} else {
						owner.showNotification(errorCode, "AE0004");
					}
				}
				break;
		}
	}
}
