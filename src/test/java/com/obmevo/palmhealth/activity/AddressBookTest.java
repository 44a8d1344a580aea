/*
 * Drives the address-book screens end to end against the test server and checks both the rendered
 * rows and FamilyApi's stored addresses after each step. A logged-in user adds one address through
 * the map picker and one typed by hand, then changes the default, edits one address and deletes
 * one. The helper open builds AddressListActivity with the token extra and waits until its adapter
 * holds an expected number of rows, so each stage reopens the list instead of reusing an old
 * screen. mark reads which drawable a row image was built from, and that is how the default mark
 * is asserted.
 */
package com.obmevo.palmhealth.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.obmevo.palmhealth.Accounts;
import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.ServerTest;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.FamilyApi;
import standin.Store;

/** The address book: adding (with the map picker or typed), the default mark, editing and deleting. */
public class AddressBookTest extends ServerTest {

    @Test
    public void addressesAreAddedEditedMadeDefaultAndDeleted() throws Exception {
        // me.token opens the list and me.jmid keys the stored addresses, so both are reused below.
        Store.User me = Accounts.loggedIn(server, "330902199001010059", "王强", "13800000002", "pw");
        AddressListActivity book = open(me.token, 0);
        assertEquals("地址选择", text(book, R.id.tv_title));

        // first address: picked on the map screen, then a detail typed
        book.findViewById(R.id.add_address).performClick();
        // Robolectric records started intents instead of launching them, so each next screen is
        // built from the intent the previous one started.
        Add_AddressActivity add = Robolectric.buildActivity(Add_AddressActivity.class, shadowOf(book).getNextStartedActivity()).setup().get();
        assertEquals("新增地址", text(add, R.id.tv_title));
        add.findViewById(R.id.dzdj).performClick();
        MapGaodeActivity map = Robolectric.buildActivity(MapGaodeActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
        // Waits until the map shows the longitude later asserted as the stored jd, so the confirm
        // click carries the located coordinates.
        waitFor(() -> text(map, R.id.map_location).startsWith("经度:122.2072"));
        ((EditText) map.findViewById(R.id.map_address)).setText("舟山市定海区解放路");
        map.findViewById(R.id.map_confirm).performClick();
        Add_AddressActivity picked = Robolectric.buildActivity(Add_AddressActivity.class, shadowOf(map).getNextStartedActivity()).setup().get();
        assertEquals("舟山市定海区解放路", text(picked, R.id.xzdz));
        ((EditText) picked.findViewById(R.id.xxdz)).setText("18号");
        picked.findViewById(R.id.iv_right).performClick();
        Intent listAgain = Accounts.nextStarted(picked);
        assertEquals("地址添加成功", ShadowToast.getTextOfLatestToast());
        // The later edit assertions read this same reference again, without fetching the addresses
        // a second time.
        List<FamilyApi.Address> stored = FamilyApi.of(server).addresses.get(me.jmid);
        // The saved dz is the map address followed by the typed detail: "舟山市定海区解放路" + "18号".
        assertEquals("舟山市定海区解放路18号", stored.get(0).dz);
        assertEquals("122.2072", stored.get(0).jd);
        assertEquals("29.9853", stored.get(0).wd);

        // second address: typed only
        book = open(me.token, 1);
        book.findViewById(R.id.add_address).performClick();
        Add_AddressActivity typed = Robolectric.buildActivity(Add_AddressActivity.class, shadowOf(book).getNextStartedActivity()).setup().get();
        // Saving with no map pick and an empty detail is refused with a toast, and the filled
        // retry follows.
        typed.findViewById(R.id.iv_right).performClick();
        assertEquals("地址不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) typed.findViewById(R.id.xxdz)).setText("普陀区东港街道海华路6号");
        typed.findViewById(R.id.iv_right).performClick();
        Accounts.nextStarted(typed);

        book = open(me.token, 2);
        ListView list = (ListView) book.findViewById(R.id.address_list);
        assertEquals("舟山市定海区解放路18号", rowText(list, 0, R.id.dz));
        // the first address is the default
        assertEquals(R.mipmap.xz_click, mark(list, 0, R.id.xzdz_image));
        assertEquals(R.mipmap.xz, mark(list, 1, R.id.xzdz_image));

        // making the second the default, the list reloads
        list.getAdapter().getView(1, null, list).findViewById(R.id.xzdz).performClick();
        waitFor(() -> mark(list, 1, R.id.xzdz_image) == R.mipmap.xz_click);
        assertEquals(R.mipmap.xz, mark(list, 0, R.id.xzdz_image));

        // editing the first
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_bjdzs).performClick();
        Add_AddressActivity edit = Robolectric.buildActivity(Add_AddressActivity.class, shadowOf(book).getNextStartedActivity()).setup().get();
        assertEquals("编辑地址", text(edit, R.id.tv_title));
        assertEquals("舟山市定海区解放路18号", text(edit, R.id.xzdz));
        ((EditText) edit.findViewById(R.id.xxdz)).setText("3单元");
        edit.findViewById(R.id.iv_right).performClick();
        Accounts.nextStarted(edit);
        assertEquals("地址修改成功", ShadowToast.getTextOfLatestToast());
        // The count stays at two, so the edit updated the entry rather than adding a new one.
        assertEquals(2, stored.size());
        assertEquals("舟山市定海区解放路18号3单元", stored.get(0).dz);
        // The earlier map coordinates survive the edit because only the detail field changed.
        assertEquals("122.2072/29.9853", stored.get(0).jd + "/" + stored.get(0).wd);

        // deleting the default passes the mark to the one left
        book = open(me.token, 2);
        ListView after = (ListView) book.findViewById(R.id.address_list);
        // After the earlier switch, row 1 is the default, and deleting it leaves only the edited
        // first address.
        after.getAdapter().getView(1, null, after).findViewById(R.id.btn_scdz).performClick();
        waitFor(() -> after.getAdapter().getCount() == 1);
        assertEquals("舟山市定海区解放路18号3单元", rowText(after, 0, R.id.dz));
        assertEquals(R.mipmap.xz_click, mark(after, 0, R.id.xzdz_image));
    }

    /** AddressListActivity as the app opens it, once its list of `count` rows has arrived. */
    private static AddressListActivity open(String token, int count) throws Exception {
        AddressListActivity book = Robolectric.buildActivity(AddressListActivity.class,
                new Intent(App.getApp(), AddressListActivity.class).putExtra("token", token)).setup().get();
        ListView list = (ListView) book.findViewById(R.id.address_list);
        // The adapter can still be null before the first reply arrives, hence the null check
        // before counting.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return book;
    }

    private static int mark(ListView list, int row, int id) {
        ImageView image = (ImageView) list.getAdapter().getView(row, null, list).findViewById(id);
        // getCreatedFromResId gives the resource id the drawable was loaded from, so no bitmaps
        // are compared.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }
}
