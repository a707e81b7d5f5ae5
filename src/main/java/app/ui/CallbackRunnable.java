/*
 * Runnable that passes one boolean to the manager's listener: kind 0 calls onConfirmResult and any
 * other kind calls onToggle, and nothing happens if the listener is null when it runs.
 */
package app.ui;

public final class CallbackRunnable implements Runnable
{
	public final int kind;
	public final PlaybackManager owner;
	public final boolean flag;

	public CallbackRunnable(PlaybackManager owner, boolean flag, int kind) {
		this.kind = kind;
		this.owner = owner;
		this.flag = flag;
	}

	@Override
	public final void run() {
		PlaybackCallback callback;
		switch (this.kind) {
			case 0:
				callback = this.owner.listener;
				if (callback != null)
					callback.onConfirmResult(this.flag);
				break;
			default:
				callback = this.owner.listener;
				if (callback != null)
					callback.onToggle(this.flag);
				break;
		}
	}
}
