/*
 * Tests health activities against the test server. The tests change its Store directly and call
 * its HTTP endpoints through get, both to set up sign-ups and to check results. Each test that
 * needs an account makes a new one from the users counter, so ids, phones and passwords differ
 * between tests in a run. The tests walk from the list to a detail or a record, sign up through a
 * login round trip, and cancel from the tabbed list. They also try an activity that is already
 * signed up, and view a past activity's record and photos.
 */
package com.obmevo.palmhealth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obmevo.palmhealth.Accounts;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.ServerTest;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Store;

/** Health activities: the list (home tab 更多活动), sign-up and cancel, the record of a past one, the tabbed list. */
public class HealthNewActivityTest extends ServerTest {

    /**
     * Shared by user and logIn, and bumped once per account, so each account gets its own suffix.
     */
    private static int users;

    private static Store.User user() {
        // The id is a fixed prefix plus the counter padded to four digits: the third account gets
        // ...0003, phone "1380000" + 1003 = 13800001003 and password pw3.
        Store.User u = server.store.addUser("33010219850202" + String.format("%04d", ++users), "陈静", "1380000" + (1000 + users));
        u.password = "pw" + users;
        return u;
    }

    /**
     * Builds the same id, name, phone and password as user would for the next counter value, but
     * passes them to Accounts.loggedIn instead of adding them to the store here.
     */
    private static Store.User logIn() {
        users++;
        return Accounts.loggedIn(server, "33010219850202" + String.format("%04d", users), "陈静", "1380000" + (1000 + users),
                "pw" + users);
    }

    private static String get(String path) throws Exception {
        try (InputStream in = new URL(server.base() + path).openStream()) {
            // The \A delimiter makes next() return the whole body as one token; an empty body
            // would make next() throw NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void listShowsEveryActivitySearchFiltersAndRowsOpenDetailOrRecord() throws Exception {
        HealthNewActivity a = Robolectric.buildActivity(HealthNewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HealthNewActivity.class)).setup().visible().get();
        ListView list = (ListView) a.findViewById(R.id.listview);
        // Six activities; this plain list has no header row, so positions are the rows themselves.
        waitFor(() -> list.getAdapter().getCount() == 6);
        assertEquals("孕妈妈课堂：孕期营养", rowTitle(list, 0));
        // The time column shows a range from one date to another.
        assertTrue(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.time)).getText().toString()
                .matches("\\d{4}-\\d\\d-\\d\\d至\\d{4}-\\d\\d-\\d\\d"));

        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(HealthDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("hd1", detail.getStringExtra("jkhdId"));
        // Row 0 opens the detail with its jkhdId and zhuantai 2, while row 4 opens the record of a
        // past activity, its id sent as jjjhid.
        assertEquals(2, detail.getIntExtra("zhuantai", 0));
        list.performItemClick(null, 4, 0);
        Intent record = shadowOf(a).getNextStartedActivity();
        assertEquals(HealthLectureHistoryTwoActivity.class.getName(), record.getComponent().getClassName());
        assertEquals("hd5", record.getStringExtra("jjjhid"));

        // sent unencoded in the URL: see HealthGuidanceActivityTest for why the term has no UTF-8 byte 0x80-0x9f
        ((EditText) a.findViewById(R.id.search_edit)).setText("讲座");
        // Typing filters without Enter.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("高血压健康讲座", rowTitle(list, 0));
    }

    @Test
    public void signingUpLoggedOutGoesThroughLoginAndSignsUpOnReturn() throws Exception {
        Store.User u = user();
        // The extras a list row would send for hd1 when not yet signed up.
        Intent fromList = new Intent(RuntimeEnvironment.getApplication(), HealthDetailActivity.class)
                .putExtra("jkhdId", "hd1").putExtra("jhzt", "1").putExtra("bmzt", "0").putExtra("zhuantai", 2);
        HealthDetailActivity detail = Robolectric.buildActivity(HealthDetailActivity.class, fromList).setup().get();
        waitFor(() -> text(detail, R.id.plane_name).length() > 0);
        assertEquals("孕妈妈课堂：孕期营养", text(detail, R.id.plane_name));
        // Eight signed up before this; the server reports nine afterwards.
        assertEquals("8", text(detail, R.id.bm_number));
        Button button = (Button) detail.findViewById(R.id.btn_baoming);
        assertEquals("点击报名", button.getText().toString());

        button.performClick();
        Intent toLogin = shadowOf(detail).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        // Logged out, the button goes to login with from 820 and closes the detail; after login
        // the detail comes back with the same from and state 1, then signs up and finishes on its
        // own.
        assertEquals(820, toLogin.getIntExtra("from", 0));
        assertTrue(detail.isFinishing());

        LoginActivity login = Accounts.logIn(toLogin, u.sfzh, u.password);
        Intent back = Accounts.nextStarted(login);
        assertEquals(HealthDetailActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(820, back.getIntExtra("from", 0));
        assertEquals(1, back.getIntExtra("state", 0));

        HealthDetailActivity again = Robolectric.buildActivity(HealthDetailActivity.class, back).setup().get();
        waitFor(again::isFinishing);
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
        // Checked on the server: the account's sign-up list holds hd1, and the count went from 8
        // to 9.
        assertTrue(get("jkzsk/" + u.token + "/sign/jmJkhdList").contains("\"id\":\"hd1\""));
        assertTrue(get("jkzsk/jkhd/hd1").contains("\"bms\":\"9\""));
    }

    @Test
    public void tabsSplitSignedOpenAndFinishedAndASignedOneCanBeCancelled() throws Exception {
        Store.User u = logIn();
        get("jkzsk/" + u.token + "/sign/jkhdbm/hd2");
        HealthActivity a = Robolectric.buildActivity(HealthActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HealthActivity.class)).setup().visible().get();
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.listview)).getRefreshableView();
        // The count includes the header row, so 2 means one signed-up activity.
        waitFor(() -> list.getCount() == 2);
        assertEquals("糖尿病饮食指导课", rowTitle(list, 1));

        a.findViewById(R.id.btn_apply).performClick();
        // Each wait also checks a row's title, since the count alone could still match the tab
        // shown before.
        waitFor(() -> list.getCount() == 3 && rowTitle(list, 1).equals("孕妈妈课堂：孕期营养"));
        assertEquals("高血压健康讲座", rowTitle(list, 2));
        a.findViewById(R.id.btn_finished).performClick();
        waitFor(() -> list.getCount() == 4 && rowTitle(list, 1).equals("老年人防跌倒训练"));
        assertEquals("社区健康义诊", rowTitle(list, 3));

        a.findViewById(R.id.btn_all).performClick();
        waitFor(() -> list.getCount() == 2);
        list.performItemClick(null, 1, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        // bmzt "1" marks the activity as signed up, so the detail offers to cancel.
        assertEquals("1", next.getStringExtra("bmzt"));
        HealthDetailActivity detail = Robolectric.buildActivity(HealthDetailActivity.class, next).setup().get();
        Button button = (Button) detail.findViewById(R.id.btn_baoming);
        assertEquals("取消报名", button.getText().toString());
        button.performClick();
        waitFor(detail::isFinishing);
        assertEquals("取消报名成功", ShadowToast.getTextOfLatestToast());
        assertFalse(get("jkzsk/" + u.token + "/sign/jmJkhdList").contains("hd2"));
    }

    @Test
    public void signingUpTwiceShowsTheServersMessage() throws Exception {
        Store.User u = logIn();
        get("jkzsk/" + u.token + "/sign/jkhdbm/hd3");
        // the list still said "not signed up" (another device signed up meanwhile)
        Intent stale = new Intent(RuntimeEnvironment.getApplication(), HealthDetailActivity.class)
                .putExtra("jkhdId", "hd3").putExtra("jhzt", "1").putExtra("bmzt", "0");
        // The stale extras still show the sign-up button; the server refuses, its message is shown
        // as a toast, and the detail stays open.
        HealthDetailActivity detail = Robolectric.buildActivity(HealthDetailActivity.class, stale).setup().get();
        detail.findViewById(R.id.btn_baoming).performClick();
        waitFor(() -> "您已报名该活动".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(detail.isFinishing());
    }

    @Test
    public void pastActivityShowsItsRecordSignInsAndPhotos() throws Exception {
        Intent fromList = new Intent(RuntimeEnvironment.getApplication(), HealthLectureHistoryTwoActivity.class)
                .putExtra("jjjhid", "hd5").putExtra("jhzt", "3");
        HealthLectureHistoryTwoActivity a = Robolectric.buildActivity(HealthLectureHistoryTwoActivity.class, fromList)
                .setup().visible().get();
        GridView photos = (GridView) a.findViewById(R.id.health_education_plan_detail_photo_grid);
        // The record loads after setup, and three photos in the grid is the condition waited on
        // before the fields are read.
        waitFor(() -> photos.getAdapter().getCount() == 3);
        assertEquals("春季儿童预防接种咨询", text(a, R.id.plane_name));
        assertEquals("儿童保健", text(a, R.id.subject_name));
        assertEquals("18/25", text(a, R.id.health_education_plan_detail_num_of_people));
        assertEquals("李医生", text(a, R.id.zdrxm));

        // The second photo's image view: the viewer gets its download URL and position 1.
        photos.getAdapter().getView(1, null, photos).findViewById(R.id.health_education_plan_detail_photo_select_iv).performClick();
        Intent viewer = shadowOf(a).getNextStartedActivity();
        assertEquals(HealthlectureImagesActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(server.base() + "jkzsk/filedownload?fjname=hd5_2.png", viewer.getStringExtra("data"));
        assertEquals(1, viewer.getIntExtra("position", -1));

        HealthlectureImagesActivity big = Robolectric.buildActivity(HealthlectureImagesActivity.class, viewer).setup().get();
        ImageView image = (ImageView) big.findViewById(R.id.healthlecture_image);
        // Waiting until the width is 220 tells the loaded picture apart from any drawable set
        // before it.
        waitFor(() -> image.getDrawable() != null && image.getDrawable().getIntrinsicWidth() == 220);
        // Tapping the picture closes the viewer.
        image.performClick();
        assertTrue(big.isFinishing());
    }
}
