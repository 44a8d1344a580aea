/*
 * Stand-in backend, orders area: public-health bookings (organisations, free places per slot, booking, my
 * appointments, cancel), their progress (number taken, waiting, in visit, finished with a report), the queue,
 * the answers told to the doctor before a visit, and the outpatient (门诊) and queue-call web pages.
 *
 * A booking moves on at the clinic, not in the app: the number kiosk scans the booking's code and gives a queue
 * number, the doctor calls it in, and the doctor finishes it with a report. Those machines are stood in for by
 * the routes under "clinic/" (POST clinic/qh/{id}, clinic/jh/{id}, clinic/wc/{id} with the report fields), which
 * the app never calls; tests and the README use them.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import static standin.StandInServer.fail;
import static standin.StandInServer.formatDay;
import static standin.StandInServer.html;
import static standin.StandInServer.now;
import static standin.StandInServer.ok;
import static standin.StandInServer.parseDay;
import static standin.StandInServer.slice;

class OrderApi {

    /** Project codes (yyxmbm) and their names. 4 is the outpatient booking, kept by the 门诊 pages. */
    static final Map<String, String> PROJECTS = new LinkedHashMap<>();
    /** Days from one booking of a project to the next one recommended. */
    static final Map<String, Integer> INTERVALS = new HashMap<>();
    /** The answer keys each tell-the-doctor form (mblx) may send. */
    static final Map<String, List<String>> FORM_KEYS = new HashMap<>();
    static final String[] REPORT_FIELDS = {"dqyz", "tz", "ssy", "szy", "gg", "bjzdmc", "cys", "sc", "touwei"};
    static final String[] DEPARTMENTS = {"内科", "儿科", "妇产科", "口腔科"};

    static {
        PROJECTS.put("1", "孕妇检查");
        PROJECTS.put("2", "儿保体检");
        PROJECTS.put("3", "预防接种");
        PROJECTS.put("6", "老年人体检");
        INTERVALS.put("1", 28);
        INTERVALS.put("2", 90);
        INTERVALS.put("3", 30);
        INTERVALS.put("6", 365);
        FORM_KEYS.put("1", Arrays.asList("dqyz", "dqyzts", "ssy", "szy", "tz"));
        FORM_KEYS.put("2-1", Arrays.asList("sc", "tz", "wyfs", "fwtt", "dyshwx", "sbnzjkzt", "szk"));
        FORM_KEYS.put("2-2", Arrays.asList("sc", "tz", "nfl", "wmrcs", "tjfscs", "wyfs", "mfhz", "cngn", "dhhgn", "sy",
                "fwtt", "dyshwx", "sbnzjkzt", "szk", "xcs", "sszwj", "hfs", "zjzswx", "rs", "yszcz"));
        FORM_KEYS.put("2-3", Arrays.asList("sc", "tz", "wmrcs", "nn", "dgs", "zccs", "jxmrwy", "rlyx", "sgsc", "sy",
                "hyysjfm", "hyszzrdx", "zjdzw", "hjwjfdbz", "nzjdxbzq", "hssgysdz", "hzrzjwgstbw", "nwcjdzn", "hzjp",
                "hdjmhwj"));
        FORM_KEYS.put("2-4", Arrays.asList("sc", "tz"));
    }

    static class Org {
        String jgbh, jgmc, dz, qhbm, qhmc, mzjcxq, jgmyd;
        double wd, jd;
        List<String> projects;
        /** Slots of a bookable day: start, end, places. */
        String[][] slots = {{"08:00", "09:00", "3"}, {"09:00", "10:00", "3"}, {"10:00", "11:00", "2"},
                {"14:00", "15:00", "3"}, {"15:00", "16:00", "2"}};

        Org(String jgbh, String jgmc, String dz, String qhbm, String qhmc, String mzjcxq, String jgmyd, double wd,
            double jd, String... projects) {
            this.jgbh = jgbh;
            this.jgmc = jgmc;
            this.dz = dz;
            this.qhbm = qhbm;
            this.qhmc = qhmc;
            this.mzjcxq = mzjcxq;
            this.jgmyd = jgmyd;
            this.wd = wd;
            this.jd = jd;
            this.projects = Arrays.asList(projects);
        }

        /** Open on that date: its weekday (1 Monday .. 7 Sunday) is one of mzjcxq's digits. */
        boolean openOn(Date date) {
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            int weekday = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
            return Arrays.asList(mzjcxq.split(",")).contains(String.valueOf(weekday));
        }
    }

    static class Order {
        String id, qhyzm, sqrjmid, xm, sfzh, jgbh, yyxmbm, yyrq, yykssj, yyjssj, zt = "1", hzhm = "", qhrq = "";
        JSONObject report;
    }

    /** An outpatient visit booked on the 门诊 page: a department and a day for resident jmid. */
    static class Visit {
        String jmid, ksmc, yyrq;
    }

    final List<Org> orgs = new ArrayList<>();
    /** Bookings still held (a cancelled one is gone), in booking order. */
    final List<Order> orders = new ArrayList<>();
    final List<Visit> visits = new ArrayList<>();
    /** The number last called in per queue (organisation, day, project). */
    final Map<String, String> called = new HashMap<>();
    /** Saved tell-the-doctor answers per booking id: mblx and the {key, value} list. */
    final Map<String, JSONObject> answers = new HashMap<>();
    private final Random random = new Random();
    private final Store st;
    private final StandInServer server;

    OrderApi(StandInServer s) {
        st = s.store;
        server = s;
        orgs.add(new Org("330902001", "定海区城东社区卫生服务中心", "定海区城东街道海天大道128号", "330902", "定海区",
                "1,2,3,4,5", "4.5", 29.9889, 122.2105, "1", "2", "3", "6"));
        orgs.add(new Org("330902002", "舟山市妇幼保健院", "定海区人民北路36号", "330902", "定海区",
                "1,2,3,4,5,6,7", "4.8", 29.9950, 122.1950, "1", "2", "3"));
        orgs.add(new Org("330902003", "定海区昌国社区卫生服务中心", "定海区昌国街道解放西路210号", "330902", "定海区",
                "1,3,5", "4.0", 30.0093, 122.1040, "2", "3", "6"));
        orgs.add(new Org("330903001", "普陀区沈家门社区卫生服务中心", "普陀区沈家门街道渔港路58号", "330903", "普陀区",
                "2,4,6", "4.2", 29.9530, 122.3020, "1", "2", "3", "6"));
        orgs.add(new Org("330921001", "岱山县高亭镇卫生院", "岱山县高亭镇长河路9号", "330921", "岱山县",
                "1,2,3,4,5,6", "3.9", 30.2450, 122.2010, "2", "3"));
        orgs.add(new Org("330922001", "嵊泗县菜园镇卫生院", "嵊泗县菜园镇沙河路17号", "330922", "嵊泗县",
                "1,2,3,4,5", "4.1", 30.7250, 122.4520, "1", "2", "3", "6"));

        s.on("GET", "fjzl/jgList", this::jgList);
        s.on("GET", "fjzl/kyysl", r -> {
            JSONArray list = new JSONArray();
            Org org = org(r.get("jgbh"));
            Date day = parseDay(r.get("yyrq"));
            if (org != null && day != null && org.projects.contains(r.get("yyxmbm")) && day.after(today())
                    && org.openOn(day)) {
                for (String[] slot : org.slots) {
                    list.put(new JSONObject().put("jckssj", slot[0]).put("jcjssj", slot[1])
                            .put("kyys", free(org, r.get("yyxmbm"), r.get("yyrq"), slot)));
                }
            }
            return ok(new JSONObject().put("list", list));
        });
        s.on("GET", "fjzl/jg/([^/]+)/([^/]+)", r -> {
            Org org = org(r.groups[1]);
            return org == null ? fail("1", "机构不存在") : ok(orgJson(org, null, null));
        });
        s.on("GET", signed("xcyysj/([^/]+)/([^/]+)"), r -> {
            if (user(r) == null) {
                return fail("1", "请先登录");
            }
            Order last = null;
            for (Order o : orders) {
                if (o.sfzh.equals(r.groups[2]) && o.yyxmbm.equals(r.groups[3])
                        && (last == null || o.yyrq.compareTo(last.yyrq) >= 0)) {
                    last = o;
                }
            }
            if (last == null || !INTERVALS.containsKey(last.yyxmbm)) {
                return fail("1", "暂无推荐日期");
            }
            Date next = addDays(parseDay(last.yyrq), INTERVALS.get(last.yyxmbm));
            return ok(formatDay(next.after(today()) ? next : addDays(today(), 1)));
        });
        s.on("POST", signed("yy"), this::book);
        s.on("DELETE", signed("yy/([^/]+)"), r -> {
            if (user(r) == null) {
                return fail("1", "请先登录");
            }
            Order o = mine(r, r.groups[2]);
            if (o == null) {
                return fail("1", "预约不存在");
            }
            if (!o.zt.equals("1")) {
                return fail("1", "只能取消待取号的预约");
            }
            synchronized (this) {
                orders.remove(o);
            }
            answers.remove(o.id);
            return ok(null);
        });
        s.on("GET", "yhzx/(?:([^/]+)/)?sign/wdyyList", r -> {
            Store.User u = user(r);
            if (u == null) {
                return fail("1", "请先登录");
            }
            List<Order> mine = new ArrayList<>();
            for (Order o : orders) {
                if (o.sqrjmid.equals(u.jmid)) {
                    mine.add(o);
                }
            }
            mine.sort((a, b) -> a.yyrq.equals(b.yyrq) ? Long.compare(Long.parseLong(b.id), Long.parseLong(a.id))
                    : b.yyrq.compareTo(a.yyrq));
            JSONArray list = new JSONArray();
            for (Order o : page(mine, r)) {
                list.put(orderJson(o));
            }
            return ok(new JSONObject().put("list", list).put("size", String.valueOf(mine.size())));
        });
        s.on("GET", "fjzl/yyjd/([^/]+)", r -> {
            Order o = order(r.groups[1]);
            return o == null ? fail("1", "预约不存在") : ok(orderJson(o));
        });
        s.on("GET", signed("hzzt/([^/]+)"), r -> {
            Order o = mine(r, r.groups[2]);
            if (o == null) {
                return fail("1", "预约不存在");
            }
            String number = called.get(queue(o));
            return ok(new JSONObject().put("dqhzhm", number == null ? "0" : number).put("hzhm", o.hzhm));
        });
        s.on("GET", signed("bg/([^/]+)"), r -> {
            Order o = mine(r, r.groups[2]);
            if (o == null) {
                return fail("1", "预约不存在");
            }
            return o.report == null ? fail("1", "暂无报告") : ok(o.report);
        });
        s.on("GET", "yyjdbg", r -> reportPage(order(String.valueOf(r.get("yyid"))), String.valueOf(r.get("bglx"))));
        s.on("GET", signed("gsys/([^/]+)"), r -> {
            Order o = mine(r, r.groups[2]);
            if (o == null) {
                return fail("1", "预约不存在");
            }
            JSONObject saved = answers.get(o.id);
            return saved == null ? fail("1", "无数据") : ok(new JSONObject().put("mblx", saved.get("mblx"))
                    .put("xm", saved.get("xm")));
        });
        s.on("POST", signed("gsys"), this::tellDoctor);

        // The clinic's own machines (not called by the app): the number kiosk, the doctor's call, the finished visit.
        s.on("POST", "clinic/qh/([^/]+)", r -> {
            Order o = order(r.groups[1]);
            if (o == null || !o.zt.equals("1")) {
                return fail("1", "该预约不能取号");
            }
            synchronized (this) {
                int taken = 0;
                for (Order other : orders) {
                    if (queue(other).equals(queue(o)) && !other.hzhm.isEmpty()) {
                        taken++;
                    }
                }
                o.hzhm = String.valueOf(taken + 1);
                o.qhrq = now();
                o.zt = "2";
            }
            return ok(orderJson(o));
        });
        s.on("POST", "clinic/jh/([^/]+)", r -> {
            Order o = order(r.groups[1]);
            if (o == null || !o.zt.equals("2")) {
                return fail("1", "该预约未在候诊");
            }
            o.zt = "3";
            called.put(queue(o), o.hzhm);
            return ok(orderJson(o));
        });
        s.on("POST", "clinic/wc/([^/]+)", r -> {
            Order o = order(r.groups[1]);
            if (o == null || !o.zt.equals("3")) {
                return fail("1", "该预约未在就诊");
            }
            JSONObject report = new JSONObject();
            for (String field : REPORT_FIELDS) {
                report.put(field, r.optString(field));
            }
            o.report = report;
            o.zt = "4";
            return ok(orderJson(o));
        });

        s.on("GET", "web/menzhen", this::menzhenPage);
        s.on("GET", "web/menzhen/yy", this::menzhenBook);
        s.on("GET", "web/lineup", this::lineupPage);
    }

    /** A route under fjzl/{token}/sign/; group 1 is the token ("" when the app had none). */
    private static String signed(String rest) {
        return "fjzl/(?:([^/]+)/)?sign/" + rest;
    }

    private Store.User user(StandInServer.Req r) {
        return st.byToken(r.groups[1]);
    }

    /** The booking with that id, if the token's user made it. */
    private Order mine(StandInServer.Req r, String id) {
        Store.User u = user(r);
        Order o = order(id);
        return u == null || o == null || !o.sqrjmid.equals(u.jmid) ? null : o;
    }

    private Org org(String jgbh) {
        for (Org org : orgs) {
            if (org.jgbh.equals(jgbh)) {
                return org;
            }
        }
        return null;
    }

    private synchronized Order order(String id) {
        for (Order o : orders) {
            if (o.id.equals(id)) {
                return o;
            }
        }
        return null;
    }

    private static String queue(Order o) {
        return o.jgbh + "|" + o.yyrq + "|" + o.yyxmbm;
    }

    /** Places left in a slot: its places less the bookings held for it. */
    private synchronized int free(Org org, String yyxmbm, String yyrq, String[] slot) {
        int left = Integer.parseInt(slot[2]);
        for (Order o : orders) {
            if (o.jgbh.equals(org.jgbh) && o.yyrq.equals(yyrq) && slot[0].equals(o.yykssj) && yyxmbm.equals(o.yyxmbm)) {
                left--;
            }
        }
        return Math.max(0, left);
    }

    private Object jgList(StandInServer.Req r) throws Exception {
        Double wd = decimal(r.get("wd"));
        Double jd = decimal(r.get("jd"));
        String yyxmbm = r.get("yyxmbm");
        String jgmc = r.get("jgmc");
        String qhbm = r.get("qhbm");
        Integer fw = r.get("fw") == null ? null : number(r.get("fw"), 0);
        String weekday = r.get("mzjcxq");
        List<Org> found = new ArrayList<>();
        for (Org org : orgs) {
            boolean near = fw == null || wd == null || jd == null || distance(org, wd, jd) <= fw;
            if ((yyxmbm == null || org.projects.contains(yyxmbm)) && (jgmc == null || org.jgmc.contains(jgmc))
                    && (qhbm == null || qhbm.equals("330900") || qhbm.equals(org.qhbm))
                    && (weekday == null || Arrays.asList(org.mzjcxq.split(",")).contains(weekday)) && near) {
                found.add(org);
            }
        }
        if (wd != null && jd != null) {
            found.sort((a, b) -> Double.compare(distance(a, wd, jd), distance(b, wd, jd)));
        }
        JSONArray list = new JSONArray();
        for (Org org : page(found, r)) {
            list.put(orgJson(org, wd, jd));
        }
        return ok(new JSONObject().put("size", String.valueOf(list.length())).put("list", list));
    }

    /** The request's page (from 1) of rp rows (10 unless given); a page or rp below 1 counts as 1. */
    private static <T> List<T> page(List<T> rows, StandInServer.Req r) {
        return slice(rows, Math.max(1, number(r.get("page"), 1)), Math.max(1, number(r.get("rp"), 10)));
    }

    private static JSONObject orgJson(Org org, Double wd, Double jd) throws Exception {
        return new JSONObject().put("jgbh", org.jgbh).put("jgmc", org.jgmc).put("dz", org.dz).put("jgzpid", "")
                .put("jgmyd", org.jgmyd).put("mzjcxq", org.mzjcxq).put("qhbm", org.qhbm).put("qhmc", org.qhmc)
                .put("jl", wd == null || jd == null ? "" : String.valueOf(Math.round(distance(org, wd, jd))));
    }

    /** Metres between the organisation and a point (haversine). */
    static double distance(Org org, double wd, double jd) {
        double p1 = Math.toRadians(wd), p2 = Math.toRadians(org.wd);
        double dp = p2 - p1, dl = Math.toRadians(org.jd - jd);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private Object book(StandInServer.Req r) throws Exception {
        Store.User u = user(r);
        if (u == null) {
            return fail("1", "请先登录");
        }
        Org org = org(r.get("jgbh"));
        String yyxmbm = r.get("yyxmbm");
        Date day = parseDay(r.get("yyrq"));
        if (org == null || yyxmbm == null || !org.projects.contains(yyxmbm)) {
            return fail("1", "该机构不提供此预约项目");
        }
        if (empty(r.get("xm")) || empty(r.get("sfzh"))) {
            return fail("1", "请选择预约人");
        }
        if (day == null || !day.after(today()) || !org.openOn(day)) {
            return fail("1", "该日期不可预约");
        }
        String[] slot = null;
        for (String[] s : org.slots) {
            if (s[0].equals(r.get("yykssj")) && s[1].equals(r.get("yyjssj"))) {
                slot = s;
            }
        }
        if (slot == null) {
            return fail("1", "该时间段不可预约");
        }
        synchronized (this) {
            for (Order o : orders) {
                if (o.sfzh.equals(r.get("sfzh")) && o.yyxmbm.equals(yyxmbm) && o.yyrq.equals(r.get("yyrq"))) {
                    return fail("1", "该预约人当天已预约此项目");
                }
            }
            if (free(org, yyxmbm, r.get("yyrq"), slot) == 0) {
                return fail("1", "该时间段已约满");
            }
            Order o = new Order();
            o.id = st.nextId();
            o.qhyzm = String.format("%06d", random.nextInt(1000000));
            o.sqrjmid = u.jmid;
            o.xm = r.get("xm");
            o.sfzh = r.get("sfzh");
            o.jgbh = org.jgbh;
            o.yyxmbm = yyxmbm;
            o.yyrq = r.get("yyrq");
            o.yykssj = slot[0];
            o.yyjssj = slot[1];
            orders.add(o);
            return ok(new JSONObject().put("id", o.id).put("qhyzm", o.qhyzm));
        }
    }

    private synchronized JSONObject orderJson(Order o) throws Exception {
        int place = 0;
        for (Order other : orders) {
            if (queue(other).equals(queue(o)) && other.yykssj.equals(o.yykssj)) {
                place++;
            }
            if (other == o) {
                break;
            }
        }
        Org org = org(o.jgbh);
        String[] ztmc = {"", "待取号", "候诊", "就诊", "完成"};
        String name = PROJECTS.get(o.yyxmbm);
        return new JSONObject().put("id", o.id).put("xm", o.xm).put("brxm", o.xm).put("sfzh", o.sfzh).put("zt", o.zt)
                .put("ztmc", ztmc[Integer.parseInt(o.zt)]).put("sqrjmid", o.sqrjmid).put("yyrq", o.yyrq)
                .put("qhrq", o.qhrq).put("bgid", o.report == null ? "" : o.id).put("jgbh", o.jgbh)
                .put("jgmc", org == null ? "" : org.jgmc).put("yyxmbm", o.yyxmbm)
                .put("yyxmmc", name == null ? "" : name).put("ksmc", "").put("order", String.valueOf(place))
                .put("yykssj", o.yykssj).put("yyjssj", o.yyjssj).put("hzhm", o.hzhm);
    }

    /** Answers come in the query as xm[i][key]=K&xm[i][value]=V pairs, with yyid and mblx. */
    private Object tellDoctor(StandInServer.Req r) throws Exception {
        Order o = mine(r, String.valueOf(r.get("yyid")));
        if (o == null) {
            return fail("1", "预约不存在");
        }
        List<String> keys = FORM_KEYS.get(r.get("mblx"));
        if (keys == null) {
            return fail("1", "未知的表单");
        }
        if (o.zt.equals("3") || o.zt.equals("4")) {
            return fail("1", "已就诊，不能再告诉医生");
        }
        TreeMap<Integer, String[]> pairs = new TreeMap<>();
        for (Map.Entry<String, String> e : r.query.entrySet()) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("xm\\[(\\d+)]\\[(key|value)]").matcher(e.getKey());
            if (m.matches()) {
                String[] pair = pairs.computeIfAbsent(Integer.parseInt(m.group(1)), i -> new String[2]);
                pair[m.group(2).equals("key") ? 0 : 1] = e.getValue();
            }
        }
        JSONArray xm = new JSONArray();
        for (String[] pair : pairs.values()) {
            if (pair[0] == null || !keys.contains(pair[0])) {
                return fail("1", "未知的项目：" + pair[0]);
            }
            xm.put(new JSONObject().put("key", pair[0]).put("value", pair[1] == null ? "" : pair[1]));
        }
        answers.put(o.id, new JSONObject().put("mblx", r.get("mblx")).put("xm", xm));
        return ok(null);
    }

    private StandInServer.Page reportPage(Order o, String bglx) throws Exception {
        String[] titles = {"体检报告", "产检报告", "婴幼儿体检报告", "体检报告"};
        StringBuilder body = new StringBuilder();
        body.append("<h3>").append(titles[Math.max(0, Math.min(3, number(bglx, 0)))]).append("</h3>");
        if (o == null || o.report == null) {
            body.append("<p>暂无报告</p>");
        } else {
            Org org = org(o.jgbh);
            body.append("<p>").append(o.xm).append(" · ").append(PROJECTS.get(o.yyxmbm)).append(" · ").append(o.yyrq)
                    .append(" · ").append(org == null ? "" : org.jgmc).append("</p><table>");
            String[][] labels = {{"dqyz", "孕周"}, {"tz", "体重(kg)"}, {"ssy", "收缩压"}, {"szy", "舒张压"},
                    {"gg", "宫高(cm)"}, {"sc", "身长(cm)"}, {"touwei", "头围(cm)"}, {"cys", "出牙数"}, {"bjzdmc", "保健指导"}};
            for (String[] label : labels) {
                String value = o.report.optString(label[0]);
                if (!value.isEmpty()) {
                    body.append("<tr><td>").append(label[1]).append("</td><td>").append(value).append("</td></tr>");
                }
            }
            body.append("</table>");
        }
        return html("检查报告", body.toString());
    }

    /**
     * The outpatient pages: type 1 books a department visit for resident jmid, type 2 lists the visits booked
     * for him. Without a person (logged out) the booking page asks the app to log in.
     */
    private Object menzhenPage(StandInServer.Req r) throws Exception {
        String jmid = String.valueOf(r.get("jmid"));
        String token = String.valueOf(r.get("token"));
        Store.User u = st.byToken(token);
        StringBuilder body = new StringBuilder();
        if (u == null || jmid.isEmpty()) {
            body.append("<p>请先登录并选择就诊人</p><button onclick=\"window.android.login()\">登录</button>");
            return html("门诊预约", body.toString());
        }
        if ("1".equals(r.get("type"))) {
            body.append("<p>就诊人：").append(residentName(jmid)).append("</p><ul>");
            for (String ks : DEPARTMENTS) {
                for (int i = 1; i <= 3; i++) {
                    String day = formatDay(addDays(today(), i));
                    body.append("<li><a href=\"menzhen/yy?jmid=").append(jmid).append("&token=").append(token)
                            .append("&ksmc=").append(java.net.URLEncoder.encode(ks, "UTF-8")).append("&yyrq=").append(day).append("\">").append(ks)
                            .append(' ').append(day).append("</a></li>");
                }
            }
            return html("门诊预约", body.append("</ul>").toString());
        }
        body.append("<p>就诊人：").append(residentName(jmid)).append("</p><ul>");
        int n = 0;
        synchronized (this) {
            for (Visit v : visits) {
                if (v.jmid.equals(jmid)) {
                    body.append("<li>").append(v.ksmc).append(' ').append(v.yyrq).append("</li>");
                    n++;
                }
            }
        }
        body.append("</ul>").append(n == 0 ? "<p>暂无门诊预约</p>" : "");
        return html("我的门诊预约", body.toString());
    }

    /** The resident's name as the family routes know him (the user himself or a followed person). */
    private String residentName(String jmid) {
        FamilyApi.Resident res = server.family.byJmid(jmid);
        return res == null ? jmid : res.xm;
    }

    /** Books an outpatient visit (kept apart from the public-health bookings). */
    private Object menzhenBook(StandInServer.Req r) throws Exception {
        Store.User u = st.byToken(r.get("token"));
        String jmid = String.valueOf(r.get("jmid"));
        if (u == null || server.family.byJmid(jmid) == null || !Arrays.asList(DEPARTMENTS).contains(r.get("ksmc"))
                || parseDay(r.get("yyrq")) == null) {
            return html("门诊预约", "<p>预约失败</p>");
        }
        Visit v = new Visit();
        v.jmid = jmid;
        v.ksmc = r.get("ksmc");
        v.yyrq = r.get("yyrq");
        synchronized (this) {
            visits.add(v);
        }
        return html("门诊预约", "<p>预约成功：" + v.ksmc + " " + v.yyrq + "</p>");
    }

    /** Queue call: for each of the user's bookings with a number, the number called in its queue and his own. */
    private Object lineupPage(StandInServer.Req r) throws Exception {
        Store.User u = st.byToken(r.get("token"));
        if (u == null) {
            return html("排队叫号", "<p>请先登录</p>");
        }
        StringBuilder body = new StringBuilder("<ul>");
        int n = 0;
        for (Order o : new ArrayList<>(orders)) {
            if (o.sqrjmid.equals(u.jmid) && !o.hzhm.isEmpty() && !o.zt.equals("4")) {
                String now = called.get(queue(o));
                Org org = org(o.jgbh);
                body.append("<li>").append(o.xm).append(' ').append(PROJECTS.get(o.yyxmbm)).append(' ')
                        .append(org == null ? "" : org.jgmc).append("：当前叫号 ").append(now == null ? "0" : now)
                        .append("，您的号码 ").append(o.hzhm).append("</li>");
                n++;
            }
        }
        body.append("</ul>").append(n == 0 ? "<p>暂无排队信息</p>" : "");
        return html("排队叫号", body.toString());
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty() || s.equals("null");
    }

    private static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return otherwise;
        }
    }

    private static Double decimal(String s) {
        try {
            return Double.valueOf(s);
        } catch (Exception e) {
            return null;
        }
    }

    private static Date today() {
        return parseDay(formatDay(new Date()));
    }

    private static Date addDays(Date date, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DATE, days);
        return c.getTime();
    }
}
