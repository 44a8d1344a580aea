/*
 * Stand-in backend, doctor area: the family doctors (a few seed rows), which resident is signed with which doctor,
 * the signed-doctor web page the "my doctor" tab shows, and a chat user's info by chat id (doctor profile).
 */
package standin;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static standin.StandInServer.fail;
import static standin.StandInServer.html;
import static standin.StandInServer.ok;

public class DoctorApi {

    public static class Doctor {
        public final String xm, zw, jg, sc, hxid, txtbid;

        Doctor(String xm, String zw, String jg, String sc, String hxid, String txtbid) {
            this.xm = xm;
            this.zw = zw;
            this.jg = jg;
            this.sc = sc;
            this.hxid = hxid;
            this.txtbid = txtbid;
        }
    }

    /** The family doctors; sc lists the specialties as the profile screen reads them. */
    public static final List<Doctor> DOCTORS = Arrays.asList(
            new Doctor("周文清", "主治医师", "城东社区卫生服务中心", "高血压,糖尿病", "hxdoc01", "doctx01"),
            new Doctor("林嘉禾", "副主任医师", "城西社区卫生服务中心", "糖尿病", "hxdoc02", "doctx02"));

    /** A small avatar (4x4 PNG) stored as each doctor's picture. */
    private static final byte[] AVATAR = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEUlEQVR4nGPQObgEjhiI4wAAhHIZEcK4AKAAAAAASUVORK5CYII=");

    private final Store st;
    /** Resident jmid -> his doctor; a resident is signed with the next doctor in turn when first asked about. */
    private final Map<String, Doctor> signed = new HashMap<>();

    DoctorApi(StandInServer s) {
        st = s.store;
        for (Doctor d : DOCTORS) {
            st.resources.put(d.txtbid, AVATAR);
        }
        // MyDoctorFragment: web base + signDoc.html?token&jmid&type=5
        s.on("GET", "web/signDoc\\.html", r -> signPage(r.get("token"), String.valueOf(r.get("jmid"))));
        // MyDoctorInfoFragment: the chat user's info; txid is his avatar's resource id ("" when he has none)
        s.on("POST", "yhzx/hxxxById/([^/]+)", r -> {
            String hxid = r.groups[1];
            for (Doctor d : DOCTORS) {
                if (d.hxid.equals(hxid)) {
                    return ok(new JSONObject().put("hxid", hxid).put("xm", d.xm).put("txid", d.txtbid));
                }
            }
            for (Store.User u : st.users.values()) {
                if (hxid.equals(u.hxid)) {
                    return ok(new JSONObject().put("hxid", hxid).put("xm", u.xm).put("txid", ""));
                }
            }
            return fail("-1", "用户不存在");
        });
    }

    private synchronized Doctor doctorOf(String jmid) {
        Doctor d = signed.get(jmid);
        if (d == null) {
            d = DOCTORS.get(signed.size() % DOCTORS.size());
            signed.put(jmid, d);
        }
        return d;
    }

    private StandInServer.Page signPage(String token, String jmid) {
        String body;
        Store.User u = st.byToken(token);
        Store.User resident = st.byJmid(jmid);
        if (u == null) {
            body = "<p>请先登录</p>";
        } else if (resident == null) {
            body = "<p>未找到居民信息</p>";
        } else {
            Doctor d = doctorOf(jmid);
            body = "<p>" + resident.xm + " 的签约医生</p>"
                    + "<img src=\"../common/resource/" + d.txtbid + "\" width=\"64\" height=\"64\">"
                    + "<h3>" + d.xm + "</h3><p>职务：" + d.zw + "</p><p>机构：" + d.jg + "</p><p>擅长：" + d.sc + "</p>";
        }
        return html("我的医生", body);
    }
}
