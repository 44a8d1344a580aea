package com.obmevo.framework.bean;

import android.content.Context;
import android.view.View;

import com.obmevo.framework.widget.TemplateItemView;

import java.util.Map;

import org.w3c.dom.Element;

/**
 * One entry of a template file (see util.TemplateUtil): a labelled field whose value is kept in
 * the TemplateAdapter's out map under name.
 */
public class BaseTemplate {
    public String label;
    public String name;

    /**
     * Reads the attributes label and name of the template's XML element.
     */
    public void initTemplate(Element element) {
        label = element.getAttribute("label");
        name = element.getAttribute("name");
    }

    /**
     * A new row view for this template. TemplateAdapter binds it when it is a BaseTemplateView.
     */
    public View getLayout(Context context) {
        return new TemplateItemView(context);
    }

    /**
     * The text shown for a value in display mode; outMap holds the values of all fields.
     */
    public String getShowString(Context context, String value, Map<String, String> outMap) {
        return value == null ? "" : value;
    }
}
