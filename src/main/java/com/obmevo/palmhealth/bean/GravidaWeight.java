/*
 * A public-field record of a pregnant user's measurements and gestation values, with weights and
 * height stored as floats and dates as Strings.
 */
package com.obmevo.palmhealth.bean;

public class GravidaWeight {
    public int id;

    public String udid;

    public String name;// 姓名

    public float height;// 身高

    public float weightbefore;//孕前体重

    public float weight;//当前体重

    public String date;//当日日期

    public String detail;

    public int menstruation;

    public String lmp;

    public int gestationweek;//孕周

    public int gestationday;//孕天

    public String conclusion;//意见

}
