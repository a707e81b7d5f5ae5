package com.google.android.gms.internal.play_billing;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for Google Play Billing's obfuscated log record that the library hands to the
 * datatransport layer (zzlk): it wraps a billing call log event (zzlq) and zzh gives its bytes in
 * protocol-buffer wire format (field 1: the event; in it field 1: the result record, with
 * 1 response code, 2 debug message, 3 reason, 4 details).
 */
public final class zzlk {
    private final zzlq event;

    public zzlk(zzlq event) {
        this.event = event;
    }

    public byte[] zzh() {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        zzki record = event.result;
        if (record != null) {
            writeVarintField(result, 1, record.responseCode);
            writeStringField(result, 2, record.debugMessage);
            writeVarintField(result, 3, record.reason);
            writeStringField(result, 4, record.details);
        }
        ByteArrayOutputStream eventBytes = new ByteArrayOutputStream();
        writeBytesField(eventBytes, 1, result.toByteArray());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeBytesField(out, 1, eventBytes.toByteArray());
        return out.toByteArray();
    }

    private static void writeVarintField(ByteArrayOutputStream out, int field, int value) {
        if (value != 0) {
            writeVarint(out, field << 3);
            writeVarint(out, value);
        }
    }

    private static void writeStringField(ByteArrayOutputStream out, int field, String value) {
        if (value != null && !value.isEmpty()) {
            writeBytesField(out, field, value.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void writeBytesField(ByteArrayOutputStream out, int field, byte[] bytes) {
        writeVarint(out, (field << 3) | 2);
        writeVarint(out, bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    private static void writeVarint(ByteArrayOutputStream out, int value) {
        long v = value; // sign-extended: a negative int32 takes ten bytes, as in protocol buffers
        while ((v & ~0x7fL) != 0) {
            out.write((int) ((v & 0x7f) | 0x80));
            v >>>= 7;
        }
        out.write((int) v);
    }
}
