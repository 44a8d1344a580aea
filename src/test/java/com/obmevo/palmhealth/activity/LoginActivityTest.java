/*
 * Covers LoginActivity against the test server. Readings uploaded beforehand are pulled into the
 * account's database at login, session fields are written to preferences, and an alarm for
 * TokenService is scheduled. Accounts.logIn drives the screen, nextStarted reads where it went,
 * and the from extra picks that target. The user database follows App.setAccount, so tests switch
 * accounts to check that data survives a restart or guest use.
 */
package com.obmevo.palmhealth.activity;

import static com.obmevo.palmhealth.Accounts.logIn;
import static com.obmevo.palmhealth.Accounts.nextStarted;
import static com.obmevo.palmhealth.Accounts.loggedIn;
import static com.obmevo.palmhealth.Accounts.registered;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.obmevo.framework.database.DatabaseUtil;
import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.ServerTest;
import com.obmevo.palmhealth.bean.Physiology;
import com.obmevo.palmhealth.service.TokenService;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import standin.Store;

/** Log in (ID card + password; last-day readings pulled), the wrong-password refusal, routing by "from", the token refresh. */
public class LoginActivityTest extends ServerTest {
    /**
     * One ID card number is shared by upload, readings and most tests, so uploaded readings belong
     * to the account that logs in.
     */
    private static final String SFZH = "330102199001011234";

    /**
     * Shadow of the system AlarmManager, used to read the alarm that login or startAlarm
     * scheduled.
     */
    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /** A reading as the measure screens upload it, so that login has a last day to pull. */
    private static void upload(String kind, String values) throws Exception {
        // Posts a form to jjjcUpload/set/ followed by the kind. In cjsj, + encodes the space and
        // %3A each colon, and values carries the kind's own fields, such as ssy and szy for xy.
        HttpURLConnection c = (HttpURLConnection) new URL(server.base() + "jjjcUpload/set/" + kind).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("cjsj=2024-05-01+08%3A00%3A00&sfzh=" + SFZH + "&type=1&myType=1&" + values)
                .getBytes(StandardCharsets.UTF_8));
        // Anything but 200 means the reading was not stored, and the login test would have nothing
        // to pull.
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    /**
     * Reads this account's rows of one type from the current user database. In the login test,
     * type 1 holds the xy upload and type 2 the xt upload.
     */
    private static List<Physiology> readings(int type) {
        return DatabaseUtil.query(App.getUserDatabase(), Physiology.class, "residentId=? and type=?",
                new String[]{SFZH, String.valueOf(type)}, null);
    }

    /**
     * Login from the mine tab. The account row opens LoginActivity. A successful login opens
     * MineAccountActivity and finishes, stores isLogin, token, jmid, xm and lxdh, schedules
     * TokenService, and pulls one reading per uploaded kind.
     */
    @Test
    public void loginFromMineTabStoresTheSessionAndOpensTheAccount() throws Exception {
        Store.User u = registered(server, SFZH, "张三", "13800000001", "abc12345");
        upload("xy", "ssy=128&szy=84");
        upload("xt", "kfxt=5.6");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_mine).performClick();
        main.findViewById(R.id.mine_account).performClick();
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        LoginActivity login = logIn(toLogin, SFZH, "abc12345");
        Intent next = nextStarted(login);
        assertEquals(MineAccountActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        SharedPreferences sp = App.getPreferences();
        assertEquals("yes", sp.getString("isLogin", null));
        assertEquals(u.token, sp.getString("token", null));
        assertEquals(u.jmid, sp.getString("jmid", null));
        assertEquals("张三", sp.getString("xm", null));
        assertEquals("13800000001", sp.getString("lxdh", null));
        assertEquals(TokenService.class.getName(),
                shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
        // Readings arrive after the login result, so the test polls until each type holds exactly
        // one. For example, 128 comes from ssy and 5.6 from kfxt.
        waitFor(() -> readings(1).size() == 1 && readings(2).size() == 1);
        assertTrue(readings(1).get(0).getDetail().contains("128"));
        assertTrue(readings(2).get(0).getDetail().contains("5.6"));

        // a restart from the launcher, after the process ended, opens the same account's data
        App.getApp().setAccount(null);
        // StartActivity must restore the account from storage. The reading count of one then shows
        // that the same database was reopened without a second pull.
        Robolectric.buildActivity(StartActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        assertEquals(SFZH, App.getApp().getAccount());
        assertEquals(1, readings(1).size());
    }

    @Test
    public void wrongPasswordShowsTheErrorAndStaysLoggedOut() throws Exception {
        registered(server, SFZH, "张三", "13800000001", "abc12345");
        LoginActivity login = logIn(new Intent(), SFZH, "abc12399");
        waitFor(() -> ShadowToast.showedToast("账号或密码错误"));
        assertEquals("no", App.getPreferences().getString("isLogin", null));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void passwordWithPlusAndPercentLogsIn() throws Exception {
        // In a form body, + decodes to a space and % starts an escape. This password logs in only
        // if the client encodes both.
        registered(server, SFZH, "张三", "13800000001", "ab+12%34");
        LoginActivity login = logIn(new Intent(), SFZH, "ab+12%34");
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals("yes", App.getPreferences().getString("isLogin", null));
        assertEquals(SFZH, App.getApp().getAccount());
    }

    @Test
    public void loggingInAgainAfterGuestUseKeepsTheAccountsData() throws Exception {
        String sfzh = "330102198502023456";
        loggedIn(server, sfzh, "李四", "13800000002", "abc12345");
        Physiology mine = new Physiology();
        mine.setResidentId(sfzh);
        mine.setType(1);
        mine.setDetail("{\"systolic\":\"131\",\"diastolic\":\"85\"}");
        DatabaseUtil.insert(App.getUserDatabase(), mine);
        // logged out, the app is used as guest: its data goes to no_account.db
        App.getApp().setAccount(null);
        App.getUserDatabase();

        nextStarted(logIn(new Intent(), sfzh, "abc12345"));
        List<Physiology> kept = DatabaseUtil.query(App.getUserDatabase(), Physiology.class, "residentId=?",
                new String[]{sfzh}, null);
        assertEquals(1, kept.size());
        assertTrue(kept.get(0).getDetail().contains("131"));
    }

    @Test
    public void loginRoutesByFrom() throws Exception {
        registered(server, SFZH, "张三", "13800000001", "abc12345");
        // from and to are parallel arrays. -1 is none of the named constants and routes to
        // MainActivity.
        int[] from = {-1, LoginActivity.MINESETTINGS, LoginActivity.MINE_IDEA, LoginActivity.MYEVENT, LoginActivity.MYRESERVATION};
        Class<?>[] to = {MainActivity.class, SettingActivity.class, IdearReportActivity.class, MineHealthActivity.class,
                MyOrderActivity.class};
        for (int i = 0; i < from.length; i++) {
            LoginActivity login = logIn(new Intent().putExtra("from", from[i]), SFZH, "abc12345");
            assertEquals("from " + from[i], to[i].getName(), nextStarted(login).getComponent().getClassName());
            assertTrue(login.isFinishing());
        }
    }

    @Test
    public void tokenServiceStartedByTheAlarmRenewsTheToken() throws Exception {
        Store.User u = loggedIn(server, SFZH, "张三", "13800000001", "abc12345");
        String old = u.token;
        App.getApp().startAlarm();
        Intent alarm = shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent();
        Robolectric.buildService(TokenService.class, alarm).create().startCommand(0, 1);
        // The preference read defaults to old, so a missing token keeps the wait going instead of
        // ending it.
        waitFor(() -> !old.equals(App.getPreferences().getString("token", old)));
        assertNotEquals(old, u.token);
        assertEquals(u.token, App.getPreferences().getString("token", null));
    }
}
