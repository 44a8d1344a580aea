/*
 * Checks the SMS code screen with the method extra checkSetPasswrod and the phone as key.
 * Resending puts a code in the server's outbox, and a wrong code is refused with a toast while the
 * screen stays open. The sent code finishes the screen with RESULT_OK and sets the app's udid to
 * the user's jmid.
 */
package com.obmevo.palmhealth.activity;

import static com.obmevo.palmhealth.Accounts.registered;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.Store;

/** SMS-code check: the code sent for the key, checked by the method named in the extra. */
public class IdentifyNumActivityTest extends ServerTest {

    @Test
    public void codeSentForTheKeyPassesTheCheck() throws Exception {
        Store.User u = registered(server, "330102199001011234", "张三", "13800000001", "abc12345");
        // The registered account is made current before the screen starts.
        App.getApp().setAccount(u.sfzh);
        Intent intent = new Intent().putExtra("method", "checkSetPasswrod").putExtra("key", u.sjhm).putExtra("phone", u.sjhm);
        IdentifyNumActivity identify = Robolectric.buildActivity(IdentifyNumActivity.class, intent).setup().get();
        assertEquals(identify.getString(R.string.forget_title), ((android.widget.TextView) identify.getSupportActionBar()
                .getCustomView().findViewById(R.id.common_title)).getText().toString());

        identify.findViewById(R.id.send_again).performClick();
        assertEquals("验证码已重发", ShadowToast.getTextOfLatestToast());
        // The code is sent in the background, so the test waits until the outbox has an entry for
        // the phone.
        waitFor(() -> server.store.outbox.containsKey(u.sjhm));
        EditText code = (EditText) identify.findViewById(R.id.edit_code);
        // The wrong code is whichever of 000000 and 111111 differs from the one sent. If the
        // outbox holds 000000, then 111111 is typed, so the check cannot pass by chance.
        code.setText("000000".equals(server.store.outbox.get(u.sjhm)) ? "111111" : "000000");
        identify.findViewById(R.id.identify_button).performClick();
        waitFor(() -> ShadowToast.showedToast("验证码错误"));
        assertFalse(identify.isFinishing());

        code.setText(server.store.outbox.get(u.sjhm));
        identify.findViewById(R.id.identify_button).performClick();
        waitFor(identify::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(identify).getResultCode());
        assertEquals(u.jmid, App.getApp().getUdid());
    }
}
