/*
 * Holds one pregnant woman's record as six text fields, each readable and writable through either
 * the public field or its getter and setter. UserOpenHelper passes this class to
 * DatabaseUtil.createTable, so the table is built from these fields. Values are kept as given,
 * with no parsing and no check that the week and day fields agree with each other or with
 * yuejing_time.
 */
package com.obmevo.palmhealth.bean;

public class YunfuHealth {
    public String name;            //孕妇姓名
    public String yuejing_time;    //月经时间
    public String lastTest;
    public String yunzhou;         //孕周
    public String yunzhou_day;     //孕天
    public String birthDay;        //出生日期

    /**
     * Leaves every field null; callers fill them through the public fields or the setters.
     */
    public YunfuHealth(){}

    /**
     * Arguments are assigned in declaration order, with lastTest third, between yuejing_time and
     * yunzhou.
     */
    public YunfuHealth(String name, String yuejing_time,String lastTest, String yunzhou,String yunzhou_day,String birthDay) {
        this.name = name;
        this.yuejing_time = yuejing_time;
        this.lastTest = lastTest;
        this.yunzhou = yunzhou;
        this.yunzhou_day = yunzhou_day;
        this.birthDay = birthDay;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getYuejing_time() {
        return yuejing_time;
    }

    public void setYuejing_time(String yuejing_time) {
        this.yuejing_time = yuejing_time;
    }

    public String getLastTest() {
        return lastTest;
    }

    public void setLastTest(String lastTest) {
        this.lastTest = lastTest;
    }

    public String getYunzhou() {
        return yunzhou;
    }

    public void setYunzhou(String yunzhou) {
        this.yunzhou = yunzhou;
    }

    public String getYunzhou_day() {
        return yunzhou_day;
    }

    public void setYunzhou_day(String yunzhou_day) {
        this.yunzhou_day = yunzhou_day;
    }

    public String getBirthDay() {
        return birthDay;
    }

    public void setBirthDay(String birthDay) {
        this.birthDay = birthDay;
    }
}
