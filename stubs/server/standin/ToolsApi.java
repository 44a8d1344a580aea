/*
 * Stand-in backend, health tools area: BMI records of the obesity check and their chart list, the pregnancy
 * weight-gain check (week from the last period, gain against the recommended range for the pre-pregnancy BMI),
 * its saved records for the chart, the child growth records of the growth charts (no screen uploads them, so one
 * child is seeded) and the child development evaluation against growth medians.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static standin.StandInServer.err;
import static standin.StandInServer.fail;
import static standin.StandInServer.formatDay;
import static standin.StandInServer.msg;
import static standin.StandInServer.parseDay;

class ToolsApi {

    /** Growth medians by month (0..36): {month, boys' weight kg, girls' weight kg, boys' height cm, girls' height cm}. */
    private static final double[][] MEDIANS = {
            {0, 3.3, 3.2, 49.9, 49.1}, {1, 4.5, 4.2, 54.7, 53.7}, {2, 5.6, 5.1, 58.4, 57.1}, {3, 6.4, 5.8, 61.4, 59.8},
            {4, 7.0, 6.4, 63.9, 62.1}, {5, 7.5, 6.9, 65.9, 64.0}, {6, 7.9, 7.3, 67.6, 65.7}, {9, 8.9, 8.2, 72.0, 70.1},
            {12, 9.6, 8.9, 75.7, 74.0}, {18, 10.9, 10.2, 82.3, 80.7}, {24, 12.2, 11.5, 87.8, 86.4},
            {30, 13.3, 12.7, 91.9, 90.7}, {36, 14.3, 13.9, 96.1, 95.1}};

    private final List<JSONObject> obesities = new ArrayList<>();
    private final List<JSONObject> gravidaWeights = new ArrayList<>();
    private final List<JSONObject> growth = new ArrayList<>();

    ToolsApi(StandInServer s) {
        Store st = s.store;
        seedGrowth();

        // BMI check: FatResultActivity sends the BMI as "bmi", WeightDatalls/WeightTestResult as "tv_zhishu"
        s.service("HealthService", "HealthService", r -> {
            JSONObject p = r.params();
            String name = p.optString("name", "").trim();
            Double height = number(p.opt("height")), weight = number(p.opt("weight"));
            Double bmi = number(p.has("bmi") ? p.opt("bmi") : p.opt("tv_zhishu"));
            if (name.isEmpty() || height == null || weight == null || bmi == null) {
                return err("姓名、身高和体重不能为空");
            }
            synchronized (obesities) {
                obesities.add(0, new JSONObject().put("id", Integer.parseInt(st.nextId())).put("udid", p.optString("udid"))
                        .put("name", name).put("height", height).put("weight", weight).put("bmi", bmi).put("date", formatDay(new Date())));
            }
            return msg("");
        });
        // newest first, rp records a page, grouped by name
        s.service("HealthService", "getuploadObesityList", r -> {
            JSONObject p = r.params();
            int rp = p.optInt("rp", 10), page = p.optInt("page", 0);
            List<JSONObject> mine = mine(obesities, p);
            return msg(byName(mine.subList(Math.min(page * rp, mine.size()), Math.min((page + 1) * rp, mine.size()))));
        });
        s.service("HealthService", "getGravidaweight", r -> {
            JSONObject p = r.params();
            Double height = number(p.opt("height")), before = number(p.opt("weightbefore")), weight = number(p.opt("weight"));
            Date lmp = parseDay(p.optString("lmp"));
            if (height == null || before == null || weight == null || lmp == null || lmp.after(new Date())) {
                return err("请填写身高、孕前体重、末次月经和现体重");
            }
            int days = (int) TimeUnit.MILLISECONDS.toDays(new Date().getTime() - lmp.getTime());
            int week = days / 7;
            String[] check = gainCheck(before * 10000 / height / height, week, weight - before);
            return msg(new JSONObject().put("gestationweek", week).put("gestationday", days % 7)
                    .put("conclusion", check[0]).put("detail", check[1]));
        });
        s.service("HealthService", "uploadGravidaweight", r -> {
            JSONObject p = r.params();
            Double height = number(p.opt("height")), before = number(p.opt("weightbefore")), weight = number(p.opt("weight"));
            String name = p.optString("name", "").trim();
            if (name.isEmpty() || height == null || before == null || weight == null) {
                return err("孕期体重数据不完整");
            }
            synchronized (gravidaWeights) {
                gravidaWeights.add(0, new JSONObject().put("id", Integer.parseInt(st.nextId())).put("udid", p.optString("udid"))
                        .put("name", name).put("height", height).put("weightbefore", before).put("weight", weight)
                        .put("date", formatDay(new Date())).put("detail", p.optString("detail")).put("menstruation", 0)
                        .put("lmp", p.optString("lmp")).put("gestationweek", p.optInt("gestationweek"))
                        .put("gestationday", p.optInt("gestationday")).put("conclusion", p.optString("conclusion")));
            }
            return msg("");
        });
        s.service("HealthService", "getGravidaweightGraph", r -> {
            return msg(byName(mine(gravidaWeights, r.params())));
        });
        // newest first, as the chart fragments reverse the order; the records carry the asking device's udid
        s.service("HealthService", "getDevelopmentalGraph", r -> {
            JSONObject p = r.params();
            List<JSONObject> list = new ArrayList<>();
            for (int i = growth.size() - 1; i >= 0; i--) {
                JSONObject o = new JSONObject(growth.get(i).toString());
                if (p.isNull("name") || o.optString("name").equals(p.optString("name"))) {
                    list.add(o.put("id", i + 1).put("udid", p.optString("udid")));
                }
            }
            return msg(byName(list));
        });
        // development evaluation: xb 1 boy / 2 girl, nl age in months, sg height cm, tz weight kg
        s.on("GET", "common/fypg", r -> {
            Double nl = number(r.get("nl")), sg = number(r.get("sg")), tz = number(r.get("tz"));
            if (nl == null || sg == null || tz == null) {
                return fail("-1", "请填写月龄、身高和体重");
            }
            boolean boy = !"2".equals(r.get("xb"));
            double heightMedian = median(nl, boy ? 3 : 4), weightMedian = median(nl, boy ? 1 : 2);
            String sgpj = sg < heightMedian * 0.93 ? "偏矮" : sg > heightMedian * 1.07 ? "偏高" : "正常";
            String tzpj = tz < weightMedian * 0.85 ? "偏轻" : tz > weightMedian * 1.15 ? "偏重" : "正常";
            double ratio = (tz / weightMedian) / (sg / heightMedian);
            String sgbtzpj = ratio < 0.9 ? "偏瘦" : ratio > 1.1 ? "偏胖" : "匀称";
            String yypjnr = sgpj.equals("正常") && tzpj.equals("正常") && sgbtzpj.equals("匀称")
                    ? "宝宝身高、体重发育正常，请继续保持均衡营养。"
                    : "宝宝身高" + sgpj + "、体重" + tzpj + "、体型" + sgbtzpj + "，建议咨询儿童保健医生。";
            return new JSONObject().put("code", "0").put("result", new JSONObject().put("sgpj", sgpj).put("tzpj", tzpj)
                    .put("sgbtzpj", sgbtzpj).put("yypjnr", yypjnr));
        });
    }

    /** One child's checkups from birth to three years (no screen uploads growth records). */
    private void seedGrowth() {
        try {
            double[][] checkups = {{0, 3.4, 50.2, 34.5}, {1, 4.6, 55.0, 37.3}, {3, 6.5, 61.8, 40.5}, {6, 8.0, 67.9, 43.3},
                    {12, 9.8, 76.1, 46.1}, {18, 11.0, 82.6, 47.4}, {24, 12.3, 88.2, 48.3}, {36, 14.6, 97.0, 49.6}};
            Calendar birth = Calendar.getInstance();
            birth.set(2021, Calendar.MARCH, 8);
            for (double[] c : checkups) {
                Calendar at = (Calendar) birth.clone();
                at.add(Calendar.MONTH, (int) c[0]);
                growth.add(new JSONObject().put("name", "乐乐").put("gender", 1).put("mois", (int) c[0]).put("weight", c[1])
                        .put("height", c[2]).put("hc", c[3]).put("date", formatDay(at.getTime())).put("birth", "2021-03-08")
                        .put("conclusion", "生长发育正常").put("detail", "").put("behavioral", "正常"));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Recommended gain by pre-pregnancy BMI (Chinese bands <18.5, 18.5-23.9, 24-27.9, >=28): up to 2 kg in the
     * first 12 weeks, then a weekly range. Returns {conclusion, detail}.
     */
    static String[] gainCheck(double bmi, int week, double gain) {
        String band;
        double low, high;
        if (bmi < 18.5) {
            band = "低体重";
            low = 0.37;
            high = 0.56;
        } else if (bmi < 24) {
            band = "正常体重";
            low = 0.26;
            high = 0.48;
        } else if (bmi < 28) {
            band = "超重";
            low = 0.22;
            high = 0.37;
        } else {
            band = "肥胖";
            low = 0.15;
            high = 0.30;
        }
        double min = Math.max(0, week - 12) * low, max = 2 + Math.max(0, week - 12) * high;
        String conclusion = gain < min ? "体重增长偏少，请注意补充营养。" : gain > max ? "体重增长过多，请控制饮食、适量运动。"
                : "体重增长在推荐范围内，请继续保持。";
        String detail = String.format("孕前BMI %.1f（%s），孕%d周推荐增重%.1f～%.1f千克，实际增重%.1f千克。", bmi, band, week, min, max, gain);
        return new String[]{conclusion, detail};
    }

    /** Median of the column at the month, straight between the listed months, clamped to 0..36. */
    private static double median(double month, int column) {
        month = Math.max(0, Math.min(36, month));
        for (int i = 1; i < MEDIANS.length; i++) {
            if (month <= MEDIANS[i][0]) {
                double[] a = MEDIANS[i - 1], b = MEDIANS[i];
                return a[column] + (b[column] - a[column]) * (month - a[0]) / (b[0] - a[0]);
            }
        }
        return MEDIANS[MEDIANS.length - 1][column];
    }

    /** The records of the asking device (params udid), of one name when the params give one. */
    private static List<JSONObject> mine(List<JSONObject> records, JSONObject p) {
        List<JSONObject> mine = new ArrayList<>();
        synchronized (records) {
            for (JSONObject o : records) {
                if (o.optString("udid").equals(p.optString("udid")) && (p.isNull("name") || o.optString("name").equals(p.optString("name")))) {
                    mine.add(o);
                }
            }
        }
        return mine;
    }

    /** {name: [records in the given order]}. */
    private static JSONObject byName(List<JSONObject> records) throws Exception {
        Map<String, JSONArray> groups = new LinkedHashMap<>();
        for (JSONObject o : records) {
            groups.computeIfAbsent(o.optString("name"), k -> new JSONArray()).put(o);
        }
        JSONObject out = new JSONObject();
        for (Map.Entry<String, JSONArray> e : groups.entrySet()) {
            out.put(e.getKey(), e.getValue());
        }
        return out;
    }

    private static Double number(Object v) {
        try {
            return v == null || v == JSONObject.NULL ? null : Double.valueOf(String.valueOf(v).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
