/*
 * Pairs a display name with a checked flag, and supplies string constants for the known banner
 * names.
 */
package com.obmevo.palmhealth.bean;

public class Banner {

    /**
     * The constants are the Chinese display texts themselves, so a name compares equal only to
     * this exact text.
     */
    public static final String BLOOD_PRESSURE_CHART = "血压趋势图";
    public static final String DIABETES_CHART = "血糖趋势图";
    public static final String FAT_CHART = "肥胖曲线图";
    public static final String CHILD_WEIGHT_CHART = "儿童体重曲线图";
    public static final String GRAVIDA_WEIGHT_CHART = "孕妇体重曲线图";
    public static final String CHILD_HEIGHT_CHART = "儿童身高曲线图";
    public static final String HEALTH_TIPS = "健康小贴士";
    public static final String WEATHER = "天气";
    public String name;
    /**
     * A plain flag with no logic attached; it defaults to false with the no-argument constructor.
     */
    public boolean isCheck;

    public Banner() {
    }

    public Banner(String name, boolean isCheck) {
        this.name = name;
        this.isCheck = isCheck;
    }
}
