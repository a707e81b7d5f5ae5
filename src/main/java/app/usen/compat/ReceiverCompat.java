/*
 * Three entry points that all register a receiver at runtime the same way, with
 * RECEIVER_NOT_EXPORTED, so broadcasts from other apps do not reach it.
 */
package app.usen.compat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 * From API 33 a receiver registered at runtime must say whether other apps may reach it. These
 * receivers only hear the app's own broadcasts, so they are registered not exported.
 */
public abstract class ReceiverCompat {

    public static void registerServiceReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // The flags overload of registerReceiver exists from API 26. A receiver registered here
        // must later be unregistered on the same context.
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static void registerContextCallback(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static void registerContextReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }
}
