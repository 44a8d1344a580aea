/*
 * Offers three archive entries (mine_jy, mine_jc and mine_tj). Each entry starts
 * MineExaminationActivity with no extras, and this screen stays on the back stack underneath.
 */
package com.obmevo.palmhealth.activity;

import android.content.Intent;
import android.view.View;

import com.obmevo.palmhealth.R;

public class ArchiveSelectActivity extends BaseActivity{
    private View jybg;
    private View jcbg;
    private View tjbg;

    @Override
    protected int getLayout() {
        return R.layout.mine_archive_select;
    }

    @Override
    protected void initView() {
        super.initView();
        jybg = findViewById(R.id.mine_jy);
        jcbg = findViewById(R.id.mine_jc);
        tjbg = findViewById(R.id.mine_tj);
        // The three click listeners are identical, so the next screen cannot tell which entry was
        // tapped.
        jybg.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ArchiveSelectActivity.this, MineExaminationActivity.class);
                startActivity(intent);
            }
        });
        jcbg.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ArchiveSelectActivity.this, MineExaminationActivity.class);
                startActivity(intent);
            }
        });
        tjbg.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ArchiveSelectActivity.this, MineExaminationActivity.class);
                startActivity(intent);
            }
        });
    }
}
