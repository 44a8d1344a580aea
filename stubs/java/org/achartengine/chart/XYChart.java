/*
 * Stand-in for AChartEngine's org.achartengine.chart.XYChart, written from this app's callers:
 * the plot area, axes, grid, labels, legend and value texts shared by line and bar charts.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public abstract class XYChart extends AbstractChart {
	private static final long serialVersionUID = 1L;

	protected XYMultipleSeriesDataset mDataset;
	protected XYMultipleSeriesRenderer mRenderer;
	/** Plot area of the last draw, which screenX/screenY use: the view minus the margins and the legend. */
	private transient Rect mScreenR;
	/** minX, maxX, minY, maxY of scale 0 at the last draw. */
	private double[] mCalcRange;

	protected XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		mDataset = dataset;
		mRenderer = renderer;
	}

	/**
	 * Draws one series inside the plot area (the canvas is clipped to it) and returns the
	 * screen x, y pairs where its value texts go.
	 */
	protected abstract List<Float> drawSeries(Canvas canvas, Paint paint, XYSeries series,
			SimpleSeriesRenderer renderer, int seriesIndex);

	/** Draws the legend sample of a series, width wide, centred vertically on y. */
	protected abstract void drawLegendShape(Canvas canvas, SimpleSeriesRenderer renderer, float x, float y,
			float width, Paint paint);

	@Override
	public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
		paint.reset();
		paint.setAntiAlias(true);
		drawBackground(mRenderer, canvas, x, y, width, height, paint, false, 0);

		int[] margins = mRenderer.getMargins();
		int legendSize = getLegendSize(mRenderer, (int) (mRenderer.getLegendTextSize() * 2),
				mRenderer.getLabelsTextSize());
		Rect r = new Rect(x + margins[1], y + margins[0], x + width - margins[3],
				y + height - margins[2] - legendSize);
		setScreenR(r);

		if (mRenderer.isMarginsColorSet()) {
			int color = mRenderer.getMarginsColor();
			drawBackground(mRenderer, canvas, x, y, width, r.top - y, paint, true, color);
			drawBackground(mRenderer, canvas, x, r.bottom, width, y + height - r.bottom, paint, true, color);
			drawBackground(mRenderer, canvas, x, r.top, r.left - x, r.height(), paint, true, color);
			drawBackground(mRenderer, canvas, r.right, r.top, x + width - r.right, r.height(), paint, true, color);
		}

		double[] range = range(0);
		mCalcRange = range;
		double minX = range[0], maxX = range[1], minY = range[2], maxY = range[3];
		double xPixelsPerUnit = getXPixelsPerUnit();
		List<Double> xLabels = labels(minX, maxX, mRenderer.getXLabels());
		List<Double> yLabels = labels(minY, maxY, mRenderer.getYLabels());

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		if (mRenderer.isShowGrid()) {
			paint.setColor(mRenderer.getGridColor());
			for (double value : xLabels) {
				float sx = screenX(value);
				canvas.drawLine(sx, r.top, sx, r.bottom, paint);
			}
			for (double value : yLabels) {
				float sy = screenY(value);
				canvas.drawLine(r.left, sy, r.right, sy, paint);
			}
		}

		List<List<Float>> valuePositions = new ArrayList<List<Float>>();
		canvas.save();
		canvas.clipRect(r);
		for (int i = 0; i < mDataset.getSeriesCount(); i++) {
			XYSeries series = mDataset.getSeriesAt(i);
			List<Float> positions = new ArrayList<Float>();
			if (series.getItemCount() > 0) {
				positions = drawSeries(canvas, paint, series, mRenderer.getSeriesRendererAt(i), i);
			}
			valuePositions.add(positions);
			resetStroke(paint);
		}
		canvas.restore();

		if (mRenderer.isShowAxes()) {
			paint.setColor(mRenderer.getAxesColor());
			canvas.drawLine(r.left, r.bottom, r.right, r.bottom, paint);
			canvas.drawLine(r.left, r.top, r.left, r.bottom, paint);
		}

		boolean showLabels = mRenderer.isShowLabels();
		float textSize = mRenderer.getLabelsTextSize();
		paint.setTextSize(textSize);
		paint.setStyle(Paint.Style.FILL);
		if (showLabels) {
			Paint.Align align = mRenderer.getYLabelsAlign();
			float labelX = align == Paint.Align.LEFT ? r.left + mRenderer.getYLabelsPadding()
					: r.left - mRenderer.getYLabelsPadding();
			double step = yLabels.size() > 1 ? yLabels.get(1) - yLabels.get(0) : maxY - minY;
			paint.setTextAlign(align);
			for (double value : yLabels) {
				float sy = screenY(value);
				paint.setColor(mRenderer.getYLabelsColor(0));
				canvas.drawLine(r.left - textSize / 3, sy, r.left, sy, paint);
				canvas.drawText(format(value, step), labelX, sy - mRenderer.getYLabelsVerticalPadding(), paint);
			}

			step = xLabels.size() > 1 ? xLabels.get(1) - xLabels.get(0) : maxX - minX;
			paint.setTextAlign(Paint.Align.CENTER);
			for (double value : xLabels) {
				float sx = screenX(value);
				paint.setColor(mRenderer.getXLabelsColor());
				canvas.drawLine(sx, r.bottom, sx, r.bottom + textSize / 3, paint);
				drawText(canvas, format(value, step), sx,
						r.bottom + textSize * 4 / 3 + mRenderer.getXLabelsPadding(), paint, mRenderer.getXLabelsAngle());
			}
		}
		paint.setTextAlign(Paint.Align.CENTER);
		drawXTextLabels(mRenderer.getXTextLabelLocations(), canvas, paint, showLabels, r.left, r.top, r.bottom,
				xPixelsPerUnit, minX, maxX);

		for (int i = 0; i < mDataset.getSeriesCount(); i++) {
			SimpleSeriesRenderer seriesRenderer = mRenderer.getSeriesRendererAt(i);
			if (seriesRenderer.isDisplayChartValues()) {
				paint.setStyle(Paint.Style.FILL);
				paint.setTextAlign(Paint.Align.CENTER);
				paint.setTextSize(seriesRenderer.getChartValuesTextSize());
				paint.setColor(seriesRenderer.getColor());
				drawChartValuesText(canvas, mDataset.getSeriesAt(i), seriesRenderer, paint, valuePositions.get(i), i, 0);
			}
		}

		if (legendSize > 0) {
			drawLegend(canvas, paint, r.left, y + height - legendSize, x + width - margins[3]);
		}
	}

	/**
	 * Writes the custom text labels (renderer.addXTextLabel) under the X axis, each with a short
	 * tick.
	 */
	protected void drawXTextLabels(Double[] xLabels, Canvas canvas, Paint paint, boolean showLabels, int left,
			int top, int bottom, double xPixelsPerUnit, double minX, double maxX) {
		if (!showLabels) {
			return;
		}
		float textSize = mRenderer.getLabelsTextSize();
		for (Double location : xLabels) {
			if (location < minX || location > maxX) {
				continue;
			}
			float sx = (float) (left + xPixelsPerUnit * (location - minX));
			paint.setColor(mRenderer.getXLabelsColor());
			canvas.drawLine(sx, bottom, sx, bottom + textSize / 3, paint);
			drawText(canvas, mRenderer.getXTextLabel(location), sx,
					bottom + textSize * 4 / 3 + mRenderer.getXLabelsPadding(), paint, mRenderer.getXLabelsAngle());
		}
	}

	/**
	 * Writes the Y value of each point just above its position. positions holds x, y pairs; the
	 * first pair belongs to the series item startIndex.
	 */
	protected void drawChartValuesText(Canvas canvas, XYSeries series, SimpleSeriesRenderer renderer, Paint paint,
			List<Float> positions, int seriesIndex, int startIndex) {
		float gap = renderer.getChartValuesTextSize() / 3;
		for (int k = 0; k + 1 < positions.size(); k += 2) {
			double value = series.getY(startIndex + k / 2);
			canvas.drawText(format(value, 0.01), positions.get(k), positions.get(k + 1) - gap, paint);
		}
	}

	protected Rect getScreenR() {
		return mScreenR;
	}

	protected void setScreenR(Rect screenR) {
		mScreenR = screenR;
	}

	/** minX, maxX, minY, maxY that the last draw used, or null before the first draw. */
	public double[] getCalcRange(int scale) {
		return mCalcRange;
	}

	public double[] toRealPoint(float screenX, float screenY) {
		return toRealPoint(screenX, screenY, 0);
	}

	/** Chart values at a screen point; the point itself while the chart has no plot area yet. */
	public double[] toRealPoint(float screenX, float screenY, int scale) {
		Rect r = getScreenR();
		if (r == null) {
			return new double[] { screenX, screenY };
		}
		double[] range = range(scale);
		return new double[] { range[0] + (screenX - r.left) * (range[1] - range[0]) / r.width(),
				range[2] + (r.bottom - screenY) * (range[3] - range[2]) / r.height() };
	}

	/** Screen point of chart values x, y; the values themselves while the chart has no plot area. */
	public double[] toScreenPoint(double[] realPoint) {
		Rect r = getScreenR();
		if (r == null) {
			return realPoint;
		}
		double[] range = range(0);
		return new double[] { r.left + (realPoint[0] - range[0]) * r.width() / (range[1] - range[0]),
				r.bottom - (realPoint[1] - range[2]) * r.height() / (range[3] - range[2]) };
	}

	/** Screen x of a chart x during draw. */
	protected float screenX(double x) {
		return (float) (mScreenR.left + (x - mCalcRange[0]) * getXPixelsPerUnit());
	}

	/** Screen y of a chart y during draw. */
	protected float screenY(double y) {
		return (float) (mScreenR.bottom - (y - mCalcRange[2]) * mScreenR.height() / (mCalcRange[3] - mCalcRange[2]));
	}

	protected double getXPixelsPerUnit() {
		return mScreenR.width() / (mCalcRange[1] - mCalcRange[0]);
	}

	/** The renderer's range where it sets one, else the data's; never empty. */
	private double[] range(int scale) {
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
		double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (int i = 0; i < mDataset.getSeriesCount(); i++) {
			XYSeries series = mDataset.getSeriesAt(i);
			if (series.getItemCount() > 0) {
				minX = Math.min(minX, series.getMinX());
				maxX = Math.max(maxX, series.getMaxX());
				minY = Math.min(minY, series.getMinY());
				maxY = Math.max(maxY, series.getMaxY());
			}
		}
		if (minX > maxX) {
			minX = 0;
			maxX = 1;
			minY = 0;
			maxY = 1;
		}
		if (mRenderer.isMinXSet(scale)) minX = mRenderer.getXAxisMin(scale);
		if (mRenderer.isMaxXSet(scale)) maxX = mRenderer.getXAxisMax(scale);
		if (mRenderer.isMinYSet(scale)) minY = mRenderer.getYAxisMin(scale);
		if (mRenderer.isMaxYSet(scale)) maxY = mRenderer.getYAxisMax(scale);
		if (minX == maxX) {
			minX -= 1;
			maxX += 1;
		}
		if (minY == maxY) {
			minY -= 1;
			maxY += 1;
		}
		return new double[] { minX, maxX, minY, maxY };
	}

	/**
	 * About count label values from min to max: multiples of a 1, 2 or 5 step (times a power of
	 * ten), the largest such step not above (max - min) / (count - 1).
	 */
	private static List<Double> labels(double min, double max, int count) {
		List<Double> labels = new ArrayList<Double>();
		double raw = count > 1 ? (max - min) / (count - 1) : max - min;
		if (count <= 0 || !(raw > 0)) {
			return labels;
		}
		double power = Math.pow(10, Math.floor(Math.log10(raw)));
		double fraction = raw / power;
		double step = (fraction >= 5 - 1e-9 ? 5 : fraction >= 2 - 1e-9 ? 2 : 1) * power;
		for (long k = (long) Math.ceil(min / step - 1e-9); k * step <= max + step * 1e-9; k++) {
			labels.add(k * step);
		}
		return labels;
	}

	/** A value with as many decimals as step needs, without trailing zeros. */
	private static String format(double value, double step) {
		int decimals = step >= 1 || !(step > 0) ? 0 : (int) Math.ceil(-Math.log10(step) - 1e-9);
		return new BigDecimal(value).setScale(decimals, RoundingMode.HALF_UP).stripTrailingZeros()
				.toPlainString();
	}

	private static void resetStroke(Paint paint) {
		paint.setPathEffect(null);
		paint.setStrokeCap(Paint.Cap.BUTT);
		paint.setStrokeJoin(Paint.Join.MITER);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
	}

	/** Sample and title of each series in rows from left to right, wrapping at right. */
	private void drawLegend(Canvas canvas, Paint paint, float left, float top, float right) {
		float size = mRenderer.getLegendTextSize();
		paint.setTextSize(size);
		paint.setTextAlign(Paint.Align.LEFT);
		float x = left;
		float baseline = top + size * 1.5f;
		for (int i = 0; i < mDataset.getSeriesCount(); i++) {
			String title = mDataset.getSeriesAt(i).getTitle();
			float width = size * 2.5f + paint.measureText(title);
			if (x > left && x + width > right) {
				x = left;
				baseline += size * 1.5f;
			}
			drawLegendShape(canvas, mRenderer.getSeriesRendererAt(i), x, baseline - size / 3, size * 2, paint);
			resetStroke(paint);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(mRenderer.getLabelsColor());
			canvas.drawText(title, x + size * 2.5f, baseline, paint);
			x += width + size;
		}
	}
}
