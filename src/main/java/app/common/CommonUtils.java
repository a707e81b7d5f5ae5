/*
 * A static-only toolbox whose hash helpers build on one another. hash hex-encodes the digest of
 * UTF-8 text, and createInstanceIdentifier hex-encodes the SHA-1 of the build id, or of the
 * package name when there is no build id. Resource lookups all go through getResourceIdentifier,
 * which searches only under the app's package name. The logging helpers print only in debuggable
 * builds.
 */
package app.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.io.Closeable;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Helpers shared by the crash and analytics reporting: resources, hashes, quiet close, debuggable
 * check and executor shutdown.
 */
public final class CommonUtils {
    /**
     * Lookup table that maps a nibble from 0 to 15 to its lowercase hex digit.
     */
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * Private constructor, because the class has only static members.
     */
    private CommonUtils() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }

    // 2xx and 4xx answers need no retry (0); 3xx, 5xx and anything else do (1).
    public static int toResultCode(int statusCode) {
        if (statusCode >= 200 && statusCode <= 299) {
            return 0;
        }
        if (statusCode >= 400 && statusCode <= 499) {
            return 0;
        }
        // For example, 204 and 404 give 0, while 302, 503 and 0 give 1.
        return 1;
    }

    public static String encodeHex(byte[] bytes) {
        // Each byte becomes two hex digits, so 20 SHA-1 bytes give 40 characters.
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask removes the sign bits that >> copies in for negative bytes. For 0xAB (-85),
            // >> 4 gives -6 and & 0xF turns it into 10, the digit a. The low nibble 0xB gives b,
            // so the pair is ab.
            out[i * 2] = HEX[(bytes[i] >> 4) & 0xF];
            out[i * 2 + 1] = HEX[bytes[i] & 0xF];
        }
        return new String(out);
    }

    public static byte[] digest(byte[] data, String algorithm) {
        try {
            // Each call takes a fresh MessageDigest, so no digest state is shared between threads.
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (Exception e) {
            // An unknown algorithm name comes out as an unchecked IllegalStateException, so
            // callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    // Hex of the digest of the text with the given algorithm.
    public static String hash(String text, String algorithm) {
        // The charset is fixed to UTF-8, so the same text gives the same hash on every device.
        return encodeHex(digest(text.getBytes(StandardCharsets.UTF_8), algorithm));
    }

    // Hex SHA-1 of the text.
    public static String hash(String text) {
        return hash(text, "SHA-1");
    }

    // Id of a resource of the app's package, 0 when there is none.
    public static int getResourceIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getApplicationInfo().packageName);
    }

    public static boolean getBooleanResourceValue(Context context, String name, boolean defaultValue) {
        // A bool resource is tried first, then a string resource read with Boolean.parseBoolean,
        // where any text other than true in any letter case gives false. defaultValue is used only
        // when neither resource exists.
        int id = getResourceIdentifier(context, name, "bool");
        if (id != 0) {
            return context.getResources().getBoolean(id);
        }
        id = getResourceIdentifier(context, name, "string");
        if (id != 0) {
            return Boolean.parseBoolean(context.getString(id));
        }
        return defaultValue;
    }

    // The build id resource, or null when the app has none.
    public static String readId(Context context) {
        // The first resource name is tried before the second, so when both exist the first one
        // wins.
        int id = getResourceIdentifier(context, "io.fabric.android.build_id", "string");
        if (id == 0) {
            id = getResourceIdentifier(context, "com.crashlytics.android.build_id", "string");
        }
        return id != 0 ? context.getResources().getString(id) : null;
    }

    // SHA-1 of the build id (of the package name when there is no build id).
    public static byte[] getIdentifierFromContext(Context context) {
        String buildId = readId(context);
        String source = buildId != null ? buildId : context.getPackageName();
        return digest(source.getBytes(StandardCharsets.UTF_8), "SHA-1");
    }

    /**
     * Gives 40 lowercase hex characters, the same on every call for one build id or package name.
     */
    public static String createInstanceIdentifier(Context context) {
        return encodeHex(getIdentifierFromContext(context));
    }

    // Hex SHA-1 of the app icon's bytes, or null when it cannot be read.
    public static String getAppIdentifier(Context context) {
        InputStream in = null;
        try {
            in = context.getResources().openRawResource(context.getApplicationInfo().icon);
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] buffer = new byte[1024];
            int n;
            // Reads in 1 KB chunks, so the whole file is never held in memory at once.
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            return encodeHex(digest.digest());
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on success and on failure alike. in is still null when openRawResource threw,
            // and closeQuietly accepts null.
            closeQuietly(in);
        }
    }

    public static boolean isDebuggable(Context context) {
        // This is the manifest's debuggable flag, which gates the two logging helpers below.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    // Logs a failed send of the event files in debuggable builds.
    public static void handleFailure(Context context) {
        if (isDebuggable(context)) {
            Log.e("Fabric", "Failed to send events files.");
        }
    }

    // Logs the removal of a cached file in debuggable builds.
    public static void logCachedFileDeletion(Context context) {
        if (isDebuggable(context)) {
            Log.d("Fabric", "Deleting cached file.");
        }
    }

    public static void closeQuietly(Closeable closeable) {
        // null is a no-op. Checked exceptions from close are dropped, but a RuntimeException is
        // rethrown, so unchecked failures still reach the caller.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception ignored) {
            }
        }
    }

    // Shuts the executor down when the process exits, waiting up to 2 seconds for its tasks.
    public static void registerExecutor(final String name, final ExecutorService service) {
        // The hook runs when the runtime exits. shutdown stops new tasks from being accepted, and
        // shutdownNow interrupts whatever is still running once the 2 seconds are up.
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                service.shutdown();
                try {
                    if (!service.awaitTermination(2, TimeUnit.SECONDS)) {
                        service.shutdownNow();
                    }
                } catch (InterruptedException e) {
                    // An interrupt during the wait also forces shutdownNow, so no tasks are left
                    // running.
                    service.shutdownNow();
                }
            }
        }, "Crashlytics Shutdown Hook for " + name));
    }
}
