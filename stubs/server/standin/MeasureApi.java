/*
 * Stand-in backend, measure area: blood-pressure and glucose readings uploaded by the measure and manual-input
 * screens, the latest readings of a resident for the monitoring charts, and the family member's pressure/pulse
 * list of the home monitor.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

class MeasureApi {

    /** One stored reading; kind "xy" blood pressure, "xt" glucose. Values are kept as sent ("" when absent). */
    static class Reading {
        String kind, sfzh, cjsj, type, myType, zt;
        String ssy = "", szy = "", kfxt = "", chxt = "", sjxt = "";

        JSONObject json() throws Exception {
            JSONObject o = new JSONObject().put("type", type).put("myType", myType).put("cjsj", cjsj).put("sfzh", sfzh)
                    .put("zt", zt);
            if (kind.equals("xy")) {
                return o.put("ssy", ssy).put("szy", szy);
            }
            return o.put("kfxt", kfxt).put("chxt", chxt).put("sjxt", sjxt);
        }
    }

    private final List<Reading> readings = new ArrayList<>();
    /** Home-monitor rows by the monitor's user id: collectdate, systolic, diastolic, pulse. */
    private final Map<String, List<String[]>> monitor = new LinkedHashMap<>();

    MeasureApi(StandInServer s) {
        Store st = s.store;
        // the home monitor's users, by ID number: the seeded parents, a week of morning readings each
        for (String userId : new String[]{FamilyApi.SFZH_FATHER, FamilyApi.SFZH_MOTHER}) {
            List<String[]> rows = new ArrayList<>();
            String[][] values = {{"126", "82", "72"}, {"131", "85", "75"}, {"118", "79", "70"}, {"142", "91", "78"},
                    {"128", "84", "73"}, {"122", "80", "69"}, {"135", "88", "76"}};
            for (int i = 0; i < values.length; i++) {
                rows.add(new String[]{"2024-03-0" + (i + 1) + " 07:30", values[i][0], values[i][1], values[i][2]});
            }
            monitor.put(userId, rows);
        }

        s.on("POST", "jjjcUpload/set/xy", r -> {
            Reading x = reading("xy", r);
            if (x == null || !number(r.get("ssy")) || !number(r.get("szy"))) {
                return fail("-1", "血压数据不完整");
            }
            x.ssy = r.get("ssy");
            x.szy = r.get("szy");
            double sys = Double.parseDouble(x.ssy), dia = Double.parseDouble(x.szy);
            if (sys <= 0 || sys > 300 || dia <= 0 || dia > 300) {
                return fail("-1", "血压值超出测量范围");
            }
            x.zt = sys > 140 || sys < 90 || dia > 90 || dia < 60 ? "2" : "1";
            return store(x);
        });
        s.on("POST", "jjjcUpload/set/xt", r -> {
            Reading x = reading("xt", r);
            String kf = value(r, "kfxt"), ch = value(r, "chxt"), sj = value(r, "sjxt");
            int given = (kf.isEmpty() ? 0 : 1) + (ch.isEmpty() ? 0 : 1) + (sj.isEmpty() ? 0 : 1);
            if (x == null || given != 1 || !number(kf + ch + sj)) {
                return fail("-1", "血糖数据不完整");
            }
            x.kfxt = kf;
            x.chxt = ch;
            x.sjxt = sj;
            double v = Double.parseDouble(kf + ch + sj);
            if (v <= 0 || v > 33.3) {
                return fail("-1", "血糖值超出测量范围");
            }
            boolean normal = kf.isEmpty() ? v > 3.8 && v <= 7.8 : v > 2.9 && v <= 6.1;
            x.zt = normal ? "1" : "2";
            return store(x);
        });
        // The latest {count} readings of a resident, newest first; ?myType= keeps only that input person.
        // An empty token leaves "jjjc//sign", which the server sees as "jjjc/sign".
        s.on("GET", "jjjc/(?:([^/]*)/)?sign/(xy|xt)LastDay/([^/]*)/([^/]+)", r -> {
            if (st.byToken(r.groups[1]) == null) {
                return fail("-1", "登录已失效，请重新登录");
            }
            int count;
            try {
                count = Integer.parseInt(r.groups[4]);
            } catch (NumberFormatException e) {
                return fail("-1", "参数错误");
            }
            String myType = r.query.get("myType");
            List<Reading> found = new ArrayList<>();
            synchronized (readings) {
                for (Reading x : readings) {
                    if (x.kind.equals(r.groups[2]) && x.sfzh.equals(r.groups[3])
                            && (myType == null || myType.equals(x.myType))) {
                        found.add(x);
                    }
                }
            }
            found.sort((a, b) -> b.cjsj.compareTo(a.cjsj));
            JSONArray result = new JSONArray();
            for (int i = 0; i < found.size() && i < count; i++) {
                result.put(found.get(i).json());
            }
            return ok(result);
        });
        s.on("POST", "healthChat/health/hhmGetUserPressureList\\.do", r -> {
            JSONArray data = new JSONArray();
            List<String[]> rows = monitor.get(String.valueOf(r.get("userId")));
            if (rows != null) {
                for (String[] row : rows) {
                    data.put(new JSONObject().put("collectdate", row[0]).put("systolicpressure", row[1])
                            .put("diastolicpressure", row[2]).put("pulse", row[3]));
                }
            }
            return new JSONObject().put("code", "0").put("data", data);
        });
    }

    /** The fields both uploads share; null when one is missing or malformed. */
    private static Reading reading(String kind, StandInServer.Req r) {
        String cjsj = value(r, "cjsj"), sfzh = value(r, "sfzh"), type = value(r, "type"), myType = value(r, "myType");
        if (!cjsj.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}") || sfzh.isEmpty() || sfzh.equals("null")
                || !type.matches("[01]") || !myType.matches("[12]")) {
            return null;
        }
        Reading x = new Reading();
        x.kind = kind;
        x.cjsj = cjsj;
        x.sfzh = sfzh;
        x.type = type;
        x.myType = myType;
        return x;
    }

    /** A reading taken at the same time for the same resident replaces the earlier one. */
    private JSONObject store(Reading x) throws Exception {
        synchronized (readings) {
            readings.removeIf(o -> o.kind.equals(x.kind) && o.sfzh.equals(x.sfzh) && o.cjsj.equals(x.cjsj));
            readings.add(x);
        }
        return ok(null).put("message", "上传成功");
    }

    private static String value(StandInServer.Req r, String name) {
        return r.optString(name).trim();
    }

    private static boolean number(String s) {
        return s != null && s.matches("\\d+(\\.\\d+)?");
    }
}
