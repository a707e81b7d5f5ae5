/*
 * Adds string writes to a BufferedOutputStream: text becomes bytes through one fixed charset and
 * goes through the same buffer as byte writes.
 */
package app.network;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Buffered body of an HTTP request that also takes text, encoded with the charset it was made
 * with.
 */
public final class RequestBody extends BufferedOutputStream {
    public final Charset charset;

    public RequestBody(OutputStream stream, String charsetName, int bufferSize) {
        super(stream, bufferSize);
        // Charset.forName throws for an unknown name, so a bad name fails here rather than at the
        // first write.
        this.charset = Charset.forName(charsetName);
    }

    public RequestBody write(String text) throws IOException {
        write(text.getBytes(charset));
        return this;
    }
}
