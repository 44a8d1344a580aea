package com.obmevo.palmhealth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.obmevo.palmhealth.activity.LoginActivity;

import org.robolectric.Robolectric;

import standin.StandInServer;
import standin.Store;

/** Account fixtures for the tests: a user the server knows, logged in as LoginActivity leaves it. */
public final class Accounts {

    private Accounts() {
    }

    /** A registered user with a password, as register + set password leave him on the server. */
    public static Store.User registered(StandInServer server, String sfzh, String xm, String phone, String password) {
        Store.User u = server.store.addUser(sfzh, xm, phone);
        u.password = password;
        return u;
    }

    /** The server's session and the prefs and App account that a successful login writes. */
    public static Store.User loggedIn(StandInServer server, String sfzh, String xm, String phone, String password) {
        Store.User u = registered(server, sfzh, xm, phone, password);
        u.token = "t" + server.store.nextId();
        server.store.session = u;
        App.getPreferences().edit().putString("username", sfzh).putString("password", password)
                .putString("isLogin", "yes").putString("jmid", u.jmid).putString("token", u.token)
                .putString("xm", xm).putString("lxdh", phone).putString("sfzh", sfzh).putString("xb", u.xb())
                .putString("xbmc", "1".equals(u.xb()) ? "男" : "女").commit();
        App.getApp().setAccount(sfzh);
        return u;
    }

    /** Opens the login screen with the intent, then fills in the ID number and password and taps login. */
    public static LoginActivity logIn(Intent intent, String sfzh, String password) {
        return logIn(Robolectric.buildActivity(LoginActivity.class, intent).setup().get(), sfzh, password);
    }

    /** Fills the open login screen's ID number and password and taps login. */
    public static LoginActivity logIn(LoginActivity login, String sfzh, String password) {
        ((EditText) login.findViewById(R.id.et_phone)).setText(sfzh);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    /** The next activity the app starts, waiting for the HTTP callback that starts it. */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        ServerTest.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
