/*
 * Tests the message centre and its per-type lists. Logging in with from 15 leads to
 * NotificationCenterActivity. It shows one row per message type with its latest message and an
 * unread count, measured against a last-opened time stored per type in the prefs.
 * NotificationDetailAcitivity lists the messages of the type given in its extra and sends each
 * click to a screen chosen by that type. logIn seeds a user in the store and writes session prefs
 * directly, skipping the login screen; messages() opens one type's list and waits for its rows.
 */
package com.obmevo.palmhealth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obmevo.palmhealth.Accounts;
import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.ServerTest;
import com.obmevo.palmhealth.util.DateUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.Store;

/** The message centre (reached by logging in with from 15), one type's list, and a system message. */
public class NotificationCenterActivityTest extends ServerTest {

    /**
     * Each logIn increments the counter before use, so users get distinct ID numbers, phones and
     * tokens across tests.
     */
    private static int users;

    private static Store.User logIn() {
        // %05d pads the counter to five digits, which makes an 18-character ID number; the first
        // user's ends in 00001.
        Store.User u = server.store.addUser("3301021975030" + String.format("%05d", ++users), "吴敏", "1370000" + (1000 + users));
        u.password = "pw" + users;
        // The token is derived from jmid, so it is unique per user. The prefs written below are
        // the session fields the screens read.
        u.token = "tok" + u.jmid;
        App.getPreferences().edit().putString("isLogin", "yes").putString("jmid", u.jmid).putString("token", u.token)
                .putString("xm", u.xm).putString("sfzh", u.sfzh).commit();
        return u;
    }

    private static View row(ListView list, int position) {
        // The row is built through the adapter with no recycled view, so it can be read without
        // the list being laid out.
        return list.getAdapter().getView(position, null, list);
    }

    /** One type's message list, opened as the centre opens it, once its `count` rows have arrived. */
    private static ListView messages(String type, int count) throws InterruptedException {
        NotificationDetailAcitivity a = Robolectric.buildActivity(NotificationDetailAcitivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NotificationDetailAcitivity.class).putExtra("type", type)).setup().get();
        ListView list = (ListView) a.findViewById(R.id.lv_health_activities);
        // The adapter may still be null before the first load, so it is checked before its count.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    @Test
    public void loginFrom15OpensTheCentreWithUnreadCountsAndLatestMessages() throws Exception {
        Store.User u = server.store.addUser("330102197503019999", "吴敏", "13700009999");
        u.password = "pw";
        LoginActivity login = Accounts.logIn(
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("from", 15), u.sfzh, "pw");
        Intent next = Accounts.nextStarted(login);
        assertEquals(NotificationCenterActivity.class.getName(), next.getComponent().getClassName());

        // system messages last opened on 20 Feb: the one of 1 March is unread, the one of 15 Feb is not
        App.getPreferences().edit().putString("messageDate7", "2025-02-20 00:00:00").commit();
        ActivityController<NotificationCenterActivity> c = Robolectric.buildActivity(NotificationCenterActivity.class, next).setup();
        ListView list = (ListView) c.get().findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == 7);
        View system = row(list, 6);
        assertEquals("系统消息", text(system, R.id.tv_title));
        assertEquals("1", text(system, R.id.tv_count));
        assertEquals("系统升级通知", text(system, R.id.tv_content));
        assertEquals("2025-03-01 08:00:00", text(system, R.id.tv_time));
        // types never opened count from now: nothing unread
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.tv_count).getVisibility());
        assertEquals("订单已发货", text(row(list, 0), R.id.tv_content));

        // opening a type marks it read: the centre reloads on return and the count is gone
        list.performItemClick(system, 6, 0);
        Intent detail = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(NotificationDetailAcitivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("7", detail.getStringExtra("type"));
        assertTrue(App.getPreferences().getString("messageDate7", "").startsWith(DateUtil.getNowData().substring(0, 10)));
        // Pausing then resuming makes the centre reload, after which the system row's count is
        // hidden.
        c.pause().resume();
        waitFor(() -> row(list, 6).findViewById(R.id.tv_count).getVisibility() == View.GONE);
    }

    @Test
    public void aSystemMessageRowOpensTheMessageWithItsTitle() throws Exception {
        logIn();
        NotificationDetailAcitivity a = Robolectric.buildActivity(NotificationDetailAcitivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NotificationDetailAcitivity.class).putExtra("type", "7")).setup().get();
        ListView list = (ListView) a.findViewById(R.id.lv_health_activities);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("系统消息", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("欢迎使用掌上健康", text(row(list, 1), R.id.tv_system_name));

        // Clicking row 0 opens NotificationSystemInfoActivity, which shows the title, contents and
        // time of that message.
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(NotificationSystemInfoActivity.class.getName(), next.getComponent().getClassName());
        NotificationSystemInfoActivity info = Robolectric.buildActivity(NotificationSystemInfoActivity.class, next).setup().get();
        assertEquals("系统升级通知", ((TextView) info.findViewById(R.id.tv_topic)).getText().toString());
        assertEquals("3月5日凌晨0点至2点系统升级，期间暂停服务。", ((TextView) info.findViewById(R.id.tv_contents)).getText().toString());
        assertEquals("2025-03-01 08:00:00", ((TextView) info.findViewById(R.id.tv_time)).getText().toString());
    }

    @Test
    public void eachTypesRowsOpenTheirTarget() throws Exception {
        Store.User u = logIn();
        // Each entry gives a type, the screen its first row must open, the extra to check and that
        // extra's expected value. A null key means only the screen is checked.
        Object[][] routes = {
                {"1", OrderDetailActivity.class, "ddid", "dd1001"},
                {"2", DetailForDaiquhaoActivity.class, "id", "yy2002"},
                {"3", HealthInfoDetail2Activity.class, "id", "zx1"},
                {"4", HealthMonitoringActivity.class, "from", "NotificationDetailAcitivity"},
                {"5", HealthActivity.class, null, null},
                {"6", HealthRecordStateActivity.class, "jmid", u.jmid},
                {"7", NotificationSystemInfoActivity.class, "title", "系统升级通知"},
        };
        for (Object[] r : routes) {
            // Each type gets a fresh detail screen, which waits only for at least one row before
            // its first row is clicked.
            NotificationDetailAcitivity a = Robolectric.buildActivity(NotificationDetailAcitivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), NotificationDetailAcitivity.class).putExtra("type", (String) r[0])).setup().get();
            ListView list = (ListView) a.findViewById(R.id.lv_health_activities);
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
            list.performItemClick(null, 0, 0);
            Intent next = shadowOf(a).getNextStartedActivity();
            // The type in the assertion message tells which route failed.
            assertEquals("type " + r[0], ((Class<?>) r[1]).getName(), next.getComponent().getClassName());
            if (r[2] != null) {
                assertEquals("type " + r[0], r[3], next.getStringExtra((String) r[2]));
            }
        }
        // type 4 hands the resident over through the preferences
        assertEquals(u.sfzh, App.getPreferences().getString("resident id", ""));
    }

    @Test
    public void rowsShowWhatEachTypeCarries() throws Exception {
        logIn();
        // Each type 2 row holds a nested list of booking lines, and row 1 has two of them.
        ListView list = messages("2", 2);
        View booked = row(list, 1);
        assertEquals("预约成功", text(booked, R.id.tv_title));
        ListView lines = (ListView) booked.findViewById(R.id.listview);
        assertEquals(2, lines.getAdapter().getCount());
        assertEquals("全科门诊", text(lines.getAdapter().getView(0, null, lines), R.id.real_name2));

        ListView wl = messages("4", 1);
        // Type 4 rows nest a list of measured values, each with a state text.
        ListView values = (ListView) row(wl, 0).findViewById(R.id.listview);
        assertEquals("偏高", text(values.getAdapter().getView(0, null, values), R.id.tv_state2));

        ListView nl = messages("3", 1);
        assertEquals("春季流感防护要点", text(row(nl, 0), R.id.tv_activity_location));

        ListView el = messages("5", 1);
        View signUp = row(el, 0);
        // The fields are joined with | so that one assertion checks the time and the heading
        // together.
        assertEquals("2025-03-11 09:00:00|新活动开始报名", text(signUp, R.id.tv_current_time) + "|" + text(signUp, R.id.tv_activity_contents));
        assertTrue(text(signUp, R.id.tv_activity_location).endsWith("开始报名，名额有限。"));
        signUp.findViewById(R.id.ll_activity_check).performClick();
        // The started activity is read from the application's shadow rather than from an
        // activity's.
        assertEquals(HealthActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        ListView fl = messages("6", 1);
        View file = row(fl, 0);
        assertEquals("2025-03-02 16:20:00|健康档案已更新|您的年度体检结果已归档。", text(file, R.id.tv_current_time) + "|"
                + text(file, R.id.tv_file_name) + "|" + text(file, R.id.tv_file_contents));
    }
}
