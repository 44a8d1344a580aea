package com.obmevo.palmhealth.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ListView that does not scroll itself: it measures all its rows so it can sit at full height
 * inside a ScrollView (the same view as InternalListView, under the name the layouts use).
 */
public class ListViewUtils extends InternalListView {

    public ListViewUtils(Context context) {
        super(context);
    }

    public ListViewUtils(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewUtils(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
