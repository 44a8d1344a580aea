// Stand-in for com.wn.http.ResponseInfo of the in-house "com.wn" HTTP library (xUtils-2 style API,
// not served by any registry). Holds the response body handed to RequestCallBack.onSuccess.
package com.wn.http;

public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
