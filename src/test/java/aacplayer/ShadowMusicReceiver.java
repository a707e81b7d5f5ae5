/*
 * Stand-in for libaacplayer.so, the native stream decoder that MusicReceiver loads in its static
 * initializer and that can't be had here. Own code: a Robolectric shadow of MusicReceiver,
 * registered in src/test/resources/robolectric.properties. Its static initializer leaves out
 * System.loadLibrary("aacplayer"), and its five native methods get plain Java bodies that play the
 * live stream the stand-in server sends (stubs/server/StubServer.java, GET /stream?ch=&ac= on the
 * unicast host): a reader thread buffers the packets, decoding each with the keys nativeSetAuthCode
 * was given; a player thread plays one a packet interval and answers through MusicReceiver's own
 * callbacks, posted to the main looper: onReceiveUniqueId and onChangedMusic when a track starts,
 * onSavePlaylog when a track has been played (to its end, or till the stream ends or stops; a stop
 * saves it before nativeStop returns, as MusicReceiver reports the stop right after), and
 * onReceiveCastClientError when the stream is refused, lost or can't be decoded.
 */
package aacplayer;

import android.os.Handler;
import android.os.Looper;

import com.galreno.smart.sumahodeusen.app.MusicReceiver;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(MusicReceiver.class)
public class ShadowMusicReceiver {
    /**
     * Robolectric fills this field with the shadowed MusicReceiver, and every callback is made on
     * it.
     */
    @RealObject
    MusicReceiver receiver;

    /** KEY and IV by KEY_ID, of every key set so far (a running stream keeps its first key). */
    final Map<String, byte[][]> keys = new ConcurrentHashMap<>();
    /**
     * Set only by a successful nativeSetAuthCode, and nativeStart refuses to run without it. Each
     * Stream copies the value when it is created, so a later change affects only the next stream.
     */
    String authCode;
    /**
     * Holds the stream playing now, or null. nativeStart replaces it and nativeStop clears it.
     */
    Stream stream;

    /**
     * This empty body runs instead of MusicReceiver's static initializer, so none of that class's
     * static setup happens.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    /**
     * The AC for the next stream, the mask window (not used: the stand-in server's window is the
     * whole day) and keys as KEY_ID, KEY, IV triples: 0, or -1 when unusable.
     */
    @Implementation
    protected int nativeSetAuthCode(String authCode, String maskFrom, String maskTo, String[] keyList) {
        // keyList must hold whole triples. Six entries give two keys, while four entries, an empty
        // AC or a null list return -1.
        if (authCode == null || authCode.isEmpty() || keyList == null || keyList.length == 0 || keyList.length % 3 != 0) {
            return -1;
        }
        try {
            for (int i = 0; i < keyList.length; i += 3) {
                // A bad hex string throws IllegalArgumentException, and the call returns -1. In
                // that case any triples parsed before it stay in keys, and authCode keeps its old
                // value. A later triple with the same KEY_ID replaces the earlier one.
                keys.put(keyList[i], new byte[][] {HexFormat.of().parseHex(keyList[i + 1]), HexFormat.of().parseHex(keyList[i + 2])});
            }
        } catch (RuntimeException e) {
            return -1;
        }
        // The AC is stored only after every key has parsed.
        this.authCode = authCode;
        return 0;
    }

    /**
     * Starts playing the channel from address:port (a stream already playing stops first): 0, or
     * -1 without an AC or with a bad address.
     */
    @Implementation
    protected int nativeStart(String address, String port, String channel, String release) {
        // The port must be one to five digits, so parseInt can't fail here. A value above 65535,
        // such as 99999, still passes and fails later in the reader, which ends that stream with a
        // cast error.
        if (authCode == null || address == null || address.isEmpty() || channel == null || port == null || !port.matches("\\d{1,5}")) {
            return -1;
        }
        // Any running stream is stopped first, with its play log saved, so one receiver never
        // drives two streams.
        nativeStop();
        stream = new Stream(address, Integer.parseInt(port), channel, authCode, release);
        stream.start();
        return 0;
    }

    @Implementation
    protected int nativeStop() {
        // stop(true) runs endTrack here on the main looper, so the play log is saved before this
        // method returns.
        if (stream != null) {
            stream.stop(true);
            stream = null;
        }
        return 0;
    }

    /** The programme's present time (HHmmss) as the last packet played told it; null when nothing plays. */
    @Implementation
    protected String nativeGetPresentTime() {
        // The field is copied to a local so the null check and the read see the same stream even
        // if nativeStop clears the field meanwhile.
        Stream playing = stream;
        return playing == null ? null : playing.presentTime;
    }

    @Implementation
    protected int nativeGetPacketBufferCount() {
        Stream playing = stream;
        // Returns the number of packets the reader has queued that the player hasn't played yet.
        return playing == null ? 0 : playing.buffered.get();
    }

    /** A track as its T line tells it; the play log needs only these of its fields. */
    static final class Track {
        String contentsId;
        String startTime;
    }

    /**
     * time is the decrypted HHmmss text. track is set only on the first packet after a T line, and
     * it marks a track change.
     */
    static final class Packet {
        final String time;
        final Track track;

        Packet(String time, Track track) {
            this.time = time;
            this.track = track;
        }
    }

    /** Marks the end of the stream in the buffer. */
    static final Packet END = new Packet(null, null);

    /**
     * One stream, from nativeStart to nativeStop or its end. A stream a test left playing stops by
     * itself, without callbacks, once Robolectric has set up the next test's application.
     */
    final class Stream {
        final String address;
        final int port;
        final String channel;
        final String authCode;
        final String release;
        final Handler main = new Handler(Looper.getMainLooper());
        /**
         * The application present at creation is kept so that stale() can tell when a new test has
         * replaced it.
         */
        final Object application = RuntimeEnvironment.getApplication();
        /**
         * This queue is unbounded: the reader adds packets and the player takes them, and END is
         * always the last item added.
         */
        final LinkedBlockingQueue<Packet> buffer = new LinkedBlockingQueue<>();
        /**
         * Counted apart from the queue so END is never included: the count rises when a packet is
         * queued and falls when it is played.
         */
        final AtomicInteger buffered = new AtomicInteger();
        final Thread reader = new Thread(this::read, "aacplayer-reader");
        final Thread player = new Thread(this::play, "aacplayer-player");
        /**
         * Set by stop from any thread. The reader loop, the end of play and every posted callback
         * read it.
         */
        volatile boolean stopped;
        /**
         * Published so that stop, called on another thread, can close the socket and break the
         * reader out of a blocking readLine.
         */
        volatile Socket socket;
        volatile String streamId;
        /**
         * Milliseconds between packets, 1000 until an S line gives another value.
         */
        volatile long interval = 1000;
        volatile String presentTime;
        Track track;
        String uniqueId;
        /**
         * Packets played of the current track. endTrack reports this count as the duration, and
         * startTrack resets it to 0.
         */
        int heard;

        Stream(String address, int port, String channel, String authCode, String release) {
            this.address = address;
            this.port = port;
            this.channel = channel;
            this.authCode = authCode;
            this.release = release;
            reader.setDaemon(true);
            // Daemon threads don't keep the JVM alive when a stream is never stopped.
            player.setDaemon(true);
        }

        void start() {
            reader.start();
            player.start();
        }

        /** Stops reading and playing; log: the play log of the track playing is saved. */
        void stop(boolean log) {
            // Set first so the reader loop, the end of play and queued callbacks all see the stop
            // before anything else happens.
            stopped = true;
            try {
                Socket open = socket;
                if (open != null) {
                    // Closing the socket makes a blocked read throw, and the reader then ends and
                    // queues END.
                    open.close();
                }
                if (Thread.currentThread() != player) {
                    player.interrupt();
                    // A player asleep in sleep or take gets InterruptedException and returns. The
                    // join waits up to 1 s for that before the log is saved.
                    player.join(1000);
                }
            } catch (Exception e) {
                // Closing ends the reader; the player has stopped or stops at its next packet.
            }
            // log is false only for a stale stream, whose test is already over.
            if (log) {
                endTrack();
            }
            presentTime = null;
        }

        /** Buffers the stream's packets until it ends, is refused or lost, or doesn't decode. */
        void read() {
            try (Socket connection = new Socket()) {
                // The socket is published before it connects, so a stop during connect closes it.
                // The stopped check catches a stop that came before the socket was published.
                socket = connection;
                if (stopped) {
                    return;
                }
                connection.connect(new InetSocketAddress(address, port), 10000);
                // The read timeout is 15 s until an S line gives the packet interval.
                connection.setSoTimeout(15000);
                OutputStream out = connection.getOutputStream();
                // The channel and AC are URL-encoded into the query. Connection: close makes the
                // server end the body by closing the socket.
                out.write(("GET /stream?ch=" + URLEncoder.encode(channel, "UTF-8") + "&ac=" + URLEncoder.encode(authCode, "UTF-8")
                        + " HTTP/1.1\r\nHost: " + address + "\r\nUser-Agent: aacplayer (Android " + release + ")\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
                String status = in.readLine();
                // Only status 200 is accepted, for example "HTTP/1.1 200 OK" or "HTTP/1.0 200".
                // Any other status, or no status line, returns at once, the finally block queues
                // END, and the player reports a cast error.
                if (status == null || !status.matches("HTTP/1\\.[01] 200( .*)?")) {
                    return;
                }
                // Headers are skipped up to the blank line that starts the body.
                for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
                    // Only the body counts.
                }
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                Track next = null;
                for (String line = in.readLine(); line != null && !stopped; line = in.readLine()) {
                    // Body lines are tab-separated. The -1 limit keeps trailing empty fields, so
                    // the field indices stay fixed.
                    String[] fields = line.split("\t", -1);
                    if ("S".equals(fields[0])) {
                        streamId = fields[1];
                        // fields[1] is the stream id and fields[3] the interval in milliseconds.
                        // The read timeout becomes 20 intervals, and never less than 15 s: an
                        // interval of 1000 gives 20000 ms.
                        interval = Long.parseLong(fields[3]);
                        connection.setSoTimeout((int) Math.max(15000, 20 * interval));
                    } else if ("T".equals(fields[0])) {
                        // A T line names the track for the next P line. A second T before any P
                        // replaces the first one.
                        next = new Track();
                        next.contentsId = fields[1];
                        next.startTime = fields[2];
                    } else if ("P".equals(fields[0])) {
                        // fields[2] is the KEY_ID and fields[3] the Base64 ciphertext, decrypted
                        // with that key and IV. An unknown KEY_ID gives null here, and the
                        // exception that follows ends the reader just as a failed decrypt does.
                        byte[][] key = keys.get(fields[2]);
                        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key[0], "AES"), new IvParameterSpec(key[1]));
                        String time = new String(cipher.doFinal(Base64.getDecoder().decode(fields[3])), StandardCharsets.UTF_8);
                        // Decrypted text that isn't six digits is treated as undecodable and ends
                        // the stream.
                        if (!time.matches("\\d{6}")) {
                            return;
                        }
                        // The count rises before the packet is queued, so the player's decrement,
                        // which comes after take, can never push it below zero.
                        buffered.incrementAndGet();
                        buffer.add(new Packet(time, next));
                        // The track is attached to one packet only.
                        next = null;
                    }
                }
            } catch (Exception e) {
                // Refused, lost, or not decodable with the keys given: the player learns it from END.
            } finally {
                // END is queued on every exit, including the early returns, so the player always
                // reaches the end of its loop.
                buffer.add(END);
            }
        }

        /**
         * Plays one buffered packet a packet interval, catching up when late; after the buffer ran
         * empty, the pace starts again from the next packet. When the stream is over, tells the
         * cast error.
         */
        void play() {
            try {
                // The first take blocks until a packet arrives, and the pacing starts from that
                // moment.
                Packet packet = buffer.take();
                long due = System.currentTimeMillis();
                while (packet != END) {
                    if (stale()) {
                        // stop is called from the player thread itself here, so it neither joins
                        // nor logs.
                        stop(false);
                        return;
                    }
                    buffered.decrementAndGet();
                    presentTime = packet.time;
                    if (packet.track != null) {
                        // On a track change the previous track's log is saved before the new
                        // track's callbacks are posted.
                        endTrack();
                        startTrack(packet.track);
                    }
                    heard++;
                    due += interval;
                    // due moves forward one interval per packet. With an interval of 1000, a
                    // packet played 300 ms late leads to a 700 ms sleep, and a packet more than an
                    // interval late leads to no sleep at all.
                    Thread.sleep(Math.max(0, due - System.currentTimeMillis()));
                    packet = buffer.poll();
                    if (packet == null) {
                        packet = buffer.take();
                        // Resetting due after the buffer ran dry stops the player from rushing,
                        // for example playing five packets back to back after a 5 s gap.
                        due = System.currentTimeMillis();
                    }
                }
            } catch (InterruptedException e) {
                // Interrupted by stop: it returns without the cast error.
                return;
            }
            // END was reached without a stop because the stream was refused, lost or undecodable.
            // The last track's log is saved and the time cleared before the error is posted.
            if (!stopped) {
                endTrack();
                presentTime = null;
                post(receiver::onReceiveCastClientError);
            }
        }

        synchronized void startTrack(Track next) {
            track = next;
            heard = 0;
            // The format gives 17 digits, from year to millisecond, in the default time zone.
            uniqueId = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
            // Copied to a local because uniqueId may change before the posted callback runs.
            String id = uniqueId;
            post(() -> receiver.onReceiveUniqueId(id));
            // Both callbacks go to the main looper in order, so the unique id always arrives
            // before the track-change notice.
            post(receiver::onChangedMusic);
        }

        /** The play log of the track playing, if any of it was heard: duration in seconds heard. */
        synchronized void endTrack() {
            // A track with no packet heard is not logged. The values are copied so later changes
            // don't reach the posted save.
            if (track != null && heard > 0) {
                Track played = track;
                String id = uniqueId;
                String session = streamId;
                int duration = heard;
                Runnable save = () -> {
                    // The save checks only stale, not stopped, so a log made by stop still runs.
                    // Callbacks sent through post are dropped after a stop.
                    if (!stale()) {
                        receiver.onSavePlaylog(played.contentsId, id, played.startTime, session, channel, duration);
                    }
                };
                // nativeStop saves it before it returns, so before MusicReceiver reports the stop.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    // On the main looper, as in nativeStop, the save runs at once. From the player
                    // thread it is posted instead.
                    save.run();
                } else {
                    main.post(save);
                }
            }
            // Clearing the track makes a second endTrack, such as a stop after the stream ended,
            // log nothing.
            track = null;
        }

        /** Posts a callback that runs only while this stream is still the one playing. */
        void post(Runnable callback) {
            main.post(() -> {
                // The check is made when the callback runs, not when it is posted, so callbacks
                // queued before a stop or before the next test are dropped.
                if (!stopped && !stale()) {
                    callback.run();
                }
            });
        }

        /** Whether the test that started this stream is over. */
        boolean stale() {
            // Robolectric installs a new application for each test, so comparing by identity
            // detects a newer test.
            return RuntimeEnvironment.application != application;
        }
    }
}
