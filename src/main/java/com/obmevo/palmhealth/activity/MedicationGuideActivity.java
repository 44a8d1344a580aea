/*
 * Shows the medication guide screen titled 用药指南. It wires two image buttons that each start
 * another activity with a plain intent: the collection image opens MedicationDetailActivity and
 * the mine-doctor image opens MedicationDoctorActivity.
 */
package com.obmevo.palmhealth.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.obmevo.palmhealth.R;

public class MedicationGuideActivity extends BaseActivity {
    private ImageView collection, mydoctor;

    @Override
    protected int getLayout() {
        return R.layout.health_tool_medication_guide;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle("用药指南");
        collection = (ImageView) findViewById(R.id.medication_guide_collection);
        mydoctor = (ImageView) findViewById(R.id.medication_guide_mine_doctor);
        /***
         * 收藏
         */
        collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No extras are attached here, unlike the search screen, which sends the tapped
                // drug under 'drug' to the same detail activity.
                Intent intent = new Intent(MedicationGuideActivity.this, MedicationDetailActivity.class);
                startActivity(intent);
            }
        });
        /**
         * 我的用药
         */
        mydoctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MedicationGuideActivity.this, MedicationDoctorActivity.class);
                startActivity(intent);
            }
        });
    }

}
