/*
 * Drives two activities under Robolectric that app code never starts: a folder browser that hands
 * back the path of a chosen file, and a detail screen whose list has three entries. The browser
 * test builds a real folder tree in a JUnit temporary folder. It then walks that tree from the
 * root, one row tap at a time. Each tap finds its row by matching the path text the row shows, so
 * the test relies on the browser listing real filesystem entries under their full paths.
 */
package com.obmevo.palmhealth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.ServerTest;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Picking a file by browsing folders, and the mock article with comments (both started by the host). */
public class HealthEducationSelectFileActivityTest extends ServerTest {

    /**
     * Each test gets a fresh folder, and JUnit deletes it afterwards, so created files never leak
     * between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Taps the row whose path is the given one. */
    private static void tap(ListView list, String path) {
        for (int i = 0; i < list.getCount(); i++) {
            // Each row view is built fresh from the adapter instead of being taken from the
            // screen, so rows that are scrolled off screen are found too; the match on the shown
            // path is exact.
            TextView rowPath = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.file_path);
            if (rowPath.getText().toString().equals(path)) {
                list.performItemClick(null, i, 0);
                return;
            }
        }
        // Throwing instead of returning quietly makes a folder that the browser fails to list show
        // up as a named path.
        throw new AssertionError("no row for " + path);
    }

    @Test
    public void browsingDownToAFileReturnsItsPath() throws Exception {
        // The file sits one folder below the temporary root, so reaching it takes a tap on every
        // part of the folder's path.
        File plan = new File(folder.newFolder("plans"), "lecture.jpg");
        assertTrue(plan.createNewFile());
        HealthEducationSelectFileActivity a = Robolectric.buildActivity(HealthEducationSelectFileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HealthEducationSelectFileActivity.class)).setup().get();
        ListView list = (ListView) a.findViewById(R.id.listview);
        assertEquals("/", a.getTitle().toString());

        String path = "";
        // The folder path is split on '/' after its leading slash, e.g. /tmp/junit1/plans gives
        // tmp, junit1, plans, tapped in turn as /tmp, /tmp/junit1 and /tmp/junit1/plans, so each
        // tap opens the next folder down.
        for (String part : plan.getParentFile().getPath().substring(1).split("/")) {
            path += "/" + part;
            tap(list, path);
        }
        // The title follows the folder on show, so after the last tap it is the file's own folder.
        assertEquals(plan.getParent(), a.getTitle().toString());
        // below the root the first rows lead to "/" and to the parent folder
        assertEquals("..", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.file_name)).getText().toString());
        // Tapping a file instead of a folder ends the browse: its path comes back in the "path"
        // extra with RESULT_OK, and the activity finishes.
        tap(list, plan.getPath());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(plan.getPath(), shadowOf(a).getResultIntent().getStringExtra("path"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void theMockArticleShowsItsThreeComments() {
        HealthInfoDetailActivity a = Robolectric.buildActivity(HealthInfoDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HealthInfoDetailActivity.class)).setup().get();
        // The test checks for three rows without waiting on the server, so the list must be filled
        // by the time setup returns.
        assertEquals(3, ((ListView) a.findViewById(R.id.listview)).getAdapter().getCount());
        a.findViewById(R.id.btn_back).performClick();
        assertTrue(a.isFinishing());
    }
}
