/*
 * Stand-in for AChartEngine's org.achartengine.model.XYMultipleSeriesDataset, written from this
 * app's callers.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike AChartEngine's class, nothing here is synchronized, and series cannot be removed or
 * cleared.
 */
public class XYMultipleSeriesDataset {
	private final List<XYSeries> mSeries = new ArrayList<XYSeries>();

	public void addSeries(XYSeries series) {
		mSeries.add(series);
	}

	public void addAllSeries(List<XYSeries> series) {
		mSeries.addAll(series);
	}

	public XYSeries[] getSeries() {
		return mSeries.toArray(new XYSeries[mSeries.size()]);
	}

	public int getSeriesCount() {
		return mSeries.size();
	}

	public XYSeries getSeriesAt(int index) {
		return mSeries.get(index);
	}
}
