/*
 * Draws page dots centred across its own width: one per page, up to as many as fit at the dot
 * spacing. setPageCount and setSelectedPage store their value and redraw. onDraw picks a window of
 * dots that keeps the selected page near the middle, clamped at both ends.
 */
package com.obmevo.palmhealth.recycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of page dots for PageRecyclerView, the current page filled darker. When there are more
 * pages than fit, it shows the run of dots around the current one.
 */
public class PageIndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private int pageCount;
    private int selectedPage;

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Radius and spacing are 3dp and 12dp in pixels; spacing also sets the content height in
        // onMeasure.
        float density = getResources().getDisplayMetrics().density;
        radius = 3 * density;
        spacing = 12 * density;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        invalidate();
    }

    public void setSelectedPage(int selectedPage) {
        this.selectedPage = selectedPage;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (spacing + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int fits = (int) (getWidth() / spacing);
        int shown = Math.min(pageCount, fits);
        // Nothing is drawn when there are no pages or the view is narrower than one spacing.
        if (shown <= 0) {
            return;
        }
        // Example: 10 pages, room for 5, selected 8: first = max(0, min(8 - 2, 10 - 5)) = 5, so
        // dots 5 to 9 show and the fourth is dark.
        int first = Math.max(0, Math.min(selectedPage - shown / 2, pageCount - shown));
        // Centres the run; each dot sits in the middle of its spacing-wide slot.
        float startX = (getWidth() - shown * spacing) / 2 + spacing / 2;
        float cy = getHeight() / 2f;
        for (int i = 0; i < shown; i++) {
            paint.setColor(first + i == selectedPage ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(startX + i * spacing, cy, radius, paint);
        }
    }
}
