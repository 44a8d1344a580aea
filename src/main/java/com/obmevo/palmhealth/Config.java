/*
 * Holds a system identifier and two fixed label arrays, and the getters return the shared arrays
 * themselves.
 */
package com.obmevo.palmhealth;

public class Config {

    public static final String systemid = "RC.APP";

    private final static String typesWomen[] = {"基本信息", "产检报告", "儿保报告", "检验检查", "就诊记录"};
    private final static String typesMan[] = {"基本信息", "儿保报告", "检验检查", "就诊记录"};
    public static String[] getTypesWomen() {
        return typesWomen;
    }

    public static String[] getTypesMan() {
        return typesMan;
    }

}
