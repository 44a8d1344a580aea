/*
 * Drives the adult BMI screens end to end under Robolectric against the test server. check() fills
 * WeightDetectionActivity, clicks commit and builds the WeightDatallsActivity it started, whose
 * BMI, change and verdict are read back. Saving from that result leads to FatChartActivity, and
 * chartDetail polls the chart until it shows its cursor line. The older FatAppraiseActivity to
 * FatResultActivity flow is run the same way, with a second visit reusing the record the first one
 * saved. resultIntent skips the forms and hands a result screen a ready map, so the verdict bands
 * can be probed at their edges.
 */
package com.obmevo.palmhealth.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmevo.palmhealth.Accounts;
import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.ServerTest;
import com.obmevo.palmhealth.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Adult BMI check: the form, the result with its verdict and change, the upload and the BMI chart; also the older flow. */
public class WeightDetectionActivityTest extends ServerTest {

    /**
     * Expected date prefix of every chart detail line. It is formatted once, when the class loads,
     * in the same pattern the chart lines use.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    /** Fills the form as a user does and returns the result screen it opens. */
    private static WeightDatallsActivity check(String name, String height, String weight) {
        WeightDetectionActivity form = start(WeightDetectionActivity.class);
        type(form, R.id.et_name, name);
        type(form, R.id.et_height, height);
        type(form, R.id.et_weight, weight);
        // Commit starts the result screen. The shadow records that intent instead of launching it,
        // and open() then builds the result screen from the recorded intent.
        form.findViewById(R.id.bt_commit).performClick();
        return open(shadowOf(form).getNextStartedActivity(), WeightDatallsActivity.class);
    }

    /** The detail line the chart shows under its cursor. */
    static String chartDetail(Activity chart) throws InterruptedException {
        // A one-element array, because the lambda cannot assign a local. It carries the found text
        // back out of waitFor.
        String[] detail = new String[1];
        // The chart fills in asynchronously, so waitFor reruns this check until a TextView child
        // appears under chart_chart. The first such child's text is the detail line, and a view
        // that is still missing counts as not ready.
        waitFor(() -> {
            ViewGroup view = (ViewGroup) chart.findViewById(R.id.chart_chart);
            for (int i = 0; view != null && i < view.getChildCount(); i++) {
                if (view.getChildAt(i) instanceof TextView) {
                    detail[0] = ((TextView) view.getChildAt(i)).getText().toString();
                    return true;
                }
            }
            return false;
        });
        return detail[0];
    }

    @Test
    public void bmiCheckShowsVerdictAndChangeUploadsAndCharts() throws Exception {
        // a guest's records go under this device's own id, though it reports the placeholder MAC and an
        // earlier write left the id file empty
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // An empty ydsf_uuid file must not be taken as an id. getUdid has to return a 36-character
        // value, the length of a hyphenated UUID string, and the same value on a second call.
        new File(Environment.getExternalStorageDirectory(), "ydsf_uuid").createNewFile();
        String udid = App.getApp().getUdid();
        assertEquals(36, udid.length());
        assertEquals(udid, App.getApp().getUdid());
        // 160 cm and 64 kg give 64 / 1.60² = 64 / 2.56 = 25.0, which is at or above 24.0 and so
        // gets the overweight verdict. With no earlier record, the change is 0.0.
        WeightDatallsActivity result = check("王芳", "160", "64");
        assertEquals("25.0", text(result, R.id.tv_zhishu));
        assertEquals("比上次增加 0.0 公斤", text(result, R.id.tv_2));
        assertEquals("您的体重有超重现象,请控制体重,合理饮食!", text(result, R.id.tv_result3));

        result.findViewById(R.id.bt_save).performClick();
        Intent chart = Accounts.nextStarted(result);
        assertEquals("王芳", chart.getStringExtra("name"));
        // The chart's detail line shows today's date with the BMI that was just saved, so the
        // uploaded record reached the chart.
        assertEquals(TODAY + " BMI：25.0", chartDetail(open(chart, FatChartActivity.class)));

        // the same person again: the change from the saved weight
        WeightDatallsActivity again = check(" 王 芳", "160", "59.5");
        assertEquals("23.2", text(again, R.id.tv_zhishu));
        assertEquals("比上次增加 -4.5 公斤", text(again, R.id.tv_2));
        assertEquals("您的体重正常,请继续保,合理饮食!", text(again, R.id.tv_result3));
    }

    @Test
    public void olderFlowSavesPerNameUploadsAndCharts() throws Exception {
        FatAppraiseActivity form = start(FatAppraiseActivity.class);
        type(form, R.id.down_list_edit, "李强");
        type(form, R.id.fat_shengao, "175");
        type(form, R.id.fat_weight, "70");
        form.findViewById(R.id.fat_button).performClick();
        Intent next = shadowOf(form).getNextStartedActivity();
        FatResultActivity result = Robolectric.buildActivity(FatResultActivity.class, next).setup().get();
        // 175 cm and 70 kg give 70 / 3.0625 = 22.86, shown as 22.9. On a first visit this screen
        // shows the change as 0 with no decimal, unlike the newer screen's 0.0.
        assertEquals("22.9", text(result, R.id.fat_bmi));
        assertEquals("比上次增加 0 公斤", text(result, R.id.fat_inc_from_last));
        assertEquals("  您的体重正常，请继续保持。", text(result, R.id.fat_result));
        result.findViewById(R.id.fat_result_button).performClick();
        Intent chart = Accounts.nextStarted(result);
        assertEquals(TODAY + " BMI：22.9", chartDetail(Robolectric.buildActivity(FatChartActivity.class, chart).setup().get()));

        // typing a saved name fills the height and the last date; the change is from the saved weight
        FatAppraiseActivity second = start(FatAppraiseActivity.class);
        type(second, R.id.down_list_edit, "李强");
        assertEquals("175", text(second, R.id.fat_shengao));
        assertEquals("上次测评：" + TODAY, text(second, R.id.fat_lastTest));
        // 78 kg against the saved 70 gives a change of 8.0. Also, 78 / 3.0625 = 25.47, shown as
        // 25.5, lands in the overweight band, whose text quotes the BMI.
        type(second, R.id.fat_weight, "78");
        second.findViewById(R.id.fat_button).performClick();
        FatResultActivity heavier = Robolectric.buildActivity(FatResultActivity.class,
                shadowOf(second).getNextStartedActivity()).setup().get();
        assertEquals("比上次增加 8.0 公斤", text(heavier, R.id.fat_inc_from_last));
        assertEquals("  您的体重超重，BMI 为 25.5，请注意饮食和锻炼。", text(heavier, R.id.fat_result));
    }

    /**
     * Builds the "map" extra that both result screens read, so a band can be tested without the
     * form. Only the BMI key differs: tv_zhishu for WeightDatallsActivity and bmi for
     * FatResultActivity. Every other value is fixed.
     */
    private static Intent resultIntent(Class<?> screen, String key, String bmi) {
        HashMap<String, String> map = new HashMap<>();
        map.put("name", "甲");
        map.put("height", "170");
        map.put("weight", "60");
        map.put("differ", "0.0");
        map.put("inc", "0");
        map.put(key, bmi);
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("map", map);
    }

    @Test
    public void bmiBandsAndTheirEdges() {
        // Pairs sit on both sides of each boundary. 24.0 is already overweight while 23.9 is still
        // normal, and 18.5 is still normal while 18.4 is underweight, so the normal band runs from
        // 18.5 up to but not including 24.0.
        String[][] bands = {{"24.0", "您的体重有超重现象,请控制体重,合理饮食!"}, {"23.9", "您的体重正常,请继续保,合理饮食!"},
                {"18.5", "您的体重正常,请继续保,合理饮食!"}, {"18.4", "您的体重有不足现象,请合理饮食,注意身体!"}};
        for (String[] band : bands) {
            WeightDatallsActivity a = Robolectric.buildActivity(WeightDatallsActivity.class,
                    resultIntent(WeightDatallsActivity.class, "tv_zhishu", band[0])).setup().get();
            // The BMI string is the assertion message, so a failure names the edge that broke.
            assertEquals(band[0], band[1], text(a, R.id.tv_result3));
        }
        // The older screen keeps the same edges. Its out-of-band texts embed the BMI value, and
        // all of its texts start with two spaces.
        String[][] older = {{"24.0", "  您的体重超重，BMI 为 24.0，请注意饮食和锻炼。"}, {"23.9", "  您的体重正常，请继续保持。"},
                {"18.5", "  您的体重正常，请继续保持。"}, {"18.4", "  您的体重偏瘦，BMI 为 18.4，请注意饮食和锻炼。"}};
        for (String[] band : older) {
            FatResultActivity a = Robolectric.buildActivity(FatResultActivity.class,
                    resultIntent(FatResultActivity.class, "bmi", band[0])).setup().get();
            assertEquals(band[0], band[1], text(a, R.id.fat_result));
        }
    }
}
