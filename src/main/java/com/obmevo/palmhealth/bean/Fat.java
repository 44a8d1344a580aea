/*
 * Holds a name and measurements as Strings, with a constructor that sets all four fields.
 */
package com.obmevo.palmhealth.bean;

public class Fat {

    public String name;
    public String height;
    public String weight;
    public String lastTest;

    public Fat(){

    }

    public Fat(String name,String height,String weight,String lastTest){
        this.name = name;
        this.height = height;
        this.weight = weight;
        this.lastTest = lastTest;
    }
}
