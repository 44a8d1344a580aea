/*
 * Base for chart screens that show one data set at a time. initView adds a "选择" title button,
 * which opens a single-choice dialog over items. Picking an entry records checkedItem and calls
 * onItemSelect, which subclasses extend to draw the chart. needLoad is saved with the instance
 * state, so a recreated screen can reuse stored data instead of loading again.
 * BaseChartHttpListener switches to the empty layout whenever the server reports a logic failure.
 */
package com.obmevo.palmhealth.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.util.DataLoader;
import com.obmevo.palmhealth.widget.ChartView;

import java.util.Arrays;

/**
 * 图表的基类
 */
public abstract class ChartActivity extends BaseActivity implements View.OnClickListener, DialogInterface.OnClickListener {

	public static final String INTENT_NEED_LOAD = "need load";

	protected ChartView chartView;

    protected String[] items;
    private int checkedItem;

    /**
     * Defaults to true when the bundle has no saved value, so a first launch always loads.
     */
    protected boolean needLoad = true;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(INTENT_NEED_LOAD, needLoad);
	}

	@Override
	protected void initParams(Bundle params) {
		needLoad = params.getBoolean(INTENT_NEED_LOAD, true);
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_chart;
	}

	@Override
	protected void initView() {
		super.initView();
		setTitleRight("选择");
		chartView = (ChartView)findViewById(R.id.chart_chart);
	}

	@Override
	protected void onTitleRightPressed() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setSingleChoiceItems(items, checkedItem, this).create();
        dialog.show();
	}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.checkedItem = which;
		onItemSelect(items[which]);
    }

	protected void onItemSelect(String item) {
        // The index is recomputed here so that a selection made in code, not through the dialog,
        // is shown as checked next time; an unknown item gives -1, so nothing is checked.
        this.checkedItem = Arrays.asList(items).indexOf(item);
        setTitle(item);
	}

	protected void onDataEmpty() {
		setTitleRight(null);
		// This replaces the whole layout, so chartView is no longer shown, and the title button is
		// removed so the dialog cannot open over empty items.
		setContentView(R.layout.common_empty);
	}

	protected abstract class BaseChartHttpListener extends DataLoader.DefaultSuccessListener {

		@Override
		public void onLogicFailure(DataLoader loader, String resultCode, String message) {
			super.onLogicFailure(loader, resultCode, message);
			ChartActivity.this.onDataEmpty();
		}
	}
}
