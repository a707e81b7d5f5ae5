/*
 * Holds the outgoing queues for one connection and the daemon thread that drains them by running a
 * BackgroundTask built around this writer. queueFrame adds frames to ackQueue, dropping any frame
 * whose seq equals the last one queued. stop clears both queues, puts the reset frame on ackQueue
 * and the empty marker on sendQueue, then waits up to one second for the thread to end.
 */
package app.bluetooth;

import java.util.concurrent.LinkedBlockingQueue;

public final class MessageWriter {

    public final JkppConnection connection;

    public final LinkedBlockingQueue ackQueue;

    public final LinkedBlockingQueue sendQueue;

    public final byte[] emptyMarker;

    public final BackgroundTask writerTask;

    public final Frame resetFrame;

    public Thread thread;

    public int lastAckSeq;

    public MessageWriter(JkppConnection connection) {
        this.connection = connection;
        ackQueue = new LinkedBlockingQueue();
        sendQueue = new LinkedBlockingQueue();
        emptyMarker = new byte[0];
        resetFrame = new Frame();
        writerTask = new BackgroundTask(18, this);
        thread = null;
        lastAckSeq = -1;
    }

    public final void queueFrame(Frame frame) {
        // For example, frames with seq 3, 3, 4 queue only one 3 and then the 4.
        int lastSeq = this.lastAckSeq;
        if (lastSeq == frame.seq) {
            String.format("ack seq=%d purged.", Integer.valueOf(lastSeq));
            this.connection.getClass();
            return;
        }

        ackQueue.add(frame);
        this.lastAckSeq = frame.seq;
    }

    public final synchronized void reset() {
        this.ackQueue.clear();
        this.sendQueue.clear();
        // The reset frame is left as the only item in ackQueue.
        this.ackQueue.add(this.resetFrame);
    }

    public final synchronized void start() {
        Thread currentThread = this.thread;
        if (currentThread == null || !currentThread.isAlive()) {
            // Resetting to -1 keeps a frame that repeats the previous run's last seq from being
            // dropped.
            this.lastAckSeq = -1;
            Thread thread = new Thread(this.writerTask);
            this.thread = thread;
            String suffix = this.connection.threadSuffix;
            StringBuilder nameBuilder = new StringBuilder(MessageWriter.class.getName());
            nameBuilder.append(" ").append(suffix);
            thread.setName(nameBuilder.toString());
            thread.setDaemon(true);
            thread.start();
        }
    }

    public final synchronized void stop() {
        Thread writerThread = this.thread;
        // Clearing thread first lets start create a new thread even if the join below times out.
        this.thread = null;
        if (writerThread != null && writerThread.isAlive()) {
            this.reset();
            // After reset, the empty marker is the only item in sendQueue.
            this.sendQueue.add(this.emptyMarker);
            try {
                writerThread.join(1000L);
            } catch (InterruptedException interrupted) {
            }
        }
    }
}
