/*
 * Opens the web screens and checks the URL each one loads, read back from the WebView's shadow. A
 * page passed in web_url loads as given, with web_title as its title. Without a page, the screen
 * builds the resident's e-record URL from its extras and the stored token. LineupWebActivity
 * builds the queue page from jmid and the token.
 */
package com.obmevo.palmhealth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Web pages: a given page with its title, the family e-record page, and the queue-call page. */
public class WebViewActivityTest extends ServerTest {

    private static String loaded(android.app.Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void aGivenPageLoadsWithItsTitleAndBackAsksThePageFirst() {
        // The empty jmid and token in the given URL are passed through unchanged.
        String page = server.base() + "web/menzhen?jmid=&type=1&token=";
        WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                        .putExtra("web_url", page).putExtra("web_title", "门诊预约")).setup().get();
        assertEquals("门诊预约", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(page, loaded(a));

        // The first back loads javascript:pageback() and the screen stays open; only the second
        // back finishes it.
        a.onBackPressed();
        assertEquals("javascript:pageback()", loaded(a));
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void withoutAPageItOpensTheResidentsERecord() {
        // commit writes the token before the activity is built, so the URL that is built includes
        // it.
        App.getPreferences().edit().putString("token", "tok9").commit();
        WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("zt", "1")
                        .putExtra("grdabz", "DA0009").putExtra("jmid", "1009").putExtra("sfzh", "330102198001010011")).setup().get();
        // The URL joins the extras in a fixed order with type=4 and the stored token on
        // server.base().
        assertEquals(server.base() + "ebfbDaxx?grdabz=DA0009&jmid=1009&type=4&sfzh=330102198001010011&token=tok9", loaded(a));
    }

    @Test
    public void queueCallOpensTheLineupPageForTheResident() {
        App.getPreferences().edit().putString("token", "tok7").commit();
        LineupWebActivity a = Robolectric.buildActivity(LineupWebActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LineupWebActivity.class).putExtra("jmid", "1007")).setup().get();
        // This URL is built on App.getWebUrl(), not on server.base().
        assertEquals(App.getWebUrl() + "lineup?jmid=1007&token=tok7", loaded(a));
        assertEquals("排队叫号", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
    }
}
