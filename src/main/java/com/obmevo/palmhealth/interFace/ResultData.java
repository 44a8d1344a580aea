/*
 * Callback through which an asynchronous request hands back a list of results.
 */
package com.obmevo.palmhealth.interFace;

import java.util.List;

public interface ResultData<T> {
    public void setData(List<T> datas);
}
