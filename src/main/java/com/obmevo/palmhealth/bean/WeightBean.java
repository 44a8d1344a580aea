package com.obmevo.palmhealth.bean;

/**
 * A BMI check entry kept in common.db (table WeightBean): name, height (cm) and weight (kg), as text.
 */
public class WeightBean {

    public String name;
    public String height;
    public String weight;

    public WeightBean() {
    }

    public WeightBean(String name, String height, String weight) {
        this.name = name;
        this.height = height;
        this.weight = weight;
    }
}
