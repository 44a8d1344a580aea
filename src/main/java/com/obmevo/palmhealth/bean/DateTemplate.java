/*
 * Overrides the framework date template so that a tag's display text is whatever
 * StringUtils.DateChange returns for it.
 */
package com.obmevo.palmhealth.bean;

import android.content.Context;

import com.obmevo.palmhealth.util.StringUtils;

import java.util.Map;

public class DateTemplate extends com.obmevo.framework.bean.DateTemplate {
    @Override
    public String getShowString(Context context, String tag, Map<String, String> map) {
        String tagName;
        tagName = StringUtils.DateChange(tag);
        return tagName;
    }
}
