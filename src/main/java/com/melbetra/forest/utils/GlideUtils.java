/*
 * Loads images from URLs into ImageViews with one shared pool of two threads. Each request
 * downloads and decodes on a worker thread, then posts the bitmap to the view's UI thread.
 * Failures are logged and leave the view unchanged.
 */
package com.melbetra.forest.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载：后台下载解码，主线程显示
 */
public class GlideUtils {

    private static final GlideUtils instance = new GlideUtils();
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);

    public static GlideUtils getInstance() {
        return instance;
    }

    public void loadImage(String url, ImageView imageView) {
        mExecutor.execute(() -> {
            try (InputStream in = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // View.post is needed because setImageBitmap must run on the thread that owns the
                // view.
                imageView.post(() -> imageView.setImageBitmap(bitmap));
            } catch (Exception e) {
                LogUtils.INSTANCE.e("loadImage", url + " " + e);
            }
        });
    }
}
