/*
 * Wraps the framework's asset template parser. The static method here hides the parent's, so calls
 * made through this class get the filtered list.
 */
package com.obmevo.palmhealth.util;

import android.content.Context;

import com.obmevo.framework.bean.BaseTemplate;
import com.obmevo.framework.bean.SectionTemplate;
import com.obmevo.framework.bean.TemplateList;

/**
 * 模版工具类
 * 
 * 解析后只保留 {@link SectionTemplate}，去除其余模版
 *
 */
public class TemplateUtil extends com.obmevo.framework.util.TemplateUtil {

    public static TemplateList parseAssetsFile(Context context, String filePath) {
        TemplateList list = com.obmevo.framework.util.TemplateUtil.parseAssetsFile(context, filePath);
        int i = 0;
        // i advances only when an item is kept, because remove(i) shifts the next item into slot
        // i. For [Section, Other, Other, Section], the loop removes twice at index 1 and returns
        // two items.
        while (i < list.size()) {
            BaseTemplate template = list.get(i);
            if (!(template instanceof SectionTemplate)) {
                list.remove(i);
            } else {
                i++;
            }
        }
        return list;
    }

}
