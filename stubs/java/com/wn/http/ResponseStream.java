// Stand-in for com.wn.http.ResponseStream of the in-house "com.wn" HTTP library (xUtils-2 style API,
// not served by any registry). The result type of HttpUtils.sendSync; nothing in the app reads it.
package com.wn.http;

public class ResponseStream {
}
