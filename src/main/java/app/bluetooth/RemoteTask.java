/*
 * Packs the arguments of two unrelated jobs into four Object slots and an int, according to the
 * constructor used, and run casts them back by kind. The error job calls the listener directly.
 * The image job downloads the jacket, encodes it as Base64 and caches it, then calls back with the
 * value, or with null when it has none.
 */
package app.bluetooth;

import app.cache.CacheHolder;
import app.network.CoverImageLoader;

import android.util.Base64;

import com.galreno.smart.sumahodeusen.exception.UsenMusicPlayerException;

import java.io.ByteArrayOutputStream;

/**
 * One of the app's own Runnables. The constructor sets the job run does.
 * Kind 0 hands an error to the listener on the adapter's executor, the error counterpart of
 * EventTask. Kind 1 loads the jacket image of a remote's chunk request (cmd_id 12) into the cache
 * and then calls the request's callback.
 */
public final class RemoteTask implements Runnable {
    public final int kind;
    /**
     * The slots depend on kind: listener, connection, exception and adapter for 0; cache, url, key
     * and callback for 1.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    // the error code for kind 0, the form of the image (part of the cache key) for kind 1
    public final int code;

    public RemoteTask(ListenerAdapter adapter, FrameEventListener listener, JkppConnection connection, int errorCode, Exception exception) {
        this.kind = 0;
        this.first = listener;
        this.second = connection;
        this.third = exception;
        this.fourth = adapter;
        this.code = errorCode;
    }

    /**
     * url is the track's jacket URL, key the request's contents_id.
     */
    public RemoteTask(CacheHolder cache, String url, int kind, String key, BluetoothHelper callback) {
        // The int parameter named kind is stored in code; the task's own kind is always 1 for this
        // constructor.
        this.kind = 1;
        this.first = cache;
        this.second = url;
        this.third = key;
        this.fourth = callback;
        this.code = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ((FrameEventListener) first).onError((JkppConnection) second, code, (Exception) third);
                return;
            }
            default: {
                // The image is fetched in the size the app shows jackets in and cached as Base64
                // text under contents_id, the separator and the kind, the key lookupValue reads.
                // A failed download caches nothing and hands null to the callback.
                String value = null;
                // Only UsenMusicPlayerException is caught; any other exception ends the task
                // before the callback is called.
                try {
                    ByteArrayOutputStream bos = CoverImageLoader.downloadBytes(second + "?size=300");
                    if (bos != null) {
                        // For example, contents_id A1 with kind 2 is stored under A1_2.
                        value = Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
                        ((CacheHolder) first).entries.put(third + CacheHolder.keySeparator + code, value);
                    }
                } catch (UsenMusicPlayerException e) {
                    // reported to the callback as no value
                }
                ((BluetoothHelper) fourth).onChunkLoaded(value);
                return;
            }
        }
    }
}
