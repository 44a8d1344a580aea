/*
 * Stand-in for AChartEngine's org.achartengine.renderer.BasicStroke, written from this app's
 * callers: how a series line is stroked (intervals make it dashed).
 */
package org.achartengine.renderer;

import android.graphics.Paint;

public class BasicStroke {
	private final Paint.Cap mCap;
	private final Paint.Join mJoin;
	private final float mMiter;
	private final float[] mIntervals;
	private final float mPhase;

	public BasicStroke(Paint.Cap cap, Paint.Join join, float miter, float[] intervals, float phase) {
		mCap = cap;
		mJoin = join;
		mMiter = miter;
		mIntervals = intervals;
		mPhase = phase;
	}

	public Paint.Cap getCap() {
		return mCap;
	}

	public Paint.Join getJoin() {
		return mJoin;
	}

	public float getMiter() {
		return mMiter;
	}

	/** On and off lengths of a dash pattern, or null for a solid line. */
	public float[] getIntervals() {
		return mIntervals;
	}

	public float getPhase() {
		return mPhase;
	}
}
