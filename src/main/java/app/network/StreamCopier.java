/*
 * Pumps input into output in 8192-byte chunks and returns the request it was built with, so a
 * caller can go on using it. closeable is closed whether the copy finishes or throws.
 */
package app.network;

import app.settings.AppSettings;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

/**
 * Copies an input stream to an output stream for a request, then closes the given stream; an error
 * while closing is ignored.
 */
public final class StreamCopier implements Callable<AppSettings> {
    public final AppSettings request;
    public final Closeable closeable;
    public final InputStream input;
    public final OutputStream output;

    public StreamCopier(AppSettings request, Closeable closeable, InputStream input, OutputStream output) {
        this.request = request;
        this.closeable = closeable;
        this.input = input;
        this.output = output;
    }

    @Override
    public AppSettings call() throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            // -1 ends the loop. output is neither flushed nor closed here, so the caller can keep
            // writing to it.
            while ((n = input.read(buffer)) != -1) {
                output.write(buffer, 0, n);
            }
            return request;
        } finally {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
