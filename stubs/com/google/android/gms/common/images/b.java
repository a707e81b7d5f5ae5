package com.google.android.gms.common.images;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.concurrent.CountDownLatch;

/**
 * Stand-in for play-services-base's obfuscated runnable that hands a bitmap loaded off the main
 * thread back to the ImageManager on the main thread: it caches the bitmap under its uri (a failed
 * load, null, drops any stale entry) and then releases the loader waiting on the latch.
 */
public final class b implements Runnable {
    private final ImageManager manager;
    private final Uri uri;
    private final Bitmap bitmap;
    private final CountDownLatch latch;

    public b(ImageManager manager, Uri uri, Bitmap bitmap, CountDownLatch latch) {
        this.manager = manager;
        this.uri = uri;
        this.bitmap = bitmap;
        this.latch = latch;
    }

    @Override
    public void run() {
        if (bitmap != null) {
            manager.bitmaps.put(uri, bitmap);
        } else {
            manager.bitmaps.remove(uri);
        }
        latch.countDown();
    }
}
