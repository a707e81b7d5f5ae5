/*
 * Owns the map of shared bindings and a main-looper handler that carries out timed cleanup through
 * MessageDispatcher. Messages are keyed by the zzo of a binding, which lets ServiceBinding cancel
 * its own pending message. Every unbind goes through tracker.
 */
package app.channel.ui;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Keeps one service binding per key (a zzo) and shares it among clients. Its handler, run
 * through MessageDispatcher kind 1, unbinds entries left without clients (what 0) and ends
 * bindings that never connected (what 1).
 */
public final class ServiceBindingRegistry {

    /** zzo key to its ServiceBinding record; lock it while reading or changing entries. */
    public final HashMap bindings = new HashMap();
    public final Context context;
    public final Handler handler;
    public final Tracker tracker = new Tracker();

    public ServiceBindingRegistry(Context context) {
        // Only the application context is kept, so the registry never holds on to the caller's
        // shorter-lived context.
        this.context = context.getApplicationContext();
        this.handler = new Handler(Looper.getMainLooper(), new MessageDispatcher(1, this));
    }

    /** Unbinds through one place, so every unbind of a record goes the same way. */
    public static final class Tracker {
        public final void unbindService(Context context, ServiceConnection connection) {
            context.unbindService(connection);
        }
    }
}
