/*
 * Draws a line chart of the given XY series inside this layout, plus flat reference lines queued
 * by addStandard. setData removes points with Y at or below zero and appends one two-point series
 * per queued value across the X span. It then picks a rounded Y tick interval and styles data
 * series with circles and reference series with dashes. Queued values are cleared by each setData
 * call, so they must be added again before the next one.
 */
package com.obmevo.palmhealth.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.obmevo.palmhealth.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.chart.LineChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.BasicStroke;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class FragmentChartView extends RelativeLayout {

	private List<Double> values = new ArrayList<Double>();
	private List<String> titles = new ArrayList<String>();

	private XYMultipleSeriesDataset dataset;

	private static final int[] COLOR_STANDARD = new int[] { 0xFF156EC5, 0xFFDA9F20 };
	private static final int[] COLOR = new int[] { Color.BLACK, 0xFF0AC852 };

	private LineChart chart;
	private GraphicalView graphicalView;

	private double maxX;

	public FragmentChartView(Context context) {
		super(context);
	}

	public FragmentChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addStandard(double value, String title) {
		values.add(value);
		titles.add(title);
	}

	public void setData(final XYMultipleSeriesDataset dataset) {
		// Keeps only the caller's original series, taken before reference series are appended. Its
		// count later tells data renderers apart from reference renderers. The caller's own
		// dataset is what gets changed below.
		this.dataset = new XYMultipleSeriesDataset();
		this.dataset.addAllSeries(Arrays.asList(dataset.getSeries()));

		// X bounds are taken before zero points are removed, so removed points still widen the X
		// range.
		double minX = Integer.MAX_VALUE;
		maxX = 0;

		// 寻求X轴的最大最小值
		for (int i = 0; i < dataset.getSeriesCount(); i++) {
			XYSeries series = dataset.getSeriesAt(i);
			minX = Math.min(minX, series.getMinX());
			maxX = Math.max(maxX, series.getMaxX());
		}

		// 去除0数据
		for (int i = 0; i < dataset.getSeriesCount(); i++) {
			XYSeries series = dataset.getSeriesAt(i);

			int j = 0;
			// j only advances when nothing is removed, because remove shifts the next item into
			// slot j.
			while (j < series.getItemCount()) {
				if (series.getY(j) <= 0) {
					series.remove(j);
				} else
					j++;
			}
		}

		// 加入标准值显示线段
		for (int i = 0; i < values.size(); i++) {
			XYSeries series = new XYSeries(titles.get(i));

			// With every point at one X, minX is not below maxX, so the line is drawn half a step
			// to each side of it instead.
			if (minX < maxX) {
				series.add(minX, values.get(i));
				series.add(maxX, values.get(i));
			} else {
				series.add(minX - 0.5, values.get(i));
				series.add(maxX + 0.5, values.get(i));
			}
			dataset.addSeries(series);
		}

		values.clear();
		titles.clear();

		// Adds one X unit of padding on each side, e.g. X from 1 to 7 gives a range of 0 to 8.
		minX -= 1;
		maxX += 1;

		double minY = Integer.MAX_VALUE;
		double maxY = 0;

		// 寻求Y轴最大最小值
		for (int i = 0; i < dataset.getSeriesCount(); i++) {
			XYSeries series = dataset.getSeriesAt(i);
			minY = Math.min(minY, series.getMinY());
			maxY = Math.max(maxY, series.getMaxY());
		}

		// 根据差值的前两位有效数字选取刻度间隔
		double range = maxY - minY;
		BigDecimal left = new BigDecimal(range);

		String value = left.unscaledValue().toString();
		// Shifts the two leading digits into units. For range 123 (unscaled "123", scale 0), scale
		// stays 0 and twoPos is 12, giving an interval of 20. For 37, scale becomes 1 and twoPos
		// 37 gives size 50, an interval of 5.0.
		int scale = left.scale() - value.length() + 3;
		if (value.length() > 2)
			value = value.substring(0, 2);
		int twoPos = Integer.parseInt(value);
		long size;

		// A zero range means every Y is equal, and the interval becomes minY itself. For example,
		// 5.0 gives unscaled 50 at scale 1, an interval of 5.0, and a Y range of 0 to 10 with 3
		// labels.
		if (twoPos == 0 && minY != 0) {
			BigDecimal minYBig = BigDecimal.valueOf(minY);
			size = minYBig.unscaledValue().longValue();
			scale = minYBig.scale();
		} else if (twoPos == 1)
			size = 10;
		else if (twoPos == 2)
			size = 20;
		else if (twoPos <= 5)
			size = 50;
		else if (twoPos <= 10)
			size = 100;
		else if (twoPos <= 20)
			size = 20;
		else if (twoPos <= 50)
			size = 50;
		else
			size = 100;
		left = BigDecimal.valueOf(size, scale);

		// 最大值最小值各扩展一个间隔，显示美观
		double interval = left.doubleValue();
		// Bounds snap to the nearest multiple of the interval and then widen by one step each way.
		// Y from 60 to 97 with interval 5 gives 55 to 100 and count 10, one label per step.
		minY = (Math.round(minY / interval) - 1) * interval;
		maxY = (Math.round(maxY / interval) + 1) * interval;
		int count = (int) Math.round((maxY - minY) / interval) + 1;

		XYMultipleSeriesRenderer render = new XYMultipleSeriesRenderer();
		render.setYLabelsPadding(getDimensionPixelSize(R.dimen.dp7));
		render.setYLabelsVerticalPadding(-getDimensionPixelSize(R.dimen.dp6));

		render.setApplyBackgroundColor(true);
		render.setBackgroundColor(Color.TRANSPARENT);
		render.setMarginsColor(Color.argb(0, 0x01, 0x01, 0x01));
		render.setLabelsColor(0xFF323232);
		render.setXLabelsColor(0xFF323232);
		render.setYLabelsColor(0, 0xFF323232);
		render.setAxesColor(0xFF959595);
		render.setLabelsTextSize(getDimensionPixelSize(R.dimen.dp14));
		render.setLegendTextSize(getDimensionPixelSize(R.dimen.dp12));
		render.setShowGrid(true);
		render.setRange(new double[] { minX, maxX, minY, maxY });
		render.setYLabels(count);
		render.setYLabelsAlign(Paint.Align.RIGHT);
		render.setPointSize(getDimensionPixelSize(R.dimen.dp3));
		render.setShowLabels(false);
		render.setPanEnabled(false, false);
		render.setZoomEnabled(false);
		render.setZoomEnabled(false, false);
		render.setShowLegend(false);

		for (int i = 0; i < dataset.getSeriesCount(); i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setLineWidth(2);

			// Series past the original count are the appended reference lines. They take
			// COLOR_STANDARD, which has two entries, so at most two reference values can be
			// queued.
			if (i >= this.dataset.getSeriesCount()) {
				r.setStroke(new BasicStroke(Paint.Cap.BUTT, Paint.Join.BEVEL, 0,
						new float[] {
								getDimensionPixelSize(R.dimen.dp3),
								getDimensionPixelSize(R.dimen.dp3) }, 0));
				r.setColor(COLOR_STANDARD[i - this.dataset.getSeriesCount()]);
			} else {
				r.setFillPoints(true);
				r.setPointStyle(PointStyle.CIRCLE);
				r.setColor(COLOR[i % COLOR.length]);
			}

			render.addSeriesRenderer(r);
		}

		chart = new LineChart(dataset, render);

		// Clears the chart from any previous setData before adding the new view.
		removeAllViews();

		graphicalView = new GraphicalView(getContext(), chart);

		graphicalView.setClickable(false);
		addView(graphicalView);
	}

	private int getDimensionPixelSize(int id) {
		return getResources().getDimensionPixelSize(id);
	}
}
