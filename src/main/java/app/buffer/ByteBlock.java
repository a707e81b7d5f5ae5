/*
 * Pairs a byte array with its used length; data is typed Object, though the constructor takes a
 * byte[].
 */
package app.buffer;

/**
 * A byte array of which only the first length bytes are in use.
 */
public final class ByteBlock {
    public final int length;
    public final Object data;

    public ByteBlock(int length, byte[] data) {
        this.length = length;
        this.data = data;
    }
}
