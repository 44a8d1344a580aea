/*
 * Tests MyOrderActivity, the appointment list opened from the Mine tab, against bookings made on
 * the server through the Bookings helpers. openFromMineTab reaches the screen through MainActivity
 * and drives its lifecycle step by step. It counts adapter changes so the test starts only after
 * both list loads. row and find locate views by their shown text among laid-out rows. One test
 * cancels a waiting booking and checks that its slot is freed; the other opens the navigation
 * dialog.
 */
package com.obmevo.palmhealth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.ServerTest;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.Store;

/** My appointments (公卫预约记录) from the Mine tab: the list, cancelling a waiting booking, navigation. */
public class MyOrderActivityTest extends ServerTest {

    private MyOrderActivity openFromMineTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(3);
        // Pager item 3 is the Mine page, and its appointment entry is waited for before it is
        // clicked.
        waitFor(() -> main.findViewById(R.id.mine_appoinment) != null);
        main.findViewById(R.id.mine_appoinment).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MyOrderActivity.class.getName(), next.getComponent().getClassName());
        // The screen loads its list on create and again 10 ms after resuming: both answers land before the test acts,
        // or the second, fetched before a cancel, could bring the cancelled row back after it.
        ActivityController<MyOrderActivity> controller = Robolectric.buildActivity(MyOrderActivity.class, next).create();
        // This is a one-element array because the anonymous observer cannot assign a local
        // variable.
        int[] loads = {0};
        ((ListView) controller.get().findViewById(R.id.listview)).getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                loads[0]++;
            }
        });
        // The observer is registered after create() and before resume(), so it counts both the
        // load from create and the delayed one. idleFor advances the clock 10 ms so that the
        // second load is posted.
        controller.start().postCreate(null).resume().visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        waitFor(() -> loads[0] == 2);
        return controller.get();
    }

    /** The visible row of the list that shows the text, or null. */
    private static View row(ListView list, String text) {
        // Only attached children are searched, so a row counts only once the list is laid out.
        // Callers wait for getChildCount for that reason.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static View find(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    @Test
    public void listShowsBookingsAndCancellingOneFreesItsSlot() throws Exception {
        Store.User u = Bookings.login(server, "330902199001010021", "陈晓红");
        String day = Bookings.nextOpenDay("12345");
        // Two bookings are made on one day at one centre. The first is a waiting one for another
        // person in service 6 from 09:00. The second is for the user in service 1; its number is
        // then taken with clinic/qh, so it leaves the waiting state.
        Bookings.book(server, u, "330902001", "6", day, "09:00", "10:00", "陈阿公", "330902194501010011");
        String taken = Bookings.book(server, u, "330902001", "1", day, "08:00", "09:00", "陈晓红", u.sfzh);
        Bookings.call(server, "POST", "clinic/qh/" + taken, "");
        // The free count for the 09:00 slot is read before the cancel, so the test can expect it
        // to rise by exactly one.
        int free = Bookings.free(server, "330902001", "6", day, "09:00");

        MyOrderActivity activity = openFromMineTab();
        ListView list = (ListView) activity.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2);
        View waiting = row(list, "陈阿公");
        assertNotNull(find(waiting, "待取号"));
        assertNotNull(find(waiting, "老年人体检"));
        assertNotNull(find(waiting, "定海区城东社区卫生服务中心"));
        assertNotNull(find(waiting, "09:00-10:00"));
        // A booking with a number taken can no longer be cancelled: its row offers navigation only.
        View numbered = row(list, "候诊");
        assertNull(find(numbered, "取消预约"));

        // Cancelling reloads the list down to the single numbered booking and returns the waiting
        // booking's place to its slot.
        find(waiting, "取消预约").performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("取消预约成功", ShadowToast.getTextOfLatestToast());
        assertEquals(free + 1, Bookings.free(server, "330902001", "6", day, "09:00"));
        waitFor(() -> list.getChildCount() == 1);
        assertNull(row(list, "陈阿公"));
    }

    @Test
    public void navigationOpensTheGuideDialog() throws Exception {
        Store.User u = Bookings.login(server, "330902199001010022", "李晓燕");
        Bookings.book(server, u, "330902002", "1", Bookings.nextOpenDay("1234567"), "10:00", "11:00", "李晓燕", u.sfzh);

        MyOrderActivity activity = openFromMineTab();
        ListView list = (ListView) activity.findViewById(R.id.listview);
        waitFor(() -> list.getChildCount() == 1);
        // The navigation button opens a popup window. Its cancel button dismisses the popup, and
        // the activity window's alpha must then be exactly 1.
        find(list.getChildAt(0), "导航").performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertNotNull(find(popup.getContentView(), "使用地图导航"));
        popup.getContentView().findViewById(R.id.cancel).performClick();
        assertTrue(!popup.isShowing());
        assertEquals(1f, activity.getWindow().getAttributes().alpha, 0f);
    }
}
