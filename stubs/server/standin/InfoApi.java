/*
 * Stand-in backend, info area: health news (jkzx), health activities with sign-up and their photos (jkzsk),
 * health knowledge by category (jkzsk//jkzd*), messages by type (messager), tips (HealthService/getTips),
 * weather (WeatherService/getWeather) and the home banner images.
 * The content below is seed text written for the stand-in; activity dates are relative to today, so an
 * activity is open for sign-up (jhzt 1), running (2) or over (3) whenever the server runs.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import static standin.StandInServer.err;
import static standin.StandInServer.fail;
import static standin.StandInServer.formatDay;
import static standin.StandInServer.msg;
import static standin.StandInServer.now;
import static standin.StandInServer.ok;
import static standin.StandInServer.slice;
import static standin.StandInServer.time;

class InfoApi {

    static class News {
        String id, bt, bttb, fbsj, nr, zxfl, zxzz, zt = "3", fbtj = "2";
        int ydl;

        JSONObject json() throws Exception {
            return new JSONObject().put("id", id).put("bt", bt).put("bttb", bttb).put("fbsj", fbsj).put("nr", nr)
                    .put("zxfl", zxfl).put("zxzz", zxzz).put("nrtb", "").put("ydl", ydl);
        }
    }

    static class Activity {
        String id, jhmc, ztmc, jjdd, jhnr, zxrmc, zdrxm, zdrq, lrrxm, fj = "";
        Date start, end;
        int earlierSignUps, qds;
        final Set<String> signed = Collections.synchronizedSet(new LinkedHashSet<String>());

        /** 1 open for sign-up (not begun), 2 running, 3 over. */
        String jhzt() {
            Date now = new Date();
            return now.before(start) ? "1" : now.after(end) ? "3" : "2";
        }

        JSONObject row(String jmid) throws Exception {
            return new JSONObject().put("id", id).put("jhzt", jhzt()).put("ztmc", ztmc).put("jhmc", jhmc)
                    .put("jhkssj", time(start)).put("jhjssj", time(end)).put("jjdd", jjdd)
                    .put("bmzt", jmid != null && signed.contains(jmid) ? "1" : "0");
        }

        JSONObject detail() throws Exception {
            return row(null).put("bms", String.valueOf(earlierSignUps + signed.size()))
                    .put("qds", jhzt().equals("1") ? "0" : String.valueOf(qds)).put("fj", fj).put("jhnr", jhnr)
                    .put("zxrmc", zxrmc).put("zdrxm", zdrxm).put("zdrq", zdrq).put("lrrxm", lrrxm);
        }
    }

    static class Guide {
        String jkzdId, lbid, bt, zz, lrr, bttb, nr, lrrq;

        JSONObject json() throws Exception {
            return new JSONObject().put("jkzdId", jkzdId).put("lbid", lbid).put("zz", zz).put("lrr", lrr).put("bt", bt)
                    .put("bttb", bttb).put("zt", "3").put("ztmc", "已发布").put("nr", nr).put("lrrq", lrrq)
                    .put("shrq", lrrq).put("xgrq", lrrq);
        }
    }

    /** One message; kind is the message-centre type 1..7, jmid null = for every resident. */
    static class Msg {
        String kind, type, jmid, glid, lrrq, title, memo, tpid = "";
        JSONArray contents = new JSONArray();

        JSONObject json() throws Exception {
            return new JSONObject().put("type", type).put("glid", glid).put("lrrq", lrrq).put("xgrq", lrrq)
                    .put("title", title).put("memo", memo).put("tpid", tpid).put("contents", contents);
        }
    }

    final List<News> news = new ArrayList<>();
    final List<Activity> activities = new ArrayList<>();
    final Map<String, String> guideTypes = new LinkedHashMap<>();
    final List<Guide> guides = new ArrayList<>();
    final List<Msg> messages = new CopyOnWriteArrayList<>();
    final List<JSONObject> tips = new ArrayList<>();
    final Map<String, String[]> areas = new LinkedHashMap<>();

    InfoApi(StandInServer s) {
        Store st = s.store;
        try {
            seed(st);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }

        // News
        s.on("GET", "jkzx/zxList", r -> {
            String bt = text(r, "bt");
            List<JSONObject> found = new ArrayList<>();
            for (News n : news) {
                if (matches(n.zt, r.get("zt")) && matches(n.fbtj, r.get("fbtj")) && contains(n.bt, bt)) {
                    found.add(n.json());
                }
            }
            return ok(page(found, r, 10));
        });
        s.on("GET", "jkzx/rmzxList", r -> {
            List<News> hot = new ArrayList<>();
            for (News n : news) {
                if (matches(n.zt, r.get("zt")) && matches(n.fbtj, r.get("fbtj"))) {
                    hot.add(n);
                }
            }
            Collections.sort(hot, new Comparator<News>() {
                @Override
                public int compare(News a, News b) {
                    return b.ydl - a.ydl;
                }
            });
            List<JSONObject> rows = new ArrayList<>();
            for (News n : hot) {
                rows.add(n.json());
            }
            return ok(page(rows, r, 10));
        });
        s.on("GET", "jkzx/zx/([^/]+)", r -> {
            for (News n : news) {
                if (n.id.equals(r.groups[1])) {
                    n.ydl++;
                    return ok(n.json());
                }
            }
            return fail("-1", "资讯不存在");
        });

        // Activities
        s.on("GET", "jkzsk/jkhdList", r -> {
            String jhzt = r.get("jhzt");
            List<String> states = jhzt == null || jhzt.isEmpty() ? null : Arrays.asList(jhzt.split("#"));
            String search = text(r, "search");
            List<JSONObject> rows = new ArrayList<>();
            for (Activity a : sortedActivities()) {
                if ((states == null || states.contains(a.jhzt())) && (contains(a.jhmc, search) || contains(a.ztmc, search))) {
                    rows.add(a.row(r.get("jmid")));
                }
            }
            return ok(page(rows, r, 10));
        });
        s.on("GET", "jkzsk/([^/]*)/sign/jmJkhdList", s.signedIn((r, u) -> {
            String search = text(r, "search");
            List<JSONObject> rows = new ArrayList<>();
            for (Activity a : sortedActivities()) {
                if (a.signed.contains(u.jmid) && (contains(a.jhmc, search) || contains(a.ztmc, search))) {
                    rows.add(a.row(u.jmid));
                }
            }
            return ok(page(rows, r, 999));
        }));
        s.on("GET", "jkzsk/jkhd/([^/]+)", r -> {
            Activity a = activity(r.groups[1]);
            return a == null ? fail("-1", "活动不存在") : ok(a.detail());
        });
        s.on("GET", "jkzsk/([^/]*)/sign/jkhdbm/([^/]+)", s.signedIn((r, u) -> {
            Activity a = activity(r.groups[2]);
            if (a == null || !a.jhzt().equals("1")) {
                return fail("-1", "该活动已停止报名");
            }
            if (!a.signed.add(u.jmid)) {
                return fail("-1", "您已报名该活动");
            }
            Msg m = message("5", "5", u.jmid, a.id, now(), "报名成功：" + a.jhmc,
                    "活动时间 " + time(a.start) + "，地点 " + a.jjdd + "，请准时参加。");
            messages.add(m);
            return ok(null).put("message", "报名成功");
        }));
        s.on("POST", "jkzsk/([^/]*)/sign/jkhdqxbm/([^/]+)", s.signedIn((r, u) -> {
            Activity a = activity(r.groups[2]);
            if (a == null || !a.signed.remove(u.jmid)) {
                return fail("-1", "您未报名该活动");
            }
            return ok(null).put("message", "取消报名成功");
        }));
        s.on("GET", "jkzsk/filedownload", r -> {
            for (Activity a : activities) {
                if (!a.fj.isEmpty() && Arrays.asList(a.fj.split("\\|")).contains(r.get("fjname"))) {
                    return png(220, 160, a.fj.indexOf(r.get("fjname")) * 40);
                }
            }
            return null;
        });

        // Health knowledge
        s.on("GET", "jkzsk/jkzdfl", r -> {
            JSONArray list = new JSONArray();
            for (Map.Entry<String, String> e : guideTypes.entrySet()) {
                list.put(new JSONObject().put("lbid", e.getKey()).put("lbmc", e.getValue()));
            }
            return ok(new JSONObject().put("list", list).put("total", list.length()));
        });
        s.on("GET", "jkzsk/jkzdList", r -> {
            String bt = text(r, "bt");
            List<JSONObject> rows = new ArrayList<>();
            for (Guide g : guides) {
                if (matches(g.lbid, r.get("lbid")) && contains(g.bt, bt)) {
                    rows.add(g.json());
                }
            }
            return ok(page(rows, r, 10));
        });
        s.on("GET", "jkzsk/jkzd/([^/]+)", r -> {
            for (Guide g : guides) {
                if (g.jkzdId.equals(r.groups[1])) {
                    return ok(g.json());
                }
            }
            return fail("-1", "文章不存在");
        });

        // Messages: unread = messages of a type newer than the time that type was last opened
        s.on("GET", "messager/(?:([^/]*)/)?sign/getAll", s.signedIn((r, u) -> {
            JSONArray result = new JSONArray();
            for (int i = 0; r.query.containsKey("typeList[" + i + "][type]"); i++) {
                String kind = r.query.get("typeList[" + i + "][type]");
                String since = r.query.get("typeList[" + i + "][lrrqKs]");
                int unread = 0;
                Msg latest = null;
                for (Msg m : messagesOf(u, kind)) {
                    if (since == null || m.lrrq.compareTo(since) > 0) {
                        unread++;
                    }
                    if (latest == null) {
                        latest = m;
                    }
                }
                result.put(new JSONObject().put("type", kind).put("ts", unread)
                        .put("messager", latest == null ? JSONObject.NULL : latest.json()));
            }
            return ok(result);
        }));
        s.on("GET", "messager/(?:([^/]*)/)?sign/getListByType", s.signedIn((r, u) -> {
            JSONArray list = new JSONArray();
            for (Msg m : messagesOf(u, r.get("type"))) {
                list.put(m.json());
            }
            return ok(new JSONObject().put("list", list).put("total", list.length()));
        }));

        // Tips: {"rp":n,"page":p}, pages count from 0
        s.service("HealthService", "getTips", r -> {
            JSONObject p = r.params();
            int rp = p.optInt("rp", 15);
            int from = p.optInt("page", 0) * rp;
            JSONArray list = new JSONArray();
            for (int i = from; i < tips.size() && i < from + rp; i++) {
                JSONObject t = new JSONObject(tips.get(i).toString());
                t.put("image", s.base() + "tips/" + t.getInt("id") + ".png");
                t.put("thumbnail", s.port() + "/tips/" + t.getInt("id") + "_s.png");
                list.put(t);
            }
            return msg(list.toString());
        });
        s.on("GET", "tips/(\\d+)(_s)?\\.png", r -> Integer.parseInt(r.groups[1]) <= tips.size()
                ? png(r.groups[2].isEmpty() ? 320 : 80, r.groups[2].isEmpty() ? 200 : 80, Integer.parseInt(r.groups[1]) * 30) : null);

        // Weather
        s.service("WeatherService", "getWeather", r -> {
            String area = r.params().optString("area");
            String[] city = areas.get(area);
            if (city == null) {
                return err("暂无该地区的天气");
            }
            return msg(weather(city).toString());
        });

        // Home banner images
        s.on("GET", "zhbj/photos/images/([^/]+)\\.jpg", r -> png(640, 256, Math.abs(r.groups[1].hashCode()) % 200));
    }

    private void seed(Store st) throws Exception {
        String[][] n = {
                {"春季流感高发，这些防护要点请收好", "2025-03-18 09:30:00", "疾病预防", "市疾控中心",
                        "<p>春季气温多变，流感进入高发期。勤洗手、常通风、咳嗽时遮住口鼻，是最简单有效的防护。</p><p>出现发热、咳嗽等症状时尽量居家休息，必要时到发热门诊就诊。</p>"},
                {"HPV疫苗接种常见问题解答", "2025-03-15 10:00:00", "预防接种", "社区卫生服务中心",
                        "<p>HPV疫苗可以预防大部分宫颈癌。9至45岁女性均可接种，越早接种保护效果越好。</p><p>接种前请携带身份证到社区预防接种门诊预约。</p>"},
                {"高血压患者日常饮食六注意", "2025-03-12 08:45:00", "慢病管理", "家庭医生团队",
                        "<p>少盐、少油、多蔬果，每天食盐不超过5克；戒烟限酒，规律测量血压并记录。</p>"},
                {"儿童近视防控：每天户外两小时", "2025-03-08 15:20:00", "儿童保健", "市妇幼保健院",
                        "<p>充足的户外活动是预防近视最有效的办法之一。读写时保持“一尺一拳一寸”，连续用眼不超过40分钟。</p>"},
                {"糖尿病足的早期信号", "2025-03-05 11:10:00", "慢病管理", "内分泌科",
                        "<p>脚部麻木、刺痛、皮肤颜色改变或伤口久不愈合，都可能是糖尿病足的早期表现，应及时就医。</p>"},
                {"世界睡眠日：如何睡个好觉", "2025-03-01 09:00:00", "健康生活", "心理卫生中心",
                        "<p>固定作息、睡前一小时远离手机、卧室保持安静和适宜温度，有助于提高睡眠质量。</p>"},
                {"老年人跌倒预防小常识", "2025-02-25 14:00:00", "老年保健", "社区卫生服务中心",
                        "<p>家中保持地面干燥、通道通畅，卫生间加装扶手；起床时做到“三个半分钟”。</p>"},
                {"家庭药箱该备哪些药", "2025-02-20 10:30:00", "合理用药", "药剂科",
                        "<p>常备体温计、创可贴、消毒用品和常用的退热药；定期清理过期药品。</p>"},
                {"孕期补充叶酸的正确方法", "2025-02-16 16:00:00", "孕产保健", "市妇幼保健院",
                        "<p>建议从孕前3个月开始每天补充0.4毫克叶酸，一直持续到孕早期结束。</p>"},
                {"BMI是什么？教你算出健康体重", "2025-02-10 09:15:00", "健康生活", "营养科",
                        "<p>BMI等于体重（千克）除以身高（米）的平方，成人18.5到23.9属于正常范围。</p>"},
                {"夏季食品安全提示", "2025-02-05 13:40:00", "健康生活", "市场监管局",
                        "<p>生熟分开、烧熟煮透，剩饭剩菜及时冷藏，不吃来历不明的野生菌。</p>"},
                {"居民电子健康档案开放查询", "2025-02-01 08:00:00", "服务公告", "卫生健康委",
                        "<p>已签约家庭医生的居民，可在“健康档案”中查看本人的体检和就诊记录。</p>"},
                {"社区义诊活动预告（草稿）", "2025-01-28 08:00:00", "服务公告", "社区卫生服务中心",
                        "<p>草稿，尚未发布。</p>"},
        };
        for (int i = 0; i < n.length; i++) {
            News item = new News();
            item.id = "zx" + (i + 1);
            item.bt = n[i][0];
            item.fbsj = n[i][1];
            item.zxfl = n[i][2];
            item.zxzz = n[i][3];
            item.nr = n[i][4];
            item.bttb = "zx" + (i + 1) + ".png";
            item.ydl = (i * 37) % 11;
            if (i == n.length - 1) {
                item.zt = "1";
            }
            st.resources.put(item.bttb, png(160, 120, i * 20));
            news.add(item);
        }

        Object[][] a = {
                {"孕妈妈课堂：孕期营养", "孕产保健", 20, 2, "城东社区卫生服务中心三楼会议室", 8, 0, "",
                        "<p>由产科医生讲解孕期各阶段的营养需求，现场解答准妈妈们的饮食疑问。</p>"},
                {"糖尿病饮食指导课", "慢病管理", 12, 2, "城东社区卫生服务中心一楼健康小屋", 15, 0, "",
                        "<p>营养师手把手教您搭配控糖餐，并提供免费血糖检测。</p>"},
                {"高血压健康讲座", "慢病管理", 7, 2, "幸福里社区活动中心", 12, 0, "",
                        "<p>心内科医生讲解高血压的危害、用药和日常管理，讲座后可免费测量血压。</p>"},
                {"老年人防跌倒训练", "老年保健", -1, 72, "幸福里社区活动中心", 20, 14, "hd4_1.png",
                        "<p>康复治疗师带领老人进行平衡和肌力训练，连续三天。</p>"},
                {"春季儿童预防接种咨询", "儿童保健", -30, 3, "城东社区卫生服务中心预防接种门诊", 25, 18,
                        "hd5_1.png|hd5_2.png|hd5_3.png", "<p>儿保医生现场解答疫苗接种时间和注意事项。</p>"},
                {"社区健康义诊", "健康生活", -60, 4, "幸福里社区广场", 40, 36, "hd6_1.png",
                        "<p>内科、眼科、口腔科医生现场义诊，免费测量血压血糖。</p>"},
        };
        for (int i = 0; i < a.length; i++) {
            Activity item = new Activity();
            item.id = "hd" + (i + 1);
            item.jhmc = (String) a[i][0];
            item.ztmc = (String) a[i][1];
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, (Integer) a[i][2]);
            c.set(Calendar.HOUR_OF_DAY, (Integer) a[i][2] < 0 ? 0 : 14);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            item.start = c.getTime();
            c.add(Calendar.HOUR_OF_DAY, (Integer) a[i][3]);
            item.end = c.getTime();
            item.jjdd = (String) a[i][4];
            item.earlierSignUps = (Integer) a[i][5];
            item.qds = (Integer) a[i][6];
            item.fj = (String) a[i][7];
            item.jhnr = (String) a[i][8];
            item.zxrmc = "城东社区卫生服务中心";
            item.zdrxm = "李医生";
            c.setTime(item.start);
            c.add(Calendar.DAY_OF_MONTH, -14);
            item.zdrq = formatDay(c.getTime());
            item.lrrxm = "王护士";
            activities.add(item);
        }

        guideTypes.put("1", "孕产保健");
        guideTypes.put("2", "儿童保健");
        guideTypes.put("3", "慢病管理");
        guideTypes.put("4", "合理膳食");
        String[][] g = {
                {"1", "孕早期要做哪些检查", "产科 陈医生", "<p>孕早期建议完成建档、血常规、尿常规和B超检查，确认宫内妊娠。</p>"},
                {"1", "产后42天复查的意义", "产科 陈医生", "<p>产后复查可以了解子宫恢复情况，及时发现产后贫血和盆底问题。</p>"},
                {"2", "新生儿黄疸怎么看", "儿科 周医生", "<p>生理性黄疸一般在出生后2到3天出现，两周内消退；颜色加深或持续不退要及时就医。</p>"},
                {"2", "宝宝辅食添加顺序", "儿保科 吴医生", "<p>满6个月开始添加辅食，从富含铁的米粉开始，每次只添加一种新食物。</p>"},
                {"2", "儿童疫苗接种时间表", "预防接种门诊", "<p>请按照接种证上的时间按时接种，错过的疫苗要尽快补种。</p>"},
                {"3", "血压计的正确使用方法", "家庭医生 赵医生", "<p>测量前静坐5分钟，袖带与心脏同一高度，每次测量两遍取平均值。</p>"},
                {"3", "2型糖尿病的运动建议", "内分泌科 孙医生", "<p>每周至少150分钟中等强度运动，如快走、游泳，餐后1小时运动更有利于控制血糖。</p>"},
                {"4", "中国居民膳食宝塔解读", "营养科 郑医生", "<p>谷薯类是膳食的基础，每天吃够300到500克蔬菜和200到350克水果。</p>"},
                {"4", "减盐小窍门", "营养科 郑医生", "<p>用限盐勺、多用醋和香料调味，少吃咸菜和加工肉制品。</p>"},
        };
        for (int i = 0; i < g.length; i++) {
            Guide item = new Guide();
            item.jkzdId = "zd" + (i + 1);
            item.lbid = g[i][0];
            item.bt = g[i][1];
            item.zz = g[i][2];
            item.lrr = "健康教育科";
            item.nr = g[i][3];
            item.bttb = "zd" + (i + 1) + ".png";
            item.lrrq = String.format("2025-01-%02d 10:00:00", 20 - i);
            st.resources.put(item.bttb, png(160, 120, 100 + i * 15));
            guides.add(item);
        }

        messages.add(message("1", "1", null, "dd1001", "2025-03-10 10:12:00", "订单已发货", "您购买的电子血压计已发货，请注意查收。"));
        Msg booked = message("2", "4", null, "yy2001", "2025-03-16 08:30:00", "预约成功", "您已成功预约全科门诊，请按时就诊。");
        booked.contents.put(new JSONObject().put("name", "预约科室").put("memo", "全科门诊"))
                .put(new JSONObject().put("name", "就诊时间").put("memo", "2025-03-20 09:00"));
        messages.add(booked);
        messages.add(message("2", "9", null, "yy2002", "2025-03-17 14:00:00", "预约已取消", "您预约的口腔科门诊已取消。"));
        Msg info = message("3", "3", null, "zx1", "2025-03-18 09:30:00", news.get(0).bt, "<p>春季流感防护要点</p>");
        info.tpid = news.get(0).bttb;
        messages.add(info);
        Msg warn = message("4", "4", null, "jc4001", "2025-03-14 07:40:00", "血压偏高提醒", "您今早测量的血压偏高，请注意休息并复测。");
        warn.contents.put(new JSONObject().put("name", "收缩压").put("memo", "152 mmHg").put("memo2", "2"))
                .put(new JSONObject().put("name", "舒张压").put("memo", "96 mmHg").put("memo2", "2"));
        messages.add(warn);
        messages.add(message("5", "5", null, activities.get(1).id, "2025-03-11 09:00:00", "新活动开始报名",
                activities.get(1).jhmc + "开始报名，名额有限。"));
        messages.add(message("6", "6", null, "da6001", "2025-03-02 16:20:00", "健康档案已更新", "您的年度体检结果已归档。"));
        messages.add(message("7", "7", null, "xt7001", "2025-03-01 08:00:00", "系统升级通知", "3月5日凌晨0点至2点系统升级，期间暂停服务。"));
        messages.add(message("7", "7", null, "xt7002", "2025-02-15 08:00:00", "欢迎使用掌上健康", "您可以在这里预约挂号、查看健康资讯和参加健康活动。"));

        String[][] t = {
                {"多喝水，但别一次喝太多", "每天饮水1500到1700毫升，少量多次，不要等口渴了才喝。"},
                {"饭后别马上躺下", "饭后立即平躺容易引起胃食管反流，最好散步或坐着休息半小时。"},
                {"久坐一小时起来动一动", "久坐会减慢血液循环，每坐一小时起身活动五分钟。"},
                {"刷牙至少两分钟", "早晚各刷一次，每次不少于两分钟，配合使用牙线。"},
                {"晒太阳补充维生素D", "每天上午晒太阳15到20分钟，有助于钙的吸收。"},
                {"吃饭细嚼慢咽", "每口饭咀嚼20次左右，有助于消化，也更容易控制食量。"},
        };
        for (int i = 0; i < t.length; i++) {
            tips.add(new JSONObject().put("id", i + 1).put("title", t[i][0]).put("content", t[i][1])
                    .put("author", "健康教育科").put("date", String.format("2025-03-%02d", 18 - i)));
        }

        areas.put("101210101", new String[]{"杭州", "0", "1", "2", "7", "1", "0"});
    }

    private Msg message(String kind, String type, String jmid, String glid, String lrrq, String title, String memo) {
        Msg m = new Msg();
        m.kind = kind;
        m.type = type;
        m.jmid = jmid;
        m.glid = glid;
        m.lrrq = lrrq;
        m.title = title;
        m.memo = memo;
        return m;
    }

    /** A resident's messages of one type, newest first. */
    private List<Msg> messagesOf(Store.User u, String kind) {
        List<Msg> out = new ArrayList<>();
        for (Msg m : messages) {
            if (m.kind.equals(kind) && (m.jmid == null || m.jmid.equals(u.jmid))) {
                out.add(m);
            }
        }
        Collections.sort(out, new Comparator<Msg>() {
            @Override
            public int compare(Msg a, Msg b) {
                return b.lrrq.compareTo(a.lrrq);
            }
        });
        return out;
    }

    private Activity activity(String id) {
        for (Activity a : activities) {
            if (a.id.equals(id)) {
                return a;
            }
        }
        return null;
    }

    /** Latest start first. */
    private List<Activity> sortedActivities() {
        List<Activity> out = new ArrayList<>(activities);
        Collections.sort(out, new Comparator<Activity>() {
            @Override
            public int compare(Activity a, Activity b) {
                return b.start.compareTo(a.start);
            }
        });
        return out;
    }

    /** Six days from today for one area; city = {name, weather codes of days 1..6}. */
    private JSONObject weather(String[] city) throws Exception {
        String[] names = {"晴", "多云", "阴", "小雨", "中雨"};
        Map<String, String> byCode = new LinkedHashMap<>();
        byCode.put("0", names[0]);
        byCode.put("1", names[1]);
        byCode.put("2", names[2]);
        byCode.put("7", names[3]);
        byCode.put("8", names[4]);
        String[] winds = {"东风", "东南风", "南风", "西南风", "北风", "东北风"};
        JSONObject info = new JSONObject().put("city", city[0]).put("date_y", new SimpleDateFormat("yyyy年M月d日").format(new Date()));
        for (int i = 1; i <= 6; i++) {
            String code = city[i];
            info.put("img" + (2 * i - 1), code).put("img" + (2 * i), code)
                    .put("weather" + i, byCode.get(code)).put("temp" + i, (24 - i) + "℃~" + (14 - i) + "℃")
                    .put("wind" + i, winds[i - 1] + "3-4级").put("fl" + i, (i % 3 + 2) + "级");
        }
        JSONObject zs = new JSONObject()
                .put("ct_name", "穿衣指数").put("ct_hint", "舒适").put("ct_des", "建议穿薄外套或长袖衬衫。")
                .put("uv_name", "紫外线强度指数").put("uv_hint", "中等").put("uv_des", "外出请涂防晒霜。")
                .put("gm_name", "感冒指数").put("gm_hint", "较易发").put("gm_des", "昼夜温差大，注意增减衣物。")
                .put("yd_name", "运动指数").put("yd_hint", "适宜").put("yd_des", "天气不错，适合户外运动。")
                .put("xc_name", "洗车指数").put("xc_hint", "较适宜").put("xc_des", "未来两天无雨，可以洗车。")
                .put("ac_name", "空调开启指数").put("ac_hint", "较少开启").put("ac_des", "体感舒适，一般无需开空调。")
                .put("dy_name", "钓鱼指数").put("dy_hint", "适宜").put("dy_des", "风力不大，适合垂钓。");
        return new JSONObject()
                .put("weather", new JSONObject().put("weatherinfo", info))
                .put("life", new JSONObject().put("zs", zs))
                .put("city", new JSONObject().put("weatherinfo", new JSONObject().put("city", city[0]).put("weather", byCode.get(city[1]))))
                .put("base", new JSONObject().put("weatherinfo", new JSONObject().put("city", city[0])
                        .put("time", new SimpleDateFormat("HH:00").format(new Date())).put("temp", "19")));
    }

    /** {"list": [...], "total": n} for page (from 1) and rp of the request. */
    private static JSONObject page(List<JSONObject> rows, StandInServer.Req r, int defaultRp) throws Exception {
        int rp = number(r.get("rp"), defaultRp);
        int page = number(r.get("page"), 1);
        return new JSONObject().put("list", new JSONArray(slice(rows, page, rp))).put("total", rows.size()).put("page", page)
                .put("rp", rp);
    }

    /**
     * A search term. The app appends it to the URL unencoded (Android's HTTP stack percent-encodes it on the
     * way); the JVM's sends the UTF-8 bytes raw and HttpServer reads the request line as ISO-8859-1, so such
     * text arrives as one char per byte and is read back here as UTF-8.
     */
    private static String text(StandInServer.Req r, String name) {
        String v = r.get(name);
        if (v == null || !v.matches("[\\x00-\\xff]*[\\x80-\\xff][\\x00-\\xff]*")) {
            return v;
        }
        String utf8 = new String(v.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        return utf8.contains("\ufffd") ? v : utf8;
    }

    private static int number(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return def;
        }
    }

    private static boolean matches(String value, String wanted) {
        return wanted == null || wanted.isEmpty() || wanted.equals(value);
    }

    private static boolean contains(String value, String wanted) {
        return wanted == null || wanted.isEmpty() || value.contains(wanted);
    }

    /** A plain RGB PNG of one colour (hue from the seed), made without AWT. */
    static byte[] png(int w, int h, int seed) {
        try {
            int rr = 80 + seed % 120, gg = 140 + (seed * 7) % 100, bb = 170 + (seed * 13) % 80;
            byte[] raw = new byte[h * (1 + 3 * w)];
            for (int y = 0, p = 0; y < h; y++) {
                raw[p++] = 0;
                for (int x = 0; x < w; x++) {
                    raw[p++] = (byte) rr;
                    raw[p++] = (byte) gg;
                    raw[p++] = (byte) bb;
                }
            }
            Deflater d = new Deflater();
            d.setInput(raw);
            d.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            while (!d.finished()) {
                z.write(buf, 0, d.deflate(buf));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", new byte[]{0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(new byte[]{(byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length});
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
}
