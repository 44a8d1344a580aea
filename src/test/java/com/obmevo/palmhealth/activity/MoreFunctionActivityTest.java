/*
 * Checks MoreFunctionActivity, where ticks in an expandable list choose the home functions that
 * are written to the Function table of the user database. stored() reads that table back ordered
 * by name, and tapTool turns a child of group 1 into the flat position that performItemClick
 * expects. The test first goes over the limit, then unticks two to get back within it.
 */
package com.obmevo.palmhealth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ExpandableListView;

import com.obmevo.framework.database.DatabaseUtil;
import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.ServerTest;
import com.obmevo.palmhealth.bean.Function;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Pick the home functions (the host starts this screen): 1 to 4 ticks, kept in the local Function table. */
public class MoreFunctionActivityTest extends ServerTest {

    private static List<String> stored() {
        List<String> names = new ArrayList<>();
        for (Function f : DatabaseUtil.query(App.getUserDatabase(), Function.class, null, null, "name")) {
            names.add(f.name);
        }
        return names;
    }

    /** Taps child `child` of the health-tool group (group 1), which is expanded. */
    private static void tapTool(ExpandableListView list, int child) {
        // getFlatListPosition only finds children of an expanded group, which is why group 1 is
        // expanded before any tap.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, child)), 0);
    }

    @Test
    public void ticksReplaceTheStoredFunctions() {
        MoreFunctionActivity more = Robolectric.buildActivity(MoreFunctionActivity.class).setup().get();
        ExpandableListView list = (ExpandableListView) more.findViewById(R.id.more_function_list);
        list.expandGroup(1);
        // stored at first: 用药指南, 中医体质辨识, 肥胖评估 (children 1, 4, 5); tick 发育评估 (0) and 孕期健康指导 (2)
        tapTool(list, 0);
        tapTool(list, 2);
        // Three stored ticks plus two new ones make five, above the limit of four. The screen
        // refuses, stays open, and the table still holds three rows.
        more.findViewById(R.id.more_function_ok).performClick();
        assertEquals("最多选择4个功能", ShadowToast.getTextOfLatestToast());
        assertFalse(more.isFinishing());
        assertEquals(3, stored().size());

        // Tapping children 4 and 5 again unticks them, leaving three ticks. The save then replaces
        // the table with exactly those three.
        tapTool(list, 4);
        tapTool(list, 5);
        more.findViewById(R.id.more_function_ok).performClick();
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(more.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(more).getResultCode());
        List<String> names = stored();
        assertEquals(3, names.size());
        assertTrue(names.contains("发育评估") && names.contains("孕期健康指导") && names.contains("用药指南"));
    }
}
