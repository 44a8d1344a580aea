/*
 * Stand-in for AChartEngine's org.achartengine.model.XYSeries, written from this app's callers.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** A titled list of (x, y) points, kept in order of x. */
public class XYSeries {
	private final String mTitle;
	private final List<double[]> mPoints = new ArrayList<double[]>();

	public XYSeries(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	/** Adds a point after every point whose x is not greater. */
	public void add(double x, double y) {
		int i = mPoints.size();
		while (i > 0 && mPoints.get(i - 1)[0] > x) {
			i--;
		}
		mPoints.add(i, new double[] { x, y });
	}

	public void remove(int index) {
		mPoints.remove(index);
	}

	public int getItemCount() {
		return mPoints.size();
	}

	public double getX(int index) {
		return mPoints.get(index)[0];
	}

	public double getY(int index) {
		return mPoints.get(index)[1];
	}

	public double getMinX() {
		return bound(0, true);
	}

	public double getMaxX() {
		return bound(0, false);
	}

	public double getMinY() {
		return bound(1, true);
	}

	public double getMaxY() {
		return bound(1, false);
	}

	/** Smallest or largest coordinate; Double.MAX_VALUE or -Double.MAX_VALUE when empty. */
	private double bound(int coordinate, boolean min) {
		double result = min ? Double.MAX_VALUE : -Double.MAX_VALUE;
		for (double[] point : mPoints) {
			result = min ? Math.min(result, point[coordinate]) : Math.max(result, point[coordinate]);
		}
		return result;
	}
}
