package com.obmevo.framework.util;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class WidgetUtil {

    /**
     * Adds an empty, non-selectable header of the given height in pixels. It takes list position 0.
     */
    public static void addHeader(Context context, ListView listView, int height) {
        listView.addHeaderView(space(context, height), null, false);
    }

    /**
     * Adds an empty, non-selectable footer of the given height in pixels.
     */
    public static void addFooter(Context context, ListView listView, int height) {
        listView.addFooterView(space(context, height), null, false);
    }

    private static View space(Context context, int height) {
        View view = new View(context);
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        return view;
    }
}
