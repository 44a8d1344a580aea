/*
 * Three public String fields that start as empty strings rather than null, so reading them before
 * assignment yields "".
 */
package com.obmevo.palmhealth.bean;

public class ExaminationMbHdc {
    public String zxid = "";
    public String tjmb = "";
    public String syjtjmb = "";
}
