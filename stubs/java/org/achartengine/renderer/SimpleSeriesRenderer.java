/*
 * Stand-in for AChartEngine's org.achartengine.renderer.SimpleSeriesRenderer, written from this
 * app's callers: how one series is drawn.
 */
package org.achartengine.renderer;

import android.graphics.Color;

public class SimpleSeriesRenderer {
	private int mColor = Color.BLUE;
	private BasicStroke mStroke;
	private boolean mDisplayChartValues;
	private float mChartValuesTextSize = 10;

	public int getColor() {
		return mColor;
	}

	public void setColor(int color) {
		mColor = color;
	}

	public BasicStroke getStroke() {
		return mStroke;
	}

	public void setStroke(BasicStroke stroke) {
		mStroke = stroke;
	}

	public boolean isDisplayChartValues() {
		return mDisplayChartValues;
	}

	/** Whether each point's Y value is written above it. */
	public void setDisplayChartValues(boolean display) {
		mDisplayChartValues = display;
	}

	public float getChartValuesTextSize() {
		return mChartValuesTextSize;
	}

	public void setChartValuesTextSize(float textSize) {
		mChartValuesTextSize = textSize;
	}
}
