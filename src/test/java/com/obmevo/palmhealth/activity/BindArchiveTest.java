/*
 * Tests the archive-binding flows. The first is SMS binding of the user's own archive, started
 * from the attention tab. The second is manual binding with two ID card photos for a resident
 * without a reserved phone. The third is pre-binding by ID number, followed by that archive's
 * phone step. Codes the app asks for are read back from server.store.outbox by phone number, and
 * FamilyApi's bindings and reviews maps, keyed by jmid/sfzh, hold the outcome. pickPhoto replays
 * the gallery-pick and crop round trip for one image view.
 */
package com.obmevo.palmhealth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.obmevo.palmhealth.Accounts;
import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.FamilyApi;
import standin.Store;

/** Binding a resident's health archive: by SMS to the reserved phone, manually with ID card photos, by ID card. */
public class BindArchiveTest extends ServerTest {

    @Test
    public void ownArchiveIsBoundWithTheCodeSentToTheReservedPhone() throws Exception {
        // Logged in as a resident with a reserved phone, so the bind screen offers the SMS path.
        Store.User me = Accounts.loggedIn(server, FamilyApi.SFZH_FATHER, "王建国", "13800000001", "pw");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ListView list = AttentionTest.attentionList(main);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("王建国", rowText(list, 0, R.id.name));
        // While nothing is bound, the own row hides its status text.
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.record_zt).getVisibility());

        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(IdentifyAuthenticationActivity.class.getName(), next.getComponent().getClassName());
        IdentifyAuthenticationActivity bind = Robolectric.buildActivity(IdentifyAuthenticationActivity.class, next).setup().get();
        // Waits for the reserved phone to load, so the code request goes to that number.
        waitFor(() -> text(bind, R.id.bind_phone).endsWith("13905800001"));
        assertEquals("绑定", text(bind, R.id.binding));

        bind.findViewById(R.id.recive_code).performClick();
        waitFor(() -> server.store.outbox.containsKey("13905800001"));
        ((EditText) bind.findViewById(R.id.identify_code)).setText(server.store.outbox.get("13905800001"));
        bind.findViewById(R.id.binding).performClick();
        Intent done = Accounts.nextStarted(bind);
        assertEquals(MyAttentionActivity.class.getName(), done.getComponent().getClassName());
        // A correct code sets grdabz on the server's user object.
        assertEquals("330902000101", me.grdabz);

        MyAttentionActivity attention = Robolectric.buildActivity(MyAttentionActivity.class, done).setup().get();
        ListView bound = (ListView) attention.findViewById(R.id.listview);
        waitFor(() -> bound.getAdapter().getCount() == 1);
        assertEquals("绑定成功", rowText(bound, 0, R.id.record_zt));
    }

    @Test
    public void residentWithoutReservedPhoneIsBoundByIdCardPhotosAndWaitsForReview() throws Exception {
        Store.User me = Accounts.loggedIn(server, "330902199001010059", "王强", "13800000002", "pw");
        FamilyApi family = FamilyApi.of(server);
        // The child's jmid is passed as an extra, so the bind screen loads a resident who has no
        // reserved phone.
        String child = family.jmidOf(family.residents.get(FamilyApi.SFZH_CHILD));
        IdentifyAuthenticationActivity bind = Robolectric.buildActivity(IdentifyAuthenticationActivity.class,
                new Intent(App.getApp(), IdentifyAuthenticationActivity.class).putExtra("jmid", child)).setup().get();
        // Without a reserved phone, the button turns into 人工绑定 and the code row is hidden.
        waitFor(() -> "人工绑定".equals(text(bind, R.id.binding)));
        assertEquals(View.VISIBLE, bind.findViewById(R.id.noobligate_phone).getVisibility());
        assertEquals(View.GONE, bind.findViewById(R.id.yzm_ll).getVisibility());

        bind.findViewById(R.id.binding).performClick();
        Intent next = shadowOf(bind).getNextStartedActivity();
        assertEquals(BindManualActivity.class.getName(), next.getComponent().getClassName());
        // The controller is kept so the activity can be torn down after the submission.
        org.robolectric.android.controller.ActivityController<BindManualActivity> controller =
                Robolectric.buildActivity(BindManualActivity.class, next).setup().visible();
        BindManualActivity manual = controller.get();
        pickPhoto(manual, R.id.positive_img, Bitmap.Config.ARGB_8888);
        // Both photos are picked with different bitmap configs, and both must end up as separate
        // stored resources, as checked below.
        pickPhoto(manual, R.id.opposite_img, Bitmap.Config.RGB_565);
        manual.findViewById(R.id.submit).performClick();

        Intent done = Accounts.nextStarted(manual);
        assertEquals(AttentionBindingSuccActivity.class.getName(), done.getComponent().getClassName());
        assertTrue(manual.isFinishing());
        // A manual submission leaves the binding at "1", under review, with a review record
        // pointing to both uploaded photos.
        assertEquals("1", family.bindings.get(me.jmid + "/" + FamilyApi.SFZH_CHILD));
        org.json.JSONObject review = family.reviews.get(me.jmid + "/" + FamilyApi.SFZH_CHILD);
        assertTrue(server.store.resources.containsKey(review.getString("sfzhzmtpid")));
        assertTrue(server.store.resources.containsKey(review.getString("sfzhfmtpid")));
        assertFalse(review.getString("sfzhzmtpid").equals(review.getString("sfzhfmtpid")));
        controller.pause().stop().destroy();

        // Built from the same intent, the notice titles itself 人工绑定, and its home button closes
        // it.
        AttentionBindingSuccActivity notice = Robolectric.buildActivity(AttentionBindingSuccActivity.class, done).setup().get();
        assertEquals("人工绑定", text(notice, R.id.tv_title));
        notice.findViewById(R.id.back_to_home).performClick();
        assertTrue(notice.isFinishing());
    }

    @Test
    public void preBindByIdCardGoesOnToThePhoneStepOfThatArchive() throws Exception {
        Store.User me = Accounts.loggedIn(server, "330902199001010059", "王强", "13800000002", "pw");
        BindActivity preBind = Robolectric.buildActivity(BindActivity.class).setup().get();
        ((EditText) preBind.findViewById(R.id.idcard)).setText("330902199900000000");
        preBind.findViewById(R.id.bind_button).performClick();
        // Asserted right after the click with no wait.
        assertEquals("身份证号码错误", ShadowToast.getTextOfLatestToast());

        ((EditText) preBind.findViewById(R.id.idcard)).setText(FamilyApi.SFZH_MOTHER);
        preBind.findViewById(R.id.bind_button).performClick();
        Intent next = Accounts.nextStarted(preBind);
        BindPhoneActivity2 phone = Robolectric.buildActivity(BindPhoneActivity2.class, next).setup().get();
        // The phone step shows the reserved phone of the archive that belongs to the entered ID.
        assertEquals("您的预留手机号码为13905800002", text(phone, R.id.bind_phone));

        phone.findViewById(R.id.recive_code).performClick();
        waitFor(() -> server.store.outbox.containsKey("13905800002"));
        ((EditText) phone.findViewById(R.id.identify_code)).setText("000000".equals(server.store.outbox.get("13905800002")) ? "111111" : "000000");
        phone.findViewById(R.id.binding).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code leaves no binding at all.
        assertEquals(null, FamilyApi.of(server).bindings.get(me.jmid + "/" + FamilyApi.SFZH_MOTHER));

        ((EditText) phone.findViewById(R.id.identify_code)).setText(server.store.outbox.get("13905800002"));
        phone.findViewById(R.id.binding).performClick();
        assertEquals(MyAttentionActivity.class.getName(), Accounts.nextStarted(phone).getComponent().getClassName());
        // A successful SMS bind stores "0", unlike the "1" of a manual bind.
        assertEquals("0", FamilyApi.of(server).bindings.get(me.jmid + "/" + FamilyApi.SFZH_MOTHER));
    }

    @Test
    public void preBindOfAnIdCardWithoutArchiveShowsTheServersReason() throws Exception {
        Accounts.loggedIn(server, "330902199001010059", "王强", "13800000002", "pw");
        BindActivity preBind = Robolectric.buildActivity(BindActivity.class).setup().get();
        ((EditText) preBind.findViewById(R.id.idcard)).setText("330902198803030049");
        preBind.findViewById(R.id.bind_button).performClick();
        // The server's reason appears as a toast, and no next screen is started.
        waitFor(() -> "未找到该身份证号的健康档案".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(preBind).getNextStartedActivity());
    }

    /** Taps the photo, picks from the gallery in the popup, and returns the crop as the system apps would. */
    private static void pickPhoto(BindManualActivity manual, int image, Bitmap.Config config) {
        manual.findViewById(image).performClick();
        // The popup is the latest one recorded for the application.
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.select_from_photo).performClick();
        Intent pick = shadowOf(manual).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(manual).getNextStartedActivity(); // the same intent, off the list Accounts.nextStarted reads
        // The gallery result hands back a content Uri, and the activity then starts a crop on it.
        shadowOf(manual).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(manual).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(manual).getNextStartedActivity();
        // The crop result carries a 150x150 bitmap under "data", and the activity shows it in the
        // tapped image view.
        shadowOf(manual).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(150, 150, config)));
        assertNotNull(((android.widget.ImageView) manual.findViewById(image)).getDrawable());
    }
}
