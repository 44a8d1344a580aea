/*
 * Opens registration the way the login screen does and walks a new account through the code, the
 * password screen and a login with the new password. It checks the server's store and the saved
 * preferences along the way. Each screen is built from the intent the previous one started, so
 * extras such as jmid and the prefilled identity number travel as in the app. The verification
 * code is read from the store's outbox under the phone number, after waiting for it to arrive
 * there.
 */
package com.obmevo.palmhealth.activity;

import static com.obmevo.palmhealth.Accounts.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.ServerTest;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.Store;

/** Register from the login screen, set the password, log in with it; read the agreement. */
public class RegisterActivityTest extends ServerTest {
    /**
     * Used both to fill the form and to look the new user up in the store, which is keyed by this
     * number.
     */
    private static final String SFZH = "330902198506124567";
    private static final String PHONE = "13900000002";

    private static RegisterActivity openRegister() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        login.findViewById(R.id.tv_quick_register).performClick();
        // Taking the intent the login screen started keeps any extras it adds for registration.
        Intent toRegister = nextStarted(login);
        assertEquals(RegisterActivity.class.getName(), toRegister.getComponent().getClassName());
        return Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
    }

    @Test
    public void registerSetPasswordThenLogIn() throws Exception {
        RegisterActivity register = openRegister();
        type(register, R.id.et_real_name, "李四");
        type(register, R.id.register_id_card, SFZH);
        type(register, R.id.register_phone, PHONE);
        register.findViewById(R.id.register_get_code).performClick();
        // The code request completes out of step with the test; the wait ends once the outbox has
        // an entry for the phone number.
        waitFor(() -> server.store.outbox.containsKey(PHONE));
        type(register, R.id.et_register_code, server.store.outbox.get(PHONE));
        ((CheckBox) register.findViewById(R.id.register_checked)).setChecked(true);
        // The agreement box is ticked before submitting.
        register.findViewById(R.id.register_button).performClick();

        Intent toSetPsw = nextStarted(register);
        assertEquals(SetPswActivity.class.getName(), toSetPsw.getComponent().getClassName());
        // The user is found under the identity number, and the jmid handed to the password screen
        // must be that user's.
        Store.User u = server.store.users.get(SFZH);
        assertEquals("李四", u.xm);
        assertEquals(u.jmid, toSetPsw.getStringExtra("jmid"));

        SetPswActivity setPsw = Robolectric.buildActivity(SetPswActivity.class, toSetPsw).setup().get();
        type(setPsw, R.id.et_psd, "pass2024ok");
        setPsw.findViewById(R.id.bt_commit_psd).performClick();
        Intent toLogin = nextStarted(setPsw);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        // Login comes back with the identity number already filled into the account field.
        assertEquals(SFZH, ((EditText) login.findViewById(R.id.et_phone)).getText().toString());
        type(login, R.id.et_password, "pass2024ok");
        login.findViewById(R.id.login_button).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        // A successful login stores isLogin "yes" and the token the store holds for the user.
        assertEquals("yes", App.getPreferences().getString("isLogin", null));
        assertEquals(u.token, App.getPreferences().getString("token", null));
    }

    @Test
    public void agreementOpensTheBundledPage() throws Exception {
        RegisterActivity register = openRegister();
        TextView item = (TextView) register.findViewById(R.id.register_itemss);
        assertEquals("《掌上健康用户协议》", item.getText().toString());
        item.performClick();
        // Taken as the agreement screen's intent, so the screen is built with whatever extras the
        // register screen sets.
        Intent toAgreement = shadowOf(register).getNextStartedActivity();
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, toAgreement).setup().get();
        assertEquals("file:///android_asset/agreement.html",
                shadowOf((android.webkit.WebView) agreement.findViewById(R.id.webview)).getLastLoadedUrl());
        // The "\\A" delimiter makes next() return the whole asset as one token, so the contains
        // check covers the full page.
        try (InputStream in = agreement.getAssets().open("agreement.html")) {
            assertTrue(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next().contains("实名认证协议"));
        }
    }
}
