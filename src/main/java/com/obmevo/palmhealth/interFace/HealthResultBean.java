/*
 * Callback that receives two results of independent types in one call.
 */
package com.obmevo.palmhealth.interFace;

public interface HealthResultBean<T,V> {
    public void setData(T sys,V dia);
}
