package com.google.firebase.iid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.SparseArray;

import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Stand-in for firebase-iid's obfuscated messenger client of the instance-id service in Google
 * Play services. sendRequest sends a request bundle and waits for the reply; pendingRequests
 * holds the requests waiting for a reply by id, and the replies arrive through the
 * Handler.Callback given to the constructor, which removes the request from pendingRequests and
 * then calls unbindIfIdle; unbindIfIdle unbinds from the service once no request is waiting.
 */
public final class MessengerIpcClient implements ServiceConnection {
    private static final String ACTION = "com.google.android.c2dm.intent.REGISTER";
    private static final String GMS_PACKAGE = "com.google.android.gms";
    private static final long TIMEOUT_SECONDS = 30;

    public final SparseArray<PendingRequest> pendingRequests = new SparseArray<>();
    private final Context context;
    private final Messenger replyTo;
    private final List<Message> unsent = new ArrayList<>();
    private Messenger service;
    private boolean bound;
    private int nextId;

    public MessengerIpcClient(Context context, Handler.Callback replies) {
        this.context = context.getApplicationContext();
        this.replyTo = new Messenger(new Handler(Looper.getMainLooper(), replies));
    }

    public Bundle sendRequest(Bundle request) throws IOException {
        PendingRequest pending;
        synchronized (this) {
            pending = new PendingRequest(nextId++);
            pendingRequests.put(pending.id, pending);
            Message message = Message.obtain();
            message.what = 2;
            message.arg1 = pending.id;
            message.replyTo = replyTo;
            message.setData(request);
            if (service != null) {
                send(message);
            } else {
                unsent.add(message);
                if (!bound) {
                    Intent intent = new Intent(ACTION).setPackage(GMS_PACKAGE);
                    bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
                    if (!bound) {
                        unsent.clear();
                        pendingRequests.remove(pending.id);
                        throw new IOException("MISSING_INSTANCEID_SERVICE");
                    }
                }
            }
        }
        try {
            return Tasks.await(pending.task(), TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            throw new IOException(e.getCause());
        } catch (InterruptedException | TimeoutException e) {
            synchronized (this) {
                pendingRequests.remove(pending.id);
                unbindIfIdle();
            }
            throw new IOException("TIMEOUT", e);
        }
    }

    public synchronized void unbindIfIdle() {
        if (bound && pendingRequests.size() == 0) {
            context.unbindService(this);
            bound = false;
            service = null;
        }
    }

    @Override
    public synchronized void onServiceConnected(ComponentName name, IBinder binder) {
        service = new Messenger(binder);
        for (Message message : unsent) {
            send(message);
        }
        unsent.clear();
    }

    @Override
    public synchronized void onServiceDisconnected(ComponentName name) {
        service = null;
        for (int i = 0; i < pendingRequests.size(); i++) {
            pendingRequests.valueAt(i).fail(new zzak(2, "Service disconnected"));
        }
        pendingRequests.clear();
        unbindIfIdle();
    }

    private void send(Message message) {
        try {
            service.send(message);
        } catch (RemoteException e) {
            PendingRequest pending = pendingRequests.get(message.arg1);
            if (pending != null) {
                pendingRequests.remove(message.arg1);
                pending.fail(new zzak(2, "Service unavailable"));
            }
        }
    }
}
