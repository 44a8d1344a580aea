package com.obmevo.framework.util;

import android.content.Context;

import com.obmevo.framework.bean.BaseTemplate;
import com.obmevo.framework.bean.TemplateList;
import com.obmevo.framework.config.TemplateConfig;

import java.io.IOException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads template files from the assets. A file is a root element (any name) whose child elements
 * are templates; the tag picks the class through TemplateConfig, the attributes label, name and
 * unit fill it in, and a tag with no registered class is skipped:
 * <pre>
 * &lt;templates&gt;
 *     &lt;section label="基本信息"&gt;
 *         &lt;input name="tz" label="体重" unit="kg"/&gt;
 *         &lt;date name="sfrq" label="随访日期"/&gt;
 *         &lt;select name="bjzd" label="保健指导"&gt;
 *             &lt;option code="1"&gt;个人卫生&lt;/option&gt;
 *         &lt;/select&gt;
 *     &lt;/section&gt;
 * &lt;/templates&gt;
 * </pre>
 */
public class TemplateUtil {

    /**
     * The templates of the asset file; an empty list when it is missing or not valid XML.
     */
    public static TemplateList parseAssetsFile(Context context, String fileName) {
        try {
            return parseElement(XmlUtil.getDocumentElement(context.getAssets().open(fileName)));
        } catch (IOException e) {
            e.printStackTrace();
            return new TemplateList();
        }
    }

    /**
     * One template for each child element of element whose tag is registered.
     */
    public static TemplateList parseElement(Element element) {
        TemplateList list = new TemplateList();
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (!(node instanceof Element)) {
                continue;
            }
            Element child = (Element) node;
            Class<? extends BaseTemplate> templateClass = TemplateConfig.getTemplate(child.getTagName());
            if (templateClass == null) {
                continue;
            }
            try {
                BaseTemplate template = templateClass.newInstance();
                template.initTemplate(child);
                list.add(template);
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return list;
    }
}
