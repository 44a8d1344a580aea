/*
 * Gives every screen the same start-up sequence, plus helpers for the custom action-bar title, a
 * per-screen progress dialog, toasts, view inflation and the status bar colour. Subclasses
 * override the empty hooks and getLayout. Once initView has built the custom title view, setTitle
 * keeps it in step with the activity title.
 */
package com.obmevo.framework.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.widget.dialog.MProgressDialog;

/**
 * Base of every screen. onCreate runs initParams (intent extras merged with the saved state,
 * never null) → setContentView(getLayout()) (skipped for 0) → initView → initData. The action
 * bar gets the custom view R.layout.common_title (ids common_title, common_title_right), and the
 * title is written into common_title. Layouts send clicks to onClick through android:onClick.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created with the activity, so each screen owns its own dialog, and showProgress and
     * dismissProgress always act on the same one.
     */
    private final MProgressDialog progressDialog = new MProgressDialog();

    protected abstract int getLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is merged after the extras, so a key present in both takes the saved value,
        // e.g. extra page=1 and saved page=3 give page=3.
        Bundle params = new Bundle();
        if (getIntent() != null && getIntent().getExtras() != null) {
            params.putAll(getIntent().getExtras());
        }
        if (savedInstanceState != null) {
            params.putAll(savedInstanceState);
        }
        initParams(params);
        // A layout of 0 leaves setContentView to the subclass; getLayout is called twice here, so
        // it must return the same value both times.
        if (getLayout() != 0) {
            setContentView(getLayout());
        }
        // Runs after setContentView so findViewById works in initView, and initData can rely on
        // the views that initView found.
        initView();
        initData();
    }

    protected void initParams(Bundle params) {
    }

    protected void initView() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Inflated with the bar's themed context and a null root, so its size comes from the
            // layout params passed below.
            View title = LayoutInflater.from(actionBar.getThemedContext()).inflate(R.layout.common_title, null);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(title, new ActionBar.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ((TextView) title.findViewById(R.id.common_title)).setText(getTitle());
        }
    }

    protected void initData() {
    }

    @Override
    public void setTitle(CharSequence title) {
        // Super runs first so getTitle returns the new title; before initView there is no custom
        // view, and initView later copies getTitle into it.
        super.setTitle(title);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && actionBar.getCustomView() != null) {
            TextView tvTitle = (TextView) actionBar.getCustomView().findViewById(R.id.common_title);
            if (tvTitle != null) {
                tvTitle.setText(title);
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Shows a modal progress dialog with the message, or updates the one already showing.
     */
    public void showProgress(String message) {
        progressDialog.showProgress(message, this);
    }

    /**
     * Closes the progress dialog; does nothing when none is showing.
     */
    public void dismissProgress() {
        progressDialog.dismissProgress();
    }

    protected void showToast(CharSequence text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    protected void showToast(CharSequence text, int duration) {
        Toast.makeText(this, text, duration).show();
    }

    protected View inflate(int resource) {
        return inflate(resource, null);
    }

    protected View inflate(int resource, ViewGroup root) {
        return getLayoutInflater().inflate(resource, root);
    }

    protected void setStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(color);
        }
    }
}
