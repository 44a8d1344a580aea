/*
 * Drives the health-record screens under Robolectric against the ServerTest server. Each test logs
 * a user in through Accounts, builds activities, taps list rows and follows the intents those taps
 * start. The grdabz preference is the shared state most tests wait on: screens fetch it in the
 * background, and their row markers and tap targets change once it is known. Record pages load
 * into a WebView. The tests therefore read the last loaded URL and fetch that URL themselves with
 * Bookings.text to check the HTML the server returns.
 */
package com.obmevo.palmhealth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.obmevo.palmhealth.Accounts;
import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.ServerTest;

import java.util.Arrays;
import java.util.LinkedHashMap;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.FamilyApi;
import standin.Store;

/** Health records: my own hub from the home tab, the record pages, and a followed person's record categories. */
public class HealthRecordTest extends ServerTest {

    /**
     * Logs the user in through Accounts.loggedIn with a fixed phone and password, then writes
     * me.nl() to the nl preference. Call it before building any activity so that every screen
     * starts with the preference already set.
     */
    private Store.User logIn(String sfzh, String xm) {
        Store.User me = Accounts.loggedIn(server, sfzh, xm, "13800000001", "pw");
        App.getPreferences().edit().putString("nl", me.nl()).commit();
        return me;
    }

    /**
     * setup() and visible() together attach the home tab's views to a window so that performClick
     * reaches their listeners.
     */
    private MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().visible().get();
    }

    /**
     * My own hub. While no archive is bound, the server reports grdabz as the string null, rows
     * show the open_file marker, and a tap asks for identity authentication with my jmid. After
     * binding, a rebuilt hub opens the record page for the tapped category.
     */
    @Test
    public void hubGreysCategoriesUntilMyArchiveIsBoundThenOpensTheRecordPage() throws Exception {
        Store.User me = logIn(FamilyApi.SFZH_FATHER, "王建国");
        MainActivity main = home();
        main.findViewById(R.id.main_health_record).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(HealthRecordNewActivity.class.getName(), next.getComponent().getClassName());
        HealthRecordNewActivity hub = Robolectric.buildActivity(HealthRecordNewActivity.class, next).setup().get();
        ListView list = (ListView) hub.findViewById(R.id.listview);
        assertEquals(Arrays.asList("基本信息", "检验检查", "就诊记录"), names(list));
        // Waiting for the literal string null shows that the unbound answer has arrived. Only then
        // does the row visibility checked next reflect it.
        waitFor(() -> "null".equals(App.getPreferences().getString("grdabz", "")));
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.open_file).getVisibility());
        list.performItemClick(null, 0, 0);
        Intent identify = shadowOf(hub).getNextStartedActivity();
        assertEquals(IdentifyAuthenticationActivity.class.getName(), identify.getComponent().getClassName());
        assertEquals(me.jmid, identify.getStringExtra("jmid"));

        // Setting grdabz on the server's user binds the archive. The hub is rebuilt from the same
        // intent so that it fetches the new value instead of reusing the old screen.
        me.grdabz = "330902000101";
        HealthRecordNewActivity bound = Robolectric.buildActivity(HealthRecordNewActivity.class, next).setup().get();
        ListView rows = (ListView) bound.findViewById(R.id.listview);
        waitFor(() -> "330902000101".equals(App.getPreferences().getString("grdabz", "")));
        // Once bound, row 2 (就诊记录) drops the open_file marker, and its tap opens the detail page
        // rather than authentication.
        assertEquals(View.GONE, rows.getAdapter().getView(2, null, rows).findViewById(R.id.open_file).getVisibility());
        rows.performItemClick(null, 2, 0);
        HealthRecordDetailActivity page = Robolectric.buildActivity(HealthRecordDetailActivity.class,
                shadowOf(bound).getNextStartedActivity()).setup().get();
        assertEquals("王建国就诊记录", text(page, R.id.tv_title));
        assertEquals(View.GONE, page.findViewById(R.id.textview).getVisibility());
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        // The URL carries grdabz, jmid and type=5 for visit records. startsWith allows further
        // parameters after type.
        assertTrue(url, url.startsWith(server.base() + "ebfbDaxx?grdabz=330902000101&jmid=" + me.jmid + "&type=5"));
        String html = Bookings.text(url, "GET", null);
        assertTrue(html, html.contains("王建国的就诊记录") && html.contains("2025-03-10 门诊就诊") && html.contains("function pageback()"));
        // Swapping type=5 for type=4 on the same URL returns the page with the archive number,
        // showing that type alone picks the category served.
        assertTrue(Bookings.text(url.replace("type=5", "type=4"), "GET", null).contains("档案编号：330902000101"));
    }

    /**
     * Report query from the home tab. Without an archive, the tap opens identity authentication
     * titled 报告查询. Once grdabz is set, the same tap opens the detail page with type -1, which
     * loads jyjcIndex with token, jmid and type=3.
     */
    @Test
    public void reportQueryOpensTheLabReportPageOrAsksToBindFirst() throws Exception {
        Store.User me = logIn(FamilyApi.SFZH_FATHER, "王建国");
        MainActivity main = home();
        main.findViewById(R.id.main_report_query).performClick();
        Intent identify = Accounts.nextStarted(main);
        assertEquals(IdentifyAuthenticationActivity.class.getName(), identify.getComponent().getClassName());
        assertEquals("报告查询", identify.getStringExtra("title"));

        me.grdabz = "330902000101";
        main.findViewById(R.id.main_report_query).performClick();
        Intent next = Accounts.nextStarted(main);
        HealthRecordDetailActivity page = Robolectric.buildActivity(HealthRecordDetailActivity.class, next).setup().get();
        assertEquals(-1, next.getIntExtra("type", 0));
        WebView web = (WebView) page.findViewById(R.id.webview);
        // The URL is set after a background step, so the test polls. String.valueOf turns a null
        // URL into the text null, so contains cannot throw.
        waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("jyjcIndex"));
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(server.base() + "jyjcIndex?token=" + me.token + "&jmid=" + me.jmid + "&type=3", url);
        String html = Bookings.text(url, "GET", null);
        assertTrue(html, html.contains("2024-11-05 检验报告") && html.contains("2024-11-06 检查报告"));
    }

    /**
     * A followed person's record. A follow entry for the mother is put straight into FamilyApi.
     * The people list then shows two rows, and her row opens HealthRecordStateActivity with five
     * categories.
     */
    @Test
    public void followedPersonsCategoriesOpenHerPagesOrTheBindingOfHerArchive() throws Exception {
        Store.User me = logIn("330902199001010059", "王强");
        // computeIfAbsent creates my follow map on first use, and LinkedHashMap keeps follows in
        // insertion order. The value is her phone, which later reaches the binding screen as sjhm.
        FamilyApi.of(server).follows.computeIfAbsent(me.jmid, k -> new LinkedHashMap<>()).put(FamilyApi.SFZH_MOTHER, "13905800002");
        // Her jmid is computed from the server's resident record. It is used below to check the
        // URL and the attentionid preference.
        String mother = FamilyApi.of(server).jmidOf(FamilyApi.of(server).residents.get(FamilyApi.SFZH_MOTHER));
        HealthRecordActivity people = Robolectric.buildActivity(HealthRecordActivity.class).setup().get();
        ListView list = (ListView) people.findViewById(R.id.listview);
        // The list fills from the server. Waiting for a count of two means the followed person is
        // present at position 1.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("李秀英", rowText(list, 1, R.id.name));
        list.performItemClick(null, 1, 0);
        Intent next = shadowOf(people).getNextStartedActivity();
        assertEquals(HealthRecordStateActivity.class.getName(), next.getComponent().getClassName());

        HealthRecordStateActivity state = Robolectric.buildActivity(HealthRecordStateActivity.class, next).setup().get();
        assertEquals("李秀英的档案", text(state, R.id.tv_title));
        ListView rows = (ListView) state.findViewById(R.id.listview);
        assertEquals(Arrays.asList("基本信息", "产检报告", "儿保报告", "检验检查", "就诊记录"), names(rows));
        // Row 1 (产检报告) has no open_file marker while row 3 (检验检查) has one, so the two taps below
        // take different paths.
        assertEquals(View.GONE, rows.getAdapter().getView(1, null, rows).findViewById(R.id.open_file).getVisibility());
        assertEquals(View.VISIBLE, rows.getAdapter().getView(3, null, rows).findViewById(R.id.open_file).getVisibility());

        rows.performItemClick(null, 1, 0);
        Intent page = shadowOf(state).getNextStartedActivity();
        assertEquals(HealthRecordDetailActivity.class.getName(), page.getComponent().getClassName());
        // type 1 selects prenatal reports. The page is fetched with grdabz=null because her
        // archive is not bound.
        assertEquals(1, page.getIntExtra("type", 0));
        assertTrue(Bookings.text(server.base() + "ebfbDaxx?grdabz=null&jmid=" + mother + "&type=1&token=" + me.token, "GET", null)
                .contains("2024-02-10 产前随访"));

        // Tapping a marked row starts binding by phone. BindPhoneActivity2 receives her phone as
        // sjhm, and her jmid is left in the attentionid preference.
        rows.performItemClick(null, 3, 0);
        Intent bind = Accounts.nextStarted(state);
        assertEquals(BindPhoneActivity2.class.getName(), bind.getComponent().getClassName());
        assertEquals("13905800002", bind.getStringExtra("sjhm"));
        assertEquals(mother, App.getPreferences().getString("attentionid", ""));
    }

    /**
     * Picker and record screen. A followed child appears in RecordAttentionActivity, and her row
     * passes her grdabz and jmid to MyRecordAcitivity. Its row 1 opens child health reports with
     * type 2, and its addgz_record button returns to the picker and finishes the record screen.
     */
    @Test
    public void recordPersonPickerAndThePersonsRecordScreenLeadToEachOther() throws Exception {
        Store.User me = logIn("330902199001010059", "王强");
        FamilyApi.of(server).follows.computeIfAbsent(me.jmid, k -> new LinkedHashMap<>()).put(FamilyApi.SFZH_CHILD, "13905800002");
        // Bindings are keyed by my jmid and her sfzh joined with a slash.
        FamilyApi.of(server).bindings.put(me.jmid + "/" + FamilyApi.SFZH_CHILD, "0");
        RecordAttentionActivity pick = Robolectric.buildActivity(RecordAttentionActivity.class).setup().get();
        ListView list = (ListView) pick.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(null, 1, 0);
        Intent next = shadowOf(pick).getNextStartedActivity();
        assertEquals(MyRecordAcitivity.class.getName(), next.getComponent().getClassName());
        assertEquals("330902000103", next.getStringExtra("grdabz"));

        MyRecordAcitivity record = Robolectric.buildActivity(MyRecordAcitivity.class, next).setup().get();
        assertEquals("王小宝的档案", text(record, R.id.tv_title));
        // This screen's list has the id listviews, not listview.
        ListView rows = (ListView) record.findViewById(R.id.listviews);
        // The screen stores the grdabz it fetched in preferences. Waiting for it keeps the row tap
        // from running before that fetch ends.
        waitFor(() -> "330902000103".equals(App.getPreferences().getString("grdabz", "")));
        rows.performItemClick(null, 1, 0);
        Intent page = shadowOf(record).getNextStartedActivity();
        assertEquals(HealthRecordDetailActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(2, page.getIntExtra("type", 0));
        assertTrue(Bookings.text(server.base() + "ebfbDaxx?grdabz=330902000103&jmid=" + next.getStringExtra("jmid") + "&type=2&token="
                + me.token, "GET", null).contains("2021-09-22 儿童保健体检"));

        record.findViewById(R.id.addgz_record).performClick();
        assertEquals(RecordAttentionActivity.class.getName(), shadowOf(record).getNextStartedActivity().getComponent().getClassName());
        assertTrue(record.isFinishing());
    }

    /**
     * A record notification (type extra "6") lists messages. Its first row opens my own
     * HealthRecordStateActivity with four categories and no 产检报告. The 检验检查 row there carries type
     * -1 and my grdabz.
     */
    @Test
    public void recordNotificationOpensMyRecordCategories() throws Exception {
        Store.User me = logIn(FamilyApi.SFZH_FATHER, "王建国");
        me.grdabz = "330902000101";
        // The preference is written by hand because no earlier screen in this test has fetched it.
        App.getPreferences().edit().putString("grdabz", me.grdabz).commit();
        NotificationDetailAcitivity messages = Robolectric.buildActivity(NotificationDetailAcitivity.class,
                new Intent(App.getApp(), NotificationDetailAcitivity.class).putExtra("type", "6")).setup().get();
        ListView list = (ListView) messages.findViewById(R.id.lv_health_activities);
        // The adapter is set only after loading, so the wait checks it for null before counting
        // rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(messages).getNextStartedActivity();
        HealthRecordStateActivity state = Robolectric.buildActivity(HealthRecordStateActivity.class, next).setup().get();
        assertEquals("王建国的档案", text(state, R.id.tv_title));
        ListView rows = (ListView) state.findViewById(R.id.listview);
        assertEquals(Arrays.asList("基本信息", "儿保报告", "检验检查", "就诊记录"), names(rows));
        rows.performItemClick(null, 2, 0);
        Intent page = shadowOf(state).getNextStartedActivity();
        assertEquals(-1, page.getIntExtra("type", 0));
        assertEquals("330902000101", page.getStringExtra("grdabz"));
    }

    /**
     * Collects each row's tv_name text in adapter order. For every position it builds a fresh row
     * view through rowText, which is inherited from ServerTest.
     */
    private static java.util.List<String> names(ListView list) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(rowText(list, i, R.id.tv_name));
        }
        return names;
    }
}
