package com.obmevo.framework.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.obmevo.framework.bean.BaseTemplate;

/**
 * Row view of one template. The layout from getlayout() is inflated into the view when it is
 * built, so subclasses can find their children in initView; a layout of 0 inflates nothing.
 */
public abstract class BaseTemplateView<T extends BaseTemplate> extends LinearLayout {

    public BaseTemplateView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        if (getlayout() != 0) {
            LayoutInflater.from(context).inflate(getlayout(), this, true);
        }
    }

    public abstract int getlayout();

    /**
     * Binds the view to template; info is the template's value from the adapter's out map.
     */
    public void initView(TemplateAdapter adapter, String info, T template) {
    }
}
