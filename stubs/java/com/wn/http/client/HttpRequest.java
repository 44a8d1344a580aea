// Stand-in for com.wn.http.client.HttpRequest of the in-house "com.wn" HTTP library (xUtils-2 style API,
// not served by any registry). Only the nested HttpMethod enum is used.
package com.wn.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET, POST, DELETE
    }
}
