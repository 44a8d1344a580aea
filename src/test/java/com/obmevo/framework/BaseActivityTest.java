/*
 * Builds two screens with Robolectric on top of ServerTest, which points the app at the in-process
 * server and reopens its databases before each test. The first test checks a history list fed from
 * a row inserted beforehand, both fresh and rebuilt from saved state. The second checks a screen
 * started with no extras at all.
 */
package com.obmevo.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.obmevo.framework.database.DatabaseUtil;
import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.ServerTest;
import com.obmevo.palmhealth.activity.MessageDetailActivity;
import com.obmevo.palmhealth.activity.PhysiologyHistoryListActivity;
import com.obmevo.palmhealth.bean.Physiology;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** BaseActivity's start-up: initParams (never null, extras and saved state) -> content view -> initView -> initData. */
public class BaseActivityTest extends ServerTest {

    /**
     * The reading is inserted before the activity is built, so the list's query, run during
     * setup(), can find it. The unit label and the row count together show that the intent extras
     * were read before the view was filled.
     */
    @Test
    public void extrasReachInitDataAfterTheViewIsBuilt() {
        // Resident id and type match the extras given below, so this row is the one the list is
        // expected to count.
        Physiology p = new Physiology();
        p.residentId = "r1";
        p.type = Physiology.BLOOD_GLUCOSE;
        p.monitoringTime = "2026-12-01 08:00";
        p.detail = "{\"glucoseBeforeMeal\":\"5.6\"}";
        DatabaseUtil.insert(App.getUserDatabase(), p);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhysiologyHistoryListActivity.class)
                .putExtra(PhysiologyHistoryListActivity.INTENT_RESIDENT_ID, "r1")
                .putExtra(PhysiologyHistoryListActivity.INTENT_TYPE, Physiology.BLOOD_GLUCOSE);
        // setup() takes the activity through create, start and resume, so initView and initData
        // have both run before the views are read.
        ActivityController<PhysiologyHistoryListActivity> c = Robolectric.buildActivity(PhysiologyHistoryListActivity.class, intent).setup();
        assertEquals("毫摩尔/升", ((TextView) c.get().findViewById(R.id.physiology_history_list_unit)).getText().toString());
        assertEquals(1, ((android.widget.ListView) c.get().findViewById(android.R.id.list)).getAdapter().getCount());

        // a recreated screen gets its saved state through initParams too
        Bundle saved = new Bundle();
        // The second build gets an intent with no extras, so its count of one is expected to come
        // from the bundle passed to setup(saved).
        c.saveInstanceState(saved);
        PhysiologyHistoryListActivity again = Robolectric.buildActivity(PhysiologyHistoryListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhysiologyHistoryListActivity.class)).setup(saved).get();
        assertEquals(1, ((android.widget.ListView) again.findViewById(android.R.id.list)).getAdapter().getCount());
    }

    @Test
    public void noExtrasGiveAnEmptyBundle() {
        // MessageDetailActivity reads its type from the Bundle without a null check
        MessageDetailActivity a = Robolectric.buildActivity(MessageDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageDetailActivity.class)).setup().get();
        // The screen must start without throwing even though its Bundle lacks a type; the
        // assertion then expects no fragment in the container.
        assertNull(a.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
    }
}
