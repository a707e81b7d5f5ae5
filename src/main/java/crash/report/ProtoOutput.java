/*
 * Encodes crash report fields in protocol buffer wire format, writing each byte straight to out.
 * The static size methods follow the write methods byte for byte, so a record can compute its
 * length before writing anything, as a length-delimited field needs its size first.
 */
package crash.report;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes protocol buffer wire format to a stream: tags, varints and length-delimited byte fields.
 */
public final class ProtoOutput {
    public final OutputStream out;

    public ProtoOutput(OutputStream out) {
        this.out = out;
    }

    /**
     * Bytes a length-delimited field takes: its tag, its length as a varint and its content.
     */
    public static int computeBytesSize(int fieldNumber, ByteString value) {
        // Example: field 1 with 300 bytes takes 1 tag byte (8), 2 length bytes (300 needs 9 bits)
        // and 300 bytes of content, 303 in all. The wire type sits in the low three bits and never
        // changes the tag's size, so only the shifted field number is measured.
        return computeRawVarint32Size(fieldNumber << 3) + computeRawVarint32Size(value.size()) + value.size();
    }

    public static int computeRawVarint32Size(int value) {
        // Seven bits per byte; a negative value takes all five bytes.
        if ((value & (~0 << 7)) == 0) {
            return 1;
        }
        if ((value & (~0 << 14)) == 0) {
            return 2;
        }
        if ((value & (~0 << 21)) == 0) {
            return 3;
        }
        if ((value & (~0 << 28)) == 0) {
            return 4;
        }
        return 5;
    }

    /**
     * The tag is the field number shifted left by three, with the wire type in the low bits.
     */
    public void writeTag(int fieldNumber, int wireType) throws IOException {
        writeRawVarint32((fieldNumber << 3) | wireType);
    }

    public void writeRawVarint32(int value) throws IOException {
        // Seven bits go into each byte, lowest first, with the high bit set on every byte but the
        // last: 300 becomes 0xAC 0x02. The unsigned shift makes a negative value end after five
        // bytes.
        while ((value & ~0x7F) != 0) {
            out.write((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out.write(value);
    }

    /**
     * A length-delimited field (wire type 2).
     */
    public void writeBytes(int fieldNumber, ByteString value) throws IOException {
        // Wire type 2 marks a length-delimited field; for field 1 the tag byte is 0x0A.
        writeTag(fieldNumber, 2);
        writeRawVarint32(value.size());
        out.write(value.bytes);
    }
}
