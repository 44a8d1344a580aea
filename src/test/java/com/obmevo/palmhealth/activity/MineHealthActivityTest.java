/*
 * Checks MineHealthActivity, the health-activity list opened from the Mine tab. The test reads the
 * open and finished lists straight from the server, signs the user up for the first open one, then
 * reaches the screen through MainActivity and the intent it starts. The screen's buttons switch
 * one pull-to-refresh list between signed-up, open and finished rows, each loaded asynchronously,
 * so waitFor polls titles() until the expected count appears. Item clicks add one to a data index
 * because the header takes position 0.
 */
package com.obmevo.palmhealth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obmevo.palmhealth.Accounts;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.ServerTest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import standin.Store;

/** My health activities (Mine tab): the ones I signed up for, the open ones, the finished ones. */
public class MineHealthActivityTest extends ServerTest {

    @Test
    public void signedUpOpenAndFinishedActivitiesAreListedAndOpened() throws Exception {
        Store.User me = Accounts.loggedIn(server, "330902199001010059", "王强", "13800000002", "pw");
        JSONArray open = Bookings.call(server, "GET", "jkzsk/jkhdList?rp=999&jhzt=1", null).getJSONObject("result").getJSONArray("list");
        // The finished query's jhzt value has a URL-encoded '#' between 2 and 3. The lecture row
        // sought below is one whose jhzt is 3.
        JSONArray finished = Bookings.call(server, "GET", "jkzsk/jkhdList?rp=999&jhzt=2%233", null).getJSONObject("result").getJSONArray("list");
        String first = open.getJSONObject(0).getString("id");
        // signing up for the first open activity, as its detail screen does
        assertEquals("0", Bookings.call(server, "GET", "jkzsk/" + me.token + "/sign/jkhdbm/" + first, null).getString("code"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ((RadioButton) main.findViewById(R.id.main_mine)).performClick();
        // Idling the main looper lets the tab switch settle before mine_event is looked up and
        // clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(R.id.mine_event).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MineHealthActivity.class.getName(), next.getComponent().getClassName());

        MineHealthActivity activities = Robolectric.buildActivity(MineHealthActivity.class, next).setup().get();
        ListView list = listOf(activities);
        waitFor(() -> titles(list).size() == 1);
        assertEquals(open.getJSONObject(0).getString("jhmc"), titles(list).get(0));

        // the open ones I have not signed up for
        activities.findViewById(R.id.btn_apply).performClick();
        // Open rows leave out the one just signed up for, so the count drops by one and, with the
        // list order kept, the first row is open[1].
        waitFor(() -> titles(list).size() == open.length() - 1);
        assertEquals(open.getJSONObject(1).getString("jhmc"), titles(list).get(0));
        // Position 1 is the first data row after the header, open[1], and the detail screen gets
        // its id as jkhdId.
        list.performItemClick(null, 1, 0);
        Intent detail = shadowOf(activities).getNextStartedActivity();
        assertEquals(HealthDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(open.getJSONObject(1).getString("id"), detail.getStringExtra("jkhdId"));

        activities.findViewById(R.id.btn_finished).performClick();
        waitFor(() -> titles(list).size() == finished.length());
        // Keeps the index of the last finished row with jhzt 3. Rows in that state open the
        // lecture history screen, with their id as jjjhid, instead of a plain detail.
        int lecture = -1;
        for (int i = 0; i < finished.length(); i++) {
            lecture = "3".equals(finished.getJSONObject(i).getString("jhzt")) ? i : lecture;
        }
        assertTrue(lecture >= 0);
        list.performItemClick(null, lecture + 1, 0);
        Intent history = shadowOf(activities).getNextStartedActivity();
        assertEquals(HealthLectureHistoryTwoActivity.class.getName(), history.getComponent().getClassName());
        assertEquals(finished.getJSONObject(lecture).getString("id"), history.getStringExtra("jjjhid"));
    }

    private static ListView listOf(MineHealthActivity activity) {
        return ((com.handmark.pulltorefresh.library.PullToRefreshListView) activity.findViewById(R.id.listview)).getRefreshableView();
    }

    /** Row titles, without the pull-to-refresh header row. */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with no recycled view inflates a fresh row, so rows can be read even when
            // they are not on screen.
            TextView title = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }
}
