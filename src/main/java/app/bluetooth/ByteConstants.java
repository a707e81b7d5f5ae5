/*
 * Holds one shared zero-length byte array for use as an empty value.
 */
package app.bluetooth;

public abstract class ByteConstants {
    public static final byte[] EMPTY_BYTES = new byte[0];
}
