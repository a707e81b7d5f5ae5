/*
 * Bridges Android's service binding to the billing client. On connect it stores the service
 * interface under the client's lock, then starts the capability check alongside a timeout task. On
 * disconnect it clears the service and resets the connection state. Setup results come back
 * through notifySetupFinished, which posts them so BillingManager.onSetupFinished runs on the main
 * thread.
 */
package billing;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.lifecycle.BackgroundTask;

import com.google.android.gms.internal.play_billing.zzan;

/**
 * The connection to Google Play's billing service. Once bound, it checks what the service
 * supports (app.lifecycle.BackgroundTask type 1) on the client's worker thread, giving up after
 * the setup timeout (app.bluetooth.BackgroundTask type 3), and tells the manager how setup ended.
 */
public final class BillingServiceConnection implements ServiceConnection {
    public final BillingClient client;
    public final BillingManager manager;

    public BillingServiceConnection(BillingClient client, BillingManager manager) {
        this.client = client;
        this.manager = manager;
    }

    /**
     * Only a service in this process hands over its interface; a binder from another process
     * leaves service null, and setup then ends as unavailable.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        Object local = binder == null ? null : binder.queryLocalInterface(BillingClient.SERVICE_DESCRIPTOR);
        // The same lock guards service and connectionState in onServiceDisconnected, so the two
        // callbacks never interleave their writes.
        synchronized (client.lock) {
            client.service = local instanceof zzan ? (zzan) local : null;
        }
        // Both tasks are handed this connection, so either one can report back through
        // notifySetupFinished.
        client.runWithTimeout(new BackgroundTask(1, this), new app.bluetooth.BackgroundTask(3, this));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        synchronized (client.lock) {
            client.service = null;
            // State 3 is kept as it is. Any other state drops back to 0 when the service goes
            // away.
            if (client.connectionState != 3) {
                client.setConnectionState(0);
            }
        }
    }

    /**
     * Hands the setup result to the manager on the main thread.
     */
    public void notifySetupFinished(final BillingResult result) {
        client.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                manager.onSetupFinished(result);
            }
        });
    }
}
