/*
 * Keeps the whole queue in an ArrayList in memory and mirrors it to disk. The constructor loads
 * the file, or creates an empty one, and add and remove change the list and then rewrite the file.
 * Reads come from memory only. The public methods are synchronized on the instance, so one
 * thread's change and its rewrite finish before another call begins. After close, add and remove
 * throw, while isEmpty, usedBytes and forEach keep working.
 */
package app.common;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * A first-in first-out queue of byte arrays kept in one file. The file starts with a 16-byte header
 * (element count, then reserved bytes), followed by each element as a 4-byte length and its bytes.
 * Every change rewrites the file, so the file always holds the whole queue.
 */
public final class QueueFile implements Closeable {

    /**
     * Called once per element, with a stream over only that element's bytes and their count.
     */
    public interface ElementReader {
        void read(InputStream in, int length) throws IOException;
    }

    private static final int HEADER_LENGTH = 16;

    private final File file;
    private final ArrayList<byte[]> elements = new ArrayList<byte[]>();
    private boolean closed;

    public QueueFile(File file) throws IOException {
        this.file = file;
        // A missing file is written at once with a zero count, so the file exists from
        // construction on.
        if (!file.exists()) {
            write();
            return;
        }
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            int count = in.readInt();
            // The reserved header bytes are read and thrown away to reach the first element.
            in.readFully(new byte[HEADER_LENGTH - 4]);
            for (int i = 0; i < count; i++) {
                byte[] element = new byte[in.readInt()];
                in.readFully(element);
                elements.add(element);
            }
        } catch (EOFException e) {
            // A file that ends early is reported as an IOException naming the file, and finally
            // still closes the stream.
            throw new IOException("Corrupt queue file " + file, e);
        } finally {
            in.close();
        }
    }

    public synchronized void add(byte[] data) throws IOException {
        checkOpen();
        // The array is stored as a copy, so later changes to the caller's array do not reach the
        // queue.
        elements.add(data.clone());
        write();
    }

    public synchronized boolean isEmpty() {
        return elements.isEmpty();
    }

    // Removes the eldest element; an empty queue is left as it is.
    public synchronized void remove() throws IOException {
        checkOpen();
        if (!elements.isEmpty()) {
            // Index 0 is the eldest element, because add always appends at the end.
            elements.remove(0);
            write();
        }
    }

    // Bytes the file takes: the header plus each element with its length.
    public synchronized int usedBytes() {
        int used = HEADER_LENGTH;
        for (byte[] element : elements) {
            // For example, elements of 10 and 3 bytes give 16 + 14 + 7 = 37.
            used += 4 + element.length;
        }
        return used;
    }

    // Hands each element to the reader, eldest first.
    public synchronized void forEach(ElementReader reader) throws IOException {
        // The loop runs over a copy, so a reader that calls add or remove on this queue from the
        // same thread does not break it.
        for (byte[] element : new ArrayList<byte[]>(elements)) {
            reader.read(new ByteArrayInputStream(element), element.length);
        }
    }

    @Override
    public synchronized void close() throws IOException {
        // Only sets the flag. No file handle is held between calls, because write opens and closes
        // its own stream.
        closed = true;
    }

    private void checkOpen() throws IOException {
        if (closed) {
            throw new IOException("closed");
        }
    }

    private void write() throws IOException {
        // FileOutputStream truncates the file, and then the full list is written again: the count,
        // 12 zero bytes, and each length followed by its bytes.
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        try {
            out.writeInt(elements.size());
            out.write(new byte[HEADER_LENGTH - 4]);
            for (byte[] element : elements) {
                out.writeInt(element.length);
                out.write(element);
            }
        } finally {
            out.close();
        }
    }
}
