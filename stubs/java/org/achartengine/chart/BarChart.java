/*
 * Stand-in for AChartEngine's org.achartengine.chart.BarChart, written from this app's callers:
 * DEFAULT puts the series' bars side by side at each X, STACKED piles them on one another.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Draws each series as filled bars with the renderer's bar width, or half an X unit shared among
 * the series. STACKED piles each series on the running top at the same X, whereas AChartEngine
 * draws stacked bars from the axis.
 */
public class BarChart extends XYChart {
	private static final long serialVersionUID = 1L;

	public enum Type {
		DEFAULT, STACKED
	}

	private final Type mType;
	/** For STACKED: the top of the pile at each X, built up series by series during a draw. */
	private transient Map<Double, Double> mStackTops;

	public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
		super(dataset, renderer);
		mType = type;
	}

	@Override
	protected List<Float> drawSeries(Canvas canvas, Paint paint, XYSeries series, SimpleSeriesRenderer renderer,
			int seriesIndex) {
		if (seriesIndex == 0 || mStackTops == null) {
			mStackTops = new HashMap<Double, Double>();
		}
		int seriesCount = mType == Type.STACKED ? 1 : mDataset.getSeriesCount();
		float barWidth = mRenderer.getBarWidth() > 0 ? mRenderer.getBarWidth()
				: (float) (getXPixelsPerUnit() / 2 / seriesCount);
		paint.setColor(renderer.getColor());
		paint.setStyle(Paint.Style.FILL);
		List<Float> points = new ArrayList<Float>();
		for (int i = 0; i < series.getItemCount(); i++) {
			double x = series.getX(i);
			double base = 0;
			float center = screenX(x);
			if (mType == Type.STACKED) {
				Double top = mStackTops.get(x);
				base = top == null ? 0 : top;
				mStackTops.put(x, base + series.getY(i));
			} else {
				center += (seriesIndex - (seriesCount - 1) / 2f) * barWidth;
			}
			float top = screenY(base + series.getY(i));
			float bottom = screenY(base);
			canvas.drawRect(center - barWidth / 2, Math.min(top, bottom), center + barWidth / 2, Math.max(top, bottom),
					paint);
			points.add(center);
			points.add(top);
		}
		return points;
	}

	@Override
	protected void drawLegendShape(Canvas canvas, SimpleSeriesRenderer renderer, float x, float y, float width,
			Paint paint) {
		paint.setColor(renderer.getColor());
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(x, y - width / 4, x + width, y + width / 4, paint);
	}
}
