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
        App.getPreferences().edit().putString("isLogin", "no").commit();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SelectOrderTimeActivity2.class)
                .putExtra("yyxmbm", "3").putExtra("jgbh", "330902002").putExtra("jgmc", "x")
                .putExtra("address", "y").putExtra("mzjcxq", "1,2,3,4,5,6,7").putExtra("jgzpid", "");
        SelectOrderTimeActivity2 time = Robolectric.buildActivity(SelectOrderTimeActivity2.class, start).setup().visible().get();
        for (int k = 0; k < 20; k++) { waitForQuiet(); }
        PageRecyclerView strip = (PageRecyclerView) time.findViewById(R.id.rv_horizontal_date);
        System.out.println("STRIP w=" + strip.getWidth() + " h=" + strip.getHeight() + " children=" + strip.getChildCount());
        for (int i = 0; i < strip.getChildCount(); i++) {
            RecyclerView.ViewHolder h = strip.getChildViewHolder(strip.getChildAt(i));
            System.out.println("CELL " + h.getAdapterPosition() + " w=" + h.itemView.getWidth() + " sel=" + h.itemView.findViewById(R.id.tv_month_day).isSelected());
        }
        ListView list = (ListView) time.findViewById(R.id.lv_time_detail);
        System.out.println("LIST count=" + list.getAdapter().getCount() + " children=" + list.getChildCount() + " h=" + list.getHeight());
    }
    private static void waitForQuiet() throws Exception {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        Thread.sleep(50);
    }
}
