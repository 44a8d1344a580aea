package com.obmevo.palmhealth.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.obmevo.palmhealth.Accounts;
import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.ServerTest;
import com.obmevo.palmhealth.activity.CareBabyActivity;
import com.obmevo.palmhealth.activity.HealthDetailActivity;
import com.obmevo.palmhealth.activity.HealthInfoDetail2Activity;
import com.obmevo.palmhealth.activity.HealthInformationActivity;
import com.obmevo.palmhealth.activity.HealthMonitoringActivity;
import com.obmevo.palmhealth.activity.HealthNewActivity;
import com.obmevo.palmhealth.activity.HealthRecordDetailActivity;
import com.obmevo.palmhealth.activity.HealthToolActivity;
import com.obmevo.palmhealth.activity.IdentifyAuthenticationActivity;
import com.obmevo.palmhealth.activity.LineupWebActivity;
import com.obmevo.palmhealth.activity.LoginActivity;
import com.obmevo.palmhealth.activity.MainActivity;
import com.obmevo.palmhealth.activity.MommyHealthActivity;
import com.obmevo.palmhealth.activity.QuickOrderActivity;
import com.obmevo.palmhealth.activity.WebViewActivity;
import com.obmevo.palmhealth.widget.AutoRollLayout;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.Store;

/** The home tab (MainActivity page 0): hot activities, hot news, banner, refresh and the shortcut buttons. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainFragmentTest extends ServerTest {

    private MainActivity startHome() throws Exception {
        // visible() attaches the window, so the lists lay out real row views that the tests later
        // click through getChildAt.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().visible().get();
        ListView events = (ListView) main.findViewById(R.id.main_event);
        ListView news = (ListView) main.findViewById(R.id.main_tip);
        // Both lists are filled from server responses after setup returns, so they are polled
        // until each holds three rows.
        waitFor(() -> events.getAdapter().getCount() == 3 && news.getAdapter().getCount() == 3);
        return main;
    }

    @Test
    public void homeShowsThreeHotActivitiesThreeHotNewsAndTheBanner() throws Exception {
        MainActivity main = startHome();
        ListView events = (ListView) main.findViewById(R.id.main_event);
        ListView news = (ListView) main.findViewById(R.id.main_tip);
        // activities: latest start first, at most three of the six
        assertEquals("孕妈妈课堂：孕期营养", rowTitle(events, 0));
        assertEquals("高血压健康讲座", rowTitle(events, 2));
        // news: most read first
        assertEquals("孕期补充叶酸的正确方法", rowTitle(news, 0));

        // The banner's first child is its ViewPager, which must have two pages. The first page's
        // image loads asynchronously, so it is waited for.
        AutoRollLayout banner = (AutoRollLayout) main.findViewById(R.id.arl);
        ViewPager pages = (ViewPager) banner.getChildAt(0);
        assertEquals(2, pages.getAdapter().getCount());
        waitFor(() -> ((ImageView) pages.getChildAt(0)).getDrawable() != null);

        // a row opens its screen: an open activity its detail, a news item its article
        events.performItemClick(events.getChildAt(0), 0, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(HealthDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("hd1", detail.getStringExtra("jkhdId"));
        assertEquals("1", detail.getStringExtra("jhzt"));
        news.performItemClick(news.getChildAt(0), 0, 0);
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(HealthInfoDetail2Activity.class.getName(), article.getComponent().getClassName());
        assertEquals("zx9", article.getStringExtra("id"));
    }

    @Test
    public void storedNewerVersionShowsTheUpgradeDialogWithItsNotes() throws Exception {
        // A stored edition flag with version 9.0.0 makes startHome show the upgrade dialog. The
        // slash in the memo becomes a line break in the dialog text.
        App.getPreferences().edit().putBoolean("isEdition", true).putString("version", "9.0.0")
                .putString("memo", "a/b").commit();
        startHome();
        // the progress dialogs shown after it are left out
        List<String> notes = ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.mTextViewContent) != null)
                .map(d -> text(d.getWindow().getDecorView(), R.id.mTextViewContent)).collect(Collectors.toList());
        assertEquals(Arrays.asList("a\nb"), notes);
    }

    @Test
    public void pullDownReloadsWhatTheServerHasNow() throws Exception {
        MainActivity main = startHome();
        ListView news = (ListView) main.findViewById(R.id.main_tip);
        // the notice is read by others until it is the most read
        for (int i = 0; i < 12; i++) {
            try (InputStream in = new URL(server.base() + "jkzx/zx/zx12").openStream()) {
                // Reading a single byte is enough for the request to be made.
                in.read();
            }
        }
        assertEquals("孕期补充叶酸的正确方法", rowTitle(news, 0));
        PullToRefreshScrollView scroll = (PullToRefreshScrollView) main.findViewById(R.id.scrollview);
        // setRefreshing starts the reload. The wait lasts until refreshing has ended and the
        // notice is the first row.
        scroll.setRefreshing();
        waitFor(() -> !scroll.isRefreshing() && rowTitle(news, 0).equals("居民电子健康档案开放查询"));
    }

    @Test
    public void shortcutsOpenTheirScreensAndLoggedOutOnesAskForLogin() throws Exception {
        MainActivity main = startHome();
        // Each row gives a shortcut view, the expected screen and the expected "from" extra. -1 is
        // getIntExtra's default, meaning no extra was set. The three shortcuts that need an
        // account go to LoginActivity with their own from value instead of opening their screen.
        Object[][] expected = {
                {R.id.main_health_quick_order, QuickOrderActivity.class, -1},
                {R.id.main_health_monitoring, HealthMonitoringActivity.class, -1},
                {R.id.main_health_guide, HealthInformationActivity.class, -1},
                {R.id.main_health_record, LoginActivity.class, 14},
                {R.id.main_report_query, LoginActivity.class, 17},
                {R.id.main_queue_call, LoginActivity.class, 11},
                {R.id.main_health_tools, HealthToolActivity.class, -1},
                {R.id.main_health_tool_care_baby, CareBabyActivity.class, -1},
                {R.id.main_health_tool_momy, MommyHealthActivity.class, -1},
                {R.id.main_more_activities, HealthNewActivity.class, -1},
                {R.id.main_more_infos, HealthInformationActivity.class, -1},
        };
        for (Object[] e : expected) {
            // performClick returns true only when a click listener is set, so a shortcut with no
            // listener fails here.
            assertTrue(main.findViewById((Integer) e[0]).performClick());
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) e[1]).getName(), next.getComponent().getClassName());
            assertEquals(e[2], next.getIntExtra("from", -1));
        }
        // the two outside pages: only the intent is checked, the page is never loaded
        App.getPreferences().edit().putString("sfzh", "330102199001011234").putString("xm", "张三").commit();
        main.findViewById(R.id.main_mother_child_book).performClick();
        Intent book = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), book.getComponent().getClassName());
        assertTrue(book.getStringExtra("web_url").startsWith("http://mz.health-portal.example/FSFY/ABY/wx/S008/S008.html?loginSfzh=330102199001011234&"));
        assertTrue(book.getStringExtra("web_url").endsWith("&loginXm=%E5%BC%A0%E4%B8%89"));
        assertEquals("http://mz.health-portal.example/FSFY/ABY/wx/S008/S008.html", ShadowLog.getLogsForTag("url is ").get(0).msg);
        // The rooms shortcut passes its own title and a URL that carries a query string.
        main.findViewById(R.id.main_health_tool_mys).performClick();
        Intent rooms = shadowOf(main).getNextStartedActivity();
        assertEquals("公共场所母婴室", rooms.getStringExtra("web_title"));
        assertTrue(rooms.getStringExtra("web_url").startsWith("http://jr.city-news.example/zt/myss/index.html?"));
    }

    @Test
    public void loggedInReportQueryChecksTheRecordAndQueueCallOpensThePage() throws Exception {
        // Logged in, report query depends on the user's record on the server. With no grdabz set,
        // the app sends the user to identity authentication with their jmid.
        Store.User u = Accounts.loggedIn(server, "330102199001011234", "林晓", "13900000001", "123456");
        MainActivity main = startHome();
        main.findViewById(R.id.main_report_query).performClick();
        Intent identify = Accounts.nextStarted(main);
        assertEquals(IdentifyAuthenticationActivity.class.getName(), identify.getComponent().getClassName());
        assertEquals(u.jmid, identify.getStringExtra("jmid"));

        // grdabz is set only on the server's user, not in the app. The next click still opens
        // HealthRecordDetailActivity with it, so the app looks the record up again on each click.
        u.grdabz = "DA0001";
        main.findViewById(R.id.main_report_query).performClick();
        Intent report = Accounts.nextStarted(main);
        assertEquals(HealthRecordDetailActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("DA0001", report.getStringExtra("grdabz"));

        // Logged in, queue call opens the queue page directly with the user's jmid.
        main.findViewById(R.id.main_queue_call).performClick();
        Intent lineup = shadowOf(main).getNextStartedActivity();
        assertEquals(LineupWebActivity.class.getName(), lineup.getComponent().getClassName());
        assertEquals(u.jmid, lineup.getStringExtra("jmid"));
    }
}
