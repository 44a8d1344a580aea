/*
 * Stand-in backend, family and records area: the health records system (residents with their archive number,
 * reserved phone and documents), binding an archive (by SMS to the reserved phone, or manually with ID card
 * photos for review), the followed residents of each user, family members added by SMS, the record pages,
 * and each user's address book.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static standin.StandInServer.fail;
import static standin.StandInServer.html;
import static standin.StandInServer.msg;
import static standin.StandInServer.ok;
import static standin.StandInServer.slice;

public class FamilyApi {

    /** Seeded residents: a father, a mother, and their child (who has no reserved phone). */
    public static final String SFZH_FATHER = "330902196005120016";
    public static final String SFZH_MOTHER = "330902199208200028";
    public static final String SFZH_CHILD = "330902202109150031";

    /** A person of the health records system. grdabz "null": no archive. ylsjhm "": no reserved phone. */
    public static class Resident {
        public String jmid, xm, sfzh, ylsjhm, grdabz;
        byte[] photo;
        public final List<Doc> docs = new ArrayList<>();

        public String xb() {
            return (sfzh.charAt(16) - '0') % 2 == 0 ? "2" : "1";
        }

        public String birth() {
            return sfzh.substring(6, 10) + "-" + sfzh.substring(10, 12) + "-" + sfzh.substring(12, 14);
        }

        public int nl() {
            return Period.between(LocalDate.parse(birth()), LocalDate.now()).getYears();
        }
    }

    /** One document of an archive: its list entry and the body getDocument returns. */
    public static class Doc {
        public String type, number, date, extra = "";
        Object body;
    }

    public static class Address {
        public int id;
        public String jmid, jd, wd, dz, mrzt = "";
    }

    /** The family routes' data of a running server. */
    public static FamilyApi of(StandInServer s) {
        return s.family;
    }

    private final Store st;
    /** By ID card number. */
    public final Map<String, Resident> residents = new LinkedHashMap<>();
    /** Followed residents' ID card numbers (and the phone typed when following), by user jmid. */
    public final Map<String, Map<String, String>> follows = new LinkedHashMap<>();
    /** Binding state "0" bound, "1" under review, "2" rejected, by user jmid + "/" + resident sfzh. */
    public final Map<String, String> bindings = new LinkedHashMap<>();
    /** Manual binding requests under review: {jmid, lxdh, sfzhzmtpid, sfzhfmtpid}, same key. */
    public final Map<String, JSONObject> reviews = new LinkedHashMap<>();
    /** Family members' ID card numbers by device udid (service style). */
    public final Map<String, List<String>> families = new LinkedHashMap<>();
    /** Members waiting for their SMS code: the code key (the member's reserved phone) -> {udid, sfzh}. */
    private final Map<String, String[]> pending = new LinkedHashMap<>();
    /** Address books by user jmid. */
    public final Map<String, List<Address>> addresses = new LinkedHashMap<>();
    private final Map<String, JSONArray> examTemplates = new LinkedHashMap<>();
    private int addressSeq = 0;

    FamilyApi(StandInServer server) {
        st = server.store;
        try {
            seed();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Routes s = new Routes(server);

        // --- binding an archive -------------------------------------------------------------------------------
        s.service("UserService", "preBind", r -> {
            Resident res = residents.get(r.params().optString("idcard").toUpperCase());
            if (res == null || "null".equals(res.grdabz)) {
                return serviceError("未找到该身份证号的健康档案");
            }
            return msg(new JSONObject().put("phone", res.ylsjhm).put("key", jmidOf(res)).toString());
        });
        s.on("POST", "yhzx/([^/]*)/sign/ylsjhm", server.signedIn((r, u) -> {
            Resident res = byJmid(r.get("jmid"));
            if (res == null) {
                return fail("-1", "居民不存在");
            }
            if (res.ylsjhm.isEmpty()) {
                return fail("-10017", "该居民未预留手机号");
            }
            return ok(res.ylsjhm);
        }));
        s.on("POST", "yhzx/([^/]*)/sign/bdda", server.signedIn((r, u) -> {
            Resident res = byJmid(r.get("jmid"));
            if (res == null || "null".equals(res.grdabz)) {
                return fail("-1", "未找到该居民的健康档案");
            }
            if (res.ylsjhm.isEmpty() || !res.ylsjhm.equals(r.get("sjhm"))) {
                return fail("-1", "手机号与档案预留手机号不一致");
            }
            if (!st.checkCode(res.ylsjhm, r.get("yzm"))) {
                return fail("-1", "验证码错误");
            }
            bind(u, res, "0");
            return ok(null);
        }));
        s.on("POST", "yhzx/([^/]*)/sign/rgbdda", server.signedIn((r, u) -> {
            Resident res = byJmid(r.get("jmid"));
            if (res == null) {
                return fail("-1", "居民不存在");
            }
            String front = r.get("sfzhzmtpid"), back = r.get("sfzhfmtpid");
            if (front == null || back == null || !st.resources.containsKey(front) || !st.resources.containsKey(back)) {
                return fail("-1", "请上传身份证正反面照片");
            }
            if ("0".equals(bindings.get(u.jmid + "/" + res.sfzh))) {
                return fail("-1", "该档案已绑定");
            }
            bind(u, res, "1");
            reviews.put(u.jmid + "/" + res.sfzh, new JSONObject().put("jmid", jmidOf(res)).put("lxdh", String.valueOf(r.get("lxdh")))
                    .put("sfzhzmtpid", front).put("sfzhfmtpid", back));
            return ok(null);
        }));

        // --- followed residents -------------------------------------------------------------------------------
        s.on("GET", "yhzx/([^/]*)/sign/gzrList", server.signedIn((r, u) -> {
            List<Resident> all = new ArrayList<>();
            all.add(self(u));
            for (String sfzh : followsOf(u).keySet()) {
                all.add(residents.get(sfzh));
            }
            Integer nlBegin = number(r.query.get("nlBegin")), nlEnd = number(r.query.get("nlEnd"));
            String xb = r.query.get("xb");
            List<JSONObject> list = new ArrayList<>();
            for (Resident res : all) {
                if ((nlBegin != null && res.nl() < nlBegin) || (nlEnd != null && res.nl() > nlEnd)
                        || (xb != null && !xb.isEmpty() && !xb.equals(res.xb()))) {
                    continue;
                }
                list.add(new JSONObject().put("jmid", jmidOf(res)).put("xm", res.xm).put("sfzh", res.sfzh).put("xb", res.xb())
                        .put("nl", String.valueOf(res.nl())).put("zt", zt(u, res)).put("grdabz", grdabz(u, res)));
            }
            return ok(page(list, r));
        }));
        s.on("POST", "yhzx/([^/]*)/sign/gzr", server.signedIn((r, u) -> {
            String xm = r.get("xm"), sfzh = String.valueOf(r.get("sfzh")).toUpperCase(), lxdh = r.get("lxdh");
            if (xm == null || xm.isEmpty() || sfzh.length() != 18 || lxdh == null || lxdh.isEmpty()) {
                return fail("-1", "请填写姓名、身份证号和手机号");
            }
            if (sfzh.equals(u.sfzh.toUpperCase())) {
                return fail("-1", "不能关注本人");
            }
            if (followsOf(u).containsKey(sfzh)) {
                return fail("-1", "已关注该居民");
            }
            Resident res = residents.get(sfzh);
            if (res != null && !res.xm.equals(xm)) {
                return fail("-1", "姓名与身份证号不符");
            }
            if (res == null) {
                res = resident(xm, sfzh, "", "null");
            }
            followsOf(u).put(sfzh, lxdh);
            return ok(jmidOf(res));
        }));
        s.on("DELETE", "yhzx/([^/]*)/sign/gzr/([^/]+)", server.signedIn((r, u) -> {
            Resident res = byJmid(r.groups[2]);
            if (res == null || followsOf(u).remove(res.sfzh) == null) {
                return fail("-1", "未关注该居民");
            }
            bindings.remove(u.jmid + "/" + res.sfzh);
            return ok(null);
        }));
        s.on("GET", "yhzx/([^/]*)/sign/getJmCzyh/([^/]+)", server.signedIn((r, u) -> {
            Resident res = byJmid(r.groups[2]);
            if (res == null || (!res.sfzh.equals(u.sfzh) && !followsOf(u).containsKey(res.sfzh))) {
                return fail("-1", "居民不存在");
            }
            boolean me = res.sfzh.equals(u.sfzh);
            Address def = me ? defaultAddress(u) : null;
            return ok(new JSONObject().put("xm", res.xm).put("xb", res.xb()).put("sfzh", res.sfzh)
                    .put("yhlxdh", me ? u.sjhm : followsOf(u).get(res.sfzh)).put("dz", def == null ? "" : def.dz)
                    .put("yhgrbsh", jmidOf(res)).put("zt", zt(u, res)).put("grdabz", grdabz(u, res)));
        }));

        // --- record pages -------------------------------------------------------------------------------------
        s.on("GET", "xtgl/([^/]*)/sign/xtcs/RC_APP_JYJC", server.signedIn((r, u) -> ok(s.base() + "jyjcIndex")));
        s.on("GET", "ebfbDaxx", r -> recordPage(r.query.get("token"), r.query.get("jmid"), number(r.query.get("type"))));
        s.on("GET", "jyjcIndex", r -> recordPage(r.query.get("token"), r.query.get("jmid"), -1));

        // --- family members (service style, by device) --------------------------------------------------------
        s.service("RouteService", "perAddMember", r -> {
            JSONObject p = r.params();
            Resident res = residents.get(p.optString("idcard").toUpperCase());
            if (res == null || "null".equals(res.grdabz)) {
                return serviceError("未找到该身份证号的健康档案");
            }
            if (!res.xm.equals(p.optString("name"))) {
                return serviceError("姓名与身份证号不符");
            }
            List<String> family = familyOf(p.optString("udid"));
            if (family.contains(res.sfzh) || (st.session != null && st.session.sfzh.equals(res.sfzh))) {
                return new JSONObject().put("code", "1").put("msg", "该成员已是您的家庭成员");
            }
            if (res.ylsjhm.isEmpty()) {
                // longer than a phone number: the screen offers to change the phone instead
                return msg(new JSONObject().put("phone", "该成员未预留手机号，请到社区卫生服务中心登记").put("key", "").toString());
            }
            pending.put(res.ylsjhm, new String[]{p.optString("udid"), res.sfzh});
            return msg(new JSONObject().put("phone", res.ylsjhm).put("key", res.ylsjhm).toString());
        });
        s.service("RouteService", "addMember", r -> {
            JSONObject p = r.params();
            String key = p.optString("key");
            String[] waiting = pending.get(key);
            if (waiting == null) {
                return StandInServer.err("请重新授权");
            }
            if (!st.checkCode(key, p.optString("code"))) {
                return StandInServer.err("验证码错误");
            }
            pending.remove(key);
            List<String> family = familyOf(waiting[0]);
            family.add(waiting[1]);
            return msg(memberItem(residents.get(waiting[1]), family.size() + 1, waiting[0]).toString());
        });
        s.service("HealthService", "getMembers", r -> {
            String udid = r.params().optString("udid");
            JSONArray list = new JSONArray();
            if (st.session != null) {
                list.put(memberItem(self(st.session), 1, udid));
            }
            int id = 2;
            for (String sfzh : familyOf(udid)) {
                list.put(memberItem(residents.get(sfzh), id++, udid));
            }
            return msg(list.toString());
        });
        s.service("RouteService", "getGrjbxx", r -> {
            Resident res = member(r.params());
            if (res == null) {
                return serviceError("未找到该成员的档案");
            }
            return new JSONObject().put("code", "0").put("daGrxx", new JSONObject().put("xm", res.xm).put("xb", res.xb())
                    .put("csrq", res.birth()).put("grdabz", res.grdabz));
        });
        s.service("RouteService", "getPicture", r -> {
            Resident res = member(r.params());
            if (res == null || res.photo == null || !"zpxx".equals(r.params().optString("type"))) {
                return new JSONObject().put("code", "1").put("result", "");
            }
            return new JSONObject().put("code", 0).put("result", Base64.getEncoder().encodeToString(res.photo));
        });
        s.service("RouteService", "getDocumentList", r -> {
            Resident res = member(r.params());
            if (res == null) {
                return serviceError("未找到该成员的档案");
            }
            JSONArray list = new JSONArray();
            for (Doc d : res.docs) {
                list.put(new JSONObject().put("label", r.params().optString("label")).put("detail", res.grdabz).put("idcard", res.sfzh)
                        .put("documenttype", d.type).put("documentnumber", d.number).put("documentmodifieddate", d.date + " 09:30:00")
                        .put("extra", d.extra));
            }
            return msg(list.toString());
        });
        s.service("RouteService", "getDocument", r -> {
            JSONObject p = r.params();
            for (Resident res : residents.values()) {
                for (Doc d : res.docs) {
                    if (d.type.equals(p.optString("documenttype")) && d.number.equals(p.optString("documentnumber"))) {
                        return d.body.toString();
                    }
                }
            }
            return serviceError("文档不存在");
        });
        s.service("RouteService", "queryTjMbByJllx", r -> {
            JSONArray template = examTemplates.get(r.params().optString("tjlb"));
            return template == null ? new JSONArray().toString() : template.toString();
        });

        // --- address book -------------------------------------------------------------------------------------
        s.on("GET", "yhzx/([^/]*)/sign/cydzList", server.signedIn((r, u) -> {
            List<JSONObject> list = new ArrayList<>();
            for (Address a : addressesOf(u)) {
                list.add(address(a));
            }
            return ok(page(list, r));
        }));
        s.on("POST", "yhzx/([^/]*)/sign/cydzSave", server.signedIn((r, u) -> {
            String dz = r.get("dz");
            if (dz == null || dz.trim().isEmpty()) {
                return fail("-1", "地址不能为空");
            }
            Address a;
            if (r.get("id") != null) {
                a = addressOf(u, r.get("id"));
                if (a == null) {
                    return fail("-1", "地址不存在");
                }
            } else {
                a = new Address();
                a.id = ++addressSeq;
                a.jmid = u.jmid;
                addressesOf(u).add(a);
            }
            a.dz = dz;
            a.jd = String.valueOf(r.get("jd"));
            a.wd = String.valueOf(r.get("wd"));
            if ("1".equals(r.get("mrzt")) || defaultAddress(u) == null) {
                setDefault(u, a);
            }
            return ok(String.valueOf(a.id));
        }));
        s.on("DELETE", "yhzx/([^/]*)/sign/cydzDel/([^/]+)", server.signedIn((r, u) -> {
            Address a = addressOf(u, r.groups[2]);
            if (a == null) {
                return fail("-1", "地址不存在");
            }
            addressesOf(u).remove(a);
            if ("1".equals(a.mrzt) && !addressesOf(u).isEmpty()) {
                setDefault(u, addressesOf(u).get(0));
            }
            return ok(null);
        }));
        s.on("POST", "yhzx/([^/]*)/sign/mrdzSet/([^/]+)", server.signedIn((r, u) -> {
            Address a = addressOf(u, r.groups[2]);
            if (a == null) {
                return fail("-1", "地址不存在");
            }
            setDefault(u, a);
            return ok("1");
        }));
        s.on("GET", "yhzx/([^/]*)/sign/getMrdz", server.signedIn((r, u) -> {
            Address a = defaultAddress(u);
            return a == null ? fail("-1", "暂无默认地址") : ok(address(a));
        }));
    }

    /** Registers routes that run one at a time: the data here is plain collections. */
    private class Routes {
        final StandInServer server;

        Routes(StandInServer server) {
            this.server = server;
        }

        void on(String method, String pattern, StandInServer.Route route) {
            server.on(method, pattern, r -> {
                synchronized (FamilyApi.this) {
                    return route.handle(r);
                }
            });
        }

        void service(String service, String method, StandInServer.Route route) {
            server.service(service, method, r -> {
                synchronized (FamilyApi.this) {
                    return route.handle(r);
                }
            });
        }

        String base() {
            return server.base();
        }
    }

    // --- residents and users ------------------------------------------------------------------------------------

    /** A resident's jmid: the account's when he has registered, else his own. */
    public String jmidOf(Resident res) {
        Store.User u = st.users.get(res.sfzh);
        return u != null ? u.jmid : res.jmid;
    }

    public Resident byJmid(String jmid) {
        if (jmid == null) {
            return null;
        }
        Store.User u = st.byJmid(jmid);
        if (u != null) {
            return self(u);
        }
        for (Resident res : residents.values()) {
            if (res.jmid.equals(jmid)) {
                return res;
            }
        }
        return null;
    }

    /** The user as a resident; one with no record in the system gets one without an archive. */
    Resident self(Store.User u) {
        Resident res = residents.get(u.sfzh);
        return res != null ? res : resident(u.xm, u.sfzh, "", "null");
    }

    Map<String, String> followsOf(Store.User u) {
        return follows.computeIfAbsent(u.jmid, k -> new LinkedHashMap<>());
    }

    String zt(Store.User u, Resident res) {
        String zt = bindings.get(u.jmid + "/" + res.sfzh);
        return zt == null ? "null" : zt;
    }

    /** The archive number the user may see: his own as his account has it, another's once he bound it. */
    String grdabz(Store.User u, Resident res) {
        if (res.sfzh.equals(u.sfzh)) {
            return u.grdabz;
        }
        return "0".equals(zt(u, res)) ? res.grdabz : "null";
    }

    /** Records the binding state; a bound archive of the user's own goes on his account, another's is followed. */
    void bind(Store.User u, Resident res, String zt) {
        bindings.put(u.jmid + "/" + res.sfzh, zt);
        if (res.sfzh.equals(u.sfzh)) {
            if ("0".equals(zt)) {
                u.grdabz = res.grdabz;
            }
        } else if (!followsOf(u).containsKey(res.sfzh)) {
            followsOf(u).put(res.sfzh, res.ylsjhm);
        }
    }

    List<String> familyOf(String udid) {
        return families.computeIfAbsent(udid, k -> new ArrayList<>());
    }

    /** The resident a family-member call names by idcard, if the caller may see him. */
    Resident member(JSONObject p) {
        String idcard = p.optString("idcard").toUpperCase();
        boolean known = st.session != null && st.session.sfzh.equalsIgnoreCase(idcard);
        for (List<String> family : families.values()) {
            known |= family.contains(idcard);
        }
        Resident res = residents.get(idcard);
        return known && res != null ? res : null;
    }

    JSONObject memberItem(Resident res, int id, String udid) throws Exception {
        return new JSONObject().put("id", id).put("label", "居民健康档案").put("idcard", res.sfzh).put("detail", res.grdabz)
                .put("classify", id == 1 ? "1" : "2").put("status", "1").put("udid", udid);
    }

    // --- record pages -------------------------------------------------------------------------------------------

    private static final String[] PAGE_TITLES = {"基本信息", "产检报告", "儿保报告", "体检报告", "基本信息", "就诊记录"};

    /** The archive page of one resident for the user of the token; type -1 lists lab and exam reports. */
    StandInServer.Page recordPage(String token, String jmid, Integer type) {
        Store.User u = st.byToken(token);
        Resident res = byJmid(jmid);
        StringBuilder body = new StringBuilder();
        if (u == null) {
            body.append("<p>请先登录</p>");
        } else if (res == null || (!res.sfzh.equals(u.sfzh) && !followsOf(u).containsKey(res.sfzh))) {
            body.append("<p>居民不存在</p>");
        } else {
            int t = type == null ? 0 : type;
            String title = t == -1 ? "检验检查" : PAGE_TITLES[Math.max(0, Math.min(t, 5))];
            body.append("<h1>").append(res.xm).append("的").append(title).append("</h1>");
            boolean open = !"null".equals(grdabz(u, res));
            if (!open && t != 1 && t != 2) {
                body.append("<p>还未开通档案</p>");
            } else if (t == 0 || t == 4) {
                body.append("<p>姓名：").append(res.xm).append("</p><p>性别：").append("1".equals(res.xb()) ? "男" : "女")
                        .append("</p><p>出生日期：").append(res.birth()).append("</p><p>档案编号：").append(res.grdabz).append("</p>");
            } else {
                body.append("<ul>");
                for (Doc d : res.docs) {
                    if (t == pageType(d.type)) {
                        body.append("<li>").append(d.date).append(' ').append(docTitle(d)).append("</li>");
                    }
                }
                body.append("</ul>");
            }
        }
        return html("健康档案", "<script>function pageback(){history.back();}</script>", body.toString());
    }

    static int pageType(String docType) {
        if (docType.startsWith("RHM3_FB")) {
            return 1;
        }
        if (docType.startsWith("RHM3_EB")) {
            return 2;
        }
        if (docType.equals("HDC_TJ") || docType.equals("RHM3_TJ_TJJL")) {
            return 3;
        }
        if (docType.equals("HDC_MZJZJL")) {
            return 5;
        }
        return -1;
    }

    static String docTitle(Doc d) {
        switch (d.type) {
            case "HDC_FZJCJY": return "检验报告";
            case "HDC_FZJCJC": return "检查报告";
            case "HDC_MZJZJL": return "门诊就诊";
            case "RHM3_FB_CQSFFW": return "产前随访";
            case "RHM3_FB_FMDJ": return "分娩登记";
            case "RHM3_FB_FS": return "产后访视";
            case "RHM3_EB_BJTJ": return "儿童保健体检";
            default: return "健康体检";
        }
    }

    // --- addresses ----------------------------------------------------------------------------------------------

    List<Address> addressesOf(Store.User u) {
        return addresses.computeIfAbsent(u.jmid, k -> new ArrayList<>());
    }

    Address addressOf(Store.User u, String id) {
        for (Address a : addressesOf(u)) {
            if (String.valueOf(a.id).equals(id)) {
                return a;
            }
        }
        return null;
    }

    Address defaultAddress(Store.User u) {
        for (Address a : addressesOf(u)) {
            if ("1".equals(a.mrzt)) {
                return a;
            }
        }
        return null;
    }

    /** One default address per user. */
    void setDefault(Store.User u, Address a) {
        for (Address other : addressesOf(u)) {
            other.mrzt = "";
        }
        a.mrzt = "1";
    }

    static JSONObject address(Address a) throws Exception {
        return new JSONObject().put("id", String.valueOf(a.id)).put("jmid", a.jmid).put("jd", a.jd).put("wd", a.wd)
                .put("dz", a.dz).put("mrzt", a.mrzt);
    }

    // --- helpers ------------------------------------------------------------------------------------------------

    /** A service-style failure whose code (2) neither success branch nor the plain-text branch (1) takes. */
    static JSONObject serviceError(String err) throws Exception {
        return new JSONObject().put("code", "2").put("msg", new JSONObject().put("err", err).toString());
    }

    static Integer number(String s) {
        try {
            return s == null || s.isEmpty() ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** {"list": the rows of page `page` (from 1) of `rp` rows, "total": all rows}. */
    static JSONObject page(List<JSONObject> all, StandInServer.Req r) throws Exception {
        Integer page = number(r.query.get("page")), rp = number(r.query.get("rp"));
        List<JSONObject> list = slice(all, page == null || page < 1 ? 1 : page, rp == null || rp <= 0 ? 999 : rp);
        return new JSONObject().put("list", new JSONArray(list)).put("total", all.size());
    }

    Resident resident(String xm, String sfzh, String ylsjhm, String grdabz) {
        Resident res = new Resident();
        res.jmid = st.nextId();
        res.xm = xm;
        res.sfzh = sfzh;
        res.ylsjhm = ylsjhm;
        res.grdabz = grdabz;
        residents.put(sfzh, res);
        return res;
    }

    /** A server date as the app's records carry it: a java.util.Date turned into JSON. */
    static JSONObject date(String ymd) throws Exception {
        LocalDate d = LocalDate.parse(ymd);
        long time = d.atStartOfDay(ZoneId.of("Asia/Shanghai")).toInstant().toEpochMilli();
        return new JSONObject().put("time", time).put("year", d.getYear() - 1900).put("month", d.getMonthValue() - 1)
                .put("date", d.getDayOfMonth()).put("day", d.getDayOfWeek().getValue() % 7).put("hours", 0).put("minutes", 0)
                .put("seconds", 0).put("timezoneOffset", -480);
    }

    static byte[] photo(Color color) throws Exception {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 48, 48);
        g.setColor(Color.WHITE);
        g.fillOval(14, 8, 20, 20);
        g.fillOval(8, 30, 32, 30);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    Doc doc(Resident res, String type, String date, Object body) {
        Doc d = new Doc();
        d.type = type;
        d.number = type.substring(type.lastIndexOf('_') + 1) + st.nextId();
        d.date = date;
        d.body = body;
        res.docs.add(d);
        return d;
    }

    // --- seed: three residents of one family and their records --------------------------------------------------

    private void seed() throws Exception {
        Resident father = resident("王建国", SFZH_FATHER, "13905800001", "330902000101");
        Resident mother = resident("李秀英", SFZH_MOTHER, "13905800002", "330902000102");
        Resident child = resident("王小宝", SFZH_CHILD, "", "330902000103");
        father.photo = photo(new Color(0x2c, 0xc1, 0xa4));
        mother.photo = photo(new Color(0xfb, 0x56, 0x68));

        String hospital = "舟山市定海区人民医院", community = "定海区城东街道社区卫生服务中心";
        doc(father, "HDC_FZJCJY", "2024-11-05", new JSONObject()
                .put("jyxx", new JSONObject().put("XM", father.xm).put("XBMC", "男").put("CSRQ", father.birth()).put("JYJGMC", hospital)
                        .put("SQYS", "周明").put("SQRQ", "2024-11-04").put("JYYS", "陈静").put("JLR", "刘洋").put("JYRQ", "2024-11-04")
                        .put("BGRQ", "2024-11-05"))
                .put("jymxlist", new JSONArray()
                        .put(labRow("白细胞计数", "6.2", "3.5-9.5", "10^9/L"))
                        .put(labRow("红细胞计数", "4.8", "4.3-5.8", "10^12/L"))
                        .put(labRow("血红蛋白", "142", "130-175", "g/L"))
                        .put(labRow("血小板计数", "210", "125-350", "10^9/L"))));
        doc(father, "HDC_FZJCJC", "2024-11-06", new JSONObject()
                .put("jcxx", new JSONObject().put("XM", father.xm).put("XBMC", "男").put("CSRQ", father.birth()))
                .put("jcmxlist", new JSONArray().put(new JSONObject().put("BGRQ", "2024-11-06").put("YWJGMC", hospital)
                        .put("JCXMMC", "胸部正位片").put("SJYSXM", "周明").put("KDRQ", "2024-11-04").put("JYYSXM", "黄磊")
                        .put("BGYSXM", "孙伟").put("JCRQ", "2024-11-05").put("JCMC", "双肺纹理").put("JCJGMC", "清晰，未见实质性病变")
                        .put("CKFW", "未见异常").put("JLDW", ""))));
        doc(father, "HDC_MZJZJL", "2025-03-10", new JSONArray().put(new JSONObject().put("JZRQ", "2025-03-10")
                .put("YWJGMC", community).put("KSMC", "全科").put("JZYSXM", "林芳").put("ZS", "头晕一周")
                .put("MZZDMC", "原发性高血压").put("CLYJ", "低盐饮食，每日监测血压，两周后复诊").put("YYQK", "苯磺酸氨氯地平片 5mg 每日一次")));
        doc(father, "HDC_MZJZJL", "2024-12-02", new JSONArray().put(new JSONObject().put("JZRQ", "2024-12-02")
                .put("YWJGMC", hospital).put("KSMC", "呼吸内科").put("JZYSXM", "周明").put("ZS", "咳嗽、咽痛三天")
                .put("MZZDMC", "急性上呼吸道感染").put("CLYJ", "多饮水，注意休息").put("YYQK", "复方甘草片 每日三次")));
        doc(father, "RHM3_TJ_TJJL", "2024-06-18", new JSONObject().put("result", new JSONObject()
                .put("tjjl", new JSONObject().put("tjjgmc", community).put("tjrq", "2024-06-18").put("jkpj", "体检有异常").put("jllx", "1"))
                .put("tjmx", new JSONObject().put("tjmx", new JSONArray()
                        .put(result("tw", "36.5")).put(result("mb", "76")).put(result("hx", "18")).put(result("ssy", "148"))
                        .put(result("szy", "92")).put(result("sg", "170")).put(result("tz", "72.5")).put(result("xhdb", "140"))
                        .put(result("kfxt", "5.6")).put(result("zdgc", "5.1")).put(result("xdt", "窦性心律"))
                        .put(result("jkpj", "血压偏高")).put(result("jkzd", "低盐饮食#规律运动#定期复查"))))));
        Doc tj = doc(father, "HDC_TJ", "2023-06-20", new JSONArray()
                .put(new JSONObject().put("TJXMMC", "视力").put("TJJGDW", "").put("TJJGMC", "正常").put("TJJGMS", "左眼5.0,右眼4.9"))
                .put(new JSONObject().put("TJXMMC", "听力").put("TJJGDW", "").put("TJJGMC", "正常").put("TJJGMS", ""))
                .put(new JSONObject().put("TJXMMC", "口腔").put("TJJGDW", "").put("TJJGMC", "其他").put("TJJGMS", "龋齿一颗")));
        tj.extra = new JSONObject().put("TJRQ", "2023-06-20").put("TJJGMC", community).put("ZXID", "ZX" + tj.number)
                .put("JKPJ", "体检无异常").toString();

        doc(mother, "RHM3_FB_CQSFFW", "2024-02-10", new JSONObject().put("result", new JSONObject()
                .put("sfrq", date("2024-02-10")).put("yz", "16").put("cqjcdwmc", "舟山市妇幼保健院").put("sfysxm", "郑红")
                .put("tz", "56.0").put("ssy", "112").put("szy", "70").put("gdgd", "15").put("fw", "80").put("txl", "148")
                .put("xhdb", "118").put("bjzd", "1#3").put("xcsfrq", date("2024-04-15")).toString()));
        doc(mother, "RHM3_FB_CQSFFW", "2024-04-15", new JSONObject().put("result", new JSONObject()
                .put("sfrq", date("2024-04-15")).put("yz", "25").put("cqjcdwmc", "舟山市妇幼保健院").put("sfysxm", "郑红")
                .put("tz", "61.5").put("ssy", "116").put("szy", "74").put("gdgd", "24").put("fw", "90").put("txl", "142")
                .put("xhdb", "112").put("bjzd", "2#3#5").put("xcsfrq", date("2024-05-20"))));
        doc(mother, "RHM3_FB_FMDJ", "2024-07-02", new JSONObject().put("result", new JSONObject()
                .put("tbrq", date("2024-07-02")).put("fmyy", "舟山市妇幼保健院").put("fmrq", date("2024-07-01")).put("yz", "39")
                .put("fmfs", "顺产").put("cxl", "200").put("xsexb", "女").put("xsetz", "3250").put("xsesc", "50")
                .put("bjzd", "产后注意休息，坚持母乳喂养")));
        doc(mother, "RHM3_FB_FS", "2024-07-08", new JSONObject().put("result", new JSONObject()
                .put("fsrq", date("2024-07-08")).put("fslb", "1").put("fsjgmc", community).put("fsysxm", "林芳")
                .put("tw", "36.8").put("ssy", "110").put("szy", "72").put("rf", "正常").put("el", "正常").put("zg", "正常")
                .put("sk", "愈合好").put("bjzd", "1#4")));
        doc(mother, "RHM3_FB_FS", "2024-07-09", new JSONObject().put("result", new JSONObject()
                .put("fsrq", date("2024-07-09")).put("fslb", "2").put("fsjgmc", community).put("fsysxm", "林芳")
                .put("xsetz", "3400").put("xsesc", "52").put("tw", "36.6").put("hd", "面部轻度黄染").put("qd", "未脱")
                .put("wyfs", "纯母乳").put("bjzd", "4#5")));
        doc(mother, "RHM3_FB_FS", "2024-08-12", new JSONObject().put("result", new JSONObject()
                .put("fsrq", date("2024-08-12")).put("fslb", "3").put("fsjgmc", community).put("fsysxm", "林芳")
                .put("tz", "58.0").put("ssy", "108").put("szy", "70").put("rf", "正常").put("el", "无").put("zg", "已恢复")
                .put("sk", "愈合好").put("clyj", "已恢复，结案").put("bjzd", "2#3")));
        doc(mother, "HDC_FZJCJY", "2024-01-20", new JSONObject()
                .put("jyxx", new JSONObject().put("XM", mother.xm).put("XBMC", "女").put("CSRQ", mother.birth())
                        .put("JYJGMC", "舟山市妇幼保健院").put("SQYS", "郑红").put("SQRQ", "2024-01-19").put("JYYS", "何丽")
                        .put("JLR", "何丽").put("JYRQ", "2024-01-19").put("BGRQ", "2024-01-20"))
                .put("jymxlist", new JSONArray()
                        .put(labRow("尿蛋白", "阴性", "阴性", ""))
                        .put(labRow("尿糖", "阴性", "阴性", ""))
                        .put(labRow("尿比重", "1.020", "1.003-1.030", ""))));

        String[][] visits = {
                {"2021-09-22", "1", "7", "1", "3.4", "51", "35.0", "面部", "纯母乳", "新生儿护理，预防伤害", "2021-10-15"},
                {"2021-12-16", "2", "3", "2", "6.5", "61", "40.5", "", "纯母乳", "科学喂养，口腔保健", "2022-03-15"},
                {"2023-03-15", "3", "18", "2", "10.8", "82", "47.0", "", "", "合理膳食，预防龋齿", "2023-09-15"},
                {"2024-09-18", "4", "3", "3", "15.2", "98", "", "", "", "预防近视，安全教育", "2025-09-15"}};
        for (String[] v : visits) {
            doc(child, "RHM3_EB_BJTJ", v[0], new JSONObject().put("result", new JSONObject()
                    .put("sfrq", date(v[0])).put("jclx", v[1]).put("nl", v[2]).put("nldw", v[3]).put("tz", v[4]).put("sc", v[5])
                    .put("tw", v[6]).put("hdbw", v[7]).put("wyfs", v[8]).put("zd", v[9]).put("xcsfrq", date(v[10]))
                    .put("fypg", "通过").put("xhdb", "120").put("sl", "5.0").put("qcs", "0").put("cys", "8")
                    .put("sfysxm", "吴倩").put("sfjgmc", community).toString()));
        }

        examTemplates.put("1", new JSONArray()
                .put(tmpl("0", "", "成人健康体检表", ""))
                .put(tmpl("1", "", "一般状况", "")).put(tmpl("2", "tw", "体温", "℃")).put(tmpl("3", "mb", "脉率", "次/分"))
                .put(tmpl("4", "hx", "呼吸频率", "次/分")).put(tmpl("5", "ssy", "收缩压", "mmHg")).put(tmpl("6", "szy", "舒张压", "mmHg"))
                .put(tmpl("7", "sg", "身高", "cm")).put(tmpl("8", "tz", "体重", "kg"))
                .put(tmpl("9", "", "辅助检查", "")).put(tmpl("10", "xhdb", "血红蛋白", "g/L")).put(tmpl("11", "kfxt", "空腹血糖", "mmol/L"))
                .put(tmpl("12", "zdgc", "总胆固醇", "mmol/L")).put(tmpl("13", "xdt", "心电图", ""))
                .put(tmpl("14", "", "健康评价", "")).put(tmpl("15", "jkpj", "健康评价", "")).put(tmpl("16", "jkzd", "健康指导", "")));
    }

    static JSONObject labRow(String name, String value, String range, String unit) throws Exception {
        return new JSONObject().put("JYXMMC", name).put("JYJG", value).put("CKFW", range).put("JYJGDWMC", unit);
    }

    static JSONObject result(String xmbm, String value) throws Exception {
        return new JSONObject().put("xmbm", xmbm).put("xmjgmc", value);
    }

    static JSONObject tmpl(String sjid, String xmbm, String mbmc, String xmdw) throws Exception {
        return new JSONObject().put("sjid", sjid).put("xmbm", xmbm).put("mbmc", mbmc).put("xmdw", xmdw);
    }
}
