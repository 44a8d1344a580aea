/*
 * Exercises the drug search screen, its pick history and the medication guide screens under
 * Robolectric. search() runs the launcher activity to completion before opening the search screen.
 * rows() reads what the list adapter would draw, and pick() taps a row and takes the detail intent
 * it starts. Each search test types into the search box and reads the list straight away, so the
 * list must update synchronously when the text changes. A non-empty query lists matches with their
 * category, and an empty query lists the history by name only, newest first.
 */
package com.obmevo.palmhealth.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obmevo.palmhealth.ServerTest;
import com.obmevo.palmhealth.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Medication guide screens, and the drug search over the shipped drug table with its history. */
public class MedicationSearchActivityTest extends ServerTest {

    /** The launcher start puts the shipped drug table in place; then the search screen opens. */
    private static MedicationSearchActivity search() {
        // setup() runs the launcher through create, start and resume, so whatever it prepares
        // exists before the search screen is built.
        Robolectric.buildActivity(StartActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        return start(MedicationSearchActivity.class);
    }

    /** The drug rows the list shows (footer left out), as "name|category" or "name" for history rows. */
    private static List<String> rows(MedicationSearchActivity screen) {
        ListView list = (ListView) screen.findViewById(R.id.list_medication_search);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        // getCount() includes footer views, so the footer count is taken off to keep the clear-all
        // footer out of the drug rows; header views are not subtracted.
        for (int i = 0; i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView ml2 = (TextView) row.findViewById(R.id.tv_medication_history_item_ml2);
            // The category view is visible only on search result rows, so a match reads like
            // "阿莫西林胶囊|抗微生物药 青霉素类" and a history row reads as just the name.
            rows.add(((TextView) row.findViewById(R.id.tv_medication_history_item_name)).getText()
                    + (ml2.getVisibility() == View.VISIBLE ? "|" + ml2.getText() : ""));
        }
        return rows;
    }

    private static void type(MedicationSearchActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.et_medication_search)).setText(text);
    }

    /** Taps the row and returns the intent that opens the detail screen. */
    private static Intent pick(MedicationSearchActivity screen, int position) {
        ListView list = (ListView) screen.findViewById(R.id.list_medication_search);
        // Passes the adapter's own row view, with the position used as both position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // getNextStartedActivity removes the intent it returns, so each pick reads exactly the
        // detail launch its own tap caused.
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(MedicationDetailActivity.class.getName(), detail.getComponent().getClassName());
        return detail;
    }

    @Test
    public void prefixFindsDrugsAndPickedOnesJoinTheHistory() {
        MedicationSearchActivity screen = search();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_search_history).getVisibility());
        type(screen, "阿");
        // The last two rows carry the same name and category, so search results list duplicates
        // rather than merging them.
        assertEquals("[阿司匹林肠溶片|心血管系统用药 抗血小板药, 阿奇霉素片|抗微生物药 大环内酯类, "
                + "阿莫西林胶囊|抗微生物药 青霉素类, 阿莫西林胶囊|抗微生物药 青霉素类]", rows(screen).toString());
        // Position 2 is the first of the two identical rows; the detail screen is built from the
        // intent that pick() captured.
        MedicationDetailActivity detail = Robolectric.buildActivity(MedicationDetailActivity.class, pick(screen, 2)).setup().get();
        assertEquals("阿莫西林胶囊", detail.getTitle().toString());
        assertEquals("阿莫西林胶囊|康宁制药有限公司|第一章 抗微生物药 1.1青霉素类|敏感菌所致的呼吸道、泌尿道、皮肤软组织感染。",
                text(detail, R.id.medication_detail_name) + "|" + text(detail, R.id.medication_detail_scqy) + "|"
                + text(detail, R.id.medication_detail_ml2) + "|" + text(detail, R.id.medication_detail_syz));
        type(screen, "对乙");
        assertEquals("[对乙酰氨基酚片|解热镇痛抗炎药 解热镇痛药]", rows(screen).toString());
        pick(screen, 0);
        type(screen, "头孢");
        // A prefix with no match leaves no drug rows, even though the footer may still be counted
        // by the adapter.
        assertEquals(0, rows(screen).size());

        type(screen, "");
        // Emptying the box switches the list to history, with the later pick ("对乙…") ahead of the
        // earlier one.
        assertEquals("[对乙酰氨基酚片, 阿莫西林胶囊]", rows(screen).toString());
        assertEquals(View.GONE, screen.findViewById(R.id.no_search_history).getVisibility());
    }

    @Test
    public void historyKeepsTheLastTenAndClears() {
        MedicationSearchActivity screen = search();
        // Every row of every prefix is picked, which adds more than ten picks in all, so the
        // history cap and its newest-first order are both exercised.
        for (String prefix : new String[]{"阿", "二", "奥", "对", "布", "板", "氨", "氯", "维"}) {
            type(screen, prefix);
            // The row count is read once per prefix, before any of its rows are picked.
            int count = rows(screen).size();
            for (int i = 0; i < count; i++) {
                pick(screen, i);
            }
        }
        type(screen, "");
        List<String> history = rows(screen);
        assertEquals(10, history.size());
        assertEquals("维生素C片", history.get(0));
        assertEquals("阿莫西林胶囊", history.get(9));

        // the delete icon of a row takes that drug out of the history
        ListView list = (ListView) screen.findViewById(R.id.list_medication_search);
        // Builds row 0 with getView and clicks its delete icon; the drug that was second becomes
        // the new first row.
        list.getAdapter().getView(0, null, list).findViewById(R.id.img_medication_history).performClick();
        assertEquals("氯雷他定片", rows(screen).get(0));

        // the footer clears it all
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        assertEquals(0, rows(screen).size());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_search_history).getVisibility());
        // Typing and then clearing makes the list read the history again, which shows the clear
        // was kept and not only drawn.
        type(screen, "x");
        type(screen, "");
        assertEquals(0, rows(screen).size());
    }

    @Test
    public void guideOpensCollectionAndDoctorScreens() {
        MedicationGuideActivity guide = start(MedicationGuideActivity.class);
        assertEquals("用药指南", guide.getTitle().toString());
        guide.findViewById(R.id.medication_guide_collection).performClick();
        Intent detail = shadowOf(guide).getNextStartedActivity();
        // The collection entry on the guide opens the detail screen for one fixed drug, identified
        // here by its title.
        assertEquals("阿美斯", Robolectric.buildActivity(MedicationDetailActivity.class, detail).setup().get().getTitle().toString());
        guide.findViewById(R.id.medication_guide_mine_doctor).performClick();
        MedicationDoctorActivity doctor = Robolectric.buildActivity(MedicationDoctorActivity.class,
                shadowOf(guide).getNextStartedActivity()).setup().get();
        assertEquals("我的医嘱", doctor.getTitle().toString());
        assertEquals(12, ((ListView) doctor.findViewById(R.id.listview)).getAdapter().getCount());
        // The doctor-order list and the collection list hold fixed sets of 12 and 13 entries.
        assertEquals(13, ((ListView) start(MedicationCollectionActivity.class).findViewById(R.id.listview)).getAdapter().getCount());
    }
}
