package com.obmevo.palmhealth.widget;

import android.content.Context;

import java.util.ArrayList;

/**
 * Names in the pregnant-woman pop-up list, one row each.
 */
public class PopAdapter extends MyListViewAdapter {

    public PopAdapter(Context context, ArrayList<String> names) {
        super(context, names);
    }
}
