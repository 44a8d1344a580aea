/*
 * In-memory data of the stand-in backend: users and their sessions, the SMS codes it "sends" (the outbox, which
 * tests and the start read, since the phone is a device we don't have) and uploaded files.
 */
package standin;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Store {

    public static class User {
        public String jmid, sfzh, xm, sjhm, password, token, hxid, hxpwd, grdabz = "null";

        public String xb() {
            return sfzh.length() == 18 && (sfzh.charAt(16) - '0') % 2 == 0 ? "2" : "1";
        }

        public String nl() {
            return sfzh.length() == 18
                    ? String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(sfzh.substring(6, 10))) : "";
        }
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, String> outbox = new LinkedHashMap<>();
    public final Map<String, byte[]> resources = new LinkedHashMap<>();
    /** Feedback as sent: the fields of xtgl/fkjl (nr, lxdh, tpid, ...) or of HealthService/addAdvice (advice, udid, app). */
    public final List<JSONObject> feedback = Collections.synchronizedList(new ArrayList<>());
    /** The last user who logged in: service-style calls carry no token, so they act for this device's session. */
    public User session;
    private int seq = 1000;
    private final Random random = new Random();

    public synchronized String nextId() {
        return String.valueOf(++seq);
    }

    public synchronized User addUser(String sfzh, String xm, String sjhm) {
        User u = new User();
        u.jmid = nextId();
        u.sfzh = sfzh;
        u.xm = xm;
        u.sjhm = sjhm;
        u.hxid = "hx" + u.jmid;
        u.hxpwd = Integer.toHexString(random.nextInt());
        users.put(sfzh, u);
        return u;
    }

    public User byJmid(String jmid) {
        for (User u : users.values()) {
            if (u.jmid.equals(jmid)) {
                return u;
            }
        }
        return null;
    }

    public User byPhone(String sjhm) {
        for (User u : users.values()) {
            if (sjhm.equals(u.sjhm)) {
                return u;
            }
        }
        return null;
    }

    /** The user of that session token; null for none (or a null token). */
    public User byToken(String token) {
        for (User u : users.values()) {
            if (token != null && token.equals(u.token)) {
                return u;
            }
        }
        return null;
    }

    /** "Sends" a 6-digit code to the phone: it lands in the outbox. */
    public synchronized String sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        outbox.put(phone, code);
        return code;
    }

    /** A code is good once: the one last sent to that phone. */
    public synchronized boolean checkCode(String phone, String code) {
        return code != null && code.equals(outbox.get(phone)) && outbox.remove(phone) != null;
    }

    /** The plain password, or its SHA-1/SHA-256 hex as the settings screen sends it, matches the stored one. */
    public static boolean passwordMatches(String stored, String given) {
        return stored != null && (stored.equalsIgnoreCase(given) || stored.equalsIgnoreCase(hex("SHA-1", given))
                || stored.equalsIgnoreCase(hex("SHA-256", given)));
    }

    static String hex(String algorithm, String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(s.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
