package com.obmevo.palmhealth.widget;

import android.content.Context;

/**
 * The 40 pregnancy weeks "1周".."40周" for the week dialog grid. Cell position p is week p + 1;
 * the current week set with setWeek is marked.
 */
public class PopGridViewAdapter extends GridAdapter {

    public PopGridViewAdapter(Context context) {
        super(context, -1);
    }

    public void setWeek(int currentWeek) {
        setSelectedIndex(currentWeek - 1);
    }
}
