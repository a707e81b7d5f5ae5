/*
 * Tests the app's Bluetooth remote protocol from the remote's side. Each test signs in through
 * Host when it needs to, and Remote.connect switches the adapter on and connects to the RFCOMM
 * server socket the app opens. JSON commands then travel through frame, send and receive. Remote's
 * reader thread decodes every frame the app writes, putting acknowledgements in acks and data
 * frames in dataFrames and messages, and it acknowledges data frames while ackData is true. send
 * advances the remote's seq only after an acknowledgement comes back.
 */
package com.galreno.smart.sumahodeusen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.RuntimeEnvironment;

import com.galreno.smart.sumahodeusen.app.UsenApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.bluetooth.BluetoothHelper;
import app.bluetooth.Frame;
import app.bluetooth.FrameChecksumException;
import app.lifecycle.Dispatcher;
import app.bluetooth.ListenerAdapter;

/**
 * The Bluetooth remote control. The remote device is played here: Robolectric's
 * Bluetooth shadows carry the RFCOMM connection the app listens for, and the remote's part writes
 * and reads real JKPP frames on the shadowed socket's streams.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothRemoteTest {

    /** Signs in, connects the remote and completes the handshake. */
    static Remote connectedRemote() throws Exception {
        // Sign-in comes first because a handshake without it is refused with status 1.
        Host.signIn("demo", "demo1234");
        Remote remote = Remote.connect();
        remote.send("{\"cmd_id\":1,\"ver\":1}");
        assertEquals(0, remote.receive(1).getInt("status"));
        return remote;
    }

    @Test
    public void remoteConnectsHandshakesAndDisconnects() throws Exception {
        Host.signIn("demo", "demo1234");
        List<Boolean> connected = new ArrayList<>();
        // The receiver records each connection_changed broadcast's KEY_IS_CONNECTED extra in
        // order, so the test can check both the connect and the final disconnect.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                connected.add(intent.getBooleanExtra("KEY_IS_CONNECTED", false));
            }
        }, new IntentFilter("com.galreno.smart.sumahodeusen.action.connection_changed"), Context.RECEIVER_NOT_EXPORTED);
        Remote remote = Remote.connect();
        assertNull("the link is one connection: the server socket is given up", Remote.serverSocket());
        remote.send("{\"cmd_id\":1,\"ver\":1}");
        assertEquals(0, remote.receive(1).getInt("status"));
        Host.waitFor(() -> connected.contains(true), 5000);
        assertTrue(remoteHelper().isReady());

        // The cmd_id 2 reply is awaited before the remote closes its end.
        remote.send("{\"cmd_id\":2}");
        remote.receive(2);
        remote.close();
        // After the close, the helper stops being ready and a server socket appears again, so the
        // app is listening for the next remote.
        Host.waitFor(() -> !remoteHelper().isReady() && Remote.serverSocket() != null, 5000);
        assertFalse(connected.get(connected.size() - 1));
    }

    @Test
    public void handshakeOfAnotherVersionIsRefused() throws Exception {
        Host.signIn("demo", "demo1234");
        Remote remote = Remote.connect();
        remote.send("{\"cmd_id\":1,\"ver\":2}");
        // A handshake with ver 2 gets status 2. After it, a cmd_id 11 request gets no reply at all
        // within 1.5 s.
        assertEquals(2, remote.receive(1).getInt("status"));
        remote.send("{\"cmd_id\":11}");
        remote.nothingWithin(1500);
        assertFalse(remoteHelper().isReady());
    }

    @Test
    public void handshakeWithoutSignInIsRefused() throws Exception {
        Remote remote = Remote.connect();
        remote.send("{\"cmd_id\":1,\"ver\":1}");
        assertEquals(1, remote.receive(1).getInt("status"));
        assertFalse(remoteHelper().isReady());
    }

    @Test
    public void framesGoBothWaysEscapedAndAcknowledged() throws Exception {
        Host.signIn("demo", "demo1234");
        Remote remote = Remote.connect();
        // a 254-byte command: its length field holds 0xFE, which goes out escaped as 0xFD 0x5E
        StringBuilder json = new StringBuilder("{\"cmd_id\":1,\"ver\":1}");
        // Spaces go in after the opening brace, where JSON ignores them, until the text is 254
        // characters. As ASCII, that is 254 bytes.
        while (json.length() < 254) {
            json.insert(1, ' ');
        }
        byte[] handshake = Remote.frame(0, 0, json.toString().getBytes(StandardCharsets.UTF_8));
        // Wire index 7 holds the low byte of the length field. Before it come the start marker,
        // type, seq, flag and three zero length bytes, none of which needs escaping.
        assertEquals(0xFD, handshake[7] & 0xff);
        assertEquals(0x5E, handshake[8] & 0xff);
        // With ackData off, the reader keeps the app's frames in dataFrames but neither
        // acknowledges them nor adds them to messages.
        remote.ackData = false;
        remote.send(json.toString());
        byte[] reply = remote.nextDataFrame();
        // The JSON starts at body index 7 and stops 2 trailer bytes before the end, hence offset 7
        // and length minus 9.
        assertEquals(0, new JSONObject(new String(reply, 7, reply.length - 9, StandardCharsets.UTF_8)).getInt("status"));
        // unacknowledged, the app sends the same frame again, with the same number
        assertTrue(Arrays.equals(reply, remote.nextDataFrame()));
        remote.ackData = true;
        // This acknowledgement carries the app frame's seq plus one, wrapped to 7 bits.
        remote.write(Remote.frame(1, (reply[1] + 1) & 0x7f, new byte[0]));
        // a repeated frame is acknowledged again but not handled twice
        remote.write(handshake);
        assertEquals(1, remote.waitAck()[1]);
        remote.send("{\"cmd_id\":11}");
        remote.receive(11);
        // Nothing is left over. The repeated handshake drew no second reply, and the first reply
        // never went into messages because it arrived unacknowledged.
        assertTrue(remote.messages.isEmpty());
        // the app's next frame carries the number the remote acknowledged
        byte[] last = null;
        // Drains dataFrames, keeping the latest frame the app sent.
        for (byte[] f; (f = remote.dataFrames.poll()) != null; ) {
            last = f;
        }
        assertEquals(1, last[1]);
    }

    @Test
    public void frameLongerThanItsLengthIsRefused() throws Exception {
        Remote remote = Remote.connect();
        byte[] frame = Remote.frame(0, 0, "{\"cmd_id\":1,\"ver\":1}".getBytes(StandardCharsets.UTF_8));
        // The 20-byte payload leaves wire index 7, the length's low byte, unescaped. Decrementing
        // it makes the frame claim 19 bytes while it carries 20.
        frame[7]--;
        remote.write(frame);
        assertNull("no acknowledgement", remote.acks.poll(1500, TimeUnit.MILLISECONDS));
        // The same handshake sent correctly still gets a reply, so the refused frame neither broke
        // the link nor used up seq 0.
        remote.send("{\"cmd_id\":1,\"ver\":1}");
        remote.receive(1);
    }

    @Test
    public void codecRefusesBadFrames() throws Exception {
        // an end marker inside the header
        try {
            // In FE 0 1 FC the end marker comes after only two header bytes, and readRecord
            // rejects it with FrameChecksumException.
            new Dispatcher(26, new ByteArrayInputStream(new byte[] {(byte) 0xFE, 0, 1, (byte) 0xFC})).readRecord();
            fail();
        } catch (FrameChecksumException expected) {
        }
        // a start marker inside the header begins a new frame; the broken one is dropped
        byte[] good = Remote.frame(0, 5, "ok".getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        // Three bytes of a broken header come first, then a complete frame whose start marker
        // restarts decoding.
        wire.write(new byte[] {(byte) 0xFE, 0, 1});
        wire.write(good);
        Frame frame = new Dispatcher(26, new ByteArrayInputStream(wire.toByteArray())).readRecord();
        assertEquals(5, frame.seq);
        assertEquals("ok", new String(frame.payload, StandardCharsets.UTF_8));
        // the stream ends inside a frame
        try {
            // Dropping the last byte removes the end marker, so the stream ends mid-frame and
            // readRecord throws EOFException.
            new Dispatcher(26, new ByteArrayInputStream(Arrays.copyOf(good, good.length - 1))).readRecord();
            fail();
        } catch (EOFException expected) {
        }
    }

    @Test
    public void remoteBrowsesPlaysAndStops() throws Exception {
        Remote remote = connectedRemote();
        // the genres, each leading to its channels by ch_type 55
        remote.send("{\"cmd_id\":31,\"ch_type\":5}");
        JSONArray genres = remote.receive(31).getJSONArray("ch_group");
        assertTrue(genres.length() > 0);
        assertEquals(55, genres.getJSONObject(0).getInt("ch_type"));
        // genre 01 (three channels), first page of two; category 02 (four channels), from 1 to 3
        remote.send("{\"cmd_id\":21,\"ch_type\":55,\"group_cd\":\"01\",\"from_ch\":0,\"to_ch\":2}");
        assertEquals("[00001, 00002]", codes(remote.receive(21)));
        remote.send("{\"cmd_id\":31,\"ch_type\":33,\"group_cd\":\"02\",\"from_ch\":1,\"to_ch\":3}");
        // to_ch is exclusive, so indices 1 and 2 of category 02 come back.
        assertEquals("[00004, 00006]", codes(remote.receive(31)));

        // is_pl true with a ch_cd plays that channel. The 51 reply comes first, followed by a
        // pushed 52 and a 13.
        remote.send("{\"cmd_id\":51,\"ch_cd\":\"00003\",\"is_pl\":true}");
        assertEquals(0, remote.receive(51).getInt("status"));
        assertEquals("playing, pushed", 0, remote.receive(52).getInt("status"));
        remote.receive(13);
        remote.send("{\"cmd_id\":11}");
        JSONObject nowPlaying = remote.receive(11);
        assertEquals("00003", nowPlaying.getString("ch_cd"));
        assertEquals("Piano Classics", nowPlaying.getString("ch_title"));
        JSONObject track = nowPlaying.getJSONArray("now_pl_list").getJSONObject(0);
        assertTrue(track.has("title") && track.has("artist") && track.has("contents_id"));
        // without ch_cd, play means the channel playing now
        remote.send("{\"cmd_id\":51,\"is_pl\":true}");
        // A play without ch_cd while 00003 is playing is answered with status 2. A stop is
        // answered with 1 and also pushes a 52 with status 1.
        assertEquals(2, remote.receive(51).getInt("status"));
        remote.send("{\"cmd_id\":51,\"is_pl\":false}");
        assertEquals(1, remote.receive(51).getInt("status"));
        assertEquals("stopped, pushed", 1, remote.receive(52).getInt("status"));
    }

    /**
     * Collects the ch_cd of every entry in ch_list, in order, in List.toString form such as
     * [00001, 00002].
     */
    static String codes(JSONObject reply) throws Exception {
        List<String> codes = new ArrayList<>();
        JSONArray list = reply.getJSONArray("ch_list");
        for (int i = 0; i < list.length(); i++) {
            codes.add(list.getJSONObject(i).getString("ch_cd"));
        }
        return codes.toString();
    }

    /** The app's player service, served while a test waits for the remote's messages; kept from test to test. */
    static final Host.PlayerService player = new Host.PlayerService();

    /**
     * Read fresh on every call rather than kept in a field.
     */
    static BluetoothHelper remoteHelper() {
        return UsenApplication.core.playerApp.bluetoothRemote;
    }

    /**
     * The remote device: a connection to the app's RFCOMM server socket, frames written to and read
     * from the socket's streams. Data frames from the app are acknowledged as they arrive.
     */
    static final class Remote {
        /**
         * toApp feeds the app's socket input stream, and fromApp drains the app's socket output
         * stream, both as the Robolectric socket shadow provides them.
         */
        final OutputStream toApp;
        final InputStream fromApp;
        /**
         * Copy-on-write, so receive can iterate and remove while the reader thread adds.
         */
        final List<JSONObject> messages = new CopyOnWriteArrayList<>();
        final LinkedBlockingQueue<byte[]> acks = new LinkedBlockingQueue<>();
        final LinkedBlockingQueue<byte[]> dataFrames = new LinkedBlockingQueue<>();
        /**
         * volatile because the test thread changes it while the reader thread reads it.
         */
        volatile boolean ackData = true;
        final Thread reader;
        /**
         * Sequence number of the remote's next data frame, from 0 to 127. Only send advances it.
         */
        int seq;

        Remote(BluetoothSocket socket) {
            toApp = shadowOf(socket).getInputStreamFeeder();
            fromApp = shadowOf(socket).getOutputStreamSink();
            reader = new Thread(this::read);
            // A daemon reader blocked on read doesn't keep the JVM running.
            reader.setDaemon(true);
            reader.start();
        }

        /** The server socket the app listens on, or null. */
        static BluetoothServerSocket serverSocket() {
            // Reaches the listener through the remote link's second field, its connection's
            // acceptor and that acceptor's owner. The listener's first field is read while holding
            // the listener's monitor.
            ListenerAdapter adapter = (ListenerAdapter) UsenApplication.core.playerApp.bluetoothRemote.second;
            BluetoothHelper listener = (BluetoothHelper) adapter.connection.acceptor.owner;
            synchronized (listener) {
                return (BluetoothServerSocket) listener.first;
            }
        }

        /** Switches Bluetooth on as the system does, then connects to the app's service. */
        static Remote connect() {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            // The STATE_ON broadcast is sent explicitly after the adapter is enabled, and
            // serverSocket is then polled for up to 5 s until the app has opened one.
            app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
            Host.waitFor(() -> serverSocket() != null, 5000);
            // deviceConnected hands the server socket a connection from the given device and
            // returns the remote's end of it.
            BluetoothSocket socket = shadowOf(serverSocket()).deviceConnected(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
            Remote remote = new Remote(socket);
            // Returns once the link is ready, or at least connected, within 5 s.
            Host.waitFor(() -> UsenApplication.core.playerApp.bluetoothRemote.isReady() || ((ListenerAdapter) UsenApplication.core.playerApp.bluetoothRemote.second).connection.isConnected(), 5000);
            return remote;
        }

        /** Sends one command as a data frame and waits for the app's acknowledgement. */
        void send(String json) throws Exception {
            byte[] payload = json.getBytes(StandardCharsets.UTF_8);
            // The frame goes out with the current seq. The acknowledgement must arrive and carry
            // the next seq: seq 5 is answered with 6, and seq 127 with 0.
            write(frame(0, seq, payload));
            byte[] ack = waitAck();
            assertNotNull("no ack", ack);
            seq = (seq + 1) & 0x7f;
            assertEquals(seq, ack[1]);
        }

        byte[] waitAck() throws Exception {
            // Polls acks in 20 ms steps for up to 5 s, calling Host.step between polls. Returns
            // null when nothing arrives.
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

        /** The first message from the app with this cmd_id, taken out of those received. */
        JSONObject receive(int cmdId) throws Exception {
            // A one-element array is used because the lambda can't assign a local. It stays null
            // if no message matched.
            JSONObject[] found = new JSONObject[1];
            player.waitFor(() -> {
                for (JSONObject message : messages) {
                    if (message.optInt("cmd_id") == cmdId) {
                        found[0] = message;
                        // Removing the match makes the next receive with the same cmd_id wait for
                        // a new message.
                        return messages.remove(message);
                    }
                }
                return false;
            }, 15000);
            return found[0];
        }

        /** Fails if the app sends any message within this time. */
        void nothingWithin(long millis) {
            for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
                Host.step();
            }
            // Host is stepped for the whole interval before the check, and the failure message
            // lists whatever arrived.
            assertTrue(messages.toString(), messages.isEmpty());
        }

        /** The next data frame's body as it arrived, acknowledged or not. */
        byte[] nextDataFrame() {
            Host.waitFor(() -> !dataFrames.isEmpty(), 5000);
            return dataFrames.poll();
        }

        void write(byte[] bytes) throws Exception {
            // Synchronized because the reader thread writes acknowledgements to the same stream.
            synchronized (toApp) {
                toApp.write(bytes);
                toApp.flush();
            }
        }

        void close() throws Exception {
            // Closing the remote's side ends the link. The tests then expect the app to drop the
            // link and listen again.
            toApp.close();
        }

        /** A frame on the wire: start, escaped type, seq, flag, length, payload, trailer, end. */
        static byte[] frame(int type, int seq, byte[] payload) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The body holds type, seq, flag 1, a 4-byte big-endian length, the payload and two
            // zero trailer bytes, so it is 9 bytes longer than the payload.
            body.write(type);
            body.write(seq);
            body.write(1);
            int n = payload.length;
            // write keeps only the low 8 bits, so each shift contributes one byte of the length.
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
                // Bytes 0xFC to 0xFE would read as markers, so each goes out as 0xFD followed by
                // 0x5C to 0x5E. For example, 0xFC becomes 0xFD 0x5C.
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
                    // A start marker always begins a new body and drops any partial one.
                    if (c == 0xFE) {
                        body = new ByteArrayOutputStream();
                    } else if (c == 0xFC && body != null) {
                        byte[] b = body.toByteArray();
                        body = null;
                        // An end marker completes the body, and the length field must equal the
                        // body size minus 9.
                        int length = (b[3] & 0xff) << 24 | (b[4] & 0xff) << 16 | (b[5] & 0xff) << 8 | (b[6] & 0xff);
                        assertEquals(b.length - 9, length);
                        // Type 1 is an acknowledgement, and any other type is data.
                        if (b[0] == 1) {
                            acks.add(b);
                        } else {
                            dataFrames.add(b);
                            if (ackData) {
                                // The acknowledgement answers with the frame's seq plus one,
                                // masked to 7 bits. Only after that is the payload parsed into
                                // messages.
                                write(frame(1, (b[1] + 1) & 0x7f, new byte[0]));
                                messages.add(new JSONObject(new String(b, 7, length, StandardCharsets.UTF_8)));
                            }
                        }
                    } else if (c == 0xFD && body != null) {
                        // An escape byte takes the next byte and maps 0x5C to 0x5E back to 0xFC to
                        // 0xFE.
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
