/*
 * Wraps a byte array with its length, so ProtoOutput can measure a field with size() and then
 * write its bytes; fromString turns text into its UTF-8 bytes.
 */
package crash.report;

import java.nio.charset.StandardCharsets;

/**
 * An immutable run of bytes, as a crash report field holds it.
 */
public final class ByteString {
    public final byte[] bytes;

    public ByteString(byte[] bytes) {
        this.bytes = bytes;
    }

    /**
     * The UTF-8 bytes of the text.
     */
    public static ByteString fromString(String text) {
        return new ByteString(text.getBytes(StandardCharsets.UTF_8));
    }

    public int size() {
        return bytes.length;
    }
}
