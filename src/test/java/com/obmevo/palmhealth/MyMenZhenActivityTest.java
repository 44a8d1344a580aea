/*
 * Logs a user in through the account fixtures and adds a family member over the server's HTTP API.
 * It then drives the member-choosing screen: it waits for both people to load, taps the member,
 * and follows the started intent into the appointment web page, checking the page's URL.
 */
package com.obmevo.palmhealth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.obmevo.palmhealth.activity.MenZhenActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.Store;

/** Choosing a family member for "my outpatient appointments" (a screen no code starts; opened as the host would). */
public class MyMenZhenActivityTest extends ServerTest {

    @Test
    public void tappingAFamilyMemberOpensHisOutpatientAppointments() throws Exception {
        Store.User u = Accounts.loggedIn(server, "330902197707070015", "杨帆", "13900000021", "123456");
        // The POST to the sign/gzr path carries the session token and adds a second person for the
        // logged-in user; the 200 check confirms this before the screen loads.
        HttpURLConnection c = (HttpURLConnection) new URL(server.base() + "yhzx/" + u.token + "/sign/gzr").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("xm=" + URLEncoder.encode("杨小帆", "UTF-8") + "&sfzh=330902201803030012&lxdh=13900000022")
                .getBytes(StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());

        MyMenZhenActivity activity = Robolectric.buildActivity(MyMenZhenActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listview);
        // The list is filled by an HTTP callback on the main looper, so waitFor idles the looper
        // until both the user and the added member are listed, with the member at row 1.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("杨小帆", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.name)).getText().toString());
        // Clicking row 1 should start MenZhenActivity with type 2 and that member's jmid in the
        // extras.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MenZhenActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("type"));
        MenZhenActivity page = Robolectric.buildActivity(MenZhenActivity.class, next).setup().get();
        String url = shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        // The loaded URL joins App.WX, the member's jmid, the type and the session token, so it
        // shows that the extras and the logged-in token both reach the page.
        assertEquals(App.WX + "menzhen?jmid=" + next.getStringExtra("jmid") + "&type=2&token=" + u.token, url);
    }
}
