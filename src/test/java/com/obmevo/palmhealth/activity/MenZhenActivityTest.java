/*
 * Covers outpatient booking, the user's outpatient appointment list and the queue-call page under
 * Robolectric, against the test server. Each UI path ends in a web screen, and the test checks the
 * URL that screen loaded: App.WX plus a page name, the chosen person's jmid, a type where the page
 * has one, and the token. It then fetches that URL over HTTP and checks the HTML. next() asserts
 * which activity was started and builds it, and loaded() reads the URL last loaded into the
 * screen's WWebView. follow() and bookFirst() set up server state through its own endpoints
 * instead of the UI.
 */
package com.obmevo.palmhealth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.obmevo.palmhealth.Accounts;
import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.ServerTest;
import com.obmevo.palmhealth.widget.WWebView;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.Store;

/** Outpatient (门诊) booking and my outpatient appointments, and the queue-call page. */
public class MenZhenActivityTest extends ServerTest {

    private static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type) throws Exception {
        // Fails unless the next started intent targets the expected class, then returns that
        // activity fully set up.
        Intent intent = Accounts.nextStarted(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String loaded(android.app.Activity a) {
        return shadowOf((WWebView) a.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /** Follows a person; returns his jmid. */
    private static String follow(Store.User u, String xm, String sfzh) throws Exception {
        // Only the name is URL-encoded because it is not ASCII; the id number and phone are sent
        // as they are. The "result" field of the reply is returned as the new jmid.
        return Bookings.call(server, "POST", "yhzx/" + u.token + "/sign/gzr", "xm=" + URLEncoder.encode(xm, "UTF-8")
                + "&sfzh=" + sfzh + "&lxdh=13700000001").getString("result");
    }

    /** Books the first department on offer on an outpatient booking page, as a tap on its link would. */
    private static String bookFirst(String bookingPage) throws Exception {
        // Only the first href in the page is used.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(bookingPage);
        assertTrue(bookingPage, link.find());
        // "&amp;" is turned back into "&" so the query keeps its real parameter names, and the
        // relative link is resolved under the server base plus "web/".
        return Bookings.text(server.base() + "web/" + link.group(1).replace("&amp;", "&"), "GET", null);
    }

    @Test
    public void bookingAnOutpatientVisitForAFollowedPersonShowsInHisAppointments() throws Exception {
        Store.User u = Bookings.login(server, "330902197803030016", "蒋国华");
        String childJmid = follow(u, "蒋小舟", Bookings.sfzhBornBefore(Bookings.day(0), 2000, false));

        // The quick-order screen is opened with intentType 0 before the outpatient entry is
        // tapped.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), QuickOrderActivity.class).putExtra("intentType", 0);
        QuickOrderActivity quick = Robolectric.buildActivity(QuickOrderActivity.class, start).setup().get();
        quick.findViewById(R.id.ll_menzhenyy).performClick();
        SelectJianChaRenActivity picker = next(quick, SelectJianChaRenActivity.class);
        // The picker is told through "from" which path opened it; the test pins that value.
        assertEquals(712, picker.getIntent().getIntExtra("from", -1));
        ListView people = (ListView) picker.findViewById(R.id.listview);
        // The list holds the user and the followed person; position 1 is the followed one, which
        // the jmid in the URL confirms.
        waitFor(() -> people.getAdapter().getCount() == 2);
        people.performItemClick(people.getAdapter().getView(1, null, people), 1, 1);

        MenZhenActivity page = next(picker, MenZhenActivity.class);
        String url = loaded(page);
        // type=1 loads the booking page for the chosen person's jmid, signed with the logged-in
        // user's token.
        assertEquals(App.WX + "menzhen?jmid=" + childJmid + "&type=1&token=" + u.token, url);
        String booking = Bookings.text(url, "GET", null);
        assertTrue(booking, booking.contains("门诊预约") && booking.contains("蒋小舟"));
        assertTrue(bookFirst(booking).contains("预约成功"));

        // type=2 loads the list of appointments for the same person; the new entry pairs the
        // department with Bookings.day(1).
        String mine = Bookings.text(App.WX + "menzhen?jmid=" + childJmid + "&type=2&token=" + u.token, "GET", null);
        assertTrue(mine, mine.contains("我的门诊预约") && mine.contains("内科 " + Bookings.day(1)));
    }

    @Test
    public void mineTabOpensMyOutpatientAppointments() throws Exception {
        Store.User u = Bookings.login(server, "330902197905050012", "韩东");
        // The appointment is booked over HTTP before any screen opens, so the mine tab has
        // something to list.
        bookFirst(Bookings.text(App.WX + "menzhen?jmid=" + u.jmid + "&type=1&token=" + u.token, "GET", null));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(3);
        // Page 3 is the mine tab; its view appears only after paging, so the test waits for the
        // entry to exist.
        waitFor(() -> main.findViewById(R.id.mine_menzhen) != null);
        main.findViewById(R.id.mine_menzhen).performClick();
        MenZhenActivity page = next(main, MenZhenActivity.class);
        // The same MenZhenActivity shows a different title when it is reached from the mine tab.
        assertEquals("我的门诊预约", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        String html = Bookings.text(loaded(page), "GET", null);
        assertTrue(html, html.contains("韩东") && html.contains("内科 " + Bookings.day(1)));
    }

    @Test
    public void loggedOutBookingAsksToLogInAndComesBackForThePersonChosen() throws Exception {
        Store.User u = server.store.addUser("330902198204040011", "秦川", "13900000011");
        u.password = "abc12345";
        // Marks the app as logged out with an empty token, so the URL below carries an empty jmid
        // and an empty token.
        App.getPreferences().edit().putString("isLogin", "no").putString("token", "").commit();

        Intent start = new Intent(RuntimeEnvironment.getApplication(), QuickOrderActivity.class).putExtra("intentType", 0);
        QuickOrderActivity quick = Robolectric.buildActivity(QuickOrderActivity.class, start).setup().get();
        quick.findViewById(R.id.ll_menzhenyy).performClick();
        MenZhenActivity page = next(quick, MenZhenActivity.class);
        String url = loaded(page);
        assertEquals(App.WX + "menzhen?jmid=&type=1&token=", url);
        assertTrue(Bookings.text(url, "GET", null).contains("window.android.login()"));

        // The page's login button.
        Object android = shadowOf((WWebView) page.findViewById(R.id.webview)).getJavascriptInterface("android");
        Method login = android.getClass().getMethod("login");
        login.setAccessible(true);
        login.invoke(android);
        // The web screen closes itself once login starts, so the test waits for it to finish
        // before reading the login intent.
        waitFor(page::isFinishing);
        LoginActivity loginPage = next(page, LoginActivity.class);
        // Login carries the same "from" value the picker received in the first test (0x2C8 is
        // 712), which sends it back to the booking path after login.
        assertEquals(0x2C8, loginPage.getIntent().getIntExtra("from", -1));
        Accounts.logIn(loginPage, u.sfzh, "abc12345");

        SelectJianChaRenActivity picker = next(loginPage, SelectJianChaRenActivity.class);
        ListView people = (ListView) picker.findViewById(R.id.listview);
        // A user with no followed people lists only himself, so position 0 is the user.
        waitFor(() -> people.getAdapter().getCount() == 1);
        people.performItemClick(people.getAdapter().getView(0, null, people), 0, 0);
        MenZhenActivity back = next(picker, MenZhenActivity.class);
        assertEquals(App.WX + "menzhen?jmid=" + u.jmid + "&type=1&token=" + u.token, loaded(back));
        assertTrue(Bookings.text(loaded(back), "GET", null).contains("秦川"));
    }

    @Test
    public void queueCallFromTheHomeTabShowsTheCalledNumberAgainstMine() throws Exception {
        Store.User u = Bookings.login(server, "330902198306060017", "许明");
        // Two bookings share the same centre, slot and day, so they join one queue.
        String first = Bookings.book(server, u, "330902001", "6", Bookings.nextOpenDay("12345"), "08:00", "09:00",
                "许老伯", "330902194001010013");
        String mine = Bookings.book(server, u, "330902001", "6", Bookings.nextOpenDay("12345"), "08:00", "09:00",
                "许阿婆", "330902194202020024");
        // clinic/qh is posted for the first booking and then for the second, which gives them
        // numbers 1 and 2; clinic/jh is then posted for the first only.
        Bookings.call(server, "POST", "clinic/qh/" + first, "");
        Bookings.call(server, "POST", "clinic/qh/" + mine, "");
        Bookings.call(server, "POST", "clinic/jh/" + first, "");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.findViewById(R.id.main_queue_call).performClick();
        LineupWebActivity lineup = next(main, LineupWebActivity.class);
        String url = loaded(lineup);
        // The lineup URL carries only jmid and token, with no type.
        assertEquals(App.WX + "lineup?jmid=" + u.jmid + "&token=" + u.token, url);
        String html = Bookings.text(url, "GET", null);
        // The line for the second booking shows the called number 1 next to its own number 2.
        assertTrue(html, html.contains("许阿婆 老年人体检 定海区城东社区卫生服务中心：当前叫号 1，您的号码 2"));
    }
}
