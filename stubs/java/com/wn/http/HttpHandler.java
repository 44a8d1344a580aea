// Stand-in for com.wn.http.HttpHandler of the in-house "com.wn" HTTP library (xUtils-2 style API,
// not served by any registry). The handle of one asynchronous request; cancel() drops its callbacks.
package com.wn.http;

import java.net.HttpURLConnection;

public class HttpHandler<T> {

    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    public void cancel() {
        cancelled = true;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setConnection(HttpURLConnection connection) {
        this.connection = connection;
    }
}
