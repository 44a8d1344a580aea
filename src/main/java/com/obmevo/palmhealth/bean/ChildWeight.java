/*
 * A public-field data holder with the same fields as ChildHeight, with float measurements rather
 * than Baby's doubles.
 */
package com.obmevo.palmhealth.bean;

public class ChildWeight {
    public int id;

    public String udid;

    public String name;

    public int gender;

    public float weight;

    public float height;

    public float hc;

    public String date;

    public String detail;

    public int mois;

    public String conclusion;

    public String birth;

    public String behavioral;
}
