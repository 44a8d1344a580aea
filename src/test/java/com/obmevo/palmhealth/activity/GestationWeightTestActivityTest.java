/*
 * Exercises two pregnancy weight forms. GestationWeightTestActivity takes height, weight before
 * pregnancy, last period and today's weight. Its result screen shows BMI, the week's standard gain
 * and a verdict, and saving leads to FatChartActivity. YunfuWeightActivity's result comes after
 * the server's check; the woman's details are kept, so her form fills itself next time, and the
 * result leads to GravidaWeightChartActivity. On both, the change since the last weight is 0 on a
 * first check and counted from the saved weight afterwards.
 */
package com.obmevo.palmhealth.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.obmevo.palmhealth.Accounts;
import com.obmevo.palmhealth.ServerTest;
import com.obmevo.palmhealth.R;

import java.time.LocalDate;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Pregnancy weight: week, standard gain and verdict; the server's check, saving and the weight-gain chart. */
public class GestationWeightTestActivityTest extends ServerTest {

    /**
     * Months for DatePickerDialog.updateDate start at 0, hence the minus one; idling the main
     * looper lets the picked date reach the form.
     */
    private static void pick(Activity screen, int dateView, LocalDate date) {
        screen.findViewById(dateView).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The weight check form, filled and submitted; returns the result screen. */
    private static WeightTestResultActivity test(String name, String before, int weeks, String now) {
        GestationWeightTestActivity form = start(GestationWeightTestActivity.class);
        type(form, R.id.et_name, name);
        type(form, R.id.et_height, "160");
        type(form, R.id.et_renshen_weight, before);
        // The last period is a whole number of weeks before today, so the form's week is weeks.
        pick(form, R.id.ll_last_yuejing, LocalDate.now().minusDays(weeks * 7L));
        type(form, R.id.et_now_weight, now);
        form.findViewById(R.id.bt_commit).performClick();
        return open(shadowOf(form).getNextStartedActivity(), WeightTestResultActivity.class);
    }

    @Test
    public void weightCheckShowsWeekStandardGainAndVerdictAndUploads() throws Exception {
        WeightTestResultActivity result = test("赵敏", "55", 20, "60");
        // BMI from today's weight: 60 / 1.6² = 23.4.
        assertEquals("23.4", text(result, R.id.tv_zhishu));
        assertEquals("孕20周，标准增重 4.3 公斤", text(result, R.id.tv_1));
        // 60 - 55 = 5.0 kg gained; with no earlier weight the change since last time is 0.
        assertEquals("孕期已增重 5.0 公斤", text(result, R.id.tv_2));
        assertEquals("比上次增加 0 公斤", text(result, R.id.tv_3));
        assertEquals("您的体重处于当前孕周标准范围，恭喜您。", text(result, R.id.tv_result));
        result.findViewById(R.id.bt_save).performClick();
        Intent chart = Accounts.nextStarted(result);
        assertEquals(FatChartActivity.class.getName(), chart.getComponent().getClassName());
        assertEquals("赵敏", chart.getStringExtra("name"));

        WeightTestResultActivity later = test("赵敏", "55", 22, "62.5");
        // From the saved 60 kg, 62.5 kg is 2.5 kg more; 7.5 kg gained at week 22 is judged above
        // the standard.
        assertEquals("比上次增加 2.5 公斤", text(later, R.id.tv_3));
        assertEquals("您的体重已经高于当前孕周标准值，请注意坚持锻炼。！", text(later, R.id.tv_result));
    }

    @Test
    public void standardGainTableFromWeekEightToForty() {
        // The standard gain is 0.0 up to week 7 and 0.5 at week 8; weeks 39 and 40 both give 11.3.
        assertEquals("孕7周，标准增重 0.0 公斤", text(test("甲", "50", 7, "50"), R.id.tv_1));
        assertEquals("孕8周，标准增重 0.5 公斤", text(test("甲", "50", 8, "50"), R.id.tv_1));
        assertEquals("孕39周，标准增重 11.3 公斤", text(test("甲", "50", 39, "60"), R.id.tv_1));
        assertEquals("孕40周，标准增重 11.3 公斤", text(test("甲", "50", 40, "60"), R.id.tv_1));
        // A 2 kg gain at week 12 is judged below the standard.
        assertEquals("您的体重已经低于当前孕周标准值，请注意补充营养。", text(test("乙", "45", 12, "47"), R.id.tv_result));
    }

    /** The weight management form, filled and submitted; returns the result screen once the server's check is in. */
    private static WeightResultActivity manage(String name, String before, String now) throws Exception {
        YunfuWeightActivity form = start(YunfuWeightActivity.class);
        type(form, R.id.down_list_edit, name);
        // A saved woman finds her height, weight before pregnancy and last period filled in, so
        // only today's weight is typed then; 140 days back is week 20.
        if (text(form, R.id.weight_shengao).isEmpty()) {
            type(form, R.id.weight_shengao, "160");
            type(form, R.id.weight_before, before);
            pick(form, R.id.weight_lastData, LocalDate.now().minusDays(140));
        }
        type(form, R.id.weight_nowWeight, now);
        form.findViewById(R.id.weight_button).performClick();
        return open(Accounts.nextStarted(form), WeightResultActivity.class);
    }

    @Test
    public void weightManagementChecksSavesAndChartsTheGain() throws Exception {
        WeightResultActivity result = manage("周婷", "55", "62");
        // This screen's BMI comes from the weight before pregnancy, 55 kg at 160 cm, and the gain
        // is 62 - 55 = 7.0 kg.
        assertEquals("21.5", text(result, R.id.weight_bmi));
        assertEquals("孕期已增重 7.0 公斤", text(result, R.id.weight_inc_from_begin));
        assertEquals("比上次增加 0.0 公斤", text(result, R.id.weight_inc_from_last));
        assertEquals("体重增长过多，请控制饮食、适量运动。", text(result, R.id.weight_result));
        // BMI 21.5 lies in the 18.5 to 23.8 band, whose suggestion at week 20 is 6.0 kg.
        assertEquals("孕20周，建议孕期增重不超过 6.0 公斤", text(result, R.id.weight_yunzhou_suggest));

        result.findViewById(R.id.weight_result_button).performClick();
        GravidaWeightChartActivity gain = open(Accounts.nextStarted(result), GravidaWeightChartActivity.class);
        // the goal line is banded by her weight before pregnancy (55 kg at 160 cm, BMI 21.5), not by
        // today's 62 kg (24.2): it reaches 12 kg at week 40
        assertEquals("40周体重增加标准：12.00kg", WeightDetectionActivityTest.chartDetail(gain));
        // opened for a woman the server has no weights for, the chart shows the first woman it has
        GravidaWeightChartActivity other = open(new Intent(RuntimeEnvironment.getApplication(),
                GravidaWeightChartActivity.class).putExtra("name", "孙悦"), GravidaWeightChartActivity.class);
        assertEquals("40周体重增加标准：12.00kg", WeightDetectionActivityTest.chartDetail(other));
        assertEquals("周婷", other.getTitle().toString());

        // the saved woman's form fills itself; the change is from her last weight
        WeightResultActivity later = manage("周婷", "55", "63");
        // The change is counted from the saved 62 kg, the gain still from 55 kg.
        assertEquals("比上次增加 1.0 公斤", text(later, R.id.weight_inc_from_last));
        assertEquals("孕期已增重 8.0 公斤", text(later, R.id.weight_inc_from_begin));
    }

    @Test
    public void suggestedGainByPrePregnancyBmi() {
        // BMIs on both sides of the band edges, each with the suggestion it must give: 18.4 gives
        // 7.5 but 18.5 gives 6.0, and 23.8 gives 6.0 but 23.9 gives 5.0.
        String[][] bands = {{"18.4", "7.5"}, {"18.5", "6.0"}, {"23.8", "6.0"}, {"23.9", "5.0"}};
        for (String[] band : bands) {
            HashMap<String, String> map = new HashMap<>();
            map.put("bmi", band[0]);
            map.put("yunzhou", "20");
            map.put("inc2", "3.0");
            map.put("conclusion", "");
            // Built straight from a "map" extra holding bmi, yunzhou, inc2 and conclusion, the
            // result screen is checked without the form.
            WeightResultActivity a = Robolectric.buildActivity(WeightResultActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), WeightResultActivity.class).putExtra("map", map)).setup().get();
            // band[0] is the failure message, naming the BMI that gave the wrong text.
            assertEquals(band[0], "孕20周，建议孕期增重不超过 " + band[1] + " 公斤", text(a, R.id.weight_yunzhou_suggest));
        }
    }
}
