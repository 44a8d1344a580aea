package com.obmevo.palmhealth.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView shown at full height inside another scrolling view (for example a list row): it
 * measures all its rows instead of scrolling.
 */
public class InternalListView extends ListView {

    public InternalListView(Context context) {
        super(context);
    }

    public InternalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InternalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
