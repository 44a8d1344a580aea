/*
 * Checks the health guidance screen against the test server: a category list beside a
 * pull-to-refresh article list, paging by pulling up, filtering by category, opening an article,
 * and searching. Both tests build the activity visible, so that touch events and fragment swaps
 * reach laid-out views. They wait on list counts before asserting. Counts on pull lists include
 * the header row the list adds, which is why expected sizes are written as 1 + n.
 */
package com.obmevo.palmhealth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.ServerTest;
import com.obmevo.palmhealth.fragment.HealthGuidanceOtherFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Health knowledge by category (started by the host: no code opens it), search, and one article. */
public class HealthGuidanceActivityTest extends ServerTest {

    @Test
    public void categoriesFilterPullUpShowsMoreAndARowOpensTheArticle() throws Exception {
        HealthGuidanceActivity a = Robolectric.buildActivity(HealthGuidanceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HealthGuidanceActivity.class)).setup().visible().get();
        ListView types = (ListView) a.findViewById(R.id.title_list);
        PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.content_list);
        ListView content = ptr.getRefreshableView();
        // Five categories, and a first page of seven articles plus the header row.
        waitFor(() -> types.getAdapter().getCount() == 5 && content.getCount() == 1 + 7);
        // The first category row is 全部, so picking a single category starts at position 1 or
        // later.
        assertEquals("全部", rowText(types, 0, R.id.title_name));
        assertEquals("孕早期要做哪些检查", rowText(content, 1, R.id.name));

        // pull up: seven more are asked for, the two left come
        content.setSelection(content.getCount() - 1);
        waitFor(() -> true);
        // A finger drag built by hand: down at 80% of the list's height, a 30 px move, then a move
        // to 250 px above the start, and a release there.
        float x = ptr.getWidth() / 2f, y = ptr.getHeight() * 0.8f;
        long t = SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y - 30, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y - 250, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y - 250, 0));
        // Page one held seven, and the second request returns the two that remain, so nine
        // articles plus the header.
        waitFor(() -> content.getCount() == 1 + 9);

        // Position 2 picks a single category, and its three articles replace the whole list.
        types.performItemClick(null, 2, 0);
        waitFor(() -> content.getCount() == 1 + 3);
        assertEquals("新生儿黄疸怎么看", rowText(content, 1, R.id.name));

        // Position 2 of the article list is the second article, because the header holds position
        // 0.
        content.performItemClick(null, 2, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ZiXunActivity.class.getName(), next.getComponent().getClassName());
        // The list does not open the article itself: it starts ZiXunActivity, which then starts
        // HealthGuideDetailActivity with the article's jkzdId, so the intent is replayed through
        // that activity.
        ZiXunActivity forward = Robolectric.buildActivity(ZiXunActivity.class, next).setup().get();
        Intent article = shadowOf(forward).getNextStartedActivity();
        assertEquals(HealthGuideDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("zd4", article.getStringExtra("jkzdId"));

        // The detail gets only the jkzdId and fetches the rest, so the title is waited for before
        // author, time and body are checked.
        HealthGuideDetailActivity d = Robolectric.buildActivity(HealthGuideDetailActivity.class, article).setup().get();
        TextView heading = (TextView) d.findViewById(R.id.tv_detail_title);
        waitFor(() -> heading.getText().length() > 0);
        assertEquals("宝宝辅食添加顺序", heading.getText().toString());
        assertEquals("作者:儿保科 吴医生", ((TextView) d.findViewById(R.id.tv_detail_author)).getText().toString());
        assertEquals("2025-01-17 10:00:00", ((TextView) d.findViewById(R.id.tv_detail_time)).getText().toString());
        assertTrue(((TextView) d.findViewById(R.id.tv_detail_content)).getText().toString().startsWith("满6个月开始添加辅食"));
    }

    @Test
    public void enterSearchesInTheChosenCategoryAndBackReturnsToTheCategories() throws Exception {
        HealthGuidanceActivity a = Robolectric.buildActivity(HealthGuidanceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HealthGuidanceActivity.class)).setup().visible().get();
        ListView types = (ListView) a.findViewById(R.id.title_list);
        waitFor(() -> types.getAdapter().getCount() == 5);
        // Choosing a category first means the search below runs within it.
        types.performItemClick(null, 3, 0);

        // The app puts this text into the URL unencoded; the JVM's HTTP client sends its UTF-8 raw (Android's
        // encodes it) and the JDK server refuses bytes 0x80-0x9f in a request line, so the term has none.
        EditText search = (EditText) a.findViewById(R.id.search_edit);
        search.setText("正确");
        // Enter starts the search, and its results appear in HealthGuidanceOtherFragment, so the
        // test waits for that fragment and its own list (listView, not listview) to exist.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(HealthGuidanceOtherFragment.TAG) != null
                && a.findViewById(R.id.listView) != null);
        ListView found = ((PullToRefreshListView) a.findViewById(R.id.listView)).getRefreshableView();
        // One hit plus the header.
        waitFor(() -> found.getCount() == 1 + 1);
        assertEquals("血压计的正确使用方法", rowText(found, 1, R.id.title));
        // The search text stays in the box after the fragment swap.
        assertEquals("正确", ((EditText) a.findViewById(R.id.search_edit)).getText().toString());

        // Here position 1 is the hit itself, and the detail starts straight from this screen,
        // without going through ZiXunActivity.
        found.performItemClick(null, 1, 0);
        Intent article = shadowOf(a).getNextStartedActivity();
        assertEquals(HealthGuideDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("zd6", article.getStringExtra("jkzdId"));

        // Back leaves the search fragment; the category list coming back is the sign of that.
        a.findViewById(R.id.ib_back).performClick();
        waitFor(() -> a.findViewById(R.id.title_list) != null);
    }
}
