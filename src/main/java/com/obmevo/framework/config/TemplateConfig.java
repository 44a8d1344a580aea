package com.obmevo.framework.config;

import com.obmevo.framework.bean.BaseTemplate;
import com.obmevo.framework.bean.DateTemplate;
import com.obmevo.framework.bean.InputTemplate;
import com.obmevo.framework.bean.SectionTemplate;
import com.obmevo.framework.bean.SelectTemplate;

import java.util.HashMap;
import java.util.Map;

/**
 * Which template class an XML tag of a template file stands for. The app replaces "section" and
 * "date" with its own subclasses at start-up.
 */
public class TemplateConfig {
    private static final Map<String, Class<? extends BaseTemplate>> templates = new HashMap<>();

    static {
        templates.put("input", InputTemplate.class);
        templates.put("select", SelectTemplate.class);
        templates.put("date", DateTemplate.class);
        templates.put("section", SectionTemplate.class);
    }

    public static void putTemplate(String tag, Class<? extends BaseTemplate> templateClass) {
        templates.put(tag, templateClass);
    }

    /**
     * The class registered for tag, or null.
     */
    public static Class<? extends BaseTemplate> getTemplate(String tag) {
        return templates.get(tag);
    }

    /**
     * Separator between the codes of a multiple choice value. "#" is also a plain regex, so it is
     * used with String.split as well.
     */
    public static String getSelectDividerJoin() {
        return "#";
    }
}
