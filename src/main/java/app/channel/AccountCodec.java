/*
 * Derives one AES key per instance from the given text and uses it both to encrypt and to decrypt.
 * encrypt and decrypt make a new Cipher on each call, and every failure prints its stack trace and
 * yields null. decode builds a codec on the default key at each call and falls back to the input
 * text.
 */
package app.channel;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES cipher for values kept in preferences (session id, account id). The AES-128 key is the first
 * 16 bytes of the SHA-256 of the key text the caller gives, so any key length works (the account
 * key is "sample" plus 12 characters of the Android ID). Cipher text is Base64 without line breaks.
 */
public final class AccountCodec {
    // Key of the session id; also used for values the server sends encoded.
    public static final String DEFAULT_KEY = "0123456789012345";

    public final SecretKeySpec key;

    public AccountCodec(String keyText) {
        byte[] bytes;
        try {
            // Text of any length hashes to 32 bytes, of which the first 16 are kept as the key; a
            // null keyText throws inside the try and so ends as an IllegalStateException.
            bytes = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(keyText.getBytes(StandardCharsets.UTF_8)), 16);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        this.key = new SecretKeySpec(bytes, "AES");
    }

    // Returns null when encryption fails.
    public String encrypt(byte[] plain) {
        try {
            // With PKCS5 padding the output is the input length rounded up to the next multiple of
            // 16, before Base64: for example, 10 bytes give 16 and 16 bytes give 32.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(plain), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Returns null when the text is not Base64 or does not decrypt with this key.
    public byte[] decrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return cipher.doFinal(Base64.decode(text, Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes a value the server sends encrypted with the default key (login_id). A value that
     * does not decrypt is returned as sent.
     */
    public static String decode(String text) {
        byte[] plain = new AccountCodec(DEFAULT_KEY).decrypt(text);
        // Because every failure falls back to the input, a caller cannot tell a decoded value from
        // one that was never encrypted.
        return plain == null ? text : new String(plain, StandardCharsets.UTF_8);
    }
}
