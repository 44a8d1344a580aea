/*
 * Base fragment that inflates its layout once and returns the same view each time onCreateView
 * runs again. On that first pass it calls the subclass hooks initParams, initView and initData in
 * that order. The first flag, set in onCreate, controls this one-time setup. onClick passes a
 * click down to every child fragment that extends this class.
 */
package com.obmevo.framework.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

public abstract class BaseFragment extends Fragment {
    protected View v;
    protected boolean first;

    protected abstract int getLayout();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("ActivityManager:", "" + getClass().getName());
        first = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (first) {
            this.initParams();
            // The layout is inflated with a null parent, so the container is not used as the root.
            this.v = inflater.inflate(getLayout(), null);
            this.initView(this.v);
            this.initData();
            // The flag is cleared only after all three hooks have run, so later calls skip setup
            // and return the cached v.
            first = false;
        }
        return this.v;
    }

    public View getV() {
        return v;
    }

    protected void initParams() {
    }

    protected void initView(View v) {
    }

    protected void initData() {
    }

    protected LayoutInflater getLayoutInflater() {
        return this.getActivity().getLayoutInflater();
    }


    protected View inflate(int resource) {
        return inflate(resource, null);
    }

    protected View inflate(int resource, ViewGroup root) {
        return getLayoutInflater().inflate(resource, root);
    }

    public void onClick(View v) {
        FragmentManager fragmentManager = getChildFragmentManager();
        // This check covers a null child list, in which case there is nothing to forward.
        if (fragmentManager.getFragments() != null) {
            for (Fragment baseFragment : fragmentManager.getFragments()) {
                if (baseFragment instanceof BaseFragment) {
                    ((BaseFragment) baseFragment).onClick(v);
                }
            }
        }
    }

    protected void showToast(CharSequence text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    protected void showToast(CharSequence text, int duration) {
        // The toast is skipped when getActivity returns null, as it does once the fragment is
        // detached.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), text, duration).show();
        }
    }
}
