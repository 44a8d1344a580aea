/*
 * Drives the appointment flow against the test server by chaining activities. next() takes the
 * intent each screen started and builds the following screen from it, so the project code,
 * organisation and slot pass along as the app passes them. Tests first seed the server's store
 * with users and earlier bookings through Bookings, so slot counts and the person list reflect
 * that data. List helpers wait for exact adapter counts. pick() waits on a data-set observer, so a
 * filter's answer is not confused with an earlier list of the same length. Some tests set the
 * isLogin preference to "no" to take the logged-out route.
 */
package com.obmevo.palmhealth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obmevo.palmhealth.Accounts;
import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.ServerTest;
import com.obmevo.palmhealth.recycler.PageRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.Store;

/**
 * Booking a public-health appointment: project, person, organisation, day and slot, confirm, success; the routes
 * by login state and intentType, the organisation filters, slot availability, failed bookings.
 */
public class QuickOrderActivityTest extends ServerTest {

    /**
     * Asserting the class first makes a wrong route fail with the class name instead of a later
     * cast or missing-view error. visible() is needed because several callers read laid-out rows.
     */
    private static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type) throws Exception {
        Intent intent = Accounts.nextStarted(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    /** The person picker's list, once loaded. */
    private static ListView persons(SelectJianChaRenActivity picker, int count) throws Exception {
        // The count must match exactly, so an extra or missing person keeps the condition false.
        ListView list = (ListView) picker.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    /** The organisation list (a header row comes first), once it holds the count. */
    private static ListView organisations(SelectOrganizationActivity a, int count) throws Exception {
        // The list sits somewhere inside the oragnization view, so findList searches its subtree.
        // The +1 is the header row: organisations(a, 4) waits for an adapter count of 5, and row 1
        // is the first organisation.
        ListView lv = findList(a.findViewById(R.id.oragnization));
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count + 1);
        return lv;
    }

    /**
     * Returns the first ListView met, checking the view itself before its children, or null when
     * none exists.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    private static void tapRow(ListView list, int position) {
        // A fresh row view is taken from the adapter instead of an on-screen child, so rows off
        // screen can be tapped too. The position doubles as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The slot list of the time screen, once the chosen day's slots are in. */
    private static ListView slots(SelectOrderTimeActivity2 a) throws Exception {
        ListView list = (ListView) a.findViewById(R.id.lv_time_detail);
        // Every time screen tested here offers five slots a day, so a count of 5 marks the chosen
        // day's slots as loaded.
        waitFor(() -> list.getAdapter().getCount() == 5);
        return list;
    }

    private static void confirm(OrderConfirmActivity confirm) {
        // The positive button belongs to the latest dialog, which must be the support AlertDialog
        // this click shows; the cast fails if another dialog was shown last.
        confirm.findViewById(R.id.confirm_order).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void bookingFromTheHomeTabTakesTheSlotAndShowsInMyAppointments() throws Exception {
        Store.User u = Bookings.login(server, "330902199405060024", "周美玲");
        // Two of the three places of tomorrow's first slot are already taken by others.
        Store.User other = server.store.addUser("330902198001010019", "吴刚", "13900000009");
        // The token is built from store.nextId(), so the other user gets a value distinct from the
        // signed-in user's.
        other.token = "t" + server.store.nextId();
        String tomorrow = Bookings.day(1);
        // With three places in the slot and two taken, 3 - 2 = 1 place remains, shown below as
        // 可预约数:1. After this test's own booking, the same slot reads 已满.
        Bookings.book(server, other, "330902002", "1", tomorrow, "08:00", "09:00", "吴太太", "330902198502020027");
        Bookings.book(server, other, "330902002", "1", tomorrow, "08:00", "09:00", "吴小妹", "330902199502020020");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.findViewById(R.id.main_health_quick_order).performClick();
        QuickOrderActivity quick = next(main, QuickOrderActivity.class);
        quick.findViewById(R.id.ll_yunfujc).performClick();

        SelectJianChaRenActivity picker = next(quick, SelectJianChaRenActivity.class);
        // Only the signed-in user is listed, so the count is 1.
        ListView people = persons(picker, 1);
        assertEquals("周美玲", rowText(people, 0, R.id.name));
        tapRow(people, 0);

        SelectOrganizationActivity orgs = next(picker, SelectOrganizationActivity.class);
        ListView orgList = organisations(orgs, 4);
        // Nearest first, from the location fix.
        assertEquals("定海区城东社区卫生服务中心", rowText(orgList, 1, R.id.tv_organization_name));
        // Distances under a kilometre show in metres with one decimal (511.0m); longer ones show
        // in kilometres with three (1.595km).
        assertEquals("511.0m", rowText(orgList, 1, R.id.tv_organization_juli));
        assertEquals("舟山市妇幼保健院", rowText(orgList, 2, R.id.tv_organization_name));
        assertEquals("1.595km", rowText(orgList, 2, R.id.tv_organization_juli));
        assertEquals("1,2,3,4,5,6,7", rowText(orgList, 2, R.id.tv_organization_date_detail));
        // Position 2 is the second organisation, because position 0 is the header.
        tapRow(orgList, 2);

        SelectOrderTimeActivity2 time = next(orgs, SelectOrderTimeActivity2.class);
        assertEquals("舟山市妇幼保健院", text(time.getWindow().getDecorView(), R.id.tv_organization_name));
        ListView slotList = slots(time);
        // Tomorrow, the first bookable day, is chosen by itself.
        assertEquals("08:00-09:00", rowText(slotList, 0, R.id.time_period));
        assertEquals("可预约数:1", rowText(slotList, 0, R.id.tv_kyys2));
        // Row 0 still has one place, so the tap opens the confirm screen.
        tapRow(slotList, 0);

        OrderConfirmActivity confirm = next(time, OrderConfirmActivity.class);
        assertEquals("姓名：周美玲", text(confirm.getWindow().getDecorView(), R.id.tv_name));
        assertEquals(tomorrow, text(confirm.getWindow().getDecorView(), R.id.tv_date_detail));
        assertEquals("产检预约", text(confirm.getWindow().getDecorView(), R.id.tv));
        confirm(confirm);

        OrderSuccessActivity success = next(confirm, OrderSuccessActivity.class);
        View page = success.getWindow().getDecorView();
        assertEquals("姓名：周美玲", text(page, R.id.tv_name));
        assertEquals("08:00-09:00", text(page, R.id.tv_time_detail));
        assertEquals("地址：舟山市妇幼保健院", text(page, R.id.tv_dizhi));
        assertEquals("请在预约当天08:00前，前往医院使用取号机进行取号", text(page, R.id.tv_time_start));
        // Continuing to book starts the project screen again and finishes the success screen.
        success.findViewById(R.id.jixu_order).performClick();
        assertEquals(QuickOrderActivity.class.getName(), shadowOf(success).getNextStartedActivity().getComponent().getClassName());
        assertTrue(success.isFinishing());

        // The slot is no longer offered, and tapping it goes nowhere.
        SelectOrderTimeActivity2 again = Robolectric.buildActivity(SelectOrderTimeActivity2.class, time.getIntent())
                .setup().visible().get();
        // Rebuilt from the first time screen's own intent, so it asks for the same organisation
        // and day; the slot now holds all three bookings.
        ListView full = slots(again);
        assertEquals("已满", rowText(full, 0, R.id.tv_kyys2));
        tapRow(full, 0);
        // The full slot's tap starts nothing, so no intent is recorded.
        assertNull(shadowOf(again).getNextStartedActivity());

        MyOrderActivity mine = Robolectric.buildActivity(MyOrderActivity.class).setup().visible().get();
        ListView orders = (ListView) mine.findViewById(R.id.listview);
        // Built with no intent, the list shows only the signed-in user's booking: the two made on
        // the other account leave the count at 1.
        waitFor(() -> orders.getAdapter().getCount() == 1);
        assertEquals("周美玲", rowText(orders, 0, R.id.tv_name));
        assertEquals("待取号", rowText(orders, 0, R.id.tv_zhuangtai));
        assertEquals("舟山市妇幼保健院", rowText(orders, 0, R.id.tv_dizhi));
    }

    @Test
    public void loggedOutUserPicksSlotFirstThenLogsInAndPicksThePerson() throws Exception {
        // Given a known password and marked as logged out, so the slot is chosen before login.
        Store.User u = server.store.addUser("330902198703030018", "郑强", "13900000003");
        u.password = "abc12345";
        App.getPreferences().edit().putString("isLogin", "no").commit();

        // intentType 0 with no person extras, unlike the followed-person route with intentType 1
        // further down.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), QuickOrderActivity.class).putExtra("intentType", 0);
        QuickOrderActivity quick = Robolectric.buildActivity(QuickOrderActivity.class, start).setup().get();
        quick.findViewById(R.id.ll_childtj).performClick();
        SelectOrganizationActivity orgs = next(quick, SelectOrganizationActivity.class);
        // The child-check button sends project code "2".
        assertEquals("2", orgs.getIntent().getStringExtra("yyxmbm"));
        // Six organisations are offered for this project, and their order is not relied on. The
        // loop finds the row by name; if the name is missing, row stays 0, the header.
        ListView orgList = organisations(orgs, 6);
        int row = 0;
        for (int i = 1; i <= 6; i++) {
            if (rowText(orgList, i, R.id.tv_organization_name).equals("舟山市妇幼保健院")) {
                row = i;
            }
        }
        tapRow(orgList, row);
        SelectOrderTimeActivity2 time = next(orgs, SelectOrderTimeActivity2.class);
        // Slot row 1 is the 09:00-10:00 slot that the confirm screen shows below.
        tapRow(slots(time), 1);

        LoginActivity login = next(time, LoginActivity.class);
        // Logged out, the slot tap goes to login with from = 1; after logging in, the person
        // picker is started, as checked below.
        assertEquals(1, login.getIntent().getIntExtra("from", -1));
        Accounts.logIn(login, u.sfzh, "abc12345");
        // peekNextStartedActivity leaves the intent in place, so next() below can still take it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // A child of two followed by the user is offered for the child check; the user is not.
        Bookings.call(server, "POST", "yhzx/" + u.token + "/sign/gzr", "xm=" + java.net.URLEncoder.encode("郑小乐", "UTF-8")
                + "&sfzh=" + Bookings.sfzhBornBefore(Bookings.day(0), 800, false) + "&lxdh=13900000004");

        SelectJianChaRenActivity picker = next(login, SelectJianChaRenActivity.class);
        // The single row is the child added by the follow call just above.
        ListView people = persons(picker, 1);
        assertEquals("郑小乐", rowText(people, 0, R.id.name));
        tapRow(people, 0);

        OrderConfirmActivity confirm = next(picker, OrderConfirmActivity.class);
        View page = confirm.getWindow().getDecorView();
        assertEquals("姓名：郑小乐", text(page, R.id.tv_name));
        // The slot picked before login survives the login detour and reaches the confirm screen.
        assertEquals("09:00-10:00", text(page, R.id.tv_time_detail));
        assertEquals("儿保预约", text(page, R.id.tv));
        confirm(confirm);
        assertEquals(OrderSuccessActivity.class.getName(), Accounts.nextStarted(confirm).getComponent().getClassName());
    }

    @Test
    public void loggedInWithoutAChosenPersonPicksThePersonAfterTheSlot() throws Exception {
        Bookings.login(server, "330902199010100025", "褚兰");
        // As the organisation screen opens it for a user who logged in after choosing the project.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SelectOrderTimeActivity2.class)
                .putExtra("yyxmbm", "1").putExtra("jgbh", "330902002").putExtra("jgmc", "舟山市妇幼保健院")
                .putExtra("address", "定海区人民北路36号").putExtra("mzjcxq", "1,2,3,4,5,6,7").putExtra("jgzpid", "");
        // Logged in, but with no name or sfzh extras, so the time screen has no person yet.
        SelectOrderTimeActivity2 time = Robolectric.buildActivity(SelectOrderTimeActivity2.class, start).setup().visible().get();
        // Slot row 3 is the 14:00-15:00 slot checked on the confirm screen.
        tapRow(slots(time), 3);
        SelectJianChaRenActivity picker = next(time, SelectJianChaRenActivity.class);
        // from = 2 marks the picker as opened from the time screen; choosing a person there goes
        // straight to confirm.
        assertEquals(2, picker.getIntent().getIntExtra("from", -1));
        ListView people = persons(picker, 1);
        tapRow(people, 0);
        OrderConfirmActivity confirm = next(picker, OrderConfirmActivity.class);
        View page = confirm.getWindow().getDecorView();
        assertEquals("姓名：褚兰", text(page, R.id.tv_name));
        assertEquals("14:00-15:00", text(page, R.id.tv_time_detail));
        assertEquals("地址：舟山市妇幼保健院", text(page, R.id.tv_dizhi));
    }

    @Test
    public void bookingForAFollowedPersonChecksTheProjectAgainstAgeAndSex() throws Exception {
        Bookings.login(server, "330902198506060019", "孙伟");
        // As the attention tab's swipe menu opens it for a boy of eight.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), QuickOrderActivity.class)
                .putExtra("intentType", 1).putExtra("qb", "menzhen").putExtra("name", "孙小明")
                .putExtra("sfzh", "330902201601010011").putExtra("xb", "1").putExtra("nl", "8");
        // The extras describe the followed person: xb "1" and nl "8".
        QuickOrderActivity quick = Robolectric.buildActivity(QuickOrderActivity.class, start).setup().get();
        // The first project is refused with the general mismatch toast, and the child project with
        // the age toast; neither starts a screen.
        quick.findViewById(R.id.ll_yunfujc).performClick();
        assertEquals("你选择的项目不符合", ShadowToast.getTextOfLatestToast());
        quick.findViewById(R.id.ll_childtj).performClick();
        assertEquals("你选择的项目年龄不符合", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(quick).getNextStartedActivity());

        // The third project is accepted: the organisation screen gets code "3" and the person's
        // name and sfzh, so the booking is for that person.
        quick.findViewById(R.id.ll_yufangjz).performClick();
        Intent orgs = shadowOf(quick).getNextStartedActivity();
        assertEquals(SelectOrganizationActivity.class.getName(), orgs.getComponent().getClassName());
        assertEquals("3", orgs.getStringExtra("yyxmbm"));
        assertEquals("孙小明", orgs.getStringExtra("name"));
        assertEquals("330902201601010011", orgs.getStringExtra("sfzh"));
    }

    @Test
    public void organisationsFilterByNameDistrictDistanceAndWeekday() throws Exception {
        Bookings.login(server, "330902199405060031", "钱芳");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SelectOrganizationActivity.class)
                .putExtra("yyxmbm", "1").putExtra("name", "钱芳").putExtra("sfzh", "330902199405060031");
        SelectOrganizationActivity orgs = Robolectric.buildActivity(SelectOrganizationActivity.class, start).setup().visible().get();
        // Waiting for the full list of four first means the search answer is not confused with the
        // initial load.
        organisations(orgs, 4);

        EditText search = (EditText) orgs.findViewById(R.id.et_search);
        search.setText("妇幼");
        // Enter in the search field runs the name search; only the one name containing the text is
        // left.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ListView list = organisations(orgs, 1);
        assertEquals("舟山市妇幼保健院", rowText(list, 1, R.id.tv_organization_name));

        pick(orgs, R.id.ll_xingzhengquhua, 2);   // 普陀区
        list = organisations(orgs, 1);
        assertEquals("普陀区沈家门社区卫生服务中心", rowText(list, 1, R.id.tv_organization_name));
        assertEquals("普陀区", rowText(list, 1, R.id.tv_organization_quhua));

        // Row 0 of the district popup clears the district filter. The list goes back to four
        // before the distance filter is set, so the distance filter starts from the whole city.
        pick(orgs, R.id.ll_xingzhengquhua, 0);   // 舟山市: the whole city
        organisations(orgs, 4);
        pick(orgs, R.id.ll_fujin, 2);            // within 1000 m
        list = organisations(orgs, 1);
        // Of the distances shown in the first test, 511.0m is under 1000 m and 1.595km is not, so
        // only the nearer centre is left.
        assertEquals("定海区城东社区卫生服务中心", rowText(list, 1, R.id.tv_organization_name));

        pick(orgs, R.id.ll_fujin, 0);            // any distance
        pick(orgs, R.id.ll_by_date, 7);          // open on Sundays
        list = organisations(orgs, 1);
        assertEquals("舟山市妇幼保健院", rowText(list, 1, R.id.tv_organization_name));
    }

    /**
     * Opens a filter header's popup, picks a row of it and waits for the list that this choice asks for: a list of the
     * same length as before, or a later choice's answer, could otherwise be taken for it.
     */
    private static void pick(SelectOrganizationActivity orgs, int header, int row) throws Exception {
        ListView list = findList(orgs.findViewById(R.id.oragnization));
        // A one-element array lets the anonymous observer set a flag the lambda below reads, since
        // captured locals must be effectively final.
        boolean[] answered = {false};
        DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                answered[0] = true;
            }
        };
        // Registered before the click, so a change fired while the click is handled is not missed.
        list.getAdapter().registerDataSetObserver(observer);
        orgs.findViewById(header).performClick();
        // The latest popup window recorded for the application is the one the header click just
        // showed.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView rows = (ListView) popup.getContentView().findViewById(R.id.lvGroup);
        // No row view is passed; the position doubles as the id.
        rows.performItemClick(null, row, row);
        waitFor(() -> answered[0]);
        // Unregistered so later changes no longer reach this pick's observer.
        list.getAdapter().unregisterDataSetObserver(observer);
    }

    @Test
    public void onlyOpenWeekdaysAndFreePlacesCanBeChosen() throws Exception {
        Store.User u = Bookings.login(server, "330902198809090013", "冯涛");
        String day = Bookings.nextOpenDay("135");
        // Two bookings on the 10:00-11:00 slot for project 3 fill it, and that slot reads 已满
        // below.
        Bookings.book(server, u, "330902003", "3", day, "10:00", "11:00", "冯一", Bookings.sfzhBornBefore(day, 300, true));
        Bookings.book(server, u, "330902003", "3", day, "10:00", "11:00", "冯二", Bookings.sfzhBornBefore(day, 310, true));
        // Logged out after booking, so the time screen is opened as a visitor.
        App.getPreferences().edit().putString("isLogin", "no").commit();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SelectOrderTimeActivity2.class)
                .putExtra("yyxmbm", "3").putExtra("jgbh", "330902003").putExtra("jgmc", "定海区昌国社区卫生服务中心")
                .putExtra("address", "定海区昌国街道解放西路210号").putExtra("mzjcxq", "1,3,5").putExtra("jgzpid", "");
        SelectOrderTimeActivity2 time = Robolectric.buildActivity(SelectOrderTimeActivity2.class, start).setup().visible().get();
        ListView slotList = slots(time);

        // Days of the first week: today and the closed weekdays are grey, the open ones black.
        PageRecyclerView strip = (PageRecyclerView) time.findViewById(R.id.rv_horizontal_date);
        // Only the strip's laid-out children are checked, each by its adapter position.
        for (int i = 0; i < strip.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = strip.getChildViewHolder(strip.getChildAt(i));
            int position = holder.getAdapterPosition();
            String week = text(holder.itemView, R.id.tv_week_day);
            // Position 0 is today and is grey even on an open weekday. Other days are black only
            // on 周一, 周三 or 周五, matching the mzjcxq extra "1,3,5".
            boolean open = position > 0 && (week.equals("周一") || week.equals("周三") || week.equals("周五"));
            assertEquals(week, open ? Color.BLACK : Color.GRAY,
                    ((TextView) holder.itemView.findViewById(R.id.tv_week_day)).getCurrentTextColor());
        }

        // The first open day is chosen by itself; its full slot can't be taken.
        assertEquals("10:00-11:00", rowText(slotList, 2, R.id.time_period));
        // Row 2 is the 10:00-11:00 slot filled by the two bookings above.
        assertEquals("已满", rowText(slotList, 2, R.id.tv_kyys2));
        tapRow(slotList, 2);
        assertNull(shadowOf(time).getNextStartedActivity());

        // A grey day can't be chosen: a slot tap then only asks for a day.
        for (int i = 0; i < strip.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = strip.getChildViewHolder(strip.getChildAt(i));
            // Position 0 is today, which is grey.
            if (holder.getAdapterPosition() == 0) {
                holder.itemView.performClick();
            }
        }
        // After the grey day is clicked, a slot tap only brings the date toast, so the day chosen
        // earlier no longer counts.
        tapRow(slotList, 0);
        assertEquals("请选择日期", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(time).getNextStartedActivity());
    }

    @Test
    public void aFailedBookingSaysWhyAndTakesTheSpinnerDown() throws Exception {
        Store.User u = Bookings.login(server, "330902199911110026", "卫兰");
        String day = Bookings.nextOpenDay("1234567");
        // Two bookings on this 10:00-11:00 slot leave no place for the third person the confirm
        // screen asks for.
        Bookings.book(server, u, "330902002", "1", day, "10:00", "11:00", "卫兰", u.sfzh);
        Bookings.book(server, u, "330902002", "1", day, "10:00", "11:00", "卫青青", "330902199812120020");
        // The confirm screen is opened directly, with the person, organisation, day, slot and
        // project as extras.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), OrderConfirmActivity.class)
                .putExtra("name", "卫红").putExtra("organization", "舟山市妇幼保健院").putExtra("date", day)
                .putExtra("time", "10:00-11:00").putExtra("sfzh", "330902199701010021").putExtra("jgbh", "330902002")
                .putExtra("yyxmbm", "1");
        OrderConfirmActivity confirm = Robolectric.buildActivity(OrderConfirmActivity.class, start).setup().get();
        confirm(confirm);
        // The refusal reaches the user as a toast with the server's reason.
        waitFor(() -> "该时间段已约满".equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog must be down once the refusal arrives.
        assertTrue(!progressShowing());
        assertNull(shadowOf(confirm).getNextStartedActivity());

        // The server can't be reached.
        App.IP = "http://127.0.0.1:1/";
        confirm(confirm);
        // The failure shows up only in the log: the wait ends at the first TTTG entry starting
        // with orderConfigError.
        waitFor(() -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TTTG")) {
                if (item.msg.startsWith("orderConfigError")) {
                    return true;
                }
            }
            return false;
        });
        assertTrue(!progressShowing());
        assertNull(shadowOf(confirm).getNextStartedActivity());
    }

    private static boolean progressShowing() {
        // A ProgressDialog counts only while still showing; one that was shown and dismissed does
        // not.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof android.app.ProgressDialog && d.isShowing()) {
                return true;
            }
        }
        return false;
    }
}
