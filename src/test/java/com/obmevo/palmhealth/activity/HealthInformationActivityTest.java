/*
 * Tests the health news list against the test server through a few helpers. open builds the screen
 * visible and waits for its first page of ten. rows and title read the pull list and skip its
 * header row. pullUp fakes the drag that asks for the next page. The tests check paging, a pull
 * down starting again from page one, search on typing and on Enter, and the path from a row
 * through ZiXunActivity to the article view.
 */
package com.obmevo.palmhealth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Health news (from the home tab's 健康指导/更多资讯): list, paging, refresh, search and one article. */
public class HealthInformationActivityTest extends ServerTest {

    private HealthInformationActivity open() throws Exception {
        HealthInformationActivity a = Robolectric.buildActivity(HealthInformationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HealthInformationActivity.class)).setup().visible().get();
        // The first page holds ten items, and later counts build on that.
        waitFor(() -> rows(a) == 10);
        return a;
    }

    private static ListView list(HealthInformationActivity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.listview)).getRefreshableView();
    }

    /** Data rows (the pull list keeps one header row). */
    private static int rows(HealthInformationActivity a) {
        // Subtracting the header row means an empty result counts as 0, not 1.
        return list(a).getCount() - 1;
    }

    private static String title(HealthInformationActivity a, int row) {
        ListView l = list(a);
        // row + 1 skips the header, so row 0 is the first news item.
        return ((TextView) l.getAdapter().getView(row + 1, null, l).findViewById(R.id.title)).getText().toString();
    }

    /** Scrolls to the end and drags the list up past the threshold, as a finger would. */
    private static void pullUp(HealthInformationActivity a) throws Exception {
        PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.listview);
        // Scrolls to the last row first, so that the upward drag acts at the end of the list.
        list(a).setSelection(list(a).getCount() - 1);
        waitFor(() -> true);
        // The drag starts at 80% of the height and ends 250 px higher, with one small move before
        // the long one.
        float x = ptr.getWidth() / 2f, y = ptr.getHeight() * 0.8f;
        long t = SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y - 30, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y - 250, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y - 250, 0));
        // The refresh state is checked at once, so a drag that starts no load fails here instead
        // of in a later wait.
        assertTrue(ptr.isRefreshing());
    }

    @Test
    public void listPagesOnPullUpAndARowOpensItsArticle() throws Exception {
        HealthInformationActivity a = open();
        assertEquals("春季流感高发，这些防护要点请收好", title(a, 0));
        pullUp(a);
        // Ten on page one and two on page two make twelve, the last at index 11.
        waitFor(() -> rows(a) == 12);
        assertEquals("居民电子健康档案开放查询", title(a, 11));

        // Position 2 is the second news item, since the header takes position 0.
        list(a).performItemClick(null, 2, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ZiXunActivity.class.getName(), next.getComponent().getClassName());
        ZiXunActivity forward = Robolectric.buildActivity(ZiXunActivity.class, next).setup().get();
        Intent article = shadowOf(forward).getNextStartedActivity();
        assertEquals(HealthInfoDetail2Activity.class.getName(), article.getComponent().getClassName());
        // ZiXunActivity only forwards: it starts the article screen and finishes itself.
        assertTrue(forward.isFinishing());

        HealthInfoDetail2Activity d = Robolectric.buildActivity(HealthInfoDetail2Activity.class, article).setup().get();
        TextView heading = (TextView) d.findViewById(R.id.tv_mtitle);
        waitFor(() -> heading.getText().length() > 0);
        assertEquals("HPV疫苗接种常见问题解答", heading.getText().toString());
        assertEquals("2025-03-15 10:00:00", ((TextView) d.findViewById(R.id.tv_time)).getText().toString());
        assertEquals("社区卫生服务中心", ((TextView) d.findViewById(R.id.tv_author)).getText().toString());
        // The body is loaded into a WebView as HTML, so the check reads the data last passed to
        // loadDataWithBaseURL.
        String body = shadowOf((WebView) d.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(body.contains("9至45岁女性均可接种"));
        // The picture is a second WebView, whose HTML points at the image under the server's base
        // URL.
        assertTrue(shadowOf((WebView) d.findViewById(R.id.image)).getLastLoadDataWithBaseURL().data
                .contains(server.base() + "common/resource/zx2.png"));
    }

    @Test
    public void pullDownGoesBackToPageOneAndTheNextPullUpLoadsPageTwo() throws Exception {
        HealthInformationActivity a = open();
        pullUp(a);
        waitFor(() -> rows(a) == 12);
        PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.listview);
        // setRefreshing starts a pull-down refresh from code, and the wait needs it to end with
        // the first ten rows back.
        ptr.setRefreshing();
        waitFor(() -> !ptr.isRefreshing() && rows(a) == 10);
        // Twelve rows again after this pull shows the refresh reset paging, so the page asked for
        // is page two again.
        pullUp(a);
        waitFor(() -> !ptr.isRefreshing());
        assertEquals(12, rows(a));
    }

    @Test
    public void typingSearchesTitlesAndEnterSearchesTheSameText() throws Exception {
        HealthInformationActivity a = open();
        EditText search = (EditText) a.findViewById(R.id.search_edit);
        search.setText("血压");
        // Typing alone searches, with no Enter needed; 血压 matches a single title.
        waitFor(() -> rows(a) == 1);
        assertEquals("高血压患者日常饮食六注意", title(a, 0));

        search.setText("睡眠");
        waitFor(() -> rows(a) == 1 && title(a, 0).equals("世界睡眠日：如何睡个好觉"));
        // Enter runs the same search behind a dialog. The dialog shows at once and closes once the
        // reply has been handled, and the single row is unchanged.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, rows(a));
        assertEquals("世界睡眠日：如何睡个好觉", title(a, 0));

        // clearing the text reloads page 1
        search.setText("");
        waitFor(() -> rows(a) == 10);
    }
}
