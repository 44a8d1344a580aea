/*
 * Fills in the tell-the-doctor forms for a pregnancy booking, an eight-month-old child and a
 * toddler. It checks the answers the server stores and that reopening the same intent shows them
 * again. Each test books through Bookings and opens the booking's detail screen to get the form
 * intent. It then builds the form with open, which waits until the reply with the saved answers
 * has been handled. saved reads the answers back straight from the server as a key-to-value
 * object.
 */
package com.obmevo.palmhealth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.ServerTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.Store;

/** Telling the doctor before the visit: the form the detail screen opens, saved and shown again when reopened. */
public class TellDoctorTest extends ServerTest {

    /** Opens the booking's detail (as a 挂号提醒 message does) and taps 告诉医生; returns the form's intent. */
    private static Intent tellDoctor(String id) throws Exception {
        DetailForDaiquhaoActivity detail = DetailForDaiquhaoActivityTest.openById(id);
        // The click only records the intent; the caller builds the form from it.
        detail.findViewById(R.id.tv_tell_doctor).performClick();
        return shadowOf(detail).getNextStartedActivity();
    }

    /** Books child care (service "2") on the next open day for a child born the given days before it; returns the booking id. */
    private static String bookChild(Store.User u, String from, String to, String child, int daysOld) throws Exception {
        String day = Bookings.nextOpenDay("1234567");
        // The identity number is made so that the child is daysOld days old on the booking day;
        // 245 days is used for the eight-month case.
        return Bookings.book(server, u, "330902002", "2", day, from, to, child, Bookings.sfzhBornBefore(day, daysOld, true));
    }

    /** Builds the form and waits until it has handled the saved answers' reply. */
    private static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        // Fails at once if the detail screen sent the intent to a different form.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The count is taken before building, because the reply can be logged during setup.
        // Waiting for a higher count means this form's reply was handled, not one logged by an
        // earlier form in the same test.
        int replies = replies();
        T form = Robolectric.buildActivity(type, intent).setup().get();
        waitFor(() -> replies() > replies);
        return form;
    }

    private static int replies() {
        // open relies on this tag's log count for all three form classes.
        return ShadowLog.getLogsForTag("ChildOneWDoctorActivity11").size();
    }

    private static void save(Activity form) throws Exception {
        // This button saves the form. The wait ends when the form finishes, and the success toast
        // is checked after that.
        form.findViewById(R.id.back_to_home).performClick();
        waitFor(form::isFinishing);
        assertEquals("成功告诉医生", ShadowToast.getTextOfLatestToast());
    }

    private static void tap(Activity a, int... ids) {
        for (int id : ids) {
            a.findViewById(id).performClick();
        }
    }

    private static boolean selected(Activity a, int id) {
        return a.findViewById(id).isSelected();
    }

    /** The saved answers of a booking as the server keeps them: key -> value. */
    private static JSONObject saved(Store.User u, String id) throws Exception {
        // The path is built from the user's token and the booking id. result.xm is an array of
        // objects, each with a key and a value.
        JSONArray xm = Bookings.call(server, "GET", "fjzl/" + u.token + "/sign/gsys/" + id, null)
                .getJSONObject("result").getJSONArray("xm");
        JSONObject byKey = new JSONObject();
        for (int i = 0; i < xm.length(); i++) {
            // If a key appears twice, JSONObject.put keeps the later value.
            byKey.put(xm.getJSONObject(i).getString("key"), xm.getJSONObject(i).getString("value"));
        }
        return byKey;
    }

    @Test
    public void pregnancyAnswersAreSavedAndShownAgain() throws Exception {
        Store.User u = Bookings.login(server, "330902199307070027", "何静");
        String id = Bookings.book(server, u, "330902002", "1", Bookings.nextOpenDay("1234567"), "09:00", "10:00", "何静", u.sfzh);
        Intent intent = tellDoctor(id);
        // A service "1" booking gives telldoctor 5 on the intent the detail screen sends.
        assertEquals(5, intent.getIntExtra("telldoctor", -1));

        ChildOneWDoctorActivity form = open(ChildOneWDoctorActivity.class, intent);
        assertEquals(View.VISIBLE, form.findViewById(R.id.mating_check_ll).getVisibility());
        type(form, R.id.week_et, "24");
        type(form, R.id.day_et, "3");
        type(form, R.id.mm_et, "112");
        type(form, R.id.hg_et, "72");
        type(form, R.id.weight_et, "58.5");
        save(form);
        JSONObject answers = saved(u, id);
        // As the assertions show, the week field is stored as dqyz and the mm field as ssy.
        assertEquals("24", answers.getString("dqyz"));
        assertEquals("112", answers.getString("ssy"));

        // Reopened from the same intent, the fields are filled from the server's saved answers.
        ChildOneWDoctorActivity again = open(ChildOneWDoctorActivity.class, intent);
        assertEquals("24", text(again, R.id.week_et));
        assertEquals("3", text(again, R.id.day_et));
        assertEquals("112", text(again, R.id.mm_et));
        assertEquals("72", text(again, R.id.hg_et));
        assertEquals("58.5", text(again, R.id.weight_et));
    }

    @Test
    public void babyOfEightMonthsKeepsANoAnswerWhenReopened() throws Exception {
        Store.User u = Bookings.login(server, "330902199108080018", "吕斌");
        String id = bookChild(u, "09:00", "10:00", "吕小果", 245);
        Intent intent = tellDoctor(id);
        ChildTwoWDoctorActivity form = open(ChildTwoWDoctorActivity.class, intent);
        // Rice paste stays at its default "no"; fruit puree is answered "yes"; laughing "no".
        type(form, R.id.height_et, "70");
        // Each tap picks one side of a yes/no pair. Pairs left untapped keep their default.
        tap(form, R.id.fruityes_tv, R.id.laughno_tv, R.id.appetiteok_tv);
        save(form);
        JSONObject answers = saved(u, id);
        assertEquals("0", answers.getString("mfhz"));
        assertEquals("1", answers.getString("cngn"));
        assertEquals("1", answers.getString("sy"));

        ChildTwoWDoctorActivity again = open(ChildTwoWDoctorActivity.class, intent);
        assertEquals("70", text(again, R.id.height_et));
        // The untapped rice answer is restored as "no", so the default was saved too rather than
        // left out.
        assertTrue(selected(again, R.id.riceno_tv));
        assertFalse(selected(again, R.id.riceyes_tv));
        assertTrue(selected(again, R.id.fruityes_tv));
        assertTrue(selected(again, R.id.laughno_tv));
        // Only one option of the appetite group is selected after reopening.
        assertTrue(selected(again, R.id.appetiteok_tv) && !selected(again, R.id.appetitecommon_tv));
    }

    @Test
    public void toddlerAnswersAreSavedAndShownAgain() throws Exception {
        Store.User u = Bookings.login(server, "330902198912120014", "施杰");
        String id = bookChild(u, "10:00", "11:00", "施小雨", 540);
        Intent intent = tellDoctor(id);
        ChildThreeWDoctorActivity form = open(ChildThreeWDoctorActivity.class, intent);
        type(form, R.id.height_et, "82");
        tap(form, R.id.meatyes_tv, R.id.beatno_tv, R.id.conmilkyes_tv);
        save(form);
        assertEquals("1", saved(u, id).getString("jxmrwy"));

        ChildThreeWDoctorActivity again = open(ChildThreeWDoctorActivity.class, intent);
        assertEquals("82", text(again, R.id.height_et));
        assertTrue(selected(again, R.id.meatyes_tv) && !selected(again, R.id.meatno_tv));
        assertTrue(selected(again, R.id.beatno_tv) && !selected(again, R.id.beatyes_tv));
        // The amount row for conmilk is shown again after reopening because conmilkyes was saved.
        assertEquals(View.VISIBLE, again.findViewById(R.id.conmilk_num_ll).getVisibility());
    }
}
