package com.galreno.smart.sumahodeusen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.galreno.smart.sumahodeusen.app.SplashActivity;
import com.galreno.smart.sumahodeusen.app.UsenApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.bluetooth.BluetoothHelper;
import app.bluetooth.ListenerAdapter;

/**
 * The Bluetooth remote control (issue 17). The remote device is played here: Robolectric's
 * Bluetooth shadows carry the RFCOMM connection the app listens for, and the remote's part writes
 * and reads real JKPP frames on the shadowed socket's streams.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothRemoteTest {

    /** Signs in as the stand-in server's demo account through the login screen. */
    static Activity signIn() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        Host.startServer();
        Activity login = Host.follow(Host.launch(new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), SplashActivity.class)), 3000);
        ((TextView) login.findViewById(R.id.login_id)).setText("demo");
        ((TextView) login.findViewById(R.id.login_password)).setText("demo1234");
        login.findViewById(R.id.login_button).performClick();
        return Host.follow(login, 5000);
    }

    @Test
    public void remoteConnectsHandshakesAndDisconnects() throws Exception {
        Activity main = signIn();
        System.out.println("Reached " + main.getClass().getSimpleName());
        List<Boolean> connected = new ArrayList<>();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                connected.add(intent.getBooleanExtra("KEY_IS_CONNECTED", false));
            }
        }, new IntentFilter("com.galreno.smart.sumahodeusen.action.connection_changed"), Context.RECEIVER_NOT_EXPORTED);
        Remote remote = Remote.connect();
        remote.send("{\"cmd_id\":1,\"ver\":1}");
        JSONObject reply = remote.receive();
        assertEquals(1, reply.getInt("cmd_id"));
        assertEquals(0, reply.getInt("status"));
        Host.waitFor(() -> connected.contains(true), 5000);
        assertTrue(UsenApplication.core.playerApp.channelInfo.isReady());

        remote.send("{\"cmd_id\":2}");
        assertEquals(2, remote.receive().getInt("cmd_id"));
        remote.close();
        Host.waitFor(() -> !UsenApplication.core.playerApp.channelInfo.isReady() && Remote.serverSocket() != null, 5000);
        assertFalse(connected.get(connected.size() - 1));
    }

    /**
     * The remote device: a connection to the app's RFCOMM server socket, frames written to and read
     * from the socket's streams. Data frames from the app are acknowledged as they arrive.
     */
    static final class Remote {
        final OutputStream toApp;
        final InputStream fromApp;
        final LinkedBlockingQueue<String> messages = new LinkedBlockingQueue<>();
        final LinkedBlockingQueue<byte[]> acks = new LinkedBlockingQueue<>();
        final Thread reader;
        int seq;

        Remote(BluetoothSocket socket) {
            toApp = shadowOf(socket).getInputStreamFeeder();
            fromApp = shadowOf(socket).getOutputStreamSink();
            reader = new Thread(this::read);
            reader.setDaemon(true);
            reader.start();
        }

        /** The server socket the app listens on, or null. */
        static BluetoothServerSocket serverSocket() {
            ListenerAdapter adapter = (ListenerAdapter) UsenApplication.core.playerApp.channelInfo.second;
            BluetoothHelper listener = (BluetoothHelper) adapter.connection.store.owner;
            synchronized (listener) {
                return (BluetoothServerSocket) listener.first;
            }
        }

        /** Switches Bluetooth on as the system does, then connects to the app's service. */
        static Remote connect() {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
            Host.waitFor(() -> serverSocket() != null, 5000);
            BluetoothSocket socket = shadowOf(serverSocket()).deviceConnected(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
            Remote remote = new Remote(socket);
            Host.waitFor(() -> UsenApplication.core.playerApp.channelInfo.isReady() || ((ListenerAdapter) UsenApplication.core.playerApp.channelInfo.second).connection.isConnected(), 5000);
            return remote;
        }

        /** Sends one command as a data frame and waits for the app's acknowledgement. */
        void send(String json) throws Exception {
            byte[] payload = json.getBytes(StandardCharsets.UTF_8);
            write(frame(0, seq, payload));
            byte[] ack = waitAck();
            assertNotNull("no ack", ack);
            seq = (seq + 1) & 0x7f;
            assertEquals(seq, ack[1]);
        }

        byte[] waitAck() throws Exception {
            long end = System.currentTimeMillis() + 5000;
            while (System.currentTimeMillis() < end) {
                byte[] ack = acks.poll(20, TimeUnit.MILLISECONDS);
                if (ack != null) {
                    return ack;
                }
                Host.step();
            }
            return null;
        }

        /** The next JSON message from the app. */
        JSONObject receive() throws Exception {
            Host.waitFor(() -> !messages.isEmpty(), 10000);
            return new JSONObject(messages.poll());
        }

        void write(byte[] bytes) throws Exception {
            synchronized (toApp) {
                toApp.write(bytes);
                toApp.flush();
            }
        }

        void close() throws Exception {
            toApp.close();
        }

        /** A frame on the wire: start, escaped type, seq, flag, length, payload, trailer, end. */
        static byte[] frame(int type, int seq, byte[] payload) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            body.write(type);
            body.write(seq);
            body.write(1);
            int n = payload.length;
            body.write(n >>> 24);
            body.write(n >>> 16);
            body.write(n >>> 8);
            body.write(n);
            body.write(payload, 0, n);
            body.write(0);
            body.write(0);
            ByteArrayOutputStream wire = new ByteArrayOutputStream();
            wire.write(0xFE);
            for (byte b : body.toByteArray()) {
                int v = b & 0xff;
                if (v >= 0xFC && v <= 0xFE) {
                    wire.write(0xFD);
                    wire.write(v - 0xFC + 0x5C);
                } else {
                    wire.write(v);
                }
            }
            wire.write(0xFC);
            return wire.toByteArray();
        }

        /** Reads the app's frames: acks go to acks, data frames are acknowledged and kept. */
        void read() {
            try {
                ByteArrayOutputStream body = null;
                for (int c; (c = fromApp.read()) != -1; ) {
                    if (c == 0xFE) {
                        body = new ByteArrayOutputStream();
                    } else if (c == 0xFC && body != null) {
                        byte[] b = body.toByteArray();
                        body = null;
                        int length = (b[3] & 0xff) << 24 | (b[4] & 0xff) << 16 | (b[5] & 0xff) << 8 | (b[6] & 0xff);
                        assertEquals(b.length - 9, length);
                        if (b[0] == 1) {
                            acks.add(b);
                        } else {
                            write(frame(1, (b[1] + 1) & 0x7f, new byte[0]));
                            messages.add(new String(b, 7, length, StandardCharsets.UTF_8));
                        }
                    } else if (c == 0xFD && body != null) {
                        body.write(fromApp.read() - 0x5C + 0xFC);
                    } else if (body != null) {
                        body.write(c);
                    }
                }
            } catch (Exception e) {
                // the link is closed
            }
        }
    }
}
