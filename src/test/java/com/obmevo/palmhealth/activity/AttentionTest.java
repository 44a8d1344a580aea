/*
 * Tests the "my attention" features: the attention tab in MainActivity with its swipe menus, the
 * follow form and its validation, tool pickers filtered per tool, the monitoring picker and the
 * local follow form. Before each test, logIn registers the same user. follow then seeds followed
 * residents straight into FamilyApi's per-user map, and each test opens a screen and waits on its
 * adapter count before checking rows. attentionTab and attentionList find the tab fragment and its
 * list, and BindArchiveTest uses them as well. menu and tapMenu read a row's swipe-menu child and
 * find its items by title.
 */
package com.obmevo.palmhealth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obmevo.framework.database.DatabaseUtil;
import com.obmevo.palmhealth.Accounts;
import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.ServerTest;
import com.obmevo.palmhealth.bean.Attention;
import com.obmevo.palmhealth.fragment.MyAttentionFragment;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.FamilyApi;
import standin.Store;

/** "My attention": the followed residents, their swipe menu, following someone new, picking one for a tool. */
public class AttentionTest extends ServerTest {
    /**
     * Set in logIn before every test. Its jmid keys the follows and bindings maps.
     */
    private Store.User me;

    @Before
    public void logIn() {
        me = Accounts.loggedIn(server, "330902199001010059", "王强", "13800000002", "pw");
    }

    private void follow(String... sfzh) {
        // A LinkedHashMap keeps the residents in the order they were followed, and the row-order
        // assertions rely on that order. Every follow gets the same phone.
        Map<String, String> follows = FamilyApi.of(server).follows.computeIfAbsent(me.jmid, k -> new java.util.LinkedHashMap<>());
        for (String s : sfzh) {
            follows.put(s, "13900000000");
        }
    }

    @Test
    public void attentionTabListsMeThenTheFollowedWithMonitorBookAndUnfollow() throws Exception {
        follow(FamilyApi.SFZH_MOTHER, FamilyApi.SFZH_CHILD);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        MainActivity main = controller.get();
        ListView list = attentionList(main);
        // Three rows: the user himself first, then the two followed residents.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("王强", rowText(list, 0, R.id.name));
        assertEquals("李秀英", rowText(list, 1, R.id.name));
        // The ID column is masked, keeping only the first three and last four characters.
        assertEquals("身份证：330***********0028", rowText(list, 1, R.id.sfzh_tv));
        // The user's own row has no 取消关注 item, while a followed resident's row does.
        assertEquals(Arrays.asList("监测", "预约"), menu(list, 0));
        assertEquals(Arrays.asList("监测", "预约", "取消关注"), menu(list, 1));

        tapMenu(list, 1, "监测");
        Intent monitor = shadowOf(main).getNextStartedActivity();
        assertEquals(HealthMonitoringActivity.class.getName(), monitor.getComponent().getClassName());
        // The monitor item passes the person through preferences, so the name and ID are read back
        // from App.getPreferences instead of from extras.
        assertEquals("李秀英", App.getPreferences().getString("name", ""));
        assertEquals(FamilyApi.SFZH_MOTHER, App.getPreferences().getString("resident id", ""));

        tapMenu(list, 2, "预约");
        Intent book = shadowOf(main).getNextStartedActivity();
        assertEquals(QuickOrderActivity.class.getName(), book.getComponent().getClassName());
        // Booking passes the person as intent extras, together with qb "menzhen".
        assertEquals("王小宝", book.getStringExtra("name"));
        assertEquals(FamilyApi.SFZH_CHILD, book.getStringExtra("sfzh"));
        assertEquals("menzhen", book.getStringExtra("qb"));

        tapMenu(list, 2, "取消关注");
        // The row goes away at once, before the server answers, so the toast and the server map
        // are awaited afterwards.
        assertEquals(2, list.getAdapter().getCount());
        waitFor(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(FamilyApi.of(server).follows.get(me.jmid).containsKey(FamilyApi.SFZH_CHILD));
        // Pausing and resuming reloads the list, and the reloaded list must still show just the
        // user and 李秀英.
        controller.pause().resume();
        waitFor(() -> list.getAdapter().getCount() == 2 && "李秀英".equals(rowText(list, 1, R.id.name)));

        // a pull to refresh reloads 2 s later; leaving before then must not reload into a closed screen
        attentionTab(main).onRefresh();
        controller.pause().stop().destroy();
        // Idling the main looper past the 2 s delay runs any pending reload after destroy, and the
        // test only passes if nothing throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void firstRowOpensMyArchivePageOnceBoundAndTheReviewNoticeWhileUnderReview() throws Exception {
        // A binding value of "1" for the user's own ID makes his row show 审核中.
        FamilyApi.of(server).bindings.put(me.jmid + "/" + me.sfzh, "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ListView list = attentionList(main);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("审核中", rowText(list, 0, R.id.record_zt));
        // A row under review opens the review notice instead of an archive page.
        list.performItemClick(null, 0, 0);
        assertEquals(AttentionBindingSuccActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Setting grdabz on the server's user object makes the next load report the archive as
        // bound. A fresh MyAttentionActivity is built so that it fetches again.
        me.grdabz = "330902000199";
        MyAttentionActivity again = Robolectric.buildActivity(MyAttentionActivity.class).setup().get();
        ListView bound = (ListView) again.findViewById(R.id.listview);
        waitFor(() -> bound.getAdapter().getCount() == 1);
        assertEquals("绑定成功", rowText(bound, 0, R.id.record_zt));
        bound.performItemClick(null, 0, 0);
        Intent page = shadowOf(again).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The archive page receives both the grdabz and jmid extras.
        assertEquals("330902000199", page.getStringExtra("grdabz"));
        assertEquals(me.jmid, page.getStringExtra("jmid"));
    }

    @Test
    public void followingSomeoneNewStoresHimAndListsHim() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ListView list = attentionList(main);
        waitFor(() -> list.getAdapter().getCount() == 1);
        MyAttentionFragment tab = attentionTab(main);
        // The add link lives inside the fragment's view, so it is found through tab.getView().
        tab.getView().findViewById(R.id.add_attention_layout).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AttentionOtherActivity.class.getName(), next.getComponent().getClassName());

        AttentionOtherActivity form = Robolectric.buildActivity(AttentionOtherActivity.class, next).setup().get();
        fill(form, "李秀英", FamilyApi.SFZH_MOTHER, "13905800002");
        form.findViewById(R.id.attention).performClick();
        // The form finishes itself on success, so waiting on isFinishing waits out the server
        // reply.
        waitFor(form::isFinishing);
        assertEquals("新增成功", ShadowToast.getTextOfLatestToast());
        assertTrue(FamilyApi.of(server).follows.get(me.jmid).containsKey(FamilyApi.SFZH_MOTHER));
        // The follow is stored on the server and also in the local Attention table, keyed by the
        // resident's jmid.
        String jmid = FamilyApi.of(server).jmidOf(FamilyApi.of(server).residents.get(FamilyApi.SFZH_MOTHER));
        Attention local = DatabaseUtil.query(App.getUserDatabase(), Attention.class, "id = ?", jmid);
        assertEquals("李秀英", local.getName());

        // Calling onResume directly reloads the tab without rebuilding the activity.
        tab.onResume();
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("李秀英", rowText(list, 1, R.id.name));
    }

    @Test
    public void followFormRefusesBadInputAndWhatTheServerRejects() throws Exception {
        follow(FamilyApi.SFZH_CHILD);
        AttentionOtherActivity form = Robolectric.buildActivity(AttentionOtherActivity.class).setup().get();
        // Each row holds name, ID, phone and the expected toast. The rows cover an empty name, the
        // user's own ID, a bad check digit, a bad phone, a name/ID mismatch and a resident already
        // followed.
        String[][] cases = {
                {"", FamilyApi.SFZH_MOTHER, "13905800002", "姓名不能为空"},
                {"王强", me.sfzh, "13905800002", "不能关注本人"},
                {"李秀英", "330902199208200027", "13905800002", "身份证最后一位校验码有误！"},
                {"李秀英", FamilyApi.SFZH_MOTHER, "12905800002", "手机号输入不正确,请重新输入手机号"},
                {"李秀", FamilyApi.SFZH_MOTHER, "13905800002", "姓名与身份证号不符"},
                {"王小宝", FamilyApi.SFZH_CHILD, "13905800002", "已关注该居民"}};
        // The same form is refilled for every case. waitFor covers the cases answered by the
        // server rather than by local checks.
        for (String[] c : cases) {
            fill(form, c[0], c[1], c[2]);
            form.findViewById(R.id.attention).performClick();
            waitFor(() -> c[3].equals(ShadowToast.getTextOfLatestToast()));
        }
        ((android.widget.CheckBox) form.findViewById(R.id.sure_check)).setChecked(false);
        fill(form, "李秀英", FamilyApi.SFZH_MOTHER, "13905800002");
        form.findViewById(R.id.attention).performClick();
        assertEquals("请同意协议", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        // The single follow left is the seeded child, so none of the rejected attempts added one.
        assertEquals(1, FamilyApi.of(server).follows.get(me.jmid).size());
    }

    @Test
    public void toolPickersListOnlyTheAgeAndSexTheToolIsFor() throws Exception {
        follow(FamilyApi.SFZH_MOTHER, FamilyApi.SFZH_CHILD, FamilyApi.SFZH_FATHER);
        // Each lx filters the four people (the user plus three followed) down to those the tool
        // fits: one, one and all four.
        assertEquals(Arrays.asList("王小宝"), picker("发育评估"));
        assertEquals(Arrays.asList("李秀英"), picker("孕期健康指导"));
        assertEquals(Arrays.asList("王强", "李秀英", "王小宝", "王建国"), picker("肥胖评估"));

        AttentionActivity weight = Robolectric.buildActivity(AttentionActivity.class,
                new Intent(App.getApp(), AttentionActivity.class).putExtra("lx", "孕期体重评测")).setup().get();
        ListView list = (ListView) weight.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Picking a row starts the tool with name and sfzh extras and closes the picker.
        list.performItemClick(null, 0, 0);
        Intent tool = shadowOf(weight).getNextStartedActivity();
        assertEquals(GestationWeightTestActivity.class.getName(), tool.getComponent().getClassName());
        assertEquals("李秀英", tool.getStringExtra("name"));
        assertEquals(FamilyApi.SFZH_MOTHER, tool.getStringExtra("sfzh"));
        assertTrue(weight.isFinishing());
    }

    @Test
    public void monitoringPickerReturnsTheChosenPerson() throws Exception {
        follow(FamilyApi.SFZH_MOTHER);
        MonitorAttentionActivity pick = Robolectric.buildActivity(MonitorAttentionActivity.class,
                new Intent(App.getApp(), MonitorAttentionActivity.class).putExtra(MonitorAttentionActivity.LIST_SWIPE, false)).setup().get();
        ListView list = (ListView) pick.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Position 1 is the followed mother, since row 0 is the user.
        list.performItemClick(null, 1, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        assertEquals(FamilyApi.SFZH_MOTHER, shadowOf(pick).getResultIntent().getStringExtra("id"));
        assertEquals("李秀英", shadowOf(pick).getResultIntent().getStringExtra("name"));
    }

    @Test
    public void monitoringListUnfollowsOnTheServerToo() throws Exception {
        follow(FamilyApi.SFZH_MOTHER);
        MonitorAttentionActivity monitor = Robolectric.buildActivity(MonitorAttentionActivity.class).setup().get();
        ListView list = (ListView) monitor.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Unfollowing removes the row at once, and the server-side removal is then awaited.
        tapMenu(list, 1, "取消关注");
        assertEquals(1, list.getAdapter().getCount());
        waitFor(() -> !FamilyApi.of(server).follows.get(me.jmid).containsKey(FamilyApi.SFZH_MOTHER));
    }

    @Test
    public void localFollowFormAndTheFamilyRowsScreen() throws Exception {
        AddNewAttentionActivity local = Robolectric.buildActivity(AddNewAttentionActivity.class).setup().get();
        fill(local, "陈丽", "330902198803030049", "13905800003");
        local.findViewById(R.id.attention).performClick();
        // This form starts with the agreement unchecked, so the first tap is refused until the box
        // is checked.
        assertEquals("请同意协议", ShadowToast.getTextOfLatestToast());
        ((android.widget.CheckBox) local.findViewById(R.id.sure_check)).setChecked(true);
        local.findViewById(R.id.attention).performClick();
        assertTrue(local.isFinishing());
        assertNotNull(DatabaseUtil.query(App.getUserDatabase(), Attention.class, "name = ?", "陈丽"));
        // This form writes only the local database, so the user's follows map on the server was
        // never created.
        assertEquals(null, FamilyApi.of(server).follows.get(me.jmid));

        AttentionFamilyActivity family = Robolectric.buildActivity(AttentionFamilyActivity.class).setup().get();
        ListView rows = (ListView) family.findViewById(R.id.listview);
        // The family screen has six rows right after setup, with no wait.
        assertEquals(6, rows.getAdapter().getCount());
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.state).performClick();
        assertEquals(AttentionOtherActivity.class.getName(), shadowOf(family).getNextStartedActivity().getComponent().getClassName());
    }

    private java.util.List<String> picker(String lx) throws Exception {
        AttentionActivity pick = Robolectric.buildActivity(AttentionActivity.class,
                new Intent(App.getApp(), AttentionActivity.class).putExtra("lx", lx)).setup().get();
        ListView list = (ListView) pick.findViewById(R.id.listview);
        // Waits only for a nonempty list, and the loop then reads whatever count the adapter has
        // at that moment.
        waitFor(() -> list.getAdapter().getCount() > 0);
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(rowText(list, i, R.id.name));
        }
        return names;
    }

    private static void fill(Activity form, String name, String sfzh, String phone) {
        ((EditText) form.findViewById(R.id.name)).setText(name);
        ((EditText) form.findViewById(R.id.sfzh)).setText(sfzh);
        ((EditText) form.findViewById(R.id.phone_number)).setText(phone);
    }

    static MyAttentionFragment attentionTab(MainActivity main) {
        // MainActivity creates the tab itself, so the fragment is found by type in the fragment
        // manager.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyAttentionFragment) {
                return (MyAttentionFragment) f;
            }
        }
        throw new AssertionError("no attention tab");
    }

    static ListView attentionList(MainActivity main) {
        ((RadioButton) main.findViewById(R.id.main_my_attention)).performClick();
        return (ListView) attentionTab(main).getView().findViewById(R.id.listview);
    }

    private static java.util.List<String> menu(ListView list, int row) {
        // Child 1 of a row view is taken as the swipe menu, and each of its children is a TextView
        // titled with its action.
        ViewGroup menu = (ViewGroup) ((ViewGroup) list.getAdapter().getView(row, null, list)).getChildAt(1);
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            titles.add(((TextView) menu.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    private static void tapMenu(ListView list, int row, String title) {
        ViewGroup menu = (ViewGroup) ((ViewGroup) list.getAdapter().getView(row, null, list)).getChildAt(1);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (title.equals(((TextView) menu.getChildAt(i)).getText().toString())) {
                menu.getChildAt(i).performClick();
                return;
            }
        }
        // Fails when no item has the title, for example 取消关注 on the user's own row.
        throw new AssertionError("no menu item " + title);
    }
}
