/*
 * onDraw turns the current drawable into a bitmap, wraps it in a clamped BitmapShader and paints a
 * circle with it. The drawable, bitmap and shader are cached across draws and rebuilt only after a
 * change or an invalidateDrawable call for the cached drawable.
 */
package com.obmevo.palmhealth.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obmevo.palmhealth.util.ImgUtil;

/**
 * ImageView that draws its image centre-cropped into a circle (used for head portraits).
 */
public class CircleImageView extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    /** The drawable that bitmap and the paint's shader were made from; null when they are to be made afresh. */
    private Drawable shaderDrawable;
    private Bitmap bitmap;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void invalidateDrawable(Drawable dr) {
        // the drawable's look changed (state, level, animation): onDraw makes its bitmap afresh
        if (dr == shaderDrawable) {
            shaderDrawable = null;
            bitmap = null;
        }
        super.invalidateDrawable(dr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // Rebuild when the drawable was swapped or cleared, or when a BitmapDrawable now holds a
        // different bitmap from the cached one.
        if (drawable != shaderDrawable || drawable instanceof BitmapDrawable
                && ((BitmapDrawable) drawable).getBitmap() != bitmap) {
            shaderDrawable = drawable;
            bitmap = toBitmap(drawable);
            paint.setShader(bitmap == null ? null : new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // With no image, or no room inside the padding, nothing is drawn, not even an empty
        // circle.
        if (bitmap == null || w <= 0 || h <= 0) {
            return;
        }
        float diameter = Math.min(w, h);
        // The shorter bitmap side is scaled to the diameter, so the circle is always fully
        // covered. Example: view 200x100, no padding, bitmap 400x300: diameter 100, scale 1/3,
        // scaled image about 133x100, shifted to (33.3, 0) so that its centre lands on (100, 50).
        float scale = diameter / Math.min(bitmap.getWidth(), bitmap.getHeight());
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        matrix.setScale(scale, scale);
        matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        // The shader is never null here, because bitmap is only set together with it.
        paint.getShader().setLocalMatrix(matrix);
        canvas.drawCircle(cx, cy, diameter / 2f, paint);
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Colour drawables and others without an intrinsic size give null, so the view draws
        // nothing for them.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return null;
        }
        return ImgUtil.drawableToBitmap(drawable);
    }
}
