/*
 * Acts as a Handler.Callback and picks its behaviour from kind. Kind 1 passes the message to
 * processMessage, which branches on message.what. What 1 reports a binding that is still in state
 * 3 as disconnected. What 0 drops a binding that has no clients left. The default kind completes
 * or fails a PendingRequest. Both registry branches lock the bindings map, so lookups and removals
 * stay consistent with other users of that map.
 */
package app.channel.ui;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.zzo;
import com.google.firebase.iid.MessengerIpcClient;
import com.google.firebase.iid.PendingRequest;
import com.google.firebase.iid.zzak;
import com.galreno.smart.sumahodeusen.view.ThumbnailView;

/**
 * Kind 1 handles connection messages against ServiceBindingRegistry's map, and kind 0 updates a ThumbnailView. Any
 * other kind casts target to MessengerIpcClient and completes the pending request keyed by arg1.
 */
public final class MessageDispatcher implements Handler.Callback {
    public final int kind;
    public final Object target;

    public MessageDispatcher(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Returns true for what 0 and 1 so the Handler treats them as consumed, and false for anything
     * else.
     */
    private final boolean processMessage(final Message message) {
        switch(message.what) {
            default: {
                return false;
            }
            case 1:{
                synchronized (((ServiceBindingRegistry)target).bindings) {
                    final zzo key = (zzo)message.obj;
                    final ServiceBinding connection = (ServiceBinding)((ServiceBindingRegistry)target).bindings.get(key);
                    if (connection != null && connection.state == 3) {
                        String.valueOf(key);
                        new Exception();
                        ComponentName componentName = connection.componentName;
                        // When the binding has no component name, one is taken from the key. When
                        // the key has none either, one is built from the key's package with the
                        // class name "unknown", so onServiceDisconnected always gets a non-null
                        // name.
                        if (componentName == null) {
                            componentName = key.zza();
                        }
                        if (componentName == null) {
                            final String packageName = key.zzc();
                            Preconditions.checkNotNull(packageName);
                            componentName = new ComponentName(packageName, "unknown");
                        }
                        connection.onServiceDisconnected(componentName);
                    }
                    return true;
                }
            }
            case 0:{
                synchronized (((ServiceBindingRegistry)target).bindings) {
                    final zzo key = (zzo)message.obj;
                    final ServiceBinding connection = (ServiceBinding)((ServiceBindingRegistry)target).bindings.get(key);
                    // An entry is dropped only when clients is empty. If it is still bound, it is
                    // unbound first and moved to state 2.
                    if (connection != null && connection.clients.isEmpty()) {
                        if (connection.bound) {
                            final zzo boundKey = connection.key;
                            // Removes any queued what-1 message for this key, so no disconnect is
                            // reported after the unbind.
                            connection.registry.handler.removeMessages(1, boundKey);
                            connection.registry.tracker.unbindService(connection.registry.context, connection);
                            connection.bound = false;
                            connection.state = 2;
                        }
                        ((ServiceBindingRegistry)target).bindings.remove(key);
                    }
                    return true;
                }
            }
        }
    }

    @Override
    public final boolean handleMessage(final Message message) {
        switch (kind){
            case 1:{
                return processMessage(message);
            }
            case 0: {
                final ThumbnailView thumbnailView = (ThumbnailView)target;
                thumbnailView.titleView.setText(thumbnailView.channelTitle);
                thumbnailView.titleView.setSelected(true);
                thumbnailView.titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                // Returning false lets the Handler's own handleMessage run as well.
                return false;
            }
            default: {
                final MessengerIpcClient client = (MessengerIpcClient)target;
                int arg1 = message.arg1;
                Log.isLoggable("MessengerIpcClient", Log.DEBUG);
                final PendingRequest pendingRequest;
                synchronized(client) {
                    pendingRequest = (PendingRequest) client.pendingRequests.get(arg1);
                    // An unknown or already answered id is consumed without further action.
                    if (pendingRequest == null) {
                        return true;
                    }
                    client.pendingRequests.remove(arg1);
                    // Called while still holding the client lock, right after the removal, so it
                    // sees the shrunken request map.
                    client.unbindIfIdle();
                }
                final Bundle data = message.getData();
                // A reply flagged "unsupported" fails the request with code 4, and any other reply
                // completes it with the full data bundle.
                if (data.getBoolean("unsupported", false)) {
                    pendingRequest.fail(new zzak(4, "Not supported by GmsCore"));
                    return true;
                }
                pendingRequest.complete(data);
                return true;
            }
        }
    }

}
