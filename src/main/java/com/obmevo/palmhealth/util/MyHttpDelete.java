/*
 * Apache HttpClient DELETE request that can carry a request body through setEntity, because it
 * extends the entity-enclosing base class.
 */
package com.obmevo.palmhealth.util;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

public class MyHttpDelete extends HttpEntityEnclosingRequestBase {
    public final static String METHOD_NAME = "DELETE";

    @Override
    public String getMethod() {
        return METHOD_NAME;
    }

    /**
     * URI.create throws IllegalArgumentException for a malformed string.
     */
    public MyHttpDelete(final String uri) {
        super();
        setURI(URI.create(uri));
    }

    public MyHttpDelete(final URI uri) {
        super();
        setURI(uri);
    }

    public MyHttpDelete() {
        super();
    }
}
