/*
 * Stand-in backend, account area: login, register, SMS codes, passwords, feedback, uploaded files.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import static standin.StandInServer.err;
import static standin.StandInServer.fail;
import static standin.StandInServer.msg;
import static standin.StandInServer.ok;

class AccountApi {

    AccountApi(StandInServer s) {
        Store st = s.store;
        s.on("GET", "common/loginBySfzh/RC\\.APP/([^/]+)/([^/]*)", r -> {
            Store.User u = st.users.get(r.groups[1]);
            if (u == null || !Store.passwordMatches(u.password, r.groups[2])) {
                return fail("-1", "账号或密码错误");
            }
            u.token = "t" + st.nextId();
            st.session = u;
            return ok(new JSONObject().put("jmid", u.jmid).put("lxdh", u.sjhm).put("xm", u.xm).put("sfzh", u.sfzh)
                    .put("hxid", u.hxid).put("hxpwd", u.hxpwd).put("xb", u.xb()).put("xbmc", u.xb().equals("1") ? "男" : "女")
                    .put("grdabz", u.grdabz).put("token", u.token).put("nl", u.nl()));
        });
        s.on("GET", "xtgl/getXymc/2", r -> ok(null).put("xymc", "掌上健康用户协议"));
        // yzmlb 1: register, to the phone given; 2: forgot password, to the phone of that ID card; others: to the phone given
        s.on("GET", "common/hqyzm/([^/]+)/(\\d+)", r -> {
            if (r.groups[2].equals("2")) {
                Store.User u = st.users.get(r.groups[1]);
                if (u == null) {
                    return fail("-1", "该身份证号未注册");
                }
                st.sendCode(u.sjhm);
                return ok(u.sjhm);
            }
            st.sendCode(r.groups[1]);
            return ok(null);
        });
        s.on("POST", "common/zc", r -> {
            if (!st.checkCode(r.get("sjhm"), r.get("yzm"))) {
                return fail("-1", "验证码错误").put("result", "");
            }
            if (st.users.containsKey(r.get("sfzh"))) {
                return fail("-1", "该身份证号已注册").put("result", "");
            }
            return ok(st.addUser(r.get("sfzh"), r.get("xm"), r.get("sjhm")).jmid);
        });
        s.on("GET", "common/wjmm", r -> {
            Store.User u = st.byPhone(String.valueOf(r.get("sjhm")));
            if (u == null || !st.checkCode(u.sjhm, r.get("yzm"))) {
                return fail("-1", "验证码错误");
            }
            return ok(u.jmid);
        });
        s.on("POST", "common/lumm/([^/]+)/([^/]+)", r -> {
            Store.User u = st.byJmid(r.groups[1]);
            if (u == null) {
                return fail("-1", "用户不存在").put("result", "");
            }
            u.password = r.groups[2];
            return ok("");
        });
        s.on("POST", "yhzx/([^/]*)/sign/xgmm/([^/]*)/([^/]*)", r -> {
            Store.User u = st.byToken(r.groups[1]);
            if (u == null || !Store.passwordMatches(u.password, r.groups[2])) {
                return fail("-1", "原密码错误");
            }
            u.password = r.groups[3];
            return ok("");
        });
        s.on("POST", "common/resource/([^/]*)/sign", s.signedIn((r, u) -> {
            JSONArray ids = new JSONArray();
            for (byte[] file : r.files.values()) {
                String id = "f" + st.nextId();
                st.resources.put(id, file);
                ids.put(id);
            }
            return ok(ids);
        }));
        s.on("GET", "common/resource/([^/]+)", r -> st.resources.get(r.groups[1]));
        s.on("POST", "xtgl/([^/]*)/sign/fkjl", s.signedIn((r, u) -> {
            JSONObject f = new JSONObject();
            for (String k : new String[]{"nr", "lxdh", "tpid", "xzly", "czxt", "sbxh", "xtbbh"}) {
                f.put(k, r.optString(k));
            }
            st.feedback.add(f);
            return ok(null);
        }));
        s.service("LoginService", "logout", r -> {
            st.session = null;
            return msg("");
        });
        s.service("LoginService", "updateKey", r -> {
            if (st.session == null) {
                return err("请先登录").put("message", "请先登录");
            }
            // the old password comes hashed; the account's may be stored plain or hashed
            if (!Store.passwordMatches(r.params().optString("oldpassword"), st.session.password)) {
                return err("原密码错误").put("message", "原密码错误");
            }
            st.session.password = r.params().getString("password");
            return msg("");
        });
        s.service("HealthService", "addAdvice", r -> {
            JSONObject p = r.params();
            if (p.optString("advice").isEmpty()) {
                return err("请先填写建议");
            }
            st.feedback.add(p);
            return msg("");
        });
        s.service("UserService", "sendSmsCode", r -> {
            String key = r.params().getString("key");
            st.sendCode(key);
            return msg(new JSONObject().put("key", key).toString());
        });
        // IdentifyNumActivity: the code last sent for that key; the reply's id becomes the device's udid
        for (String method : new String[]{"register", "checkSetPasswrod"}) {
            s.service("UserService", method, r -> {
                JSONObject p = r.params();
                if (!st.checkCode(p.optString("key"), p.optString("code"))) {
                    return err("验证码错误");
                }
                Store.User u = st.byPhone(p.optString("key"));
                return msg(new JSONObject().put("id", u != null ? u.jmid : st.nextId()).toString());
            });
        }
    }
}
