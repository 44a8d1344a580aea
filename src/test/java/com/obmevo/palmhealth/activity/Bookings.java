package com.obmevo.palmhealth.activity;

import android.content.SharedPreferences;

import com.obmevo.palmhealth.App;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

import standin.StandInServer;
import standin.Store;

/** What the booking tests share: a logged-in user, the server's side of a booking, the calendar. */
final class Bookings {

    private Bookings() {
    }

    /** Registers the user in the stand-in server and writes the preferences LoginActivity writes. */
    static Store.User login(StandInServer server, String sfzh, String xm) {
        Store.User u = server.store.addUser(sfzh, xm, "139" + sfzh.substring(10));
        u.password = "123456";
        u.token = "t" + server.store.nextId();
        SharedPreferences.Editor e = App.getPreferences().edit();
        e.putString("isLogin", "yes").putString("token", u.token).putString("jmid", u.jmid).putString("xm", xm)
                .putString("sfzh", sfzh).putString("xb", u.xb()).putString("nl", u.nl()).putString("lxdh", u.sjhm)
                .putString("username", sfzh).putString("grdabz", "null").commit();
        return u;
    }

    /** yyyy-MM-dd of today plus days. */
    static String day(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** The first day after today whose weekday (1 Monday .. 7 Sunday) is one of the digits. */
    static String nextOpenDay(String weekdays) {
        for (int i = 1; ; i++) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, i);
            int weekday = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
            if (weekdays.contains(String.valueOf(weekday))) {
                return day(i);
            }
        }
    }

    /** An 18-digit ID number of someone born the given number of days before the day. */
    static String sfzhBornBefore(String yyyyMMdd, int days, boolean female) throws Exception {
        Calendar c = Calendar.getInstance();
        c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(yyyyMMdd));
        c.add(Calendar.DATE, -days);
        return "330902" + new SimpleDateFormat("yyyyMMdd").format(c.getTime()) + "01" + (female ? "2" : "1") + "X";
    }

    /** Books a slot as the app does; returns the booking id. */
    static String book(StandInServer server, Store.User u, String jgbh, String yyxmbm, String yyrq, String start,
                       String end, String xm, String sfzh) throws Exception {
        JSONObject reply = call(server, "POST", "fjzl/" + u.token + "/sign/yy", "yykssj=" + start + "&yyjssj=" + end
                + "&sfzh=" + sfzh + "&xm=" + URLEncoder.encode(xm, "UTF-8") + "&jgbh=" + jgbh + "&yyxmbm=" + yyxmbm
                + "&yyrq=" + yyrq);
        if (!"0".equals(reply.optString("code"))) {
            throw new AssertionError(reply.toString());
        }
        return reply.getJSONObject("result").getString("id");
    }

    /** Free places of a slot as the time screen reads them. */
    static int free(StandInServer server, String jgbh, String yyxmbm, String yyrq, String start) throws Exception {
        JSONObject reply = call(server, "GET", "fjzl/kyysl?jgbh=" + jgbh + "&yyrq=" + yyrq + "&yyxmbm=" + yyxmbm, null);
        for (int i = 0; i < reply.getJSONObject("result").getJSONArray("list").length(); i++) {
            JSONObject slot = reply.getJSONObject("result").getJSONArray("list").getJSONObject(i);
            if (slot.getString("jckssj").equals(start)) {
                return slot.getInt("kyys");
            }
        }
        return -1;
    }

    static JSONObject call(StandInServer server, String method, String path, String form) throws Exception {
        return new JSONObject(text(server.base() + path, method, form));
    }

    /** The body of a page or reply from the stand-in server. */
    static String text(String url, String method, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            return new String(buf.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
