/*
 * Drives the family-member screens against the test server: adding a member through an
 * authorisation screen and an SMS code, the refusals for an ID card with no record or one already
 * added, and the family list leading to one member's record categories. Each test logs in the
 * father, sets the device's udid and ID card on the App, and clears that udid's member list in
 * FamilyApi, so tests don't see each other's members. Each screen is built from the intent the
 * previous one started. The server's SMS outbox supplies the code a user would read on the phone.
 */
package com.obmevo.palmhealth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmevo.palmhealth.Accounts;
import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.ServerTest;
import com.obmevo.palmhealth.bean.MembersItem;
import com.obmevo.palmhealth.fragment.FamilyHealthFragment;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.FamilyApi;

/** Family members: adding one authorised by an SMS to his reserved phone, the member list, one member's records. */
public class FamilyMembersTest extends ServerTest {
    private static final String UDID = "udid-family";

    /**
     * Runs before each test; removing the udid's entry leaves the device with no family members,
     * and each test seeds the ones it needs.
     */
    @Before
    public void logIn() {
        Accounts.loggedIn(server, FamilyApi.SFZH_FATHER, "王建国", "13800000001", "pw");
        // as StartActivity leaves them for a bound device
        App.getApp().setUdid(UDID);
        App.getApp().setIdcard(FamilyApi.SFZH_FATHER);
        FamilyApi.of(server).families.remove(UDID);
    }

    @Test
    public void memberIsAddedWithTheCodeSentToHisReservedPhone() throws Exception {
        AddFamilyActivity add = Robolectric.buildActivity(AddFamilyActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.down_list_edit)).setText("李秀英");
        ((EditText) add.findViewById(R.id.add_family_idcard)).setText(FamilyApi.SFZH_MOTHER);
        // Submitting the name and ID card starts the authorisation screen, which shows the phone
        // held in the member's record and the name typed.
        add.findViewById(R.id.add_family_button).performClick();

        AuthorizeActivity authorize = Robolectric.buildActivity(AuthorizeActivity.class, Accounts.nextStarted(add)).setup().get();
        assertEquals("预留手机号：13905800002", text(authorize, R.id.authorize_phone));
        assertEquals("姓名：李秀英", text(authorize, R.id.authorize_name));
        // Confirming the phone sends a code, which lands in the server outbox under that number,
        // and moves on to the code entry screen.
        authorize.findViewById(R.id.authorize_correct).performClick();
        Intent codeScreen = Accounts.nextStarted(authorize);
        assertEquals(IdentifyNumActivity.class.getName(), codeScreen.getComponent().getClassName());
        assertTrue(server.store.outbox.containsKey("13905800002"));

        IdentifyNumActivity identify = Robolectric.buildActivity(IdentifyNumActivity.class, codeScreen).setup().get();
        ((EditText) identify.findViewById(R.id.edit_code)).setText(server.store.outbox.get("13905800002"));
        identify.findViewById(R.id.identify_button).performClick();
        // The code is checked by the server, so the test waits until the code screen finishes
        // itself before reading its result.
        waitFor(identify::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(identify).getResultCode());
        MembersItem member = (MembersItem) shadowOf(identify).getResultIntent().getSerializableExtra("members item");
        assertEquals(FamilyApi.SFZH_MOTHER, member.idcard);
        // Once the code matched, the member is bound to the device: the udid's list now holds the
        // mother's ID card.
        assertEquals(Arrays.asList(FamilyApi.SFZH_MOTHER), FamilyApi.of(server).families.get(UDID));

        // Handing the code screen's result back to the authorisation screen makes it start
        // AddFamilyActivity with the same member under the "members item" extra.
        shadowOf(authorize).receiveResult(codeScreen, Activity.RESULT_OK, shadowOf(identify).getResultIntent());
        Intent back = shadowOf(authorize).getNextStartedActivity();
        assertEquals(AddFamilyActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(member.idcard, ((MembersItem) back.getSerializableExtra("members item")).idcard);
    }

    @Test
    public void addingSomeoneWithoutArchiveOrTwiceIsRefused() throws Exception {
        // The mother is seeded as already bound, so the second attempt in this test meets the
        // duplicate rule.
        FamilyApi.of(server).families.computeIfAbsent(UDID, k -> new ArrayList<>()).add(FamilyApi.SFZH_MOTHER);
        AddFamilyActivity add = Robolectric.buildActivity(AddFamilyActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.down_list_edit)).setText("陈丽");
        ((EditText) add.findViewById(R.id.add_family_idcard)).setText("330902198803030049");
        add.findViewById(R.id.add_family_button).performClick();
        // An ID card the server holds no health record for is refused with a toast, which appears
        // only after the server's reply.
        waitFor(() -> "未找到该身份证号的健康档案".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) add.findViewById(R.id.down_list_edit)).setText("李秀英");
        ((EditText) add.findViewById(R.id.add_family_idcard)).setText(FamilyApi.SFZH_MOTHER);
        add.findViewById(R.id.add_family_button).performClick();
        waitFor(() -> "该成员已是您的家庭成员".equals(ShadowToast.getTextOfLatestToast()));
        // Neither refusal opened the authorisation screen.
        assertEquals(null, shadowOf(add).getNextStartedActivity());

        // a child without reserved phone: only the "change phone" way out is offered
        ((EditText) add.findViewById(R.id.down_list_edit)).setText("王小宝");
        ((EditText) add.findViewById(R.id.add_family_idcard)).setText(FamilyApi.SFZH_CHILD);
        add.findViewById(R.id.add_family_button).performClick();
        AuthorizeActivity authorize = Robolectric.buildActivity(AuthorizeActivity.class, Accounts.nextStarted(add)).setup().get();
        assertEquals(View.GONE, authorize.findViewById(R.id.authorize_correct).getVisibility());
        assertEquals(View.VISIBLE, authorize.findViewById(R.id.authorize_change).getVisibility());
    }

    @Test
    public void familyListShowsMeFirstThenMembersAndOpensTheirRecordCategories() throws Exception {
        // The mother is seeded so the list holds one member besides the logged-in user.
        FamilyApi.of(server).families.computeIfAbsent(UDID, k -> new ArrayList<>()).add(FamilyApi.SFZH_MOTHER);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FamilyHealthFragment fragment = new FamilyHealthFragment();
        // commitNow attaches the fragment at once, so getView is not null on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ListView list = (ListView) fragment.getView().findViewById(R.id.family_health_list);
        // header + 2 members + footer, names and photos filled in
        waitFor(() -> list.getAdapter().getCount() == 4 && "李秀英".equals(name(list, 2))
                && ((ImageView) list.getAdapter().getView(2, null, list).findViewById(R.id.family_health_item_head)).getDrawable() != null);
        // Position 1, right after the header, is the logged-in user, shown as 我; the member
        // follows at position 2.
        assertEquals("我", name(list, 1));
        // the footer row below the last member opens nothing
        list.performItemClick(null, 3, 0);
        assertNull(shadowOf(host).getNextStartedActivity());

        // Tapping the member's row opens FamilyMemberActivity for her.
        list.performItemClick(null, 2, 0);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(FamilyMemberActivity.class.getName(), next.getComponent().getClassName());
        FamilyMemberActivity member = Robolectric.buildActivity(FamilyMemberActivity.class, next).setup().get();
        ListView categories = (ListView) member.findViewById(R.id.family_member_list);
        // The categories come from the server, so the test waits for both rows; the screen title
        // carries the member's name.
        waitFor(() -> categories.getAdapter().getCount() == 2);
        assertEquals("李秀英", member.getTitle().toString());
        assertEquals("检验检查报告", category(categories, 0));
        assertEquals("孕产期档案", category(categories, 1));

        // Position 1 is 孕产期档案; tapping it opens MaternalFileActivity with six documents in the
        // INTENT_DOCUMENT_LIST extra.
        categories.performItemClick(null, 1, 0);
        Intent maternal = shadowOf(member).getNextStartedActivity();
        assertEquals(MaternalFileActivity.class.getName(), maternal.getComponent().getClassName());
        assertEquals(6, maternal.getParcelableArrayListExtra(FamilyMemberActivity.INTENT_DOCUMENT_LIST).size());
        assertNotNull(member.findViewById(R.id.weight_monitor));
    }

    /**
     * Builds a fresh row for the position from the adapter, with no view to reuse, and reads its
     * name text.
     */
    private static String name(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.family_health_item_name)).getText().toString();
    }

    /**
     * Same as name, for a row of the member's record category list.
     */
    static String category(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.family_member_item_name)).getText().toString();
    }
}
