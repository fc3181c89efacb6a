/*
 * Replacement for xUtils' BitmapUtils, written for this app: display(view, uri) loads the image at uri (http(s)://,
 * "assets/<path>", or a file path, with or without file://) on a pool thread and shows it in the view on the main
 * thread with the configured animation. Decoded images are kept in a small memory cache; a view given a newer uri
 * before an older load ends shows only the newer one.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {
    private static final ExecutorService POOL = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "BitmapUtils");
        t.setDaemon(true);
        return t;
    });
    /**
     * The cache is memory only, 8 MiB (8 << 20 bytes) counted by bitmap bytes; xUtils also keeps a
     * disk cache, so an evicted image is fetched again here.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(8 << 20) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /** The uri each view was last given. */
    private static final Map<ImageView, String> WANTED = Collections.synchronizedMap(new WeakHashMap<>());

    private final Context context;
    private BitmapDisplayConfig config = new BitmapDisplayConfig();

    public BitmapUtils(Context context) {
        this.context = context;
    }

    public void configDefaultDisplayConfig(BitmapDisplayConfig config) {
        this.config = config;
    }

    public void display(ImageView view, String uri) {
        WANTED.put(view, uri);
        if (uri == null || uri.isEmpty()) {
            return;
        }
        Bitmap cached = CACHE.get(uri);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        Animation animation = config.getAnimation();
        Handler main = new Handler(Looper.getMainLooper());
        POOL.execute(() -> {
            Bitmap bitmap = load(uri);
            if (bitmap == null) {
                return;
            }
            CACHE.put(uri, bitmap);
            main.post(() -> {
                if (uri.equals(WANTED.get(view))) {
                    view.setImageBitmap(bitmap);
                    if (animation != null) {
                        view.startAnimation(animation);
                    }
                }
            });
        });
    }

    private Bitmap load(String uri) {
        try (InputStream in = open(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            Log.w("BitmapUtils", uri + ": " + e);
            return null;
        }
    }

    private InputStream open(String uri) throws IOException {
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            URLConnection connection = new URL(uri).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            return connection.getInputStream();
        }
        if (uri.startsWith("assets/")) {
            return context.getAssets().open(uri.substring("assets/".length()));
        }
        return new FileInputStream(uri.startsWith("file://") ? uri.substring("file://".length()) : uri);
    }
}
