// Stand-in for com.wn.http.callback.RequestCallBack of the in-house "com.wn" HTTP library (xUtils-2 style
// API, not served by any registry). All methods are called on the main thread.
package com.wn.http.callback;

import com.wn.exception.HttpException;
import com.wn.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    public void onStart() {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
