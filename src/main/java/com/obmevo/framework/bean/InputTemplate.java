package com.obmevo.framework.bean;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

import org.w3c.dom.Element;

/**
 * A free-text field (tag "input") with an optional unit shown after the value.
 */
public class InputTemplate extends BaseTemplate {
    public String unit;

    @Override
    public void initTemplate(Element element) {
        super.initTemplate(element);
        unit = element.getAttribute("unit");
    }

    @Override
    public String getShowString(Context context, String value, Map<String, String> outMap) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return unit == null ? value : value + unit;
    }
}
