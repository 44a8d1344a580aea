/*
 * Runs two settings flows against the test server. A password change with a wrong original is
 * refused with a toast and the stored password is left as it was; the right original replaces it.
 * Logging out ends the server session, sets the isLogin preference to "no", and sends a page that
 * needs an account to the login screen. openSettings reaches the settings screen the way a user
 * does, through the Mine tab of MainActivity.
 */
package com.obmevo.palmhealth.activity;

import static com.obmevo.palmhealth.Accounts.loggedIn;
import static com.obmevo.palmhealth.Accounts.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Store;

/** Settings, reached from the Mine tab: change the password, log out. */
public class SettingActivityTest extends ServerTest {

    private static SettingActivity openSettings() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_mine).performClick();
        main.findViewById(R.id.mine_settings).performClick();
        Intent toSettings = shadowOf(main).getNextStartedActivity();
        // Fails here if the Mine tab opens some other screen, rather than in a later step.
        assertEquals(SettingActivity.class.getName(), toSettings.getComponent().getClassName());
        return Robolectric.buildActivity(SettingActivity.class, toSettings).setup().get();
    }

    /**
     * The confirm field gets the same new password as the new field, so only the original password
     * decides the result.
     */
    private static void modifyPassword(SettingModifyPwdActivity modify, String original, String newPassword) {
        ((EditText) modify.findViewById(R.id.original_pwd)).setText(original);
        ((EditText) modify.findViewById(R.id.new_pwd)).setText(newPassword);
        ((EditText) modify.findViewById(R.id.confirm_pwd)).setText(newPassword);
        modify.findViewById(R.id.modify_pwd).performClick();
    }

    @Test
    public void changePasswordFromSettings() throws Exception {
        Store.User u = loggedIn(server, "330102199001011234", "张三", "13800000001", "abc12345");
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.modify_pwd).performClick();
        Intent toModify = shadowOf(settings).getNextStartedActivity();
        SettingModifyPwdActivity modify = Robolectric.buildActivity(SettingModifyPwdActivity.class, toModify).setup().get();
        modifyPassword(modify, "abc99999", "xyz98765");
        // The server replies asynchronously, so the check polls until the refusal toast shows.
        waitFor(() -> "密码修改失败:原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal, the screen stays open and the server still holds the old password.
        assertTrue(!modify.isFinishing() && Store.passwordMatches(u.password, "abc12345"));
        modifyPassword(modify, "abc12345", "xyz98765");
        waitFor(modify::isFinishing);
        assertTrue(Store.passwordMatches(u.password, "xyz98765"));
        assertTrue(!Store.passwordMatches(u.password, "abc12345"));
    }

    @Test
    public void logoutLeavesTheAppLoggedOut() throws Exception {
        loggedIn(server, "330102199001011234", "张三", "13800000001", "abc12345");
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.logout).performClick();
        // Logging out first asks for confirmation in an AlertDialog; its positive button carries
        // out the logout.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent toLogin = nextStarted(settings);
        assertTrue(settings.isFinishing());
        // The session is cleared on the server asynchronously, after the settings screen has
        // already started finishing.
        waitFor(() -> server.store.session == null);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        assertEquals("no", App.getPreferences().getString("isLogin", null));
        // Back from the login screen starts MainActivity, built here from that intent.
        login.onBackPressed();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(login)).setup().get();
        main.findViewById(R.id.main_mine).performClick();
        // Once logged out, the Mine tab shows the login/register label in place of a phone number.
        assertEquals("登录/注册", ((TextView) main.findViewById(R.id.phone_number)).getText().toString());
        main.findViewById(R.id.main_my_attention).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }
}
