package com.obmevo.palmhealth.bean;

/**
 * One row of the development assessment history: date ("MM/dd"), year, height and weight texts
 * and the overall assessment.
 */
public class AssessmentHistoryItem {

    private String date;
    private String year;
    private String height;
    private String weight;
    private String zongti_pinggu;

    public AssessmentHistoryItem(String date, String year, String height, String weight, String zongti_pinggu) {
        this.date = date;
        this.year = year;
        this.height = height;
        this.weight = weight;
        this.zongti_pinggu = zongti_pinggu;
    }

    public String getDate() {
        return date;
    }

    public String getYear() {
        return year;
    }

    public String getHeight() {
        return height;
    }

    public String getWeight() {
        return weight;
    }

    public String getZongti_pinggu() {
        return zongti_pinggu;
    }
}
