package com.obmevo.palmhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obmevo.palmhealth.database.CommonOpenHelper;
import com.obmevo.palmhealth.database.UserOpenHelper;

import java.lang.reflect.Field;

import java.util.function.BooleanSupplier;

import net.sqlcipher.database.SQLiteOpenHelper;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Runs the app under Robolectric against the stand-in server, started in-process on a free port. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInServer().start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Points the app at the server, and has it open its databases afresh: the open helpers are process-wide statics,
     * and a helper kept from an earlier test would still point at that test's files. The old one is closed first.
     */
    @Before
    public void pointAppAtServer() throws Exception {
        App.IP = server.base();
        App.WX = server.base() + "web/";
        for (String[] helper : new String[][]{{CommonOpenHelper.class.getName(), "commonOpenHelper"},
                {UserOpenHelper.class.getName(), "userOpenHelper"}}) {
            Field f = Class.forName(helper[0]).getDeclaredField(helper[1]);
            f.setAccessible(true);
            if (f.get(null) != null) {
                ((SQLiteOpenHelper) f.get(null)).close();
            }
            f.set(null, null);
        }
    }

    /** Lets this test's last HTTP callbacks land now, not in the next test, where their screens are gone. */
    @After
    public void drainCallbacks() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Idles the main looper, where HTTP callbacks land, until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    /** Starts the screen as a plain intent naming it would. */
    protected static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Checks that next opens the given screen and builds it. */
    protected static <T extends Activity> T open(Intent next, Class<T> screen) {
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** The text of the screen's view with that id. */
    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the view with that id under root. */
    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A text of the list's row at that position, as the list would show it. */
    protected static String rowText(ListView list, int position, int id) {
        return text(list.getAdapter().getView(position, null, list), id);
    }

    /** The title of the list's row at that position. */
    protected static String rowTitle(ListView list, int position) {
        return rowText(list, position, R.id.title);
    }

    /** Types the value into the screen's field with that id. */
    protected static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }
}
