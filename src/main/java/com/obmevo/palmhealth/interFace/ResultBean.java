/*
 * Callback through which an asynchronous request hands back one result object.
 */
package com.obmevo.palmhealth.interFace;

public interface ResultBean<T> {
    public void setData(T data);
}
