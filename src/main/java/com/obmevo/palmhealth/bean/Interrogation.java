package com.obmevo.palmhealth.bean;

import java.util.List;

/**
 * The 问诊 form: how long the complaint has lasted and the hospitals already visited.
 */
public class Interrogation {

    private String howLong;
    private List<String> hospitals;

    public void setHowLong(String howLong) {
        this.howLong = howLong;
    }

    public void setHospitals(List<String> hospitals) {
        this.hospitals = hospitals;
    }
}
