/*
 * A public-field data holder whose fields match ChildWeight exactly, with measurements stored as
 * floats.
 */
package com.obmevo.palmhealth.bean;

public class ChildHeight {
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
