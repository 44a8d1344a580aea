// Stand-in for com.wn.http.RequestParams of the in-house "com.wn" HTTP library (xUtils-2 style API,
// not served by any registry). Body parameters in the order added; a File parameter makes the body multipart.
package com.wn.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    /** Text parameters as {name, value}; the value may be null (then the parameter is not sent). */
    final List<String[]> bodyParams = new ArrayList<String[]>();
    /** File parameters, sent as multipart parts named by their key. */
    final List<Object[]> fileParams = new ArrayList<Object[]>();

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, File file) {
        fileParams.add(new Object[]{name, file});
    }

    public List<String[]> getBodyParams() {
        return bodyParams;
    }

    public List<Object[]> getFileParams() {
        return fileParams;
    }
}
