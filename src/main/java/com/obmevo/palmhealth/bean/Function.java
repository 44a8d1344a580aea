/*
 * Names the health tool functions and maps some of them to the Activity that opens each one.
 * HEALTH_TOOL_FUNCTION lists six names in a fixed order, and getActivity looks a name up in a
 * private map filled once in the static block.
 */
package com.obmevo.palmhealth.bean;

import android.app.Activity;

import com.obmevo.palmhealth.activity.FatAppraiseActivity;
import com.obmevo.palmhealth.activity.HabitusTestActivity;
import com.obmevo.palmhealth.activity.MedicationGuideActivity;
import com.obmevo.palmhealth.activity.YunfuWeightActivity;

import java.util.HashMap;
import java.util.Map;

public class Function  {
    public String name;
    //健康小工具
    public static final String MEDICATION_GUIDE = "用药指南";
    public static final String PREGNANCY_HEALTH_GUIDE = "孕期健康指导";
    public static final String PREGNANCY_WEIGHT_MONITORING = "孕期体重监测";
    public static final String CHINESE_CONSTITUTION = "中医体质辨识";
    public static final String DEVELOPMENTAL_ASSESSMENT = "发育评估";
    public static final String OBESITY_EVALUATION = "肥胖评估";

    /**
     * Its order here differs from the order the constants are declared in above.
     */
    public static final String[] HEALTH_TOOL_FUNCTION;
    /**
     * Holds four entries. DEVELOPMENTAL_ASSESSMENT and PREGNANCY_HEALTH_GUIDE are in the list but
     * have no Activity here.
     */
    private static final Map<String, Class<? extends Activity>> HEALTH_TOOL_ACTIVITYS;

    static {
        HEALTH_TOOL_FUNCTION = new String[]{
                DEVELOPMENTAL_ASSESSMENT,
                MEDICATION_GUIDE,
                PREGNANCY_HEALTH_GUIDE,
                PREGNANCY_WEIGHT_MONITORING,
                CHINESE_CONSTITUTION, OBESITY_EVALUATION
        };

        HEALTH_TOOL_ACTIVITYS = new HashMap<>();
        HEALTH_TOOL_ACTIVITYS.put(PREGNANCY_WEIGHT_MONITORING, YunfuWeightActivity.class);
        HEALTH_TOOL_ACTIVITYS.put(OBESITY_EVALUATION, FatAppraiseActivity.class);
        HEALTH_TOOL_ACTIVITYS.put(CHINESE_CONSTITUTION, HabitusTestActivity.class);
        HEALTH_TOOL_ACTIVITYS.put(MEDICATION_GUIDE, MedicationGuideActivity.class);
    }

    public Function() {
    }

    public Function(String name) {
        this.name = name;
    }

    /**
     * Returns null for any name not in the map, including the two listed tools without an entry.
     * For example, getActivity(OBESITY_EVALUATION) yields FatAppraiseActivity, while
     * getActivity(DEVELOPMENTAL_ASSESSMENT) yields null.
     */
    public static Class<? extends Activity> getActivity(String name) {
        return HEALTH_TOOL_ACTIVITYS.get(name);
    }
}
