/*
 * Five private String fields with no constructors or accessors declared in this class.
 */
package com.obmevo.palmhealth.bean;

public class Gsys {
    private String key;
    private String mc;
    private String dw;
    private String bz;
    private String value;
}
