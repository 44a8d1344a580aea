/*
 * Follows DetailForDaiquhaoActivity through a booking's life on the test server. Bookings are made
 * with the Bookings helpers. Server calls to clinic/qh, clinic/jh and clinic/wc then take a
 * number, call the patient in, and finish the visit. After each step the screen is reloaded to
 * check what that state shows. The screens it opens next (QuHaoYuLanActivity, WaitPreviewActivity
 * and the tell-the-doctor forms) are built from the intent the detail screen actually started, so
 * each check follows the real hand-off and its extras. openById and pull wait on visible text
 * rather than idling, because the server's replies arrive asynchronously.
 */
package com.obmevo.palmhealth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmevo.palmhealth.Accounts;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.ServerTest;
import com.obmevo.palmhealth.widget.WWebView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.Store;

/** Appointment detail and progress, and the number-taking, waiting and report previews it opens. */
public class DetailForDaiquhaoActivityTest extends ServerTest {

    /**
     * Only VISIBLE counts as shown; both INVISIBLE and GONE count as hidden.
     */
    private static boolean shown(android.app.Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * True only when the image holds a BitmapDrawable; no drawable, or any other drawable type,
     * counts as no generated image.
     */
    private static boolean hasBitmap(android.app.Activity a, int id) {
        return ((ImageView) a.findViewById(id)).getDrawable() instanceof BitmapDrawable;
    }

    /**
     * Pull-to-refresh: the reload runs a second after the pull. Waits until the reply has landed: the status label
     * shows zt, or for "" (waiting: no label) the waiting panel shows; the label is "" before that reply too.
     */
    private static void pull(DetailForDaiquhaoActivity detail, String zt) throws Exception {
        // onRefresh schedules the reload; idleFor advances the main looper's clock by a second so
        // that delayed reload actually runs.
        detail.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // For a waiting booking the label is "" both before and after the reply, so the waiting
        // panel's visibility is used as the sign the reply arrived.
        waitFor(() -> zt.isEmpty() ? shown(detail, R.id.ll_houzhengg) : text(detail, R.id.tv_ztchang).equals(zt));
    }

    /** The detail screen as message type 2 (挂号提醒) opens it: with the booking id only. */
    static DetailForDaiquhaoActivity openById(String id) throws Exception {
        // Carries only the "id" extra, unlike the intent MyOrderActivity builds from a list row.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), DetailForDaiquhaoActivity.class);
        intent.putExtra("id", id);
        DetailForDaiquhaoActivity detail = Robolectric.buildActivity(DetailForDaiquhaoActivity.class, intent).setup().get();
        // The code line ends with the id only after the detail has loaded, so it marks that the
        // reply arrived.
        waitFor(() -> text(detail, R.id.tv_recode).endsWith(id));
        return detail;
    }

    @Test
    public void detailFromMyAppointmentsFollowsTheBookingThroughItsStates() throws Exception {
        Store.User u = Bookings.login(server, "330902199203040026", "王丽");
        String day = Bookings.nextOpenDay("1234567");
        // Another person books the same slot first, so 王丽's booking is second in it and the screen
        // shows 第2位.
        Bookings.book(server, u, "330902002", "1", day, "14:00", "15:00", "张敏", "330902199105050028");
        String id = Bookings.book(server, u, "330902002", "1", day, "14:00", "15:00", "王丽", u.sfzh);

        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().visible().get();
        ListView list = (ListView) orders.findViewById(R.id.listview);
        waitFor(() -> list.getChildCount() == 2);
        // The two rows may come in either order, so the row is picked by name.
        int row = ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString().equals("王丽") ? 0 : 1;
        list.performItemClick(list.getChildAt(row), row, row);
        Intent next = shadowOf(orders).getNextStartedActivity();
        assertEquals(DetailForDaiquhaoActivity.class.getName(), next.getComponent().getClassName());
        // Built from the intent the list click started, so the extras MyOrderActivity passes are
        // the ones under test.
        DetailForDaiquhaoActivity detail = Robolectric.buildActivity(DetailForDaiquhaoActivity.class, next).setup().get();
        waitFor(() -> text(detail, R.id.tv_dangqian_renshu).contains("第2位"));

        // Waiting for a number: the booking's code as QR, place in the slot, tell the doctor.
        assertEquals("王丽", text(detail, R.id.tv_name));
        assertEquals("孕妇检查", text(detail, R.id.tv_leixing));
        assertEquals("舟山市妇幼保健院", text(detail, R.id.tv_dizhi));
        assertEquals("14:00-15:00", text(detail, R.id.tv_time));
        assertEquals("验证码： " + id, text(detail, R.id.tv_recode));
        // While waiting for a number, the screen shows the QR and its code image, hides the
        // waiting panel, and offers tell-the-doctor.
        assertTrue(shown(detail, R.id.qr_code) && hasBitmap(detail, R.id.iv_number));
        assertTrue(!shown(detail, R.id.ll_houzhengg) && shown(detail, R.id.tv_tell_doctor));
        detail.findViewById(R.id.qr_code).performClick();
        // After tapping the QR, the full-size image holds a bitmap but its layout stays hidden
        // until the image itself is tapped.
        assertTrue(hasBitmap(detail, R.id.iv_number_all) && !shown(detail, R.id.all_layout));
        detail.findViewById(R.id.iv_number_all).performClick();
        assertTrue(shown(detail, R.id.all_layout));

        // The kiosk gives a number: the waiting panel shows it and when it was taken.
        Bookings.call(server, "POST", "clinic/qh/" + id, "");
        // Only this booking has taken a number, so the waiting panel shows number 1.
        pull(detail, "");
        assertEquals("1", text(detail, R.id.houiv_number));
        // The time the number was taken starts with today's date as Bookings.day(0) formats it.
        assertTrue(text(detail, R.id.tv_quhao_date).startsWith(Bookings.day(0)));
        assertTrue(!shown(detail, R.id.qr_code) && shown(detail, R.id.tv_tell_doctor));

        // Called in: in visit, nothing more to tell the doctor.
        Bookings.call(server, "POST", "clinic/jh/" + id, "");
        pull(detail, "就诊");
        // Once called in, tell-the-doctor and the place-in-slot line are both hidden.
        assertTrue(!shown(detail, R.id.tv_tell_doctor) && !shown(detail, R.id.tv_dangqian_renshu));

        // Finished: the pregnancy report's figures.
        Bookings.call(server, "POST", "clinic/wc/" + id, "dqyz=28&tz=61.5&ssy=118&szy=76&gg=26");
        // The wc body sets the report fields: dqyz gives 孕周 28, tz gives 体重 61.5, ssy/szy give 血压
        // 118/76, and gg gives 宫高 26.
        pull(detail, "完成");
        // The figures are waited on separately from the status label, since the label can change
        // before they are filled.
        waitFor(() -> text(detail, R.id.tv_yunzhou).equals("孕周 ：28周"));
        assertEquals("体重 ：61.5kg", text(detail, R.id.tv_weight));
        assertEquals("血压：118/76mmHg", text(detail, R.id.tv_xieya));
        assertEquals("宫高 ：26cm", text(detail, R.id.tv_height));
        assertTrue(shown(detail, R.id.html_rl) && shown(detail, R.id.tv_report));
    }

    @Test
    public void previewsShowTheCodeTheCalledNumberAndTheReport() throws Exception {
        Store.User u = Bookings.login(server, "330902198807070015", "赵强");
        String day = Bookings.nextOpenDay("1234567");
        String first = Bookings.book(server, u, "330902002", "2", day, "08:00", "09:00", "赵小宝", Bookings.sfzhBornBefore(day, 400, false));
        // sfzhBornBefore builds ID numbers for children of different ages; the report check below
        // treats 赵小贝 as a child of two.
        String mine = Bookings.book(server, u, "330902002", "2", day, "08:00", "09:00", "赵小贝", Bookings.sfzhBornBefore(day, 900, true));

        // Before a number is taken the preview shows the code as QR and bar code.
        DetailForDaiquhaoActivity detail = openById(mine);
        detail.findViewById(R.id.ll_quhao).performClick();
        QuHaoYuLanActivity quhao = Robolectric.buildActivity(QuHaoYuLanActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // Before any number is taken, the preview shows the QR panel and hides the called-number
        // panel.
        assertTrue(shown(quhao, R.id.my_qrcode_ll) && !shown(quhao, R.id.my_code_ll));
        assertEquals(mine, text(quhao, R.id.tv_yanzhengma));
        assertTrue(hasBitmap(quhao, R.id.twodim_code) && hasBitmap(quhao, R.id.onedim_code));

        // Both take numbers, the first is called in: the waiting preview sets it against one's own.
        Bookings.call(server, "POST", "clinic/qh/" + first, "");
        Bookings.call(server, "POST", "clinic/qh/" + mine, "");
        // Both take numbers in turn (1, then 2), and the first is called in, so the current number
        // is 1 against one's own 2.
        Bookings.call(server, "POST", "clinic/jh/" + first, "");
        // A fresh detail screen is opened so it loads the booking's new state instead of reusing
        // the old one.
        detail = openById(mine);
        detail.findViewById(R.id.ll_quhao).performClick();
        quhao = Robolectric.buildActivity(QuHaoYuLanActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        assertTrue(shown(quhao, R.id.my_code_ll) && !shown(quhao, R.id.my_qrcode_ll));
        assertEquals("2", text(quhao, R.id.houiv_number));
        detail.findViewById(R.id.ll_houzheng).performClick();
        Intent waiting = Accounts.nextStarted(detail);
        assertEquals(WaitPreviewActivity.class.getName(), waiting.getComponent().getClassName());
        WaitPreviewActivity preview = Robolectric.buildActivity(WaitPreviewActivity.class, waiting).setup().get();
        // current_num is the number being seen now; hzqh is this booking's own number.
        assertEquals("1", text(preview, R.id.current_num));
        assertEquals("2", text(preview, R.id.hzqh));
        assertEquals("赵小贝", text(preview, R.id.tv_name));

        // Finished: the report preview loads the report page of this booking (a child of two: 婴幼儿).
        Bookings.call(server, "POST", "clinic/jh/" + mine, "");
        // The child report fields include touwei=47; bjzdmc is URL-encoded because it is non-ASCII
        // text in a form body.
        Bookings.call(server, "POST", "clinic/wc/" + mine, "sc=88&tz=12.5&touwei=47&bjzdmc=" + java.net.URLEncoder.encode("合理膳食", "UTF-8"));
        detail = openById(mine);
        // done is a final copy for the lambda, because detail is reassigned.
        DetailForDaiquhaoActivity done = detail;
        waitFor(() -> text(done, R.id.tv_yunzhou).equals("头围 ：47cm"));
        detail.findViewById(R.id.html_view).performClick();
        WaitPreviewActivity report = Robolectric.buildActivity(WaitPreviewActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        String url = shadowOf((WWebView) report.findViewById(R.id.webview)).getLastLoadedUrl();
        // Report type bglx=2 for this child of two, with yyid set to the booking id.
        assertEquals(server.base() + "yyjdbg?bglx=2&yyid=" + mine, url);
        String page = Bookings.text(url, "GET", null);
        // page is passed as the assertion message so a failure shows what the server returned.
        assertTrue(page, page.contains("婴幼儿体检报告") && page.contains("赵小贝") && page.contains("47"));
    }

    @Test
    public void reportPreviewOfAChildOfThreeAsksForTheCheckUpReport() {
        // Built directly with the extras the screen reads, not from the detail screen. The birth
        // date 2023-01-10 in the ID number, against the booking date 2026-06-15, makes a child
        // over three.
        Intent bedside = new Intent(com.obmevo.palmhealth.App.getApp(), WaitPreviewActivity.class).putExtra("flag", "1")
                .putExtra("id", "7").putExtra("yyxmmc", "儿童保健").putExtra("sfzh", "330902202301100011").putExtra("yyrq", "2026-06-15");
        WaitPreviewActivity report = Robolectric.buildActivity(WaitPreviewActivity.class, bedside).setup().get();
        // For a child past three the report type becomes bglx=3.
        assertEquals(server.base() + "yyjdbg?bglx=3&yyid=7", shadowOf((WWebView) report.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void tellTheDoctorPicksTheFormByProjectAndAge() throws Exception {
        Store.User u = Bookings.login(server, "330902198506060019", "孙伟");
        String day = Bookings.nextOpenDay("1234567");
        // Each case gives the project, name, ID number, expected form class, expected telldoctor
        // value, and slot start and end. Project 1 goes to form 5. Project 2 picks form One, Two
        // or Three by age, with values 1 to 3. Project 3 goes to form One with value 4.
        Object[][] cases = {
                {"1", "孙太太", "330902199006060028", ChildOneWDoctorActivity.class, 5, "08:00", "09:00"},
                {"2", "孙一", Bookings.sfzhBornBefore(day, 100, false), ChildOneWDoctorActivity.class, 1, "08:00", "09:00"},
                {"2", "孙二", Bookings.sfzhBornBefore(day, 250, false), ChildTwoWDoctorActivity.class, 2, "09:00", "10:00"},
                {"2", "孙三", Bookings.sfzhBornBefore(day, 500, true), ChildThreeWDoctorActivity.class, 3, "10:00", "11:00"},
                {"3", "孙四", Bookings.sfzhBornBefore(day, 1500, true), ChildOneWDoctorActivity.class, 4, "08:00", "09:00"},
        };
        for (Object[] c : cases) {
            // Each case gets its own booking and its own detail screen, so the cases do not share
            // state.
            String id = Bookings.book(server, u, "330902002", (String) c[0], day, (String) c[5], (String) c[6], (String) c[1],
                    (String) c[2]);
            DetailForDaiquhaoActivity detail = openById(id);
            detail.findViewById(R.id.tv_tell_doctor).performClick();
            Intent form = shadowOf(detail).getNextStartedActivity();
            // The name is the assertion message, so a failure shows which case broke.
            assertEquals((String) c[1], ((Class<?>) c[3]).getName(), form.getComponent().getClassName());
            assertEquals((String) c[1], c[4], form.getIntExtra("telldoctor", -1));
            assertEquals(id, form.getStringExtra("id"));
        }
    }
}
