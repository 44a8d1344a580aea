/*
 * Follows password recovery: the ID card asks the server to text a code to the user's stored
 * phone, the code opens the change-password screen for the user's jmid, and the new password
 * replaces the old one in the store. A second test holds the new password to 8 to 18 characters.
 */
package com.obmevo.palmhealth.activity;

import static com.obmevo.palmhealth.Accounts.nextStarted;
import static com.obmevo.palmhealth.Accounts.registered;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.Store;

/** Forgot password: ID card -> code to the stored phone -> new password; and the password length rule. */
public class ForgetPsdActivityTest extends ServerTest {
    private static final String SFZH = "330102199001011234";
    private static final String PHONE = "13800000003";

    /** The phone number the screen keeps from the code request's reply, to send with the code. */
    private static Object phoneBack(ForgetPsdActivity forget) {
        try {
            // Reads the private field by reflection; a reflective failure becomes an
            // AssertionError, so the test fails plainly.
            java.lang.reflect.Field f = ForgetPsdActivity.class.getDeclaredField("phoneBack");
            f.setAccessible(true);
            return f.get(forget);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void forgottenPasswordIsReplacedThroughTheCodeSentToTheStoredPhone() throws Exception {
        Store.User u = registered(server, SFZH, "王五", PHONE, "oldpass11");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        login.findViewById(R.id.forget_psd).performClick();
        ForgetPsdActivity forget = Robolectric.buildActivity(ForgetPsdActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        // The ID card goes into the view named forget_phone.
        type(forget, R.id.forget_phone, SFZH);
        forget.findViewById(R.id.forget_psd_send_code).performClick();
        // phoneBack is set from the code request's reply, so once it equals the stored phone the
        // reply has arrived.
        waitFor(() -> PHONE.equals(phoneBack(forget)));
        type(forget, R.id.forget_psd_code, server.store.outbox.get(PHONE));
        forget.findViewById(R.id.forget_btn).performClick();

        Intent toChange = nextStarted(forget);
        assertEquals(ChangePsdActivity.class.getName(), toChange.getComponent().getClassName());
        assertEquals(u.jmid, toChange.getStringExtra("jmid"));
        ChangePsdActivity change = Robolectric.buildActivity(ChangePsdActivity.class, toChange).setup().get();
        // The password holds '+' and '%', characters that form encoding alters, and has 11
        // characters; matching it below shows it was stored as typed.
        type(change, R.id.et_psd, "new+pass%22");
        change.findViewById(R.id.bt_commit_psd).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(change).getComponent().getClassName());
        assertTrue(Store.passwordMatches(u.password, "new+pass%22"));
        assertTrue(!Store.passwordMatches(u.password, "oldpass11"));
    }

    @Test
    public void newPasswordMustHave8To18Characters() throws Exception {
        Store.User u = registered(server, SFZH, "王五", PHONE, "oldpass11");
        ChangePsdActivity change = Robolectric.buildActivity(ChangePsdActivity.class,
                new Intent().putExtra("jmid", u.jmid)).setup().get();
        // These have 7 and 19 characters, one below and one above the range, and both get the same
        // toast.
        for (String bad : new String[]{"pass123", "pass1234567890abcde"}) {
            type(change, R.id.et_psd, bad);
            change.findViewById(R.id.bt_commit_psd).performClick();
            assertEquals("请输入8-18位数字和字母组合密码", ShadowToast.getTextOfLatestToast());
        }
        waitFor(() -> true);
        assertNull(shadowOf(change).getNextStartedActivity());
        // Neither attempt started a screen or changed the password.
        assertEquals("oldpass11", u.password);
    }
}
