/*
 * Shows one bar per Habitus entry at X positions 1, 2, 3 and so on, with its score as height and a
 * color chosen by level. The grid is fixed at 0 to 10 by 0 to 30, with entry names as slanted
 * labels. The constructor queues two reference values, 10 and 8. MGraphicalView draws them as
 * dashed lines before the bars, titles them right of the plot and adds a frame afterwards.
 * MBarChart derives the plot rectangle from this layout's size and margins, and turns off the
 * legend space and chart background.
 */
package com.obmevo.palmhealth.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.activity.HabitusTestActivity;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.chart.AbstractChart;
import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class HabitusChartView extends RelativeLayout {

	/**
	 * Reference values and their titles, matched by index. onDraw colors them from COLOR_STANDARD,
	 * whose two entries are filled by the two values added in the constructor.
	 */
	private List<Double> values;
	private List<String> titles;

	private static final int[] COLOR_STANDARD = new int[] { 0xFFEB5C42, 0xFF7EB829 };

	private MBarChart chart;

	public HabitusChartView(Context context, AttributeSet attrs) {
		super(context, attrs);

		values = new ArrayList<Double>();
		titles = new ArrayList<String>();

		addStandard(10, "判定");
		addStandard(8, "倾向");
	}

	public void addStandard(double value, String title) {
		values.add(value);
		titles.add(title);
	}

	public void setData(List<HabitusTestActivity.Habitus> habituses) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

		// Each entry becomes its own single-point series so each bar can have its own renderer
		// color. With every bar at a distinct X, the STACKED type stacks nothing.
		int index = 1;
		
		for (HabitusTestActivity.Habitus habitus : habituses) {
			XYSeries series = new XYSeries("");
			series.add(index, habitus.score);
			dataset.addSeries(series);
			index++;
		}

		// 设置一些统计图上显示的基本信息
		XYMultipleSeriesRenderer render = new XYMultipleSeriesRenderer();
		render.setPanEnabled(false, false);
		render.setZoomEnabled(false);
		render.setZoomEnabled(false, false);
		render.setShowLegend(false);
		// Hides numeric labels on both axes, so only the text labels added below appear.
		render.setXLabels(0);
		render.setYLabels(0);
		render.setBarWidth(getDimensionPixelSize(R.dimen.dp13));
		render.setXLabelsColor(0xFF323232);
		// Fixed range: entries past the tenth fall outside the X range, and scores above 30 exceed
		// the Y range.
		render.setRange(new double[] { 0, 10, 0, 30 });
		render.setLabelsTextSize(getDimensionPixelSize(R.dimen.dp12));
		// getScreenR reads these margins as top, left, bottom, right.
		render.setMargins(new int[] { getDimensionPixelSize(R.dimen.dp10), getDimensionPixelSize(R.dimen.dp10),
				getDimensionPixelSize(R.dimen.dp50), getDimensionPixelSize(R.dimen.dp40) });
		render.setLegendHeight(0);
		render.setXLabelsAngle(-45);
		render.setXLabelsPadding(getResources().getDimensionPixelSize(R.dimen.dp13));
		render.setShowAxes(false);

		index = 1;
		for (HabitusTestActivity.Habitus habitus : habituses) {
			// 标签名称
			render.addXTextLabel(index, habitus.name);
			// 设置其它显示的内容
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			r.setDisplayChartValues(true);
			r.setChartValuesTextSize(getDimensionPixelSize(R.dimen.dp12));

			// Levels 2 and 1 get their own colors; any other level uses the third color.
			if (habitus.level == 2)
				r.setColor(Color.rgb(225, 214, 47));
			else if (habitus.level == 1)
				r.setColor(Color.rgb(126, 184, 41));
			else
				r.setColor(Color.rgb(16, 141, 217));

			render.addSeriesRenderer(r);
			
			index++;
		}
		chart = new MBarChart(dataset, render, BarChart.Type.STACKED);

		MGraphicalView graphicalView = new MGraphicalView(getContext(), chart);
		addView(graphicalView);
	}

	private int getDimensionPixelSize(int id) {
		return getResources().getDimensionPixelSize(id);
	}

	private class MGraphicalView extends GraphicalView {

		public MGraphicalView(Context context, AbstractChart chart) {
			super(context, chart);
		}

		@SuppressLint("DrawAllocation")
		@Override
		protected void onDraw(Canvas canvas) {
			// Goes through MBarChart's override, so the rectangle exists even on the first draw,
			// before the base chart has set it.
			Rect r = chart.getScreenR();

			int index = 0;
			for (Double value : values) {
				Paint paint = new Paint();
				paint.setColor(COLOR_STANDARD[index]);

				// Maps the reference value to a pixel Y. The X input does not matter because the
				// line spans the plot width.
				double[] a = chart.toScreenPoint(new double[] { 0, value });

				// 标签显示
				paint.setTextSize(getDimensionPixelSize(R.dimen.dp12));

				// The first title's baseline sits on its line, so the text lies above it. Later
				// titles drop by dp10 to sit below their lines.
				if (index == 0)
					canvas.drawText(titles.get(index), r.right + getDimensionPixelSize(R.dimen.dp6), (float) a[1], paint);
				else
					canvas.drawText(titles.get(index), r.right + getDimensionPixelSize(R.dimen.dp6), (float) a[1]
							+ getDimensionPixelSize(R.dimen.dp10), paint);

				// 背景水平虚线
				Path path = new Path();
				path.moveTo(r.left, (float) a[1]);
				path.lineTo(r.right, (float) a[1]);

				paint = new Paint();
				paint.setColor(COLOR_STANDARD[index]);
				paint.setStrokeWidth(1);
				paint.setStyle(Paint.Style.STROKE);
				PathEffect effects = new DashPathEffect(new float[] {
						getDimensionPixelSize(R.dimen.dp3),
						getDimensionPixelSize(R.dimen.dp2) }, 0);
				paint.setPathEffect(effects);
				canvas.drawPath(path, paint);

				index++;
			}

			// Bars are painted after the dashed lines so they cover them, and the frame is painted
			// last.
			super.onDraw(canvas);

			// 框
			Paint paint = new Paint();
			paint.setColor(Color.rgb(184, 196, 185));
			canvas.drawLine(r.left, r.top, r.right, r.top, paint);
			canvas.drawLine(r.left, r.bottom, r.right, r.bottom, paint);
			canvas.drawLine(r.left, r.top, r.left, r.bottom, paint);
			canvas.drawLine(r.right, r.top, r.right, r.bottom, paint);
		}

	}

	private class MBarChart extends BarChart {

		private static final long serialVersionUID = 1L;

		public MBarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
			super(dataset, renderer, type);

		}

		@Override
		protected Rect getScreenR() {
			// Builds the plot rectangle once from this layout's width and height minus the
			// renderer margins, then stores it in the base chart. Later calls return the stored
			// rectangle.
			if (super.getScreenR() == null) {
				Rect r = new Rect();
				int[] margins = mRenderer.getMargins();

				int left = margins[1];
				int top = margins[0];
				int right = HabitusChartView.this.getWidth() - margins[3];
				int bottom = HabitusChartView.this.getHeight() - margins[2];

				r.set(left, top, right, bottom);
				super.setScreenR(r);
			}
			return super.getScreenR();
		}

		@Override
		protected void drawXTextLabels(Double[] xLabels, Canvas canvas, Paint paint, boolean showLabels, int left,
				int top, int bottom, double xPixelsPerUnit, double minX, double maxX) {
			boolean showCustomTextGrid = mRenderer.isShowCustomTextGrid();
			if (showLabels) {
				paint.setColor(mRenderer.getXLabelsColor());
				for (Double location : xLabels) {
					if (minX <= location && location <= maxX) {
						float xLabel = (float) (left + xPixelsPerUnit * (location - minX));
						paint.setColor(mRenderer.getXLabelsColor());
						canvas.drawLine(xLabel, bottom, xLabel, bottom + mRenderer.getLabelsTextSize() / 3, paint);
						// The label sits four thirds of the label text size plus the X label
						// padding below the plot bottom, rotated by the renderer's X label angle.
						drawText(canvas, mRenderer.getXTextLabel(location), xLabel, bottom + mRenderer.getLabelsTextSize()
								* 4 / 3 + mRenderer.getXLabelsPadding(), paint, mRenderer.getXLabelsAngle());

						if (showCustomTextGrid) {
							paint.setColor(mRenderer.getGridColor());
							canvas.drawLine(xLabel, bottom, xLabel, top, paint);
						}

					}
				}

			}
		}

		@Override
		protected int getLegendSize(DefaultRenderer renderer, int defaultSize, float amount) {
			// Returns the legend height, which setData sets to 0, so no space is reserved for a
			// legend.
			return renderer.getLegendHeight();
		}

		/**
		 * Left empty so no chart background is painted behind the plot.
		 */
		@Override
		protected void drawBackground(DefaultRenderer renderer, Canvas canvas, int x, int y, int width, int height,
				Paint paint, boolean newColor, int color) {
		}

		@Override
		protected void drawChartValuesText(Canvas canvas, XYSeries series, SimpleSeriesRenderer renderer, Paint paint,
				List<Float> positions, int seriesIndex, int startIndex) {
			super.drawChartValuesText(canvas, series, renderer, paint, positions, seriesIndex, startIndex);
		}

	}
}
