package com.obmevo.palmhealth.activity;

import static com.obmevo.palmhealth.activity.MeasureActivityTest.lastDay;
import static com.obmevo.palmhealth.activity.MeasureActivityTest.login;
import static com.obmevo.palmhealth.activity.MeasureActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.widget.ListView;
import android.widget.TextView;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.ServerTest;
import com.obmevo.palmhealth.bean.Physiology;
import com.obmevo.palmhealth.fragment.HealthIndicatorCalendarFragment;
import com.obmevo.palmhealth.fragment.HealthIndicatorFragment;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Typing a reading in, from the monitoring calendar's add button. */
public class ManualInputActivityTest extends ServerTest {

    @Test
    public void typedPressureIsUploadedStoredAndListedOnTheDay() throws Exception {
        String token = login("110101199105055678", "钱七");
        ActivityController<HealthMonitoringActivity> home = openMonitoring();
        ManualInputActivity input = addFromCalendar(home.get(), 0);
        assertEquals("收缩压:", text(input, R.id.tv_min));
        type(input, R.id.et_min, "118");
        type(input, R.id.et_max, "76");
        input.findViewById(R.id.manual_input_ok).performClick();
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(input.isFinishing());

        JSONObject stored = lastDay("xy", token, "110101199105055678").getJSONObject(0);
        assertEquals("118", stored.getString("ssy"));
        assertEquals("0", stored.getString("type"));
        Physiology row = rows("110101199105055678").get(0);
        assertEquals(0, row.getInputMethod());
        assertEquals("1", row.getZt());
        assertEquals(stored.getString("cjsj"), row.getMonitoringTime());

        home.pause().resume();                                            // back on the calendar
        ListView day = (ListView) calendar(home.get()).getView().findViewById(android.R.id.list);
        assertEquals(1, day.getAdapter().getCount());
        assertEquals("118/76mmHg(正常)", ((TextView) day.getAdapter().getView(0, null, day)
                .findViewById(R.id.health_indicator_calendar_list_item_value)).getText().toString());
    }

    @Test
    public void dayAfterTodayIsRefused() throws Exception {
        login("110101199206066789", "孙八");
        ManualInputActivity input = addFromCalendar(openMonitoring().get(), 0);
        input.findViewById(R.id.choose_date).performClick();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        type(input, R.id.et_min, "118");
        type(input, R.id.et_max, "76");
        input.findViewById(R.id.manual_input_ok).performClick();
        assertEquals("选择日期不能超过今天", ShadowToast.getTextOfLatestToast());
        assertFalse(input.isFinishing());
        assertTrue(rows("110101199206066789").isEmpty());
    }

    /** Fasting and after-meal glucose have their own normal bands; a value the server refuses is not stored. */
    @Test
    public void glucoseBandsAndRefusedValue() throws Exception {
        login("110101199307077890", "周九");
        ActivityController<HealthMonitoringActivity> home = openMonitoring();

        ManualInputActivity fasting = addFromCalendar(home.get(), 1);
        type(fasting, R.id.et_min, "6.2");                               // fasting is checked first
        fasting.findViewById(R.id.manual_input_ok).performClick();
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));

        ShadowToast.reset();
        ManualInputActivity afterMeal = addFromCalendar(home.get(), 1);
        afterMeal.findViewById(R.id.rb_max).performClick();
        type(afterMeal, R.id.et_max, "7.8");                             // the top of its normal band
        afterMeal.findViewById(R.id.manual_input_ok).performClick();
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        List<Physiology> stored = rows("110101199307077890");
        assertEquals(2, stored.size());
        for (Physiology row : stored) {
            assertEquals(row.getBeforeMeal().equals("6.2") ? "2" : "1", row.getZt());
        }
        assertTrue(stored.get(0).getAfterMeal().equals("7.8") || stored.get(1).getAfterMeal().equals("7.8"));

        ShadowToast.reset();
        ManualInputActivity refused = addFromCalendar(home.get(), 1);
        type(refused, R.id.et_min, "45.0");                               // beyond what a meter can read
        refused.findViewById(R.id.manual_input_ok).performClick();
        waitFor(() -> "血糖值超出测量范围".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());         // the upload progress is gone
        assertFalse(refused.isFinishing());
        assertEquals(2, rows("110101199307077890").size());
    }

    // ---------------------------------------------------------------------------------------------

    /** The monitoring screen as the home tab opens it, on its indicator tab's calendar. */
    static ActivityController<HealthMonitoringActivity> openMonitoring() {
        ActivityController<HealthMonitoringActivity> home = Robolectric.buildActivity(HealthMonitoringActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HealthMonitoringActivity.class)).setup();
        home.get().tabHost.setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment indicators = home.get().getSupportFragmentManager().findFragmentByTag(HealthIndicatorFragment.class.getName());
        ((FragmentTabHost) indicators.getView().findViewById(android.R.id.tabhost)).setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    static HealthIndicatorCalendarFragment calendar(HealthMonitoringActivity home) {
        Fragment indicators = home.getSupportFragmentManager().findFragmentByTag(HealthIndicatorFragment.class.getName());
        return (HealthIndicatorCalendarFragment) indicators.getChildFragmentManager()
                .findFragmentByTag(HealthIndicatorCalendarFragment.class.getName());
    }

    /** The add button, then the type picked in its dialog (0 blood pressure, 1 glucose). */
    private static ManualInputActivity addFromCalendar(HealthMonitoringActivity home, int which) {
        home.findViewById(R.id.health_indicator_add).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ManualInputActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ManualInputActivity.class, next).setup().get();
    }
}
