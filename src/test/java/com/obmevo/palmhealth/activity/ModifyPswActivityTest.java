/*
 * Exercises ModifyPswActivity against the test server, with a user logged in through Accounts.
 * submit fills both password fields and taps confirm. A wrong old password must leave the screen
 * open with a toast. The right one must change the stored password, start LoginActivity and clear
 * the saved session.
 */
package com.obmevo.palmhealth.activity;

import static com.obmevo.palmhealth.Accounts.loggedIn;
import static com.obmevo.palmhealth.Accounts.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.Store;

/** Change the password with the old one (no code starts this screen: the host does). */
public class ModifyPswActivityTest extends ServerTest {

    private static void submit(ModifyPswActivity modify, String oldPsw, String newPsw) {
        ((EditText) modify.findViewById(R.id.et_old_psw)).setText(oldPsw);
        ((EditText) modify.findViewById(R.id.et_new_psw)).setText(newPsw);
        modify.findViewById(R.id.bt_confirm_modify).performClick();
    }

    @Test
    public void changePasswordWithTheOldOneThenLogInAgain() throws Exception {
        Store.User u = loggedIn(server, "330102199001011234", "张三", "13800000001", "abc12345");
        ModifyPswActivity modify = Robolectric.buildActivity(ModifyPswActivity.class).setup().get();
        submit(modify, "abc99999", "newpass33");
        // The server answers the old-password check asynchronously, so the test polls for the
        // toast rather than asserting it at once.
        waitFor(() -> ShadowToast.showedToast("原密码错误"));
        assertFalse(modify.isFinishing());

        submit(modify, "abc12345", "newpass33");
        assertEquals(LoginActivity.class.getName(), nextStarted(modify).getComponent().getClassName());
        assertTrue(modify.isFinishing());
        // The new password is checked through passwordMatches rather than compared as text. After
        // that, the session prefs must be reset.
        assertTrue(Store.passwordMatches(u.password, "newpass33"));
        assertEquals("no", App.getPreferences().getString("isLogin", null));
        assertEquals("", App.getPreferences().getString("token", null));
    }
}
