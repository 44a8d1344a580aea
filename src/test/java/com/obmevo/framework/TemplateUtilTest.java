/*
 * Parses template XML assets with both the app's and the framework's TemplateUtil and checks the
 * resulting lists. It looks at the section count, a section's label and child templates, and a
 * select template's map from codes to labels.
 */
package com.obmevo.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obmevo.framework.bean.SelectTemplate;
import com.obmevo.framework.bean.TemplateList;
import com.obmevo.framework.config.TemplateConfig;
import com.obmevo.palmhealth.ServerTest;
import com.obmevo.palmhealth.bean.DateTemplate;
import com.obmevo.palmhealth.bean.SectionTemplate;
import com.obmevo.palmhealth.util.TemplateUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Template assets parsed as the record screens parse them, with the classes App registers. */
public class TemplateUtilTest extends ServerTest {

    @Test
    public void sectionsHoldTheirFieldsAndSelectsTheirCodes() {
        Context context = RuntimeEnvironment.getApplication();
        // The app's parser returns the top-level sections, so this asset yields three, each
        // holding its own child templates.
        TemplateList sections = TemplateUtil.parseAssetsFile(context, "eb_sf1.xml");
        assertEquals(3, sections.size());
        SectionTemplate last = (SectionTemplate) sections.get(2);
        assertEquals("指导", last.label);
        assertEquals("zd", last.getTemplates().get(0).name);
        assertTrue(last.getTemplates().get(1) instanceof DateTemplate);

        // the app's TemplateUtil keeps sections only; the framework's keeps every template
        assertEquals(0, TemplateUtil.parseAssetsFile(context, "maternal.xml").size());
        // The framework parser keeps a top-level select template; its code map turns code 3 into
        // the label shown on screen.
        TemplateList selects = com.obmevo.framework.util.TemplateUtil.parseAssetsFile(context, "maternal.xml");
        SelectTemplate prenatal = (SelectTemplate) selects.get(0);
        assertEquals("营养", prenatal.getCodeMap().get("3"));
        // Several chosen codes are stored joined by the divider, so splitting "1#3" on
        // getSelectDividerJoin() is expected to give two codes.
        assertEquals(2, "1#3".split(TemplateConfig.getSelectDividerJoin()).length);
    }
}
