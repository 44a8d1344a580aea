// Stand-in for edu.mit.mobile.android.imagecache.ImageCache (MIT Mobile Experience Lab image cache, not served
// by any registry). The loading is handed to Glide 3.7: loadImage always returns null at once and, when Glide
// has the image, calls every registered OnImageLoadListener on the main thread with the request's id.
// Must be called on the main thread (Glide requires it).
package edu.mit.mobile.android.imagecache;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageCache {

    public interface OnImageLoadListener {
        void onImageLoaded(long id, Uri imageUri, Drawable image);
    }

    private static ImageCache instance;

    private final Context context;
    private final List<OnImageLoadListener> listeners = new ArrayList<OnImageLoadListener>();
    private long nextId;

    private ImageCache(Context context) {
        this.context = context;
    }

    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCache(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized long getNewID() {
        return nextId++;
    }

    /** Starts the load and returns null; the drawable comes later through the listeners. */
    public Drawable loadImage(final long id, final Uri uri, int width, int height) throws IOException {
        Glide.with(context).load(uri).into(new SimpleTarget<GlideDrawable>(width, height) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                for (OnImageLoadListener listener : new ArrayList<OnImageLoadListener>(listeners)) {
                    listener.onImageLoaded(id, uri, resource);
                }
            }
        });
        return null;
    }

    public void registerOnImageLoadListener(OnImageLoadListener listener) {
        listeners.add(listener);
    }

    public void unregisterOnImageLoadListener(OnImageLoadListener listener) {
        listeners.remove(listener);
    }
}
