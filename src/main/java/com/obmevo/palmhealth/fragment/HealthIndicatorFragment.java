/*
 * Hosts two tabs, a list view and a calendar view of a resident's health indicators, each tab
 * drawn with its own label and background. The today and add buttons show only while the calendar
 * tab is active. A resident change is passed down to each child fragment that implements
 * ResidentRequired.
 */
package com.obmevo.palmhealth.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.util.ResidentRequired;

public class HealthIndicatorFragment extends BaseTabFragment implements ResidentRequired {

    private View vToday;
    private View vAdd;

    @Override
    protected int getLayout() {
        return R.layout.health_indicator;
    }

    @Override
    protected void initView(View v) {
        super.initView(v);
        vToday = v.findViewById(R.id.health_indicator_today);
        vAdd = v.findViewById(R.id.health_indicator_add);
        addTab(HealthIndicatorListFragment.class, "列表", R.drawable.health_indicator_tab_left);
        addTab(HealthIndicatorCalendarFragment.class, "日历", R.drawable.health_indicator_tab_right);
    }

    /**
     * Inflates the tab layout as a TextView, sets the label and background, and hands it to the
     * base tab fragment.
     */
    protected void addTab(Class<? extends Fragment> clss, CharSequence label, int background) {
        TextView view = (TextView) inflate(R.layout.health_indicator_tab);
        view.setText(label);
        view.setBackgroundResource(background);
        super.addTab(clss, view);
    }

    @Override
    public void onTabChanged(String tabId) {
        // Tab ids are compared with the calendar fragment's class name; any other tab hides both
        // buttons.
        if (HealthIndicatorCalendarFragment.class.getName().equals(tabId)) {
            vToday.setVisibility(View.VISIBLE);
            vAdd.setVisibility(View.VISIBLE);
        } else {
            vToday.setVisibility(View.INVISIBLE);
            vAdd.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public String getResidentId() {
        // Returns null; the shown child fragments read the id from the host activity instead.
        return null;
    }

    @Override
    public void setResidentId(String residentId) {
        // Only children that implement ResidentRequired are updated, so the list tab keeps the id
        // it read at start.
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof ResidentRequired) {
                ((ResidentRequired) fragment).setResidentId(residentId);
            }
        }
    }
}
