package com.google.android.gms.common.images;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.concurrent.CountDownLatch;

/**
 * Stand-in for play-services-base's obfuscated runnable that the loader posts to the ImageManager's
 * main-thread handler with a bitmap loaded off the main thread: it releases the loader waiting on
 * the latch.
 */
public final class BitmapLoadedRunnable implements Runnable {
    private final ImageManager manager;
    private final Uri uri;
    private final Bitmap bitmap;
    private final CountDownLatch latch;

    public BitmapLoadedRunnable(ImageManager manager, Uri uri, Bitmap bitmap, CountDownLatch latch) {
        this.manager = manager;
        this.uri = uri;
        this.bitmap = bitmap;
        this.latch = latch;
    }

    /**
     * Only releases the latch; the library's runnable also hands the bitmap to the waiting
     * requests.
     */
    @Override
    public void run() {
        latch.countDown();
    }
}
