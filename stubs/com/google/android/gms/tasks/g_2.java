package com.google.android.gms.tasks;

/**
 * Stand-in for the obfuscated cancel-completion listener of play-services-tasks: it keeps the
 * OnCanceledListener (g) that is called when its task is canceled, and the lock (f) under which
 * that listener is read and called.
 */
public final class g_2 {
    public final Object f = new Object();
    public OnCanceledListener g;

    public g_2(OnCanceledListener listener) {
        this.g = listener;
    }
}
