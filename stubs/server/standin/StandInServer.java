/*
 * Stand-in for the app's backend, which we don't have: a plain HTTP server (com.sun.net.httpserver) that keeps its
 * data in memory and answers the paths the app calls with the JSON shapes the app reads. Each area registers its
 * routes from its own class (AccountApi, ...). Started in-process by the tests; `main` starts it on its own.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    /** One request as the routes see it: path groups, query and form fields, uploaded files. */
    public static class Req {
        public String method;
        public String path;
        public String[] groups;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, String> form = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();

        /** A field from the form, else from the query. */
        public String get(String name) {
            String v = form.get(name);
            return v != null ? v : query.get(name);
        }

        /** A field as get reads it, or "" when there is none. */
        public String optString(String name) {
            String v = get(name);
            return v == null ? "" : v;
        }

        /** The service-style `params` field as JSON. */
        public JSONObject params() throws Exception {
            String p = form.get("params");
            return p == null || p.isEmpty() || p.equals("null") ? new JSONObject() : new JSONObject(p);
        }
    }

    public interface Route {
        /** Returns a JSONObject, a JSON string, a Page or bytes. */
        Object handle(Req r) throws Exception;
    }

    /** A route for the user of the request's session token. */
    public interface UserRoute {
        Object handle(Req r, Store.User u) throws Exception;
    }

    /** An HTML page or other text with its own content type. */
    public static class Page {
        final String type;
        final byte[] body;

        public Page(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    private static class Entry {
        final String method;
        final Pattern pattern;
        final Route route;

        Entry(String method, Pattern pattern, Route route) {
            this.method = method;
            this.pattern = pattern;
            this.route = route;
        }
    }

    private final List<Entry> routes = new ArrayList<>();
    private final Map<String, Route> services = new LinkedHashMap<>();
    private HttpServer server;
    public final Store store = new Store();
    /** The family routes' data (residents, follows, bindings, ...), which tests and the orders area read. */
    public final FamilyApi family;

    public StandInServer() {
        new AccountApi(this);
        new InfoApi(this);
        family = new FamilyApi(this);
        new OrderApi(this);
        new MeasureApi(this);
        new ToolsApi(this);
        new DoctorApi(this);
    }

    /** A path route; the pattern is matched against the whole path after the leading "/", with "//" collapsed. */
    public void on(String method, String pattern, Route route) {
        routes.add(new Entry(method, Pattern.compile(pattern), route));
    }

    /** A service-style route: POST {service} with form fields method, params, extras. */
    public void service(String service, String method, Route route) {
        services.put(service + "." + method, route);
    }

    /** The route for the user of the token in path group 1; without one: {"code":"-1","message":"请先登录"}. */
    public Route signedIn(UserRoute route) {
        return r -> {
            Store.User u = store.byToken(r.groups[1]);
            return u == null ? fail("-1", "请先登录") : route.handle(r, u);
        };
    }

    public StandInServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base the app's config.xml points at. */
    public String base() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        Object out;
        int status = 200;
        try {
            Req r = parse(ex);
            out = dispatch(r);
            if (out == null) {
                status = 404;
                out = fail("-1", "no route for " + r.method + " " + r.path);
            }
        } catch (Exception e) {
            status = 500;
            out = fail("-1", String.valueOf(e));
        }
        byte[] body;
        String type = "application/json; charset=utf-8";
        if (out instanceof byte[]) {
            body = (byte[]) out;
            type = "image/png";
        } else if (out instanceof Page) {
            body = ((Page) out).body;
            type = ((Page) out).type;
        } else {
            body = out.toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private Object dispatch(Req r) throws Exception {
        Route service = r.method.equals("POST") ? services.get(r.path + "." + r.form.get("method")) : null;
        if (service != null) {
            return service.handle(r);
        }
        for (Entry e : routes) {
            Matcher m = e.pattern.matcher(r.path);
            if (e.method.equals(r.method) && m.matches()) {
                r.groups = new String[m.groupCount() + 1];
                for (int i = 0; i <= m.groupCount(); i++) {
                    r.groups[i] = m.group(i) == null ? "" : decode(m.group(i));
                }
                return e.route.handle(r);
            }
        }
        return null;
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        // from the raw URI: "//path" would otherwise read as an authority
        String raw = ex.getRequestURI().toString();
        int qi = raw.indexOf('?');
        r.path = (qi < 0 ? raw : raw.substring(0, qi)).replaceAll("/+", "/").replaceFirst("^/", "");
        if (qi >= 0) {
            fields(raw.substring(qi + 1), r.query);
        }
        byte[] body = readAll(ex.getRequestBody());
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.startsWith("multipart/form-data")) {
            multipart(body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""), r);
        } else if (body.length > 0) {
            fields(new String(body, StandardCharsets.UTF_8), r.form);
        }
        return r;
    }

    private static void fields(String s, Map<String, String> into) {
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) {
                continue;
            }
            int i = kv.indexOf('=');
            into.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
        }
    }

    /** Decodes %xx and "+"; text the app put in a URL raw (Chinese, brackets) passes through. */
    static String decode(String s) {
        try {
            return URLDecoder.decode(s.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static void multipart(byte[] body, String boundary, Req r) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            if (headers.contains("filename=")) {
                r.files.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                r.form.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** The rows of page `page` (counted from 1) of `rp` rows; none where that page lies outside the rows. */
    public static <T> List<T> slice(List<T> rows, int page, int rp) {
        List<T> out = new ArrayList<>();
        for (int i = (page - 1) * rp; i >= 0 && i < rows.size() && i < page * rp; i++) {
            out.add(rows.get(i));
        }
        return out;
    }

    /** An HTML page with that title and body. */
    public static Page html(String title, String body) {
        return html(title, "", body);
    }

    /** An HTML page whose head has more after the title (a script the page calls). */
    public static Page html(String title, String head, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title>" + head + "</head><body>"
                + body + "</body></html>";
        return new Page("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** Path style: {"code":"0","message":"成功","result":result}. */
    public static JSONObject ok(Object result) throws Exception {
        return new JSONObject().put("code", "0").put("message", "成功").put("result", result == null ? JSONObject.NULL : result);
    }

    /** Path style failure with the code and message the screens show. */
    public static JSONObject fail(String code, String message) {
        try {
            return new JSONObject().put("code", code).put("message", message);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Service style: {"code":"0","msg":msg}. */
    public static JSONObject msg(Object msg) throws Exception {
        return new JSONObject().put("code", "0").put("msg", msg);
    }

    /** Service style failure: msg is a JSON string {"err":...}. */
    public static JSONObject err(String err) throws Exception {
        return new JSONObject().put("code", "1").put("msg", new JSONObject().put("err", err).toString());
    }

    /** A strict yyyy-MM-dd day; null for none or a malformed one. */
    public static Date parseDay(String yyyyMMdd) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            f.setLenient(false);
            return yyyyMMdd == null ? null : f.parse(yyyyMMdd);
        } catch (ParseException e) {
            return null;
        }
    }

    /** yyyy-MM-dd. */
    public static String formatDay(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd").format(d);
    }

    /** yyyy-MM-dd HH:mm:ss. */
    public static String time(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }

    public static String now() {
        return time(new Date());
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        StandInServer s = new StandInServer().start(port);
        System.out.println("stand-in server on " + s.base());
    }
}
