package com.google.android.gms.common.internal;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import app.channel.ui.MessageDispatcher;

/**
 * Keeps one service binding per key (a zzo) and shares it among clients (despite the package,
 * this is the app's own copy). Its handler, run through MessageDispatcher kind 1, unbinds
 * entries left without clients (what 0) and ends bindings that never connected (what 1).
 */
public final class n_2 {

    /** zzo key to its m_2 binding record; lock it while reading or changing entries. */
    public final HashMap a = new HashMap();
    public final Context b;
    public final Handler c;
    public final Tracker e = new Tracker();

    public n_2(Context context) {
        this.b = context.getApplicationContext();
        this.c = new Handler(Looper.getMainLooper(), new MessageDispatcher(1, this));
    }

    /** Unbinds through one place, so every unbind of a record goes the same way. */
    public static final class Tracker {
        public final void unbindService(Context context, ServiceConnection connection) {
            context.unbindService(connection);
        }
    }
}
