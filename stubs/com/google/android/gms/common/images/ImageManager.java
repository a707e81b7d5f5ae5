package com.google.android.gms.common.images;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for play-services-base's ImageManager, with what the code reaches: the main-thread
 * handler (zab) onto which a bitmap loaded in the background is posted.
 */
public final class ImageManager {
    final Handler handler = new Handler(Looper.getMainLooper());

    private ImageManager() {
    }

    /**
     * This gives a new manager on each call, unlike the library's, which keeps one shared
     * instance.
     */
    public static ImageManager create(Context context) {
        return new ImageManager();
    }

    public static Handler zab(ImageManager manager) {
        return manager.handler;
    }
}
