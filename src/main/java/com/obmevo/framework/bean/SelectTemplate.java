package com.obmevo.framework.bean;

import android.content.Context;
import android.text.TextUtils;

import com.obmevo.framework.config.TemplateConfig;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A choice among options (tag "select" with child elements {@code <option code="1">text</option>};
 * an option without code uses its text as code). The value holds the chosen codes joined by
 * TemplateConfig.getSelectDividerJoin().
 */
public class SelectTemplate extends BaseTemplate {
    private Map<String, String> codeMap = new LinkedHashMap<>();

    @Override
    public void initTemplate(Element element) {
        super.initTemplate(element);
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element && "option".equals(((Element) node).getTagName())) {
                Element option = (Element) node;
                String text = option.getTextContent().trim();
                String code = option.hasAttribute("code") ? option.getAttribute("code") : text;
                codeMap.put(code, text);
            }
        }
    }

    /**
     * Option code to option text, in file order.
     */
    public Map<String, String> getCodeMap() {
        return codeMap;
    }

    /**
     * The texts of the chosen codes joined by "、"; an unknown code is shown as it is.
     */
    @Override
    public String getShowString(Context context, String value, Map<String, String> outMap) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String code : value.split(TemplateConfig.getSelectDividerJoin())) {
            if (code.length() == 0) {
                continue;
            }
            String text = codeMap.get(code);
            if (sb.length() > 0) {
                sb.append('、');
            }
            sb.append(text == null ? code : text);
        }
        return sb.toString();
    }
}
