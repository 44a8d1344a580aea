/*
 * Drives ChangeBannerActivity under Robolectric and checks what it writes to the Banner table of
 * the user database. One test taps a row to uncheck it and drags another row's handle to reorder
 * the list. It then steps the drop animation by advancing the clock, presses OK, and reads back
 * the saved order, the checked flags and the DataUpdate row for Banner. The other test unchecks
 * every checked row and expects the save to be refused with nothing written.
 */
package com.obmevo.palmhealth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.obmevo.framework.database.DatabaseUtil;
import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.ServerTest;
import com.obmevo.palmhealth.bean.Banner;
import com.obmevo.palmhealth.bean.DataUpdate;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** Choosing and ordering the home banners (local table Banner; started by the host: no code opens it). */
public class ChangeBannerActivityTest extends ServerTest {

    private static ChangeBannerActivity open() {
        // setup().visible() attaches the window so the list rows are laid out; the drag test needs
        // real child views, sizes and window positions.
        return Robolectric.buildActivity(ChangeBannerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChangeBannerActivity.class)).setup().visible().get();
    }

    private static List<Banner> saved() {
        // No selection, arguments or ordering, so the rows come back in the query's natural order;
        // the tests read that order as the saved banner order.
        return DatabaseUtil.query(App.getUserDatabase(), Banner.class, null, null, null);
    }

    @Test
    public void tapsToggleADragMovesACheckedOneAndOkSavesTheOrder() {
        ChangeBannerActivity a = open();
        ListView list = (ListView) a.findViewById(R.id.change_banner_list);
        // Eight banner rows plus one more item in the adapter, so the count is 9.
        assertEquals(8 + 1, list.getCount());
        // a guest starts with 天气, 健康小贴士 and 肥胖曲线图 chosen; a tap unchooses the third
        list.performItemClick(list.getChildAt(2), 2, 0);

        // drag the second banner's handle down past the third row
        View handle = list.getChildAt(1).findViewById(R.id.change_banner_item_drag);
        // The touch point is the handle's centre in the list's own coordinates, because events
        // dispatched to the list are read relative to it. For example, a handle at window (300,
        // 250) with the list at (0, 200) and a 40×40 handle gives x = 320, y = 70.
        int[] at = new int[2];
        int[] origin = new int[2];
        handle.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        float x = at[0] - origin[0] + handle.getWidth() / 2f;
        float y = at[1] - origin[1] + handle.getHeight() / 2f;
        float rowHeight = list.getChildAt(1).getHeight();
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, 20 ms apart, each adding a tenth of 1.5 row heights, so the last move is 1.5
        // rows below the start, past the middle of the third row.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + rowHeight * 1.5f * i / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y + rowHeight * 1.5f, 0));
        // the drop animates frame by frame with the clock (idling alone would never see time pass)
        for (int i = 0; i < 200 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            // Each turn advances the clock by one 16 ms frame and runs one queued task. The loop
            // stops once the looper is idle, or after 200 frames (3.2 s).
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }

        a.findViewById(R.id.change_banner_ok).performClick();
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        List<Banner> banners = saved();
        // The drag moved 健康小贴士 below 肥胖曲线图, so the unchecked banner is now second and the order
        // survives the save.
        assertEquals(8, banners.size());
        assertEquals("天气", banners.get(0).name);
        assertEquals("肥胖曲线图", banners.get(1).name);
        assertFalse(banners.get(1).isCheck);
        assertEquals("健康小贴士", banners.get(2).name);
        // The save records exactly one DataUpdate row naming the Banner table.
        assertEquals(1, DatabaseUtil.query(App.getUserDatabase(), DataUpdate.class, "tableName = ?", new String[]{"Banner"}, null).size());
    }

    @Test
    public void nothingCheckedIsRefusedAndNothingSaved() {
        ChangeBannerActivity a = open();
        ListView list = (ListView) a.findViewById(R.id.change_banner_list);
        // Taps only the rows that are checked, so all eight end unchecked; the tapped index equals
        // the saved row index, which relies on the list showing rows in saved order.
        for (int i = 0; i < 8; i++) {
            if (saved().get(i).isCheck) {
                list.performItemClick(list.getChildAt(i), i, 0);
            }
        }
        a.findViewById(R.id.change_banner_ok).performClick();
        assertEquals("请至少选择一个订阅", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // The first row is still checked in the database, which shows that the refused save wrote
        // nothing.
        assertTrue(saved().get(0).isCheck);
    }
}
