/*
 * Callback reporting only whether a delete request succeeded or failed.
 */
package com.obmevo.palmhealth.interFace;

public interface HttpDeleteCallBack {
    public void deleteSuccess();
    public void deleteFail();
}
