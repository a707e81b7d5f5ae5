package com.google.android.gms.common.internal;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Iterator;

/**
 * One service binding kept by an n_2 and shared by its clients (despite the package, this is the
 * app's own copy). State e: 1 connected, 2 not bound, 3 binding. What the service tells the
 * binding is passed on to every client.
 */
public final class m_2 implements ServiceConnection {

    /** The clients: their ServiceConnection to the component they asked for. */
    public final HashMap d = new HashMap();
    public int e = 2;
    /** Whether bindService is in force. */
    public boolean f;
    public IBinder g;
    public final zzo h;
    public ComponentName i;
    public final n_2 j;

    public m_2(n_2 supervisor, zzo key) {
        this.j = supervisor;
        this.h = key;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        synchronized (this.j.a) {
            this.j.c.removeMessages(1, this.h);
            this.g = service;
            this.i = name;
            Iterator it = this.d.keySet().iterator();
            while (it.hasNext()) {
                ((ServiceConnection) it.next()).onServiceConnected(name, service);
            }
            this.e = 1;
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        synchronized (this.j.a) {
            this.j.c.removeMessages(1, this.h);
            this.g = null;
            this.i = name;
            Iterator it = this.d.keySet().iterator();
            while (it.hasNext()) {
                ((ServiceConnection) it.next()).onServiceDisconnected(name);
            }
            this.e = 2;
        }
    }
}
