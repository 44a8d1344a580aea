/*
 * Loads the form template from the "interrogation_info.xml" asset and copies the answers it
 * collects into an Interrogation.
 */
package com.obmevo.palmhealth.fragment;

import android.text.TextUtils;

import com.obmevo.framework.bean.TemplateList;
import com.obmevo.framework.config.TemplateConfig;
import com.obmevo.framework.fragment.BaseTemplateListFragment;
import com.obmevo.framework.util.TemplateUtil;
import com.obmevo.palmhealth.bean.Interrogation;

import java.util.Arrays;
import java.util.Map;

public class InterrogationInfoFragment extends BaseTemplateListFragment {
    @Override
    protected TemplateList getTemplateList() {
        TemplateList list = TemplateUtil.parseAssetsFile(getActivity(), "interrogation_info.xml");
        return list;
    }

    public void buildInterrogation(Interrogation interrogation) {
        Map<String, String> map = adapter.getOutMap();
        // howLong is copied as it is, so a missing answer sets null.
        interrogation.setHowLong(map.get("howLong"));
        String hospitals = map.get("hospitals");
        if (!TextUtils.isEmpty(hospitals)) {
            // hospitals arrives as one string joined with the select divider, and split, which
            // treats the divider as a regular expression, turns it back into a list: "A", divider,
            // "B" gives [A, B]. A null or empty value leaves hospitals unchanged.
            interrogation.setHospitals(Arrays.asList(hospitals.split(TemplateConfig.getSelectDividerJoin())));
        }
    }

}
