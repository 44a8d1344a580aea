// Stand-in for edu.mit.mobile.android.imagecache.ImageLoaderAdapter (MIT Mobile Experience Lab image cache,
// not served by any registry). Wraps a ListAdapter: after each row is built, every ImageView listed in
// imageViewIds whose tag holds a Uri (or a URL string) gets that image loaded by Glide 3.7 at most
// width x height in the given TypedValue unit (1 = dip).
package edu.mit.mobile.android.imagecache;

import android.content.Context;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class ImageLoaderAdapter extends BaseAdapter {

    private final Context context;
    private final ListAdapter wrapped;
    private final int[] imageViewIds;
    private final int width;
    private final int height;

    public ImageLoaderAdapter(Context context, ListAdapter wrapped, ImageCache cache, int[] imageViewIds,
                              int width, int height, int unit) {
        this.context = context;
        this.wrapped = wrapped;
        this.imageViewIds = imageViewIds;
        this.width = Math.round(TypedValue.applyDimension(unit, width, context.getResources().getDisplayMetrics()));
        this.height = Math.round(TypedValue.applyDimension(unit, height, context.getResources().getDisplayMetrics()));
    }

    @Override
    public int getCount() {
        return wrapped.getCount();
    }

    @Override
    public Object getItem(int position) {
        return wrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return wrapped.getItemId(position);
    }

    @Override
    public int getViewTypeCount() {
        return wrapped.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = wrapped.getView(position, convertView, parent);
        for (int id : imageViewIds) {
            View iv = v.findViewById(id);
            if (iv instanceof ImageView && iv.getTag() != null) {
                load((ImageView) iv, iv.getTag());
            }
        }
        return v;
    }

    /**
     * Loads into a plain target rather than the ImageView itself, because Glide would claim the view's tag.
     * The image is set only if the row still shows the same tag (rows are recycled).
     */
    private void load(final ImageView iv, final Object tag) {
        Uri uri = tag instanceof Uri ? (Uri) tag : Uri.parse(tag.toString());
        Glide.with(context).load(uri).into(new SimpleTarget<GlideDrawable>(width, height) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                if (tag.equals(iv.getTag())) {
                    iv.setImageDrawable(resource);
                }
            }
        });
    }
}
