/*
 * Routes connection events either to an application listener or to a BluetoothHelper. In the
 * connection-bound form, each callback reads the current listener under the SyncRef lock and
 * queues a task on a one-thread executor, so the listener receives events one at a time, in queue
 * order. In the other form, a close notifies the helper's callback and restarts listening when
 * Bluetooth is on, received bytes become a command string, and open and error events are dropped.
 */
package app.bluetooth;

import app.usen.compat.SyncRef;
import app.events.ConnectionCallback;

import android.bluetooth.BluetoothAdapter;

import app.query.QueryTask;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Mode 0 forwards events to the registered listener on a single worker thread;
 * mode 1 drives a {@link BluetoothHelper}.
 */
public final class ListenerAdapter implements FrameEventListener {
    public final int mode;
    public JkppConnection connection;
    public Object ref;
    public Object executor;

    /**
     * In this form, ref must be assigned a BluetoothHelper by the creator, and executor stays
     * null.
     */
    public ListenerAdapter() {
        this.mode = 1;
    }

    public ListenerAdapter(JkppConnection connection) {
        this.mode = 0;
        NoOpFrameEventListener defaultListener = JkppConnection.defaultListener;
        this.connection = connection;
        SyncRef syncRef = new SyncRef();
        syncRef.value = null;
        this.ref = syncRef;
        this.executor = Executors.newFixedThreadPool(1);
        // Every read of the listener takes this same lock, because setListener may replace it from
        // another thread.
        synchronized (syncRef) {
            syncRef.value = defaultListener;
        }
    }

    private final void ignoreError(JkppConnection connection, int errorCode, Exception exception) {
    }

    public void setListener(FrameEventListener listener) {
        SyncRef listenerRef = (SyncRef) this.ref;
        synchronized (listenerRef) {
            listenerRef.value = listener;
        }
    }

    /**
     * Installs this adapter as the connection's listener. If stopped is not yet set, it sets
     * stopped and, when no session is open and no listening thread is alive, starts listening.
     * While stopped is already set, only the listener is replaced.
     */
    public void restartListening() {
        this.connection.eventDispatcher.setListener(this);
        JkppConnection connection = this.connection;
        // This is the same monitor that isConnected and disconnect use, so the session check and
        // the start of listening happen together.
        synchronized (connection) {
            if (!connection.stopped) {
                connection.stopped = true;
                if (!connection.isConnected()) {
                    ChannelRepository acceptor = connection.acceptor;
                    if (acceptor != null) {
                        Thread listenThread = (Thread) acceptor.settings;
                        if (listenThread != null && listenThread.isAlive()) {
                            return;
                        }
                    }
                    connection.session = null;
                    connection.acceptor.startListening();
                }
            }
        }
    }

    @Override
    public void onOpened(JkppConnection connection, HashMap data) {
        switch (this.mode) {
            case 0: {
                FrameEventListener listenerValue;

                SyncRef listenerRef = (SyncRef) this.ref;
                synchronized (listenerRef) {
                    listenerValue = (FrameEventListener) listenerRef.value;
                }

                ExecutorService executor = (ExecutorService) this.executor;
                // The listener is captured now, so a later setListener does not change tasks
                // already queued.
                EventTask task = new EventTask(this, listenerValue, connection, data, 0);
                executor.execute(task);
                return;
            }
            default:
                return;
        }
    }

    @Override
    public void onClosed(JkppConnection connection, HashMap map) {
        switch (this.mode) {
            case 0: {
                FrameEventListener listener;

                SyncRef listenerRef = (SyncRef) this.ref;
                synchronized (listenerRef) {
                    listener = (FrameEventListener) listenerRef.value;
                }

                EventTask task = new EventTask(this, listener, connection, map, 1);
                ((ExecutorService) executor).execute(task);
                return;
            }
            default: {
                // In this mode, the helper's first field is the ConnectionCallback and its second
                // the ListenerAdapter used to relisten.
                BluetoothHelper helper = (BluetoothHelper) this.ref;
                ((ConnectionCallback) helper.first).onDisconnected();
                // Relistening is skipped when there is no Bluetooth adapter or the adapter is off.
                if (BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                    ((ListenerAdapter) helper.second).restartListening();
                }
                return;
            }
        }
    }

    @Override
    public void onDataReceived(JkppConnection connection, byte[] data) {
        switch (this.mode) {
            case 0: {
                FrameEventListener listener;
                SyncRef listenerRef = (SyncRef) this.ref;

                synchronized (listenerRef) {
                    listener = (FrameEventListener) listenerRef.value;
                }

                ((ExecutorService) this.executor).execute(
                        new QueryTask(
                                this, listener, connection, data
                        )
                );
                return;
            }
            default: {
                // Bytes are decoded as UTF-8, the charset replies are sent in, before reaching the
                // helper.
                String message = new String(data, StandardCharsets.UTF_8);
                ((BluetoothHelper) this.ref).handleCommand(message);
                return;
            }
        }
    }

    @Override
    public void onError(
            JkppConnection connection,
            int errorCode,
            Exception exception
    ) {
        switch (this.mode) {
            case 0: {
                FrameEventListener listenerValue;
                SyncRef listenerRef = (SyncRef) this.ref;

                synchronized (listenerRef) {
                    listenerValue = (FrameEventListener) listenerRef.value;
                }

                ExecutorService executor = (ExecutorService) this.executor;
                // Errors also go through the same worker, wrapped in a RemoteTask.
                RemoteTask errorTask = new RemoteTask(this, listenerValue, connection, errorCode, exception);
                executor.execute(errorTask);
                return;
            }
            default:
                return;
        }
    }
}
