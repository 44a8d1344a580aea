/*
 * Opens record screens directly with Robolectric and checks only what each builds on its own: row
 * counts, titles, a back button and an empty content view. The first test also taps three entries
 * on the archive selection screen and reads the recorded start after every tap, so each one is
 * checked in turn.
 */
package com.obmevo.palmhealth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Record screens with no data of their own, as the host starts them: they open and show what their code sets. */
public class RecordPlaceholdersTest extends ServerTest {

    @Test
    public void archiveSelectionOpensTheExaminationListOfFixedRows() {
        ArchiveSelectActivity select = Robolectric.buildActivity(ArchiveSelectActivity.class).setup().get();
        // Each tap's start is read before the next tap, so each of the three buttons is shown to
        // open the examination list.
        for (int id : new int[]{R.id.mine_jy, R.id.mine_jc, R.id.mine_tj}) {
            select.findViewById(id).performClick();
            Intent next = shadowOf(select).getNextStartedActivity();
            assertEquals(MineExaminationActivity.class.getName(), next.getComponent().getClassName());
        }
        MineExaminationActivity list = Robolectric.buildActivity(MineExaminationActivity.class).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.listview);
        // Five rows with no server wait; the last row's labels have nothing after the colon.
        assertEquals(5, rows.getAdapter().getCount());
        assertEquals("检验单号：", rowText(rows, 4, R.id.examination_number));
        assertEquals("检验机构：", rowText(rows, 4, R.id.examination_jg));
    }

    @Test
    public void emptyReportScreensOpen() {
        CheckActivity check = Robolectric.buildActivity(CheckActivity.class).setup().get();
        assertEquals("检查记录", check.getTitle().toString());
        // The grid holds five cells right after setup.
        assertEquals(5, ((GridView) check.findViewById(R.id.check_grid)).getAdapter().getCount());

        JieZhongReportActivity vaccination = Robolectric.buildActivity(JieZhongReportActivity.class).setup().get();
        assertEquals("接种报告", text(vaccination, R.id.tv_title));
        vaccination.findViewById(R.id.ib_back).performClick();
        assertTrue(vaccination.isFinishing());

        // The report screen is checked only for having a content view.
        assertTrue(Robolectric.buildActivity(MyReportActivity.class).setup().get().findViewById(android.R.id.content) != null);
        Personal_SignActivity sign = Robolectric.buildActivity(Personal_SignActivity.class).setup().get();
        // The sign screen's content view has no children after setup.
        assertEquals(0, ((android.view.ViewGroup) sign.findViewById(android.R.id.content)).getChildCount());
    }
}
