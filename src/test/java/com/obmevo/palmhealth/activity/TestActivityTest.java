/*
 * Checks that tapping one cell of a yes/no row on TestActivity marks it and unmarks its partner,
 * using the drawable each background was created from. It also checks that assessing with a weight
 * but no height gives a toast, while a complete pair gives none.
 */
package com.obmevo.palmhealth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The development-test form (the host starts it): yes/no rows mark the answer; an incomplete form is refused. */
public class TestActivityTest extends ServerTest {

    /**
     * Gives the resource id Robolectric recorded when the background was created, so backgrounds
     * can be compared by id.
     */
    private static int background(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    @Test
    public void answersAreMarkedAndAMissingHeightIsRefused() {
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        test.findViewById(R.id.tv_2_1).performClick();
        assertEquals(R.drawable.shi_blue, background(test.findViewById(R.id.tv_2_1)));
        assertEquals(R.drawable.fou_white, background(test.findViewById(R.id.tv_2_2)));
        // Tapping the other cell swaps the blue and white drawables of both cells.
        test.findViewById(R.id.tv_2_2).performClick();
        assertEquals(R.drawable.shi_white, background(test.findViewById(R.id.tv_2_1)));
        assertEquals(R.drawable.fou_blue, background(test.findViewById(R.id.tv_2_2)));

        ((EditText) test.findViewById(R.id.et_weight)).setText("16");
        test.findViewById(R.id.bt_pinggu).performClick();
        assertEquals("请补充完整", ShadowToast.getTextOfLatestToast());
        ((EditText) test.findViewById(R.id.et_height)).setText("102");
        // Cleared first, so a null latest toast proves the second press showed none.
        ShadowToast.reset();
        test.findViewById(R.id.bt_pinggu).performClick();
        assertNull(ShadowToast.getLatestToast());
    }
}
