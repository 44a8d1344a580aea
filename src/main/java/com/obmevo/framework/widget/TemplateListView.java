/*
 * A ListView subclass with the three standard constructors, so it can be inflated from layout XML
 * with or without a style attribute; it adds no behaviour of its own.
 */
package com.obmevo.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of a template screen (R.id.template_list); TemplateMenuAdapter scrolls it.
 */
public class TemplateListView extends ListView {

    public TemplateListView(Context context) {
        super(context);
    }

    public TemplateListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TemplateListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
