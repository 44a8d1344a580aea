/*
 * Follows a family member's vital-sign monitor from FamilyMemberActivity into the blood pressure
 * trend. It then moves the chart cursor by touch and switches to the pulse trend through the title
 * menu. chartDetail, shared from WeightDetectionActivityTest, reads the line under the cursor, and
 * touch() synthesises each gesture event.
 */
package com.obmevo.palmhealth.activity;

import static com.obmevo.palmhealth.activity.WeightDetectionActivityTest.chartDetail;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.ServerTest;
import com.obmevo.palmhealth.bean.FamilyMember;
import com.obmevo.palmhealth.widget.ChartView;

import java.time.Duration;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.FamilyApi;

/** A family member's pressure trend and pulse trend, from the member's "体征监测" row. */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class WeightMonitortActivityTest extends ServerTest {

    @Test
    public void familyMemberPressureTrendWithCursorThenPulseTrend() throws Exception {
        App.getApp().setIdcard("110101196505055555");
        FamilyMember mother = new FamilyMember();
        mother.name = "母亲";
        mother.idcard = FamilyApi.SFZH_MOTHER;              // the monitor's rows are the member's
        FamilyMemberActivity family = Robolectric.buildActivity(FamilyMemberActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FamilyMemberActivity.class)
                        .putExtra(FamilyMemberActivity.INTENT_FAMILY_MEMBER, mother)).setup().get();
        family.findViewById(R.id.weight_monitor).performClick();
        Intent next = shadowOf(family).getNextStartedActivity();
        assertEquals(WeightMonitortActivity.class.getName(), next.getComponent().getClassName());

        WeightMonitortActivity pressure = Robolectric.buildActivity(WeightMonitortActivity.class, next).setup().get();
        ChartView chart = (ChartView) pressure.findViewById(R.id.chart_chart);
        // With no touch yet, the cursor rests on the newest reading.
        assertEquals("2024-03-07 07:30 舒张压：88.0 收缩压：135.0", chartDetail(pressure));   // the latest reading first

        // The chart view's first child is the achartengine plot, which receives the touches.
        GraphicalView plot = (GraphicalView) chart.getChildAt(0);
        // Running the main looper for 100 ms lets layout size the plot. Drawing it onto an
        // off-screen bitmap of that size then renders it once before any touch is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        plot.draw(new Canvas(Bitmap.createBitmap(plot.getWidth(), plot.getHeight(), Bitmap.Config.ARGB_8888)));
        float y = plot.getHeight() / 2f;
        // Pressing in the middle and dragging to x = 1 moves the cursor to the leftmost, earliest
        // reading, which the detail line then shows.
        touch(plot, MotionEvent.ACTION_DOWN, plot.getWidth() / 2f, y);
        touch(plot, MotionEvent.ACTION_MOVE, 1, y);                      // dragged to the left end
        touch(plot, MotionEvent.ACTION_UP, 1, y);
        assertEquals("2024-03-01 07:30 舒张压：82.0 收缩压：126.0", chartDetail(pressure));

        // The title bar's right button opens a choice dialog. Item 0 opens HeartMonitortActivity,
        // and its intent keeps the member's name.
        pressure.getSupportActionBar().getCustomView().findViewById(R.id.common_title_right).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 心率
        Intent pulseIntent = shadowOf(pressure).getNextStartedActivity();
        assertEquals(HeartMonitortActivity.class.getName(), pulseIntent.getComponent().getClassName());
        assertEquals("母亲", pulseIntent.getStringExtra("name"));
        HeartMonitortActivity pulse = Robolectric.buildActivity(HeartMonitortActivity.class, pulseIntent).setup().get();
        assertEquals("2024-03-07 07:30 心率：76.0", chartDetail(pulse));
    }

    /**
     * Sends one synthetic event at the given point, with down time and event time both set to now
     * and no meta state. recycle returns the event to MotionEvent's pool once it has been
     * dispatched.
     */
    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}
