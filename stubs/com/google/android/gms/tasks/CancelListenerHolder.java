package com.google.android.gms.tasks;

/**
 * Stand-in for the obfuscated cancel-completion listener of play-services-tasks: it keeps the
 * OnCanceledListener (listener) that is called when its task is canceled, and the lock under which
 * that listener is read and called.
 */
public final class CancelListenerHolder {
    public final Object lock = new Object();
    public OnCanceledListener listener;

    public CancelListenerHolder(OnCanceledListener listener) {
        this.listener = listener;
    }
}
