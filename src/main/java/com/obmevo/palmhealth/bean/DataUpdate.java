/*
 * Carries a single table name as a public field, with an optional constructor that sets it.
 */
package com.obmevo.palmhealth.bean;

public class DataUpdate {
    public String tableName;

    public DataUpdate(){}

    public DataUpdate(String tableName){ this.tableName = tableName; }
}
