/*
 * Tests the health monitoring flow against the test server, with readings put there by posting the
 * same form a meter upload uses. Most tests log a resident in through MeasureActivityTest and
 * upload readings dated relative to today. They then open HealthMonitoringActivity and wait until
 * its sync has written those readings into the local Physiology table. A later sync is detected by
 * every row id of a type changing, not by the count. The tests also cover the chart-to-detail path
 * and the day bucketing of Physiology.getPhysiologiesGroup.
 */
package com.obmevo.palmhealth.activity;

import static com.obmevo.palmhealth.activity.ManualInputActivityTest.calendar;
import static com.obmevo.palmhealth.activity.ManualInputActivityTest.openMonitoring;
import static com.obmevo.palmhealth.activity.MeasureActivityTest.login;
import static com.obmevo.palmhealth.activity.MeasureActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.ServerTest;
import com.obmevo.palmhealth.bean.Physiology;
import com.obmevo.palmhealth.fragment.ChartSummaryFragment;
import com.obmevo.palmhealth.fragment.MainFragment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.sqlcipher.Cursor;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The monitoring home (charts, indicators, calendar), one indicator in detail and its reading history. */
public class HealthMonitoringActivityTest extends ServerTest {

    @Test
    public void homeTabOpensMonitoringWhichSyncsAndChartsTheReadings() throws Exception {
        String sfzh = "110101198808081111";
        login(sfzh, "吴一");
        // Pressures today, 3 days ago and 20 days ago, and a fasting sugar today, so the week and
        // month figures differ.
        upload("xy", sfzh, day(0, "08:00:00"), "ssy", "120", "szy", "80");
        upload("xy", sfzh, day(-3, "08:00:00"), "ssy", "130", "szy", "90");
        upload("xy", sfzh, day(-20, "08:00:00"), "ssy", "150", "szy", "100");
        upload("xt", sfzh, day(0, "07:00:00"), "kfxt", "5.6");

        // The home fragment is the first one in MainActivity's fragment manager, and its
        // monitoring tile starts HealthMonitoringActivity, whose intent is replayed here.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainFragment home = (MainFragment) main.getSupportFragmentManager().getFragments().get(0);
        home.getView().findViewById(R.id.main_health_monitoring).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(HealthMonitoringActivity.class.getName(), next.getComponent().getClassName());
        HealthMonitoringActivity monitoring = Robolectric.buildActivity(HealthMonitoringActivity.class, next).setup().get();
        // The title carries the logged-in resident's name.
        assertEquals("吴一健康监测", text(monitoring, R.id.tv_title));
        waitFor(() -> rows(sfzh).size() == 4);                           // the first sync stored them

        upload("xt", sfzh, day(0, "09:00:00"), "kfxt", "6.0");          // measured elsewhere since
        View charts = charts(monitoring).getView();
        // Pressure ids from before the pull, so the wait below can tell when the pull's sync has
        // replaced them.
        Set<Long> pressures = ids(sfzh, Physiology.BLOOD_PRESSURE);
        ((PullToRefreshScrollView) charts.findViewById(R.id.scroll)).setRefreshing();
        waitFor(() -> rows(sfzh).size() == 5);                           // the pull's sync stored the new one
        waitFor(() -> Collections.disjoint(pressures, ids(sfzh, Physiology.BLOOD_PRESSURE))); // and the pressures again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the charts redraw 2 s after a pull
        View pressure = charts.findViewById(R.id.health_chart_pressure);
        View sugar = charts.findViewById(R.id.health_chart_sugar);
        assertEquals("120/80毫米汞柱", text(pressure, R.id.health_chart_last));
        // Matches the mean of this week's systolic readings, (120 + 130) / 2 = 125; the 150 from
        // 20 days ago lies outside the week.
        assertEquals("∧:125", text(pressure, R.id.health_chart_range1));  // this week: 120 and 130
        assertEquals("6.0毫摩尔/升", text(sugar, R.id.health_chart_last));
        assertEquals(5, rows(sfzh).size());                              // the new one, and none twice

        // The month view widens the window enough to take in the reading from 20 days ago.
        charts.findViewById(R.id.chart_summary_month).performClick();
        // (120 + 130 + 150) / 3 = 133.3, shown as 133.
        assertEquals("∧:133", text(pressure, R.id.health_chart_range1));  // this month: 120, 130 and 150
        // The diastolic figure: (80 + 90 + 100) / 3 = 90.
        assertEquals("∨:90", text(pressure, R.id.health_chart_range2));
    }

    @Test
    public void chartOpensTheIndicatorWithItsHistoryAndWaysToMeasure() throws Exception {
        String sfzh = "110101198909092222";
        login(sfzh, "郑二");
        upload("xy", sfzh, day(0, "08:05:00"), "ssy", "121", "szy", "79");
        upload("xy", sfzh, day(-1, "21:30:00"), "ssy", "145", "szy", "95");
        // The first build only runs the first sync; the screen is built a second time to show that
        // each open syncs again.
        Robolectric.buildActivity(HealthMonitoringActivity.class).setup();
        waitFor(() -> rows(sfzh).size() == 2);
        Set<Long> synced = ids(sfzh, Physiology.BLOOD_PRESSURE);
        HealthMonitoringActivity monitoring = Robolectric.buildActivity(HealthMonitoringActivity.class).setup().get();
        waitFor(() -> Collections.disjoint(synced, ids(sfzh, Physiology.BLOOD_PRESSURE))); // opened again: synced again

        // Clicking the pressure chart starts the indicator detail for blood pressure.
        charts(monitoring).getView().findViewById(R.id.health_chart_pressure).performClick();
        Intent next = shadowOf(monitoring).getNextStartedActivity();
        HealthMonitoringDetailActivity detail = Robolectric.buildActivity(HealthMonitoringDetailActivity.class, next).setup().get();
        assertEquals("血压", text(detail, R.id.tv_title));
        // The detail chart shows the newest reading, today's 121/79, not yesterday's 145/95.
        assertEquals("121/79毫米汞柱", text(detail.findViewById(R.id.health_monitoring_detail_chart), R.id.health_chart_last));

        detail.findViewById(R.id.health_monitoring_detail_history).performClick();
        PhysiologyHistoryListActivity history = Robolectric.buildActivity(PhysiologyHistoryListActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ListView list = (ListView) history.findViewById(android.R.id.list);
        // Both readings are listed, newest first.
        assertEquals(2, list.getAdapter().getCount());
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("121/79", text(newest, R.id.physiology_history_list_item_physiology));
        // Times show as yy年MM月dd日 HH:mm in the China locale, so the expected text is built from
        // today's date.
        assertEquals(new SimpleDateFormat("yy年MM月dd日", Locale.CHINA).format(Calendar.getInstance().getTime()) + " 08:05",
                text(newest, R.id.physiology_history_list_item_time));
        assertEquals("145/95", text(list.getAdapter().getView(1, null, list), R.id.physiology_history_list_item_physiology));

        detail.findViewById(R.id.health_monitoring_detail_measure).performClick();
        Intent measure = shadowOf(detail).getNextStartedActivity();
        assertEquals(MeasureActivity.class.getName(), measure.getComponent().getClassName());
        // The measure screen is asked for type 1, the value this detail sends for pressure.
        assertEquals(1, measure.getIntExtra("type", 0));
        detail.findViewById(R.id.health_monitoring_detail_input).performClick();
        Intent input = shadowOf(detail).getNextStartedActivity();
        assertEquals(ManualInputActivity.class.getName(), input.getComponent().getClassName());
        // Manual input gets today's date only: day(0, "") ends in a space, which trim drops.
        assertEquals(day(0, "").trim(), input.getStringExtra("time"));
    }

    @Test
    public void indicatorListLeadsToEachIndicator() throws Exception {
        login("110101199010103333", "冯三");
        HealthMonitoringActivity monitoring = Robolectric.buildActivity(HealthMonitoringActivity.class).setup().get();
        // Tab 1 holds the indicator list, and idling the looper lets its views be created before
        // the click.
        monitoring.tabHost.setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        monitoring.findViewById(R.id.health_indicator_list_physiology).performClick();
        Intent next = shadowOf(monitoring).getNextStartedActivity();
        assertEquals(HealthIndicatorSummaryActivity.class.getName(), next.getComponent().getClassName());
        HealthIndicatorSummaryActivity summary = Robolectric.buildActivity(HealthIndicatorSummaryActivity.class, next).setup().get();
        ListView list = (ListView) summary.findViewById(android.R.id.list);
        assertEquals("血糖", text(list.getAdapter().getView(1, null, list), R.id.health_indicator_summary_item_text));
        // The row at position 1 is 血糖; clicking it sends type 2 and the resident's id to the
        // detail.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent detail = shadowOf(summary).getNextStartedActivity();
        assertEquals(HealthMonitoringDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("type", 0));
        assertEquals("110101199010103333", detail.getStringExtra("resident id"));
    }

    /** The day's list shows each indicator's latest reading, an out-of-range one as abnormal. */
    @Test
    public void calendarListsTheDaysReadingsAndMarksAbnormal() throws Exception {
        String sfzh = "110101199111114444";
        login(sfzh, "陈四");
        // 160/100 is expected to show as abnormal, and a fasting 5.0 as normal.
        upload("xy", sfzh, day(0, "07:00:00"), "ssy", "160", "szy", "100");
        upload("xt", sfzh, day(0, "07:10:00"), "kfxt", "5.0");
        HealthMonitoringActivity monitoring = openMonitoring().get();
        waitFor(() -> rows(sfzh).size() == 2);
        // The today button brings up the calendar's list for the current day.
        monitoring.findViewById(R.id.health_indicator_today).performClick();

        ListView day = (ListView) calendar(monitoring).getView().findViewById(android.R.id.list);
        assertEquals(2, day.getAdapter().getCount());
        // A one-slot array lets the anonymous observer change the count.
        int[] refreshes = {0};
        day.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                refreshes[0]++;
            }
        });
        Set<String> shown = new HashSet<>();
        // The order of the two rows is not checked, so the values go into a set.
        for (int i = 0; i < 2; i++) {
            shown.add(text(day.getAdapter().getView(i, null, day), R.id.health_indicator_calendar_list_item_value));
        }
        assertEquals(new HashSet<>(Arrays.asList("160/100mmHg(异常)", "空腹5.0mmol/L(正常)")), shown);
        assertEquals(0, refreshes[0]);                                   // showing a row doesn't relayout the list again
    }

    /** The charts' slots: a week and a month by day (oldest first, today last), a year by month. */
    @Test
    public void chartsBucketReadingsByDayOrMonth() {
        // Readings today, 6 days ago just before midnight, 7 and 30 days ago, and on the first of
        // the month 11 and 12 months back.
        List<Physiology> readings = Arrays.asList(reading(day(0, "08:00:00")), reading(day(-6, "23:59:59")),
                reading(day(-7, "08:00:00")), reading(day(-30, "08:00:00")), reading(month(-11)), reading(month(-12)));
        List<List<Physiology>> week = Physiology.getPhysiologiesGroup(readings, Physiology.WEEK);
        assertEquals(7, week.size());
        // Slot 6 is today and slot 0 is six days ago; the reading from 7 days ago falls outside
        // the week.
        assertEquals(Arrays.asList(1, 0, 0, 0, 0, 0, 1), sizes(week));
        List<List<Physiology>> month = Physiology.getPhysiologiesGroup(readings, Physiology.MONTH);
        // 31 slots, today and the 30 days before it: index 0 is 30 days ago, and index 23 is 30 -
        // 23 = 7 days ago.
        assertEquals(31, month.size());
        assertEquals(1, month.get(0).size());                           // 30 days ago
        assertEquals(1, month.get(23).size());                          // 7 days ago
        List<List<Physiology>> year = Physiology.getPhysiologiesGroup(readings, Physiology.YEAR);
        assertEquals(12, year.size());
        assertEquals(1, year.get(0).size());                            // 11 months ago; 12 is out
        int total = 0;
        for (List<Physiology> slot : year) {
            total += slot.size();
        }
        // Six readings minus the one 12 months back give 5 in the year's slots.
        assertEquals(5, total);
    }

    // ---------------------------------------------------------------------------------------------

    private static Physiology reading(String time) {
        // A pressure reading with a fixed 120/80 detail; in the bucketing test only the times
        // differ.
        Physiology p = new Physiology();
        p.setType(Physiology.BLOOD_PRESSURE);
        p.setMonitoringTime(time);
        p.setDetail("{\"systolic\":\"120\",\"diastolic\":\"80\"}");
        return p;
    }

    /**
     * The first of the month, offset months from now, at 08:00; only year and month come from the
     * calendar, so the day of the month today does not matter.
     */
    private static String month(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, offset);
        return new SimpleDateFormat("yyyy-MM", Locale.CHINA).format(c.getTime()) + "-01 08:00:00";
    }

    private static List<Integer> sizes(List<List<Physiology>> slots) {
        List<Integer> sizes = new ArrayList<>();
        for (List<Physiology> slot : slots) {
            sizes.add(slot.size());
        }
        return sizes;
    }

    private static ChartSummaryFragment charts(HealthMonitoringActivity monitoring) {
        // The charts fragment is found under its class name used as the tag.
        Fragment f = monitoring.getSupportFragmentManager().findFragmentByTag(ChartSummaryFragment.class.getName());
        return (ChartSummaryFragment) f;
    }

    /** About a second of main-looper work, for replies nothing on screen waits for. */
    /** Row ids of the resident's readings of a type: a sync deletes each reading it gets and stores it again, under a new id. */
    private static Set<Long> ids(String sfzh, int type) {
        Set<Long> ids = new HashSet<>();
        // Reads the user database directly; the cursor is closed in finally, even if the loop
        // throws.
        Cursor cursor = App.getUserDatabase().rawQuery("select _id from Physiology where residentId = ? and type = ?",
                new String[]{sfzh, String.valueOf(type)});
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        } finally {
            cursor.close();
        }
        return ids;
    }

    /** "yyyy-MM-dd " + time, days from today. */
    private static String day(int offset, String time) {
        // Calendar.add rolls over month and year ends, so -20 early in a month gives a date in the
        // month before.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, offset);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime()) + " " + time;
    }

    /** A reading the resident measured himself, uploaded as a meter would have (stand-in server, over HTTP). */
    private static void upload(String kind, String sfzh, String cjsj, String... values) throws Exception {
        // Only cjsj is URL-encoded, for its space and colons; sfzh and the values are digits,
        // letters or decimals that pass as they are.
        StringBuilder form = new StringBuilder("type=1&myType=1&sfzh=" + sfzh + "&cjsj=" + URLEncoder.encode(cjsj, "UTF-8"));
        // values are name/value pairs: "ssy", "120", "szy", "80" gives &ssy=120&szy=80; an odd
        // count throws on values[i + 1].
        for (int i = 0; i < values.length; i += 2) {
            form.append('&').append(values[i]).append('=').append(values[i + 1]);
        }
        // kind picks the endpoint, xy or xt in these tests, matching the field names sent.
        HttpURLConnection c = (HttpURLConnection) new URL(server.base() + "jjjcUpload/set/" + kind).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        // Any reply other than 200 fails the test at once; reading the response is what completes
        // the exchange before the stream is closed.
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }
}
