package com.obmevo.palmhealth.activity;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.ServerTest;
import com.obmevo.palmhealth.recycler.PageRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class OrdScratchTest extends ServerTest {
    @Test
    public void scratch() throws Exception {
        Bookings.login(server, "330902199405060031", "钱芳");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SelectOrganizationActivity.class)
                .putExtra("yyxmbm", "1").putExtra("name", "钱芳").putExtra("sfzh", "330902199405060031");
        SelectOrganizationActivity orgs = Robolectric.buildActivity(SelectOrganizationActivity.class, start).setup().visible().get();
        for (int k = 0; k < 40; k++) { waitForQuiet(); }
        android.widget.EditText search = (android.widget.EditText) orgs.findViewById(R.id.et_search);
        search.setText("妇幼");
        System.out.println("DBG key=" + search.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER)));
        for (int k = 0; k < 40; k++) { waitForQuiet(); }
        for (org.robolectric.shadows.ShadowLog.LogItem l : org.robolectric.shadows.ShadowLog.getLogs()) if (l.tag.equals("TTTG")) System.out.println("DBG log " + l.msg);
    }
    private static void waitForQuiet() throws Exception {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        Thread.sleep(50);
    }
}
