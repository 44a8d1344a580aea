/*
 * A serializable family member record of public String fields with a fixed serialVersionUID.
 */
package com.obmevo.palmhealth.bean;

import java.io.Serializable;

public class FamilyMember implements Serializable {
    private static final long serialVersionUID = 1L;
    public String idcard;
    public String name;
    public String head;
    public String label;
    public String detail;
}
