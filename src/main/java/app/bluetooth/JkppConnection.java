/*
 * Ties one Bluetooth link together: an acceptor that listens for a server socket, a reader for
 * incoming bytes, a sender holding the output stream, a writer thread for queued frames, and a
 * dispatcher that forwards events. attachSession installs a live session's streams and fires
 * onOpened. disconnect closes them, fires onClosed, and starts listening again once stopped is
 * set. The connection's own monitor guards session, so isConnected, attachSession and disconnect
 * all see one consistent value.
 */
package app.bluetooth;

import app.channel.AuthState;
import app.lifecycle.Dispatcher;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public final class JkppConnection {

    public static final NoOpFrameEventListener defaultListener = new NoOpFrameEventListener();

    /**
     * Listeners and the adapter report errors against this reference.
     */
    public final JkppConnection self = this;
    /**
     * Set by ListenerAdapter.restartListening. While it is true, each disconnect with an open
     * session goes back to listening.
     */
    public boolean stopped = false;
    public final ChannelRepository acceptor;
    public final ChannelManager reader;
    public final BluetoothHelper sender;
    public final MessageWriter writer;
    public final ListenerAdapter eventDispatcher;
    /**
     * Null when not connected. Its first field holds the event map, second the input stream, and
     * value the output stream.
     */
    public AuthState session;
    public final ArrayList listenedCodes;
    /**
     * Appended to the names of the acceptor and writer threads.
     */
    public final String threadSuffix;
    public final String logTag;

    public JkppConnection(BluetoothHelper socketHolder) {
        ChannelRepository acceptor = new ChannelRepository();
        acceptor.extra = this;
        acceptor.owner = null;
        acceptor.settings = null;
        // The acceptor's listening thread runs this task. owner stays null until the end of this
        // constructor.
        acceptor.data = new BackgroundTask(17, acceptor);
        this.acceptor = acceptor;
        ChannelManager reader = new ChannelManager(0);
        reader.fourth = this;
        reader.first = null;
        reader.second = null;
        reader.third = new BackgroundTask(0, reader);
        this.reader = reader;
        BluetoothHelper sender = new BluetoothHelper();
        sender.first = this;
        // The Dispatcher's target field is the slot for the current output stream, which
        // attachSession replaces.
        Dispatcher outputHolder = new Dispatcher(27, false);
        outputHolder.target = null;
        sender.second = outputHolder;
        this.sender = sender;
        this.writer = new MessageWriter(this);
        this.eventDispatcher = new ListenerAdapter(this);
        this.session = null;
        this.listenedCodes = new ArrayList();
        this.threadSuffix = "";
        this.logTag = "JKPPComm";
        // startListening synchronizes on the acceptor, so owner is published under the same lock that
        // reads it.
        synchronized (this.acceptor) {
            this.acceptor.owner = socketHolder;
        }
    }

    public static JkppConnection getSelf(JkppConnection connection) {
        return connection.self;
    }

    /**
     * Throws NullPointerException for a null connection and does nothing else.
     */
    public static void touch(JkppConnection connection) {
        connection.getClass();
    }

    public static void attachSession(JkppConnection connection, AuthState session) {
        synchronized (connection) {
            connection.session = session;
            connection.writer.start();
            // The reader gets the session's input stream. Any earlier output stream is closed,
            // with errors ignored, before the new one is stored.
            connection.reader.startReading((InputStream) session.second);
            BluetoothHelper helper = connection.sender;
            OutputStream newStream = (OutputStream) session.value;
            Dispatcher outputHolder = (Dispatcher) helper.second;
            OutputStream oldStream = (OutputStream) outputHolder.target;
            if (oldStream != null) {
                try {
                    oldStream.close();
                } catch (Exception ignored) {
                }
            }
            outputHolder.target = newStream;
            // onOpened only queues the listener call on the dispatcher's worker thread, so the
            // listener runs outside this lock.
            connection.eventDispatcher.onOpened(connection, (HashMap) session.first);
        }
    }

    public static ListenerAdapter getEventDispatcher(JkppConnection connection) {
        return connection.eventDispatcher;
    }

    public final boolean isConnected() {
        AuthState current;
        synchronized (this) {
            current = this.session;
        }
        return current != null;
    }

    public final synchronized void disconnect() {
        // The writer is stopped even when no session is open. A second call finds session null and
        // returns without firing onClosed again.
        writer.stop();
        AuthState closing = this.session;
        if (closing == null) {
            return;
        }
        this.session = null;
        try {
            ((InputStream) closing.second).close();
        } catch (Exception ignored) {
        }
        try {
            ((OutputStream) closing.value).close();
        } catch (Exception ignored) {
        }
        eventDispatcher.onClosed(this, (HashMap) closing.first);
        if (stopped) {
            acceptor.startListening();
        }
    }
}
