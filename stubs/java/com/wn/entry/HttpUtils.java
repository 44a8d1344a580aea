// Stand-in for com.wn.entry.HttpUtils of the in-house "com.wn" HTTP library (an xUtils-2 style API that no
// registry serves). Real HTTP over HttpURLConnection: send() runs on a background thread and posts
// onStart/onSuccess/onFailure to the main looper; sendSync() runs on the calling thread.
// Body parameters go out form-urlencoded, or as multipart/form-data when a File parameter is present;
// on GET they are appended to the URL as a query. Raw non-ASCII characters and spaces in the URL are
// percent-encoded (UTF-8). The response body is handed over as a String.
package com.wn.entry;

import android.os.Handler;
import android.os.Looper;

import com.wn.exception.HttpException;
import com.wn.http.HttpHandler;
import com.wn.http.RequestParams;
import com.wn.http.ResponseInfo;
import com.wn.http.ResponseStream;
import com.wn.http.callback.RequestCallBack;
import com.wn.http.client.HttpRequest;

import org.apache.http.HttpHost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "com.wn.HttpUtils");
            t.setDaemon(true);
            return t;
        }
    });

    private final int timeout;

    public HttpUtils(int timeoutMs) {
        this.timeout = timeoutMs;
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        return send(method, url, null, callBack);
    }

    /** callBack may be null: the request is still sent and its answer dropped. */
    public <T> HttpHandler<T> send(final HttpRequest.HttpMethod method, final String url,
                                   final RequestParams params, final RequestCallBack<T> callBack) {
        final HttpHandler<T> handler = new HttpHandler<T>();
        final Handler main = new Handler(Looper.getMainLooper());
        if (callBack != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (!handler.isCancelled()) {
                        callBack.onStart();
                    }
                }
            });
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                HttpException error = null;
                try {
                    body = execute(method, url, params, handler);
                } catch (HttpException e) {
                    error = e;
                }
                if (callBack == null || handler.isCancelled()) {
                    return;
                }
                final String result = body;
                final HttpException failure = error;
                main.post(new Runnable() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void run() {
                        if (handler.isCancelled()) {
                            return;
                        }
                        if (failure == null) {
                            callBack.onSuccess(new ResponseInfo<T>((T) result));
                        } else {
                            callBack.onFailure(failure, failure.getMessage());
                        }
                    }
                });
            }
        });
        return handler;
    }

    public ResponseStream sendSync(HttpRequest.HttpMethod method, String url, RequestParams params)
            throws HttpException {
        execute(method, url, params, null);
        return new ResponseStream();
    }

    private String execute(HttpRequest.HttpMethod method, String url, RequestParams params,
                           HttpHandler<?> handler) throws HttpException {
        String target = encodeUrl(url);
        boolean multipart = params != null && !params.getFileParams().isEmpty();
        String form = params == null ? "" : formBody(params);
        if (method == HttpRequest.HttpMethod.GET && form.length() > 0) {
            target += (target.indexOf('?') < 0 ? "?" : "&") + form;
        }
        HttpURLConnection conn = null;
        URL u = null;
        try {
            u = new URL(target);
            conn = (HttpURLConnection) u.openConnection();
            if (handler != null) {
                handler.setConnection(conn);
            }
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod(method.name());
            if (method == HttpRequest.HttpMethod.POST
                    || (method == HttpRequest.HttpMethod.DELETE && (multipart || form.length() > 0))) {
                conn.setDoOutput(true);
                if (multipart) {
                    String boundary = "----wn" + System.nanoTime();
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    OutputStream out = conn.getOutputStream();
                    writeMultipart(out, params, boundary);
                    out.close();
                } else {
                    byte[] bytes = form.getBytes("UTF-8");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    conn.setFixedLengthStreamingMode(bytes.length);
                    OutputStream out = conn.getOutputStream();
                    out.write(bytes);
                    out.close();
                }
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String body = in == null ? "" : read(in);
            if (code >= 300) {
                throw new HttpException(code, conn.getResponseMessage());
            }
            return body;
        } catch (SocketTimeoutException e) {
            throw new HttpException(new ConnectTimeoutException(e.getMessage()));
        } catch (ConnectException e) {
            throw new HttpException(new HttpHostConnectException(e,
                    new HttpHost(u.getHost(), u.getPort(), u.getProtocol())));
        } catch (IOException e) {
            throw new HttpException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Percent-encodes (UTF-8) every character that is not printable ASCII, spaces included. */
    static String encodeUrl(String url) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < url.length(); ) {
            int cp = url.codePointAt(i);
            int n = Character.charCount(cp);
            if (cp > 0x20 && cp < 0x7f) {
                sb.append((char) cp);
            } else {
                try {
                    for (byte b : url.substring(i, i + n).getBytes("UTF-8")) {
                        sb.append('%').append(String.format("%02X", b & 0xff));
                    }
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            i += n;
        }
        return sb.toString();
    }

    private static String formBody(RequestParams params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (String[] p : params.getBodyParams()) {
                if (p[1] == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=').append(URLEncoder.encode(p[1], "UTF-8"));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    private static void writeMultipart(OutputStream out, RequestParams params, String boundary) throws IOException {
        for (String[] p : params.getBodyParams()) {
            if (p[1] == null) {
                continue;
            }
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0]
                    + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
            out.write(p[1].getBytes("UTF-8"));
            out.write("\r\n".getBytes("UTF-8"));
        }
        for (Object[] p : params.getFileParams()) {
            File file = (File) p[1];
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0]
                    + "\"; filename=\"" + file.getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            try {
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            } finally {
                in.close();
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            return bos.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
