package com.obmevo.palmhealth.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Change phone number (the host starts it): saving closes the screen once a number is typed; nothing is sent. */
public class ModifyPhoneNumberActivityTest extends ServerTest {

    @Test
    public void saveClosesOnlyWithANumber() {
        ModifyPhoneNumberActivity modify = Robolectric.buildActivity(ModifyPhoneNumberActivity.class).setup().get();
        modify.findViewById(R.id.tv_right).performClick();
        assertFalse(modify.isFinishing());
        ((EditText) modify.findViewById(R.id.et_phone)).setText("13700000009");
        modify.findViewById(R.id.tv_right).performClick();
        assertTrue(modify.isFinishing());
    }
}
