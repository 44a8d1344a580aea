/*
 * A plain data holder with public mutable fields and no behaviour, storing its measurements as
 * doubles.
 */
package com.obmevo.palmhealth.bean;

public class Baby {

    public String udid;
    public int gender;
    public double weight;
    public double height;
    public double hc;
    public int mois;
    public String detail;
    public String name;
    public String conclusion;
    public String birth;
    public String date;
    public String behavioral;

}
