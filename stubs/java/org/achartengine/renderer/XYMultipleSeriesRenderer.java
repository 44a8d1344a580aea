/*
 * Stand-in for AChartEngine's org.achartengine.renderer.XYMultipleSeriesRenderer, written from
 * this app's callers: axes, ranges and labels of an X/Y chart. It has one scale (index 0).
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.LinkedHashMap;
import java.util.Map;

public class XYMultipleSeriesRenderer extends DefaultRenderer {
	private int mMarginsColor;
	private boolean mMarginsColorSet;
	private int mXLabelsColor = Color.LTGRAY;
	private final int[] mYLabelsColor = { Color.LTGRAY };
	private float mYLabelsPadding;
	private float mYLabelsVerticalPadding;
	private Paint.Align mYLabelsAlign = Paint.Align.RIGHT;
	private int mXLabels = 5;
	private int mYLabels = 5;
	private float mXLabelsAngle;
	private float mXLabelsPadding;
	private float mPointSize = 3;
	private float mBarWidth = -1;
	private int mGridColor = Color.argb(75, 200, 200, 200);
	private final double[] mMinX = { Double.NaN };
	private final double[] mMaxX = { Double.NaN };
	private final double[] mMinY = { Double.NaN };
	private final double[] mMaxY = { Double.NaN };
	private final Map<Double, String> mXTextLabels = new LinkedHashMap<Double, String>();

	/** Colour painted over the margins around the plot area. */
	public void setMarginsColor(int color) {
		mMarginsColor = color;
		mMarginsColorSet = true;
	}

	public int getMarginsColor() {
		return mMarginsColor;
	}

	public boolean isMarginsColorSet() {
		return mMarginsColorSet;
	}

	public int getXLabelsColor() {
		return mXLabelsColor;
	}

	public void setXLabelsColor(int color) {
		mXLabelsColor = color;
	}

	public int getYLabelsColor(int scale) {
		return mYLabelsColor[scale];
	}

	public void setYLabelsColor(int scale, int color) {
		mYLabelsColor[scale] = color;
	}

	/** Gap between the Y axis and its labels. */
	public float getYLabelsPadding() {
		return mYLabelsPadding;
	}

	public void setYLabelsPadding(float padding) {
		mYLabelsPadding = padding;
	}

	/** The Y label baseline sits this far above its grid line (negative: below). */
	public float getYLabelsVerticalPadding() {
		return mYLabelsVerticalPadding;
	}

	public void setYLabelsVerticalPadding(float padding) {
		mYLabelsVerticalPadding = padding;
	}

	public Paint.Align getYLabelsAlign() {
		return mYLabelsAlign;
	}

	public void setYLabelsAlign(Paint.Align align) {
		mYLabelsAlign = align;
	}

	/** About how many numeric X labels to draw; 0 draws none. */
	public int getXLabels() {
		return mXLabels;
	}

	public void setXLabels(int count) {
		mXLabels = count;
	}

	/** About how many numeric Y labels to draw; 0 draws none. */
	public int getYLabels() {
		return mYLabels;
	}

	public void setYLabels(int count) {
		mYLabels = count;
	}

	public float getXLabelsAngle() {
		return mXLabelsAngle;
	}

	public void setXLabelsAngle(float angle) {
		mXLabelsAngle = angle;
	}

	/** Extra gap between the X axis and its labels. */
	public float getXLabelsPadding() {
		return mXLabelsPadding;
	}

	public void setXLabelsPadding(float padding) {
		mXLabelsPadding = padding;
	}

	/** Radius of the point markers. */
	public float getPointSize() {
		return mPointSize;
	}

	public void setPointSize(float size) {
		mPointSize = size;
	}

	/** Width of a bar in pixels, or a negative value to size bars from the X range. */
	public float getBarWidth() {
		return mBarWidth;
	}

	public void setBarWidth(float width) {
		mBarWidth = width;
	}

	public int getGridColor() {
		return mGridColor;
	}

	/** Sets minX, maxX, minY and maxY of scale 0. */
	public void setRange(double[] range) {
		mMinX[0] = range[0];
		mMaxX[0] = range[1];
		mMinY[0] = range[2];
		mMaxY[0] = range[3];
	}

	public double getXAxisMin(int scale) {
		return mMinX[scale];
	}

	public double getXAxisMax(int scale) {
		return mMaxX[scale];
	}

	public double getYAxisMin(int scale) {
		return mMinY[scale];
	}

	public double getYAxisMax(int scale) {
		return mMaxY[scale];
	}

	public boolean isMinXSet(int scale) {
		return !Double.isNaN(mMinX[scale]);
	}

	public boolean isMaxXSet(int scale) {
		return !Double.isNaN(mMaxX[scale]);
	}

	public boolean isMinYSet(int scale) {
		return !Double.isNaN(mMinY[scale]);
	}

	public boolean isMaxYSet(int scale) {
		return !Double.isNaN(mMaxY[scale]);
	}

	/** Pan is not supported by this stand-in's GraphicalView. */
	public void setPanEnabled(boolean x, boolean y) {
	}

	/** Zoom is not supported by this stand-in's GraphicalView. */
	public void setZoomEnabled(boolean x, boolean y) {
	}

	/** Writes text under the X axis at x. */
	public void addXTextLabel(double x, String text) {
		mXTextLabels.put(x, text);
	}

	public String getXTextLabel(Double x) {
		return mXTextLabels.get(x);
	}

	public Double[] getXTextLabelLocations() {
		return mXTextLabels.keySet().toArray(new Double[mXTextLabels.size()]);
	}
}
