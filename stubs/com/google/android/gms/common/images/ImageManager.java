package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for play-services-base's ImageManager, with what the code reaches: the main-thread
 * handler (zab) onto which a bitmap loaded in the background is posted, and the cache of loaded
 * bitmaps by uri that the posted runnable (b) fills.
 */
public final class ImageManager {
    final Context context;
    final Handler handler = new Handler(Looper.getMainLooper());
    final Map<Uri, Bitmap> bitmaps = new HashMap<>();

    private ImageManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ImageManager create(Context context) {
        return new ImageManager(context);
    }

    public static Handler zab(ImageManager manager) {
        return manager.handler;
    }
}
