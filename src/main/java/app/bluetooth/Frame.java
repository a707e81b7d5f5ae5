/*
 * Plain mutable holder for one frame's fields, which readers and writers set and read directly.
 */
package app.bluetooth;

/**
 * One JKPP frame as it goes over the wire, in this order between the 0xFE start and 0xFC end
 * markers: type, seq and flag (one byte each), length (4 bytes, big-endian), the payload and a
 * 2-byte trailer. Type 0 is data and type 1 an acknowledgement. seq is the 7-bit sequence number;
 * an acknowledgement carries the number its sender expects next. flag is 1 on every frame this
 * side sends. length is the payload length, which the reader checks against the payload it got.
 * The trailer is sent as set (0 here) and not checked on receipt.
 */
public final class Frame {
    public byte type;
    public byte seq;
    public byte flag;
    /**
     * A long, wide enough to hold any 4-byte unsigned value.
     */
    public long length;
    public byte[] payload;
    public int trailer;
}
