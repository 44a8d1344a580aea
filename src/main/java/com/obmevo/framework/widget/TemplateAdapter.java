package com.obmevo.framework.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obmevo.framework.bean.BaseTemplate;
import com.obmevo.framework.bean.TemplateList;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows a TemplateList, one row per template, with the values of the out map (keyed by
 * template name). MODE_EDIT (the default) lets the user fill in the values; MODE_SHOW only
 * displays them.
 */
public class TemplateAdapter extends android.widget.BaseAdapter {
    public static final int MODE_EDIT = 1;
    public static final int MODE_SHOW = 2;

    private Context context;
    private TemplateList templates;
    private int mode = MODE_EDIT;
    private Map<String, String> outMap = new HashMap<>();

    public TemplateAdapter(Context context, TemplateList templates) {
        this.context = context;
        this.templates = templates == null ? new TemplateList() : templates;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public Map<String, String> getOutMap() {
        return outMap;
    }

    /**
     * A null map is taken as an empty one.
     */
    public void setOutMap(Map<String, String> outMap) {
        this.outMap = outMap == null ? new HashMap<String, String>() : outMap;
    }

    @Override
    public int getCount() {
        return templates.size();
    }

    @Override
    public BaseTemplate getItem(int position) {
        return templates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds a new row each time: rows differ by template, and edit fields must not be reused for
     * another template.
     */
    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseTemplate template = getItem(position);
        View view = template.getLayout(context);
        if (view instanceof BaseTemplateView) {
            ((BaseTemplateView<BaseTemplate>) view).initView(this, outMap.get(template.name), template);
        }
        return view;
    }
}
