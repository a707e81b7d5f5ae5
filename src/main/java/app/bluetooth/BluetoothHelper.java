/*
 * A general two-slot object whose methods each read first and second as different types, so which
 * methods work depends on how the instance was built. The int constructor with any mode but 7 sets
 * up the Bluetooth side: a receiver for adapter state changes, a ListenerAdapter whose
 * JkppConnection wraps a mode-7 helper holding the service UUID, and a CommandHandler. Incoming
 * JSON commands pass through handleCommand, which checks initialization and login before
 * dispatching by cmd_id. Replies go out through sendRaw, which posts them to the adapter's
 * main-looper Handler. acceptConnection and swapServerSocket share the server socket kept in
 * first, guarded by the instance lock.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galreno.smart.sumahodeusen.app.UsenApplication;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import billing.BillingManager;
import protocol.MessageBuilder;
import request.ChunkRequest;
import app.cache.CacheHolder;
import app.channel.AuthState;
import app.usen.codes.StatusCodes;
import app.command.CommandHandler;
import app.events.BluetoothEvent;
import app.lifecycle.Dispatcher;
import app.ui.ReceiverRegistrar;
import app.update.ChannelUpdateRunnable;

public final class BluetoothHelper  {

    /**
     * Untyped slots; each method casts them to the types its role expects, and a wrong role fails
     * with ClassCastException.
     */
    public Object second;
    public Object first;

    public BluetoothHelper( Object first, Object second )
    {
        this.first = first;
        this.second = second;
    }

    /**
     * Needs second to be a ListenerAdapter and first a CommandHandler; true only when the
     * connection reports connected and the handler is initialized.
     */
    public boolean isReady() {
        return ( (ListenerAdapter)second ).connection.isConnected() && ( (CommandHandler)first ).initialized;
    }

    /**
     * Blocks until one client connects on the server socket held in first, then clears that slot,
     * so each listening socket serves a single client. Returns the client's streams with the
     * remote device's name, address, class and bond state stored in the AuthState's property map.
     */
    public AuthState acceptConnection() throws IOException
    {
        AuthState streams;
        try
        {
            BluetoothServerSocket bluetoothServerSocket;
            // Reads under the same lock swapServerSocket uses, so a socket swapped in on another
            // thread is seen.
            synchronized ( this ) {
                bluetoothServerSocket = ( (BluetoothServerSocket)first );
            }
            if (bluetoothServerSocket == null) {
                throw new IOException("Connection Listener Init Error");
            }

            BluetoothSocket socket = bluetoothServerSocket.accept();
            // Closing the server socket right after accept stops further clients; the call in
            // finally then finds null and does nothing, but still closes the socket when accept
            // throws.
            swapServerSocket(null);
            BluetoothDevice device;
            device = socket.getRemoteDevice();

            streams = new AuthState(socket.getInputStream(), new BufferedOutputStream(socket.getOutputStream()));

            HashMap properties;
            properties = (HashMap) streams.first;
            properties.put("Name", device.getName());
            properties.put("Address", device.getAddress());
            properties.put("BluetoothClass", device.getBluetoothClass());
            properties.put("BondState", device.getBondState());
        }
        finally
        {
            swapServerSocket(null);
        }
        return streams;
    }

    /**
     * Status 2 is never sent, and nothing is sent before the handler is initialized. The message
     * carries cmd_id 52 and goes out through the handler's holder; after a status of 1 the shared
     * cache entries are also cleared.
     */
    public void sendStatus(int status )
    {
        CommandHandler handler;
        handler = ( (CommandHandler)first );

        if ( ( handler.initialized) && (status != 2)  ) {
            try {
                JSONObject statusMessage = new JSONObject();
                statusMessage.put("cmd_id", 52);
                statusMessage.put("status", status);
                String message = statusMessage.toString();
                ( (BluetoothHelper) handler.holder).sendRaw(message);
                if (status == 1) {
                    CacheHolder.instance.entries.clear();
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Needs a BillingManager in first; result is wrapped with this helper in a runnable of kind 15
     * and run on the manager's activity UI thread.
     */
    public void postToUi(M.f_2 result) {
        BillingManager bm;
        bm = ( (BillingManager)first );

        ChannelUpdateRunnable runnable;
        runnable = new ChannelUpdateRunnable( 15, this, result );

        bm.activity.runOnUiThread( runnable );
    }

    /**
     * Needs a Handler in first and a Dispatcher in second. Code 0 posts the event payload to the
     * dispatcher; any other code posts a BackgroundTask carrying just the code.
     */
    public void handleMessage(BluetoothEvent event){

        int code;
        code = event.code;
        Handler handler;
        handler = ( (Handler)first );
        Dispatcher dispatcher;
        dispatcher = ( (Dispatcher)second );

        if ( code == 0) {
            handler.post(new ChannelUpdateRunnable( 16, dispatcher, event.payload, false ));
        }
        else
            {
                handler.post(new BackgroundTask( dispatcher, code ));
            }
    }

    /**
     * Before the handler is initialized, only cmd_id 1 is processed and all else is dropped. With
     * an empty login id, every command is answered with checkConnection's output. After that, ids
     * 2 and 12 are handed to the handler, which replies itself; the listed ids get
     * processRequest's reply; an empty reply or an unlisted id produces an AE0006 error event.
     * Text that is not JSON or lacks cmd_id ends in RuntimeException.
     */
    public void handleCommand(String command )
    {
        CommandHandler handler;
        handler = (CommandHandler)first;

        try {
            int commandId = new JSONObject(command).getInt("cmd_id");

            if ( commandId != 1 && !handler.initialized ) {
                return;
            }

            boolean notLoggedIn = TextUtils.isEmpty(UsenApplication.core.getLoginId());
            BluetoothHelper holder = (BluetoothHelper)handler.holder;

            if ( notLoggedIn ) {
                holder.sendRaw(handler.checkConnection(command));
                return;
            }

            // Stays 0 when no entry of StatusCodes.values(18) has the code AE0006.
            int status = 0;

            switch ( commandId ) {
                case 2:
                case 12:
                    handler.handleCommand(commandId, command);
                    return;

                case 1:
                case 11:
                case 21:
                case 51:
                case 31:
                case 32:
                case 33:
                case 41:
                case 42:
                case 43:
                    String response = handler.processRequest(commandId, command);
                    if ( TextUtils.isEmpty(response) ) {
                        // Takes the number of the first id whose code is AE0006; the same scan is
                        // repeated in the default branch.
                        for ( int id : StatusCodes.values(18) ) {
                            if ( TextUtils.equals("AE0006", StatusCodes.codeOf(id)) ) {
                                status = StatusCodes.numberOf(id);
                                break;
                            }
                        }
                        handler.sendEvent(status, "AE0006", "\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f");
                    } else {
                        holder.sendRaw(response);
                    }
                    return;

                default:
                    for ( int id : StatusCodes.values(18) ) {
                        if ( TextUtils.equals("AE0006", StatusCodes.codeOf(id)) ) {
                            status = StatusCodes.numberOf(id);
                            break;
                        }
                    }
                    handler.sendEvent(status, "AE0006", "\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f");
            }
        }
        catch ( JSONException ex ) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * with the CommandHandler in first and its ChunkRequest in second: answers the request once its
     * value has been loaded, in the same pieces as a cached value (CommandHandler.sendValue).
     * A value that could not be loaded is answered with status 2
     */
    public void onChunkLoaded( String value )
    {
        CommandHandler handler;
        handler = (CommandHandler)first;
        ChunkRequest request;
        request = (ChunkRequest)second;
        BluetoothHelper holder = (BluetoothHelper)handler.holder;

        try {
            if ( value == null ) {
                holder.sendRaw( MessageBuilder.buildChunk( request, null, 0, 0, 2 ) );
                return;
            }
            handler.sendValue( holder, request, value );
        }
        catch ( JSONException ex ) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * the reader thread's acknowledgements and the writer thread's data share one stream, so a
     * frame is written whole before the next begins
     */
    public synchronized void sendPacket( Frame packet )
    {
        try
        {
            JkppConnection connection;
            connection = ( (JkppConnection)first );
            packet.toString();
            ( (Dispatcher)second ).writeRecord( packet );
        }
        catch ( IOException ex )
        {
            // write failures are ignored
        }
    }

    /**
     * Posting to the adapter's executor hands the message over in post order; with the int
     * constructor this is a main-looper Handler.
     */
    public void sendRaw(String message ) {
        ListenerAdapter adapter;
        adapter = ( (ListenerAdapter)second );

        Handler executor;
        executor = (Handler)adapter.executor;

        ChannelUpdateRunnable runnable;
        runnable = new ChannelUpdateRunnable( 18, adapter, message );

        executor.post( runnable );
    }

    /**
     * Mode 7 builds only the inner helper used by the connection; every other mode builds the full
     * Bluetooth side.
     */
    public BluetoothHelper( int mode )
    {
        if ( mode != 7 ) {
            RemoteStateReceiver receiver;
            receiver = new RemoteStateReceiver( 1, this );

            ListenerAdapter adapter;
            adapter = new ListenerAdapter();
            // The mode-7 helper carries only the service UUID and an empty server-socket slot.
            adapter.connection = new JkppConnection( new BluetoothHelper( 7 ) );
            adapter.executor = new Handler( Looper.getMainLooper() );
            adapter.ref = this;
            second = adapter;
            first = new CommandHandler( this );

            IntentFilter filter;
            filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            // From API 33 registration goes through ReceiverRegistrar; older versions register on
            // the application context directly.
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ) {
                ReceiverRegistrar.registerGcmContextReceiver( UsenApplication.appContext, receiver, filter );
            } else {
                UsenApplication.appContext.registerReceiver( receiver, filter );
            }

            // Listening starts now only if an adapter exists and is enabled; otherwise the
            // registered receiver learns of later state changes.
            if ( BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled() ) {
                adapter.restartListening();
            }
        } else {
            // service UUID of the listening socket
            second = UUID.fromString("0DA042E1-1C20-422F-B7D7-8BA026AEDBDD");
            // first is the server-socket slot shared by swapServerSocket and acceptConnection; it
            // stays null until a socket is swapped in.
            first = null;
        }
    }

    /**
     * Leaves both slots null for callers that fill them afterwards.
     */
    public BluetoothHelper() {}

    /**
     * Swaps under the lock but closes the old socket outside it, so a slow close never holds the
     * lock. Closing a server socket makes a pending accept on it throw IOException.
     */
    public void swapServerSocket( BluetoothServerSocket serverSocket )
    {
        BluetoothServerSocket previous;
        synchronized ( this ) {
            previous = ( (BluetoothServerSocket)first );
            first = serverSocket;
        }
        if ( previous != null) {
            try {
                previous.close();
            } catch( IOException ex ) {
                // ignored
            }
        }
    }
}
