/*
 * Drives the pregnancy guide screens from the last period date. GestationGuideActivity works out
 * week, day, due date and days left and passes them to GravidaGuideActivity2. YunfuHealthActivity
 * saves a woman and opens GravidaGuideActivity, whose week can also be picked from a grid. Dates
 * go in through the DatePickerDialog each form opens, and expected dates are worked out from
 * today, so the tests hold on any day. The texts checked are the spreadsheet rows for the week
 * reached.
 */
package com.obmevo.palmhealth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.obmevo.palmhealth.ServerTest;
import com.obmevo.palmhealth.R;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Pregnancy weekly guide: last period to week, due date and days left, then the week's texts and picture. */
public class GestationGuideActivityTest extends ServerTest {

    static {
        // jxl runs a full garbage collection on every workbook close, and the screens open the
        // spreadsheet once a cell (GravidaGuideActivity seeds 200 cells): far too slow in a test JVM
        System.setProperty("jxl.nogc", "true");
    }

    /**
     * Opens the form's date picker, sets and confirms the date, then idles the main looper so the
     * chosen date reaches the form; DatePicker months start at 0, hence the minus one.
     */
    private static void pick(Activity screen, int dateView, LocalDate date) {
        screen.findViewById(dateView).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The guide form, logged out, with a name and the last period; returns the intent 下一步 starts (or null). */
    private static Intent guide(LocalDate lmp) {
        GestationGuideActivity form = Robolectric.buildActivity(GestationGuideActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GestationGuideActivity.class)).setup().get();
        ((EditText) form.findViewById(R.id.et_name)).setText("李梅");
        pick(form, R.id.ll_moci_date, lmp);
        form.findViewById(R.id.bt_commit).performClick();
        return shadowOf(form).getNextStartedActivity();
    }

    @Test
    public void lastPeriodGivesWeekDueDateAndTheWeeksGuide() {
        // Day 10 keeps plusMonths(9) clear of month-end clamping and puts the last period 103 to
        // 133 days back: if 112 days back is the 31st, the 10th is 133 days back, week 19.
        LocalDate lmp = LocalDate.now().minusDays(112).withDayOfMonth(10);
        Intent next = guide(lmp);
        assertEquals(GravidaGuideActivity2.class.getName(), next.getComponent().getClassName());
        long days = ChronoUnit.DAYS.between(lmp, LocalDate.now());
        LocalDate due = lmp.plusMonths(9).plusDays(7);
        assertEquals(due.toString(), next.getStringExtra("yunchanqi"));
        // Week and day are the days since the last period divided by 7 and the remainder: 117 days
        // are week 16, day 5.
        assertEquals(days / 7, next.getIntExtra("week", -1));
        assertEquals(days % 7, next.getIntExtra("day", -1));
        assertEquals(ChronoUnit.DAYS.between(LocalDate.now(), due), next.getIntExtra("chanqi", -1));

        GravidaGuideActivity2 week = Robolectric.buildActivity(GravidaGuideActivity2.class, next).setup().get();
        assertEquals(String.valueOf(days / 7), text(week, R.id.yunzhou_day));
        assertEquals(String.valueOf(days % 7), text(week, R.id.tv_day));
        assertEquals(due.toString(), text(week, R.id.birth_day));
        assertEquals(String.valueOf(ChronoUnit.DAYS.between(LocalDate.now(), due)), text(week, R.id.day_to_birth));
        // weeks 14 to 19: the second trimester's rows of yunqi.xls
        assertEquals("孕中期：均衡饮食，适当增加优质蛋白、钙和铁的摄入，坚持适量运动。", text(week, R.id.yunfu_health_guide));
        assertEquals("早孕反应减轻，腹部逐渐隆起，食欲增加。", text(week, R.id.yunfu_health_mom));
        assertEquals("注意监测血压和体重，避免长时间站立。", text(week, R.id.yunfu_health_attention));
        // The picture resource is named after the week, such as baby_16, and is matched against
        // the resource the ImageView's drawable was made from.
        int babyDrawable = RuntimeEnvironment.getApplication().getResources()
                .getIdentifier("baby_" + days / 7, "drawable", RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(babyDrawable, shadowOf(((ImageView) week.findViewById(R.id.baby_photograph)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void dueDateAcrossTheYearEndAndLateMonthDays() {
        // Naegele: last period + 9 months + 7 days; 25 March gives 1 January, 26 December gives 2 October,
        // 26 June gives 2 April and 26 September gives 3 July, past the end of 30-day months
        int checked = 0;
        for (int[] monthDay : new int[][]{{3, 25}, {12, 26}, {6, 26}, {9, 26}}) {
            // The date is taken in this year, or last year if it is not yet past, so the last
            // period always lies before today.
            LocalDate lmp = LocalDate.of(LocalDate.now().getYear(), monthDay[0], monthDay[1]);
            if (!lmp.isBefore(LocalDate.now())) {
                lmp = lmp.minusYears(1);
            }
            // The form refuses dates more than 40 weeks back, so those cases are skipped rather
            // than checked.
            if (ChronoUnit.DAYS.between(lmp, LocalDate.now()) / 7 > 40) {
                continue;
            }
            Intent next = guide(lmp);
            assertEquals(lmp.plusMonths(9).plusDays(7).toString(), next.getStringExtra("yunchanqi"));
            checked++;
        }
        // Guards against the loop passing with every case skipped.
        assertTrue(checked > 0);

        // more than 40 weeks back, or today: no guide
        assertNull(guide(LocalDate.now().minusWeeks(42)));
        // 42 weeks is past the 40-week limit; today is refused as not before today; neither starts
        // a screen.
        assertTrue(ShadowToast.showedToast("时间选择不正确"));
        assertNull(guide(LocalDate.now()));
        assertTrue(ShadowToast.showedToast("日期不能大于等于当前时间"));
    }

    @Test
    public void savedWomanOpensHerWeekOnTheWeekStrip() {
        YunfuHealthActivity form = Robolectric.buildActivity(YunfuHealthActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), YunfuHealthActivity.class)).setup().get();
        ((EditText) form.findViewById(R.id.down_list_edit)).setText("王丽");
        // 87 days are 12 weeks and 3 days, and 280 - 87 = 193 days remain.
        LocalDate lmp = LocalDate.now().minusDays(87);
        pick(form, R.id.yunfu_health_lastDate, lmp);
        form.findViewById(R.id.yunfu_health_button).performClick();
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(GravidaGuideActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("王丽", next.getStringExtra("name"));

        GravidaGuideActivity guide = Robolectric.buildActivity(GravidaGuideActivity.class, next).setup().get();
        assertEquals("孕 12 周 3 天", text(guide, R.id.yunzhou_day));
        assertEquals("距离预产期还有 193 天", text(guide, R.id.day_to_birth));
        // This screen's due date is the last period plus 280 days, not the 9 months and 7 days of
        // GestationGuideActivity.
        assertEquals("预产期：" + lmp.plusDays(280), text(guide, R.id.birth_day));
        // week 12's row of babytest.xls
        assertEquals("孕早期：每天补充叶酸0.4毫克，避免烟酒和随意用药，保证休息。", text(guide, R.id.yunfu_health_guide));
        assertEquals("胎儿身长约6厘米，体重约14克，手指和脚趾已分开。", text(guide, R.id.yunfu_health_baby));
        assertEquals("NT检查（胎儿颈项透明层厚度）；血常规、尿常规。", text(guide, R.id.yunfu_health_item));

        // with a saved record the form opens the guide of the last saved woman straight away
        YunfuHealthActivity again = Robolectric.buildActivity(YunfuHealthActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), YunfuHealthActivity.class)).setup().get();
        // Built again with the record saved, the form starts the guide at once, with no input.
        assertEquals("王丽", shadowOf(again).getNextStartedActivity().getStringExtra("name"));
    }

    @Test
    public void weekPickedFromTheGridForAWomanWithNoRecord() {
        GravidaGuideActivity guide = Robolectric.buildActivity(GravidaGuideActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GravidaGuideActivity.class).putExtra("name", "陈静")).setup().get();
        assertEquals("孕 1 周", text(guide, R.id.yunzhou_day));
        guide.findViewById(R.id.yunfu_health_more).performClick();
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.pop_grid)).performItemClick(null, 9, 9);
        // Grid positions start at 0, so position 9 is week 10, and 280 - 70 = 210 days remain.
        assertEquals("孕 10 周", text(guide, R.id.yunzhou_day));
        assertEquals("距离预产期还有 210 天", text(guide, R.id.day_to_birth));
        // week 10's row of babytest.xls
        assertEquals("胚胎期结束，进入胎儿期，身长约3厘米。", text(guide, R.id.yunfu_health_baby));
    }
}
