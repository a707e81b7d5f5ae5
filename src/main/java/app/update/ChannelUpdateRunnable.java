/*
 * Puts a kind number and two untyped slots into one Runnable. run casts first and second to the
 * types that kind expects and passes them on. Whoever posts the task must pair each kind with
 * matching objects, or run throws a ClassCastException on the handler's thread.
 */
package app.update;

import java.nio.charset.StandardCharsets;

import M.f_2;

import app.bluetooth.BluetoothHelper;
import app.bluetooth.JkppConnection;
import app.bluetooth.ListenerAdapter;
import app.channel.QueueTrack;
import app.lifecycle.Dispatcher;
import app.ui.PlaybackCallback;
import app.ui.PlaybackManager;
import app.util.ResultConsumer;

import billing.BillingManager;
import billing.ProductQueryListener;

/**
 * Runs one small job, chosen by kind, on the thread of the handler it is posted to:
 * 12 a cover image could not be loaded (the listener gets the entry with no image);
 * 14 the icon request for a name has ended (nothing is left for the UI to do: a loaded icon has
 * already been set by the loader, and a failed one keeps the placeholder);
 * 15 the purchases a billing query found reached the UI thread and go on to the billing flow;
 * 16 a Bluetooth event payload goes to the dispatcher waiting for it;
 * 17 a computed result goes to its consumer;
 * 18 a reply for the Bluetooth remote is queued on the connection's writer.
 */
public final class ChannelUpdateRunnable implements Runnable {

    public final int kind;
    public final Object first;
    public final Object second;

    /**
     * first holds the object acted on (manager, helper, dispatcher, consumer or adapter) and
     * second the value handed to it.
     */
    public ChannelUpdateRunnable(int kind, Object owner, Object value) {
        this.kind = kind;
        this.first = owner;
        this.second = value;
    }

    /**
     * Fills the same slots as the three-argument form; the flag only tells the overloads apart.
     */
    public ChannelUpdateRunnable(int kind, Object owner, Object value, boolean unused) {
        this(kind, owner, value);
    }

    /**
     * Kind 12: the cover image of entry (at index in the play queue) failed to load; the index is
     * not needed to handle it.
     */
    public ChannelUpdateRunnable(PlaybackManager owner, QueueTrack entry, int index) {
        this(12, owner, entry);
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 12: {
                // The listener is read at run time, so a failure that arrives after the screen is
                // gone is dropped. The null image tells the listener the load failed.
                PlaybackCallback listener = ((PlaybackManager) this.first).listener;
                if (listener != null) {
                    listener.onImageLoaded((QueueTrack) this.second, null);
                }
                break;
            }
            case 15: {
                // The purchases a query found (M.f_2, from BluetoothHelper.postToUi) go on to the
                // billing flow of the BillingManager the helper holds.
                f_2 found = (f_2) this.second;
                // The helper's first field is taken as the BillingManager. A fresh
                // ProductQueryListener around it gets the result and the purchase list exactly as
                // the query produced them.
                BillingManager manager = (BillingManager) ((BluetoothHelper) this.first).first;
                new ProductQueryListener(manager).onPurchasesUpdated(found.billingResult, found.purchases);
                break;
            }
            case 16:
                ((Dispatcher) this.first).onSuccess(this.second);
                break;
            case 17:
                ((ResultConsumer) this.first).accept(this.second);
                break;
            case 18: {
                // The peer reads the bytes back with the same charset.
                JkppConnection connection = ((ListenerAdapter) this.first).connection;
                // Nothing is queued when there is no connection or it is no longer connected, so a
                // reply to a remote that has gone is dropped.
                if (connection != null && connection.isConnected()) {
                    // The bytes are only appended to the writer's sendQueue here; this method does
                    // no writing itself.
                    connection.writer.sendQueue.add(((String) this.second).getBytes(StandardCharsets.UTF_8));
                }
                break;
            }
            // Every kind not handled above, 14 included, does nothing.
            default:
                // Kind 14: the icon request for the name in second has ended.
                break;
        }
    }
}
