/*
 * Receives the platform's connect and disconnect callbacks for one shared binding and relays each
 * one to every client connection in clients. Both callbacks hold the registry's bindings lock, so
 * they run one at a time with any other code that locks that map. Both also record the component
 * name the platform reports. Each callback first drops the registry's pending what-1 message for
 * this key, because an answer from the service has arrived.
 */
package app.channel.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.google.android.gms.common.internal.zzo;

import java.util.HashMap;
import java.util.Iterator;

/**
 * One service binding kept by a ServiceBindingRegistry and shared by its clients. State: 1
 * connected, 2 not bound, 3 binding. What the service tells the binding is passed on to every
 * client.
 */
public final class ServiceBinding implements ServiceConnection {

    /** The clients: their ServiceConnection to the component they asked for. */
    public final HashMap clients = new HashMap();
    public int state = 2;
    /** Whether bindService is in force. */
    public boolean bound;
    public IBinder service;
    public final zzo key;
    public ComponentName componentName;
    public final ServiceBindingRegistry registry;

    public ServiceBinding(ServiceBindingRegistry registry, zzo key) {
        this.registry = registry;
        this.key = key;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        synchronized (this.registry.bindings) {
            // Cancelling this message keeps a binding that has now connected from being ended as
            // one that never did.
            this.registry.handler.removeMessages(1, this.key);
            this.service = service;
            this.componentName = name;
            Iterator it = this.clients.keySet().iterator();
            while (it.hasNext()) {
                ((ServiceConnection) it.next()).onServiceConnected(name, service);
            }
            // state becomes 1 only after every client has been called, so while the loop runs the
            // record still reads as binding.
            this.state = 1;
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        synchronized (this.registry.bindings) {
            this.registry.handler.removeMessages(1, this.key);
            this.service = null;
            this.componentName = name;
            Iterator it = this.clients.keySet().iterator();
            while (it.hasNext()) {
                ((ServiceConnection) it.next()).onServiceDisconnected(name);
            }
            // state goes back to 2 only after every client has been told of the disconnect, and
            // service has already been cleared.
            this.state = 2;
        }
    }
}
