/*
 * Stand-in for AChartEngine's org.achartengine.renderer.DefaultRenderer, written from this app's
 * callers: settings shared by every chart.
 */
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer {
	private int mBackgroundColor = Color.BLACK;
	private boolean mApplyBackgroundColor;
	private int mLabelsColor = Color.LTGRAY;
	private int mAxesColor = Color.LTGRAY;
	private float mLabelsTextSize = 10;
	private float mLegendTextSize = 12;
	private int mLegendHeight;
	private boolean mShowGrid;
	private boolean mShowLabels = true;
	private boolean mShowLegend = true;
	private boolean mShowAxes = true;
	/** Top, left, bottom, right. */
	private int[] mMargins = { 20, 30, 10, 20 };
	private final List<SimpleSeriesRenderer> mRenderers = new ArrayList<SimpleSeriesRenderer>();

	public int getBackgroundColor() {
		return mBackgroundColor;
	}

	public void setBackgroundColor(int color) {
		mBackgroundColor = color;
	}

	public boolean isApplyBackgroundColor() {
		return mApplyBackgroundColor;
	}

	public void setApplyBackgroundColor(boolean apply) {
		mApplyBackgroundColor = apply;
	}

	/** Colour of the legend titles. */
	public int getLabelsColor() {
		return mLabelsColor;
	}

	public void setLabelsColor(int color) {
		mLabelsColor = color;
	}

	public int getAxesColor() {
		return mAxesColor;
	}

	public void setAxesColor(int color) {
		mAxesColor = color;
	}

	public float getLabelsTextSize() {
		return mLabelsTextSize;
	}

	public void setLabelsTextSize(float textSize) {
		mLabelsTextSize = textSize;
	}

	public float getLegendTextSize() {
		return mLegendTextSize;
	}

	public void setLegendTextSize(float textSize) {
		mLegendTextSize = textSize;
	}

	/** Height kept for the legend, or 0 to let the chart choose. */
	public int getLegendHeight() {
		return mLegendHeight;
	}

	public void setLegendHeight(int height) {
		mLegendHeight = height;
	}

	public boolean isShowGrid() {
		return mShowGrid;
	}

	public void setShowGrid(boolean showGrid) {
		mShowGrid = showGrid;
	}

	/** Whether a grid line is drawn at each custom X text label: never, as the app never turns it on. */
	public boolean isShowCustomTextGrid() {
		return false;
	}

	public boolean isShowLabels() {
		return mShowLabels;
	}

	public void setShowLabels(boolean showLabels) {
		mShowLabels = showLabels;
	}

	public boolean isShowLegend() {
		return mShowLegend;
	}

	public void setShowLegend(boolean showLegend) {
		mShowLegend = showLegend;
	}

	public boolean isShowAxes() {
		return mShowAxes;
	}

	public void setShowAxes(boolean showAxes) {
		mShowAxes = showAxes;
	}

	/** GraphicalView here neither reports clicks nor zooms; touches go to the view's own onTouchEvent. */
	public void setClickEnabled(boolean enabled) {
	}

	/** See setClickEnabled. */
	public void setZoomEnabled(boolean enabled) {
	}

	/** Top, left, bottom, right. */
	public int[] getMargins() {
		return mMargins;
	}

	public void setMargins(int[] margins) {
		mMargins = margins;
	}

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		mRenderers.add(renderer);
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return mRenderers.get(index);
	}
}
