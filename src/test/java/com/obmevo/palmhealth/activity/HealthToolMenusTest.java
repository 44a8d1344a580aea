/*
 * Checks the tool menus reached from the home tab, the tool list fragment, and several screens
 * that only show a layout, all under Robolectric. Menus are started with start from ServerTest.
 * The arrow helper builds a row view, clicks its arrow_layout and reads the intent that click
 * started, while rowName reads a row's name. Fragments are added to a bare FragmentActivity with
 * commitNow so that their views exist before any assertion.
 */
package com.obmevo.palmhealth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.ServerTest;
import com.obmevo.palmhealth.fragment.AttainsFatAssessmentFragment;
import com.obmevo.palmhealth.fragment.AttrainsWeightMonitorFragment;
import com.obmevo.palmhealth.fragment.HealthToolFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The tool menus the home tab opens, the tool list fragment, and the screens that only show their layout. */
public class HealthToolMenusTest extends ServerTest {

    /** Taps the arrow of the row and returns the class of the screen it opened. */
    private static String arrow(Activity menu, int position) {
        ListView list = (ListView) menu.findViewById(R.id.listview);
        View row = list.getAdapter().getView(position, null, list);
        // performClick returns true only when a click listener ran, so this fails if the arrow has
        // no listener.
        assertTrue(row.findViewById(R.id.arrow_layout).performClick());
        // getNextStartedActivity removes the intent it returns, so each call sees only the screen
        // opened by this tap.
        return shadowOf(menu).getNextStartedActivity().getComponent().getClassName();
    }

    private static String rowName(Activity menu, int position) {
        ListView list = (ListView) menu.findViewById(R.id.listview);
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.name)).getText().toString();
    }

    /**
     * Rows 0 to 2 of the tool menu open weight detection, pregnancy guidance and development tests
     * through their arrows. A tap on the body of row 1 opens the medication guide instead. The
     * mommy and baby menus reuse the matching rows.
     */
    @Test
    public void eachMenuRowOpensItsTool() {
        HealthToolActivity tools = start(HealthToolActivity.class);
        assertEquals("健康小工具", ((TextView) tools.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("肥胖评估", rowName(tools, 0));
        assertEquals(WeightDetectionActivity.class.getName(), arrow(tools, 0));
        assertEquals("孕期健康指导", rowName(tools, 1));
        assertEquals(GestationGuideActivity.class.getName(), arrow(tools, 1));
        assertEquals("发育评估", rowName(tools, 2));
        assertEquals(DevelopmentTestActivity.class.getName(), arrow(tools, 2));
        // a tap on a row's body opens the medication guide
        ListView list = (ListView) tools.findViewById(R.id.listview);
        // The built row view is passed as the clicked view, as a real tap would pass it. Position
        // 1 is the pregnancy row, yet its body leads to the medication guide.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        assertEquals(MedicationGuideActivity.class.getName(), shadowOf(tools).getNextStartedActivity().getComponent().getClassName());

        MommyHealthActivity mommy = start(MommyHealthActivity.class);
        assertEquals("妈咪健康", ((TextView) mommy.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(1, ((ListView) mommy.findViewById(R.id.listview)).getAdapter().getCount());
        assertEquals(GestationGuideActivity.class.getName(), arrow(mommy, 0));

        CareBabyActivity baby = start(CareBabyActivity.class);
        assertEquals("呵护宝贝", ((TextView) baby.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("发育评估", rowName(baby, 0));
        assertEquals(DevelopmentTestActivity.class.getName(), arrow(baby, 0));
        // ib_back finishes the menu screen.
        mommy.findViewById(R.id.ib_back).performClick();
        assertTrue(mommy.isFinishing());
    }

    @Test
    public void toolListFragmentOpensTheMappedScreens() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HealthToolFragment fragment = new HealthToolFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ListView list = (ListView) fragment.getView().findViewById(R.id.health_tool_list);
        String[] expected = {null, MedicationGuideActivity.class.getName(), null, YunfuWeightActivity.class.getName(),
                HabitusTestActivity.class.getName(), FatAppraiseActivity.class.getName()};
        assertEquals(expected.length, list.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
            Intent next = shadowOf(host).getNextStartedActivity();
            // Comparing class name or null also fails when a row starts a screen where none was
            // expected.
            assertEquals(expected[i], next == null ? null : next.getComponent().getClassName());
        }
        assertEquals("中医体质辨识", ((TextView) list.getAdapter().getView(4, null, list)
                .findViewById(R.id.health_tool_item_title)).getText().toString());
    }

    /**
     * Screens with only a layout are started and checked by title, content view or hosted
     * fragment. The fat assessment host must start nothing.
     */
    @Test
    public void layoutOnlyScreensOpen() {
        PregnancyHealthGuideActivity guide = start(PregnancyHealthGuideActivity.class);
        assertEquals("孕期健康指导", guide.getTitle().toString());
        // Tapping name_button hides the button and shows name. The window is also dimmed to alpha
        // 0.7, checked within 0.001.
        guide.findViewById(R.id.name_button).performClick();
        assertEquals(View.GONE, guide.findViewById(R.id.name_button).getVisibility());
        assertEquals(View.VISIBLE, guide.findViewById(R.id.name).getVisibility());
        assertEquals(0.7f, guide.getWindow().getAttributes().alpha, 0.001f);

        assertEquals("发育结果", start(AttainsResultActivity.class).getTitle().toString());
        assertEquals("发育评估", start(AttrainsAssessmentActivity.class).getTitle().toString());
        assertEquals("发育评估", start(AttrainsEvaluationActivity.class).getTitle().toString());
        assertNotNull(start(MaternalGuideActivity.class).findViewById(android.R.id.content));
        assertNotNull(start(MedicationAdviceActivity.class).findViewById(android.R.id.content));

        HealthAssessmentActivity assessment = start(HealthAssessmentActivity.class);
        assertTrue(assessment.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof AttrainsWeightMonitorFragment);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AttainsFatAssessmentFragment()).commitNow();
        // Adding the fat assessment fragment sets its host's title.
        assertEquals("肥胖评估", host.getTitle().toString());
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
