/*
 * Opens the child height and weight chart activities and checks the summary line each one shows.
 * It then hosts each ChartFragment subclass in a bare FragmentActivity and checks its title and
 * the records behind it. The obesity and pregnancy-weight records are first created by pressing
 * save on WeightDatallsActivity and WeightResultActivity, each given a "map" extra of form values,
 * so those fragments have a row to draw.
 */
package com.obmevo.palmhealth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmevo.framework.database.DatabaseUtil;
import com.obmevo.palmhealth.Accounts;
import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.ServerTest;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.ChildHeight;
import com.obmevo.palmhealth.bean.ChildWeight;
import com.obmevo.palmhealth.bean.GravidaWeight;
import com.obmevo.palmhealth.bean.Obesity;
import com.obmevo.palmhealth.fragment.ChartFragment;
import com.obmevo.palmhealth.fragment.ChildHeightChartFragment;
import com.obmevo.palmhealth.fragment.ChildWeightChartFragment;
import com.obmevo.palmhealth.fragment.FatChartFragment;
import com.obmevo.palmhealth.fragment.GravidaWeightChartFragment;

import java.util.HashMap;
import java.util.List;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Growth charts and the chart fragments: the records drawn against the reference lines in the code. */
public class ChildHeightChartActivityTest extends ServerTest {

    @Test
    public void childChartsShowTheRecordsAgainstTheAverages() throws Exception {
        ChildHeightChartActivity height = Robolectric.buildActivity(ChildHeightChartActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChildHeightChartActivity.class)).setup().get();
        // The latest record, 97.0 cm at 36 months, is set against the 36-month mean of 96.1 cm;
        // chartDetail reads that summary text from the activity.
        assertEquals("36月身高：97.0cm 36月身高均值：96.1cm", WeightDetectionActivityTest.chartDetail(height));
        assertEquals("乐乐", height.getTitle().toString());

        ChildWeightChartActivity weight = Robolectric.buildActivity(ChildWeightChartActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChildWeightChartActivity.class)).setup().get();
        assertEquals("36月体重：14.6kg 36月体重均值：14.3kg", WeightDetectionActivityTest.chartDetail(weight));
        // Eight child weight records, the same count as the height records checked in the next
        // test.
        assertEquals(8, DatabaseUtil.query(App.getUserDatabase(), ChildWeight.class, null, null, null).size());
    }

    /** Hosts the fragment and waits until its chart is drawn. */
    private static ChartFragment host(ChartFragment fragment) throws InterruptedException {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow runs the transaction at once, so getView() on the next line is not null; a
        // plain commit would still be pending.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ViewGroup chart = (ViewGroup) fragment.getView().findViewById(R.id.chart_chart);
        // The container counts as drawn only when its first child is a GraphicalView; a child
        // count alone would also accept any other view placed there before the chart.
        waitFor(() -> chart.getChildCount() > 0 && chart.getChildAt(0) instanceof GraphicalView);
        return fragment;
    }

    private static String title(ChartFragment fragment) {
        return ((TextView) fragment.getView().findViewById(R.id.chart_title)).getText().toString();
    }

    @Test
    public void chartFragmentsLoadAndDrawTheirRecords() throws Exception {
        assertEquals("儿童身高曲线图", title(host(new ChildHeightChartFragment())));
        // Ordered by "mois", so index 7 is the last record: 36 months at 97.0 cm.
        List<ChildHeight> heights = DatabaseUtil.query(App.getUserDatabase(), ChildHeight.class, null, null, "mois");
        assertEquals(8, heights.size());
        assertEquals(97.0f, heights.get(7).height, 0.01f);
        assertEquals("儿童体重曲线图", title(host(new ChildWeightChartFragment())));

        // a BMI record and a pregnancy weight record uploaded from their result screens
        HashMap<String, String> bmi = new HashMap<>();
        bmi.put("name", "陈晨");
        bmi.put("height", "170");
        bmi.put("weight", "68");
        bmi.put("differ", "0.0");
        // All form values are strings. tv_zhishu carries the BMI itself: 68 / 1.70² ≈ 23.5.
        bmi.put("tv_zhishu", "23.5");
        WeightDatallsActivity result = Robolectric.buildActivity(WeightDatallsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WeightDatallsActivity.class).putExtra("map", bmi)).setup().get();
        // Pressing bt_save stores one Obesity row built from the map.
        result.findViewById(R.id.bt_save).performClick();
        Accounts.nextStarted(result);
        assertEquals("肥胖曲线图", title(host(new FatChartFragment())));
        List<Obesity> obesities = DatabaseUtil.query(App.getUserDatabase(), Obesity.class, null, null, null);
        assertEquals(1, obesities.size());
        // The stored bmi is the tv_zhishu value, not a figure recomputed from height and weight.
        assertEquals(23.5f, obesities.get(0).bmi, 0.01f);

        HashMap<String, String> gain = new HashMap<>();
        gain.put("name", "孙莉");
        gain.put("height", "165");
        gain.put("weightBefore", "52");
        gain.put("weightNow", "57");
        gain.put("lastDate", "2025-01-06");
        gain.put("bmi", "19.1");
        gain.put("yunzhou", "24");
        // inc2 is the weight gain, 57 − 52 = 5.0.
        gain.put("inc2", "5.0");
        gain.put("gestationweek", "24");
        gain.put("gestationday", "1");
        gain.put("conclusion", "体重增长在推荐范围内，请继续保持。");
        WeightResultActivity pregnancy = Robolectric.buildActivity(WeightResultActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WeightResultActivity.class).putExtra("map", gain)).setup().get();
        // Pressing weight_result_button stores the GravidaWeight row drawn by the fragment below.
        pregnancy.findViewById(R.id.weight_result_button).performClick();
        Accounts.nextStarted(pregnancy);
        assertEquals("孕妇体重曲线图", title(host(new GravidaWeightChartFragment())));
        List<GravidaWeight> weights = DatabaseUtil.query(App.getUserDatabase(), GravidaWeight.class, null, null, null);
        assertEquals(1, weights.size());
        assertEquals(24, weights.get(0).gestationweek);
        // weight minus weightbefore is 57 − 52; comparing against 4.99 rather than testing
        // equality with 5 allows for float rounding.
        assertTrue(weights.get(0).weight - weights.get(0).weightbefore > 4.99f);
    }
}
