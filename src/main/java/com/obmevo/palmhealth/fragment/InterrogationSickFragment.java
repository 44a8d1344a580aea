/*
 * Shows the interrogation_sick layout; buildInterrogation leaves the Interrogation it receives
 * unchanged.
 */
package com.obmevo.palmhealth.fragment;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.Interrogation;

public class InterrogationSickFragment extends BaseFragment {
    @Override
    protected int getLayout() {
        return R.layout.interrogation_sick;
    }

    public void buildInterrogation(Interrogation interrogation) {

    }

}
