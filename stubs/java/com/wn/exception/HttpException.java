// Stand-in for com.wn.exception.HttpException of the in-house "com.wn" HTTP library (an xUtils-2 style API,
// not served by any registry). Carries the HTTP status code, or the I/O cause when no response came back.
package com.wn.exception;

public class HttpException extends Exception {

    private int exceptionCode;

    public HttpException(Throwable cause) {
        super(cause);
    }

    public HttpException(int exceptionCode, String detailMessage) {
        super(detailMessage);
        this.exceptionCode = exceptionCode;
    }

    /** The HTTP status code, or 0 when the request never got a response. */
    public int getExceptionCode() {
        return exceptionCode;
    }
}
