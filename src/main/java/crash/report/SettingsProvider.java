package crash.report;

import java.nio.charset.StandardCharsets;

/**
 * An immutable run of bytes, as a crash report field holds it.
 */
public final class SettingsProvider {
    public final byte[] bytes;

    public SettingsProvider(byte[] bytes) {
        this.bytes = bytes;
    }

    /**
     * The UTF-8 bytes of the text.
     */
    public static SettingsProvider fromString(String text) {
        return new SettingsProvider(text.getBytes(StandardCharsets.UTF_8));
    }

    public int size() {
        return bytes.length;
    }
}
