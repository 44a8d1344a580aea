/*
 * Pairs a question text with a yes/no flag that starts out false.
 */
package com.obmevo.palmhealth.bean;

public class Developemental {
    public boolean isCan = false;
    public String question;
}
