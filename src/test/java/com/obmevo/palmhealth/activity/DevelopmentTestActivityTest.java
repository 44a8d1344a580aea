/*
 * Fills DevelopmentTestActivity with a name, a birth date from the date picker, a sex, a height
 * and a weight. It then presses 评估 and builds DevelopmentResultActivity from the intent that was
 * started. Before reading any result field it waits for the server's evaluation. The cases are a
 * normal and an undersized four-month-old, refusal for a child over three, a birth date prefilled
 * from a logged-in user's ID number, and the AssessmentHistoryActivity list.
 */
package com.obmevo.palmhealth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obmevo.palmhealth.Accounts;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.ServerTest;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Child development assessment: the form, the server's evaluation, reminders and notes by age; the history screen. */
public class DevelopmentTestActivityTest extends ServerTest {

    static {
        // jxl runs a full garbage collection on every workbook close, and the screens open the
        // spreadsheet once a cell (GravidaGuideActivity seeds 200 cells): far too slow in a test JVM
        System.setProperty("jxl.nogc", "true");
    }

    private static DevelopmentTestActivity form() {
        // A fresh activity each call, with no extras, so any prefilled values come from the
        // logged-in account.
        return Robolectric.buildActivity(DevelopmentTestActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DevelopmentTestActivity.class)).setup().get();
    }

    /** A new form with the child's name typed and the birth date picked. */
    private static DevelopmentTestActivity form(String name, LocalDate birth) {
        DevelopmentTestActivity form = form();
        ((EditText) form.findViewById(R.id.et_name)).setText(name);
        form.findViewById(R.id.tv_birth_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, hence getMonthValue() - 1.
        picker.updateDate(birth.getYear(), birth.getMonthValue() - 1, birth.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing the positive button fires the date listener; idling runs the posted work so the
        // date field is filled before returning.
        shadowOf(Looper.getMainLooper()).idle();
        return form;
    }

    /** Fills height and weight, presses 评估 and opens the result screen, waiting for the server's evaluation. */
    private static DevelopmentResultActivity evaluate(DevelopmentTestActivity form, String height, String weight) throws Exception {
        ((EditText) form.findViewById(R.id.et_height)).setText(height);
        ((EditText) form.findViewById(R.id.et_weight)).setText(weight);
        form.findViewById(R.id.bt_pinggu).performClick();
        // getNextStartedActivity takes the started intent, so each evaluate call sees only the
        // intent its own press started.
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(DevelopmentResultActivity.class.getName(), next.getComponent().getClassName());
        DevelopmentResultActivity result = Robolectric.buildActivity(DevelopmentResultActivity.class, next).setup().get();
        // The overall evaluation text is filled only after the server replies, so it marks that
        // the result has loaded.
        waitFor(() -> !text(result, R.id.tv_zongtipingjia).isEmpty());
        return result;
    }

    @Test
    public void assessmentShowsAgeEvaluationRemindersAndNotes() throws Exception {
        // 130 days old: 130 / 30 gives 4 in whole months, hence 4个月.
        LocalDate birth = LocalDate.now().minusDays(130);
        DevelopmentTestActivity form = form("朵朵", birth);
        // From the picker, the date shows unpadded month and day between " - "; the ID-number path
        // below shows " - 12 - 01".
        assertEquals(birth.getYear() + " - " + birth.getMonthValue() + " - " + birth.getDayOfMonth(), text(form, R.id.tv_birth_date));
        // Tapping tv_femail chooses female before the evaluation.
        form.findViewById(R.id.tv_femail).performClick();

        DevelopmentResultActivity result = evaluate(form, "63", "6.5");
        assertEquals("朵朵", text(result, R.id.tv_name));
        assertEquals("4个月", text(result, R.id.tv_yueling));
        assertEquals("63", text(result, R.id.tv_hight_yourbaby));
        assertEquals("正常", text(result, R.id.tv_hight_pingjia));
        assertEquals("正常", text(result, R.id.tv_weight_pingjia));
        assertEquals("匀称", text(result, R.id.tv_touwei_pingjia));
        assertEquals("宝宝身高、体重发育正常，请继续保持均衡营养。", text(result, R.id.tv_zongtipingjia));
        assertEquals("体检项目：体重身高、头围、胸围、评价发育智能。", text(result, R.id.tv_tixing_1));
        assertEquals("每天俯卧抬头练习，适当户外活动。", text(result, R.id.tv_else_change));
        assertEquals("继续母乳喂养，暂不添加辅食。", text(result, R.id.tv_feedguide1));
        assertEquals("防止坠床，玩具要大于口径以免误吞。", text(result, R.id.tv_zhuyishixiang));

        // a light, short child of the same age
        DevelopmentResultActivity small = evaluate(form, "57", "5.0");
        assertEquals("偏矮", text(small, R.id.tv_hight_pingjia));
        assertEquals("偏轻", text(small, R.id.tv_weight_pingjia));
        assertEquals("宝宝身高偏矮、体重偏轻、体型偏瘦，建议咨询儿童保健医生。", text(small, R.id.tv_zongtipingjia));
    }

    @Test
    public void childPastThreeIsNotAssessed() {
        // three years and a day old: born three calendar years back (but on 1 January, four)
        LocalDate birth = LocalDate.now().minusYears(3).minusDays(1);
        DevelopmentTestActivity form = form("乐乐", birth);
        ((EditText) form.findViewById(R.id.et_height)).setText("98");
        ((EditText) form.findViewById(R.id.et_weight)).setText("15");
        form.findViewById(R.id.bt_pinggu).performClick();
        // No next activity was started, so no result screen opens.
        assertNull(shadowOf(form).getNextStartedActivity());
        assertTrue(ShadowToast.showedToast("本评估发育值针对三周岁以内的儿童"));
    }

    @Test
    public void birthDateFromTheIdCardGivesTheAgeInMonths() throws Exception {
        // the last 1 December at least a month back: a December birth month is where a month shift shows most
        LocalDate birth = LocalDate.now().minusDays(31).withMonth(12).withDayOfMonth(1);
        if (birth.isAfter(LocalDate.now().minusDays(31))) {
            birth = birth.minusYears(1);
        }
        // The ID number is a six-digit prefix, the birth date as yyyyMMdd (BASIC_ISO_DATE) and
        // four more characters.
        String sfzh = "110101" + birth.format(DateTimeFormatter.BASIC_ISO_DATE) + "0029";
        // Logging in with that ID number lets the form prefill the name and birth date.
        Accounts.loggedIn(server, sfzh, "小雨", "13900000017", "123456");
        DevelopmentTestActivity form = form();
        assertEquals("小雨", text(form, R.id.et_name));
        assertEquals(birth.getYear() + " - 12 - 01", text(form, R.id.tv_birth_date));

        DevelopmentResultActivity result = evaluate(form, "70", "8.0");
        // Expected months are the days from the day after birth to today, divided by 30 in whole
        // numbers; for example, 100 days after birth gives 99 / 30 = 3 months.
        long months = ChronoUnit.DAYS.between(birth.plusDays(1), LocalDate.now()) / 30;
        assertEquals(months + "个月", text(result, R.id.tv_yueling));
    }

    @Test
    public void historyScreenListsItsRows() {
        AssessmentHistoryActivity history = Robolectric.buildActivity(AssessmentHistoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AssessmentHistoryActivity.class)).setup().get();
        assertEquals("评估历史", text(history, R.id.tv_title));
        ListView list = (ListView) history.findViewById(R.id.listview);
        // The adapter holds three rows, counted directly rather than from laid-out children.
        assertEquals(3, list.getAdapter().getCount());
        // getView with no convertView builds row 0 directly, so its text can be read without
        // laying out the list.
        assertEquals("身高：120cm；", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_height)).getText().toString());
        history.findViewById(R.id.ib_back).performClick();
        // The back button finishes the history screen.
        assertEquals(true, history.isFinishing());
    }
}
