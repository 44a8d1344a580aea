/*
 * Hosts a two-tab questionnaire, patient info first and then the condition, with one button that
 * advances and then submits. onAttachFragment captures the attached fragments. Tab tags are
 * compared with fragment class names, and onTabChanged keeps the button text in step with the
 * current tab.
 */
package com.obmevo.palmhealth.activity;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.Interrogation;
import com.obmevo.palmhealth.fragment.InterrogationInfoFragment;
import com.obmevo.palmhealth.fragment.InterrogationSickFragment;

public class InterrogationActivity extends BaseTabActivity {

    private TextView tvNext;
    private CharSequence nextLabel;

    private InterrogationInfoFragment interrogationInfoFragment;
    private InterrogationSickFragment interrogationSickFragment;

    @Override
    protected int getLayout() {
        return R.layout.interrogation;
    }

    @Override
    protected void initView() {
        super.initView();
        tvNext = (TextView) findViewById(R.id.interrogation_next);
        // Saved before any tab change, so onTabChanged can restore the layout's own label.
        nextLabel = tvNext.getText();
        addTab(InterrogationInfoFragment.class, "患者信息");
        addTab(InterrogationSickFragment.class, "完善病情");
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof InterrogationInfoFragment) {
            interrogationInfoFragment = (InterrogationInfoFragment) fragment;
        } else if (fragment instanceof InterrogationSickFragment) {
            interrogationSickFragment = (InterrogationSickFragment) fragment;
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.interrogation_next:
                // On the info tab the button only moves to the condition tab; on any other tab it
                // collects the answers.
                if (InterrogationInfoFragment.class.getName().equals(tabHost.getCurrentTabTag())) {
                    tabHost.setCurrentTabByTag(InterrogationSickFragment.class.getName());
                } else {
                    // Both fragments write into the same object, info first. Both must have
                    // attached by now, because their fields are set only in onAttachFragment.
                    Interrogation interrogation = new Interrogation();
                    interrogationInfoFragment.buildInterrogation(interrogation);
                    interrogationSickFragment.buildInterrogation(interrogation);
                }
                break;
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        // The condition tab changes the button label to 提交; other tabs restore the original label.
        if (InterrogationSickFragment.class.getName().equals(tabId)) {
            tvNext.setText("提交");
        } else {
            tvNext.setText(nextLabel);
        }
    }
}
