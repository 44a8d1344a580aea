/*
 * Stand-in for AChartEngine's org.achartengine.chart.LineChart, written from this app's callers:
 * each series is a polyline (dashed when its BasicStroke has intervals) with optional point markers.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.BasicStroke;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Draws each series as one path through its points, styled by its renderer's colour, width and
 * stroke. When a point style is set, it then adds a circle of the renderer's point size at every
 * point.
 */
public class LineChart extends XYChart {
	private static final long serialVersionUID = 1L;

	public LineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(dataset, renderer);
	}

	@Override
	protected List<Float> drawSeries(Canvas canvas, Paint paint, XYSeries series, SimpleSeriesRenderer renderer,
			int seriesIndex) {
		XYSeriesRenderer lineRenderer = (XYSeriesRenderer) renderer;
		List<Float> points = new ArrayList<Float>();
		Path path = new Path();
		for (int i = 0; i < series.getItemCount(); i++) {
			float x = screenX(series.getX(i));
			float y = screenY(series.getY(i));
			points.add(x);
			points.add(y);
			if (i == 0) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
		}
		setLinePaint(paint, lineRenderer);
		canvas.drawPath(path, paint);
		if (lineRenderer.getPointStyle() != null) {
			paint.setPathEffect(null);
			paint.setStyle(lineRenderer.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
			for (int i = 0; i < points.size(); i += 2) {
				canvas.drawCircle(points.get(i), points.get(i + 1), mRenderer.getPointSize(), paint);
			}
		}
		return points;
	}

	@Override
	protected void drawLegendShape(Canvas canvas, SimpleSeriesRenderer renderer, float x, float y, float width,
			Paint paint) {
		XYSeriesRenderer lineRenderer = (XYSeriesRenderer) renderer;
		setLinePaint(paint, lineRenderer);
		canvas.drawLine(x, y, x + width, y, paint);
		if (lineRenderer.getPointStyle() != null) {
			paint.setPathEffect(null);
			paint.setStyle(lineRenderer.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
			canvas.drawCircle(x + width / 2, y, mRenderer.getPointSize(), paint);
		}
	}

	/** Colour, width and the series' BasicStroke (a DashPathEffect for its intervals). */
	private static void setLinePaint(Paint paint, XYSeriesRenderer renderer) {
		paint.setColor(renderer.getColor());
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(renderer.getLineWidth());
		BasicStroke stroke = renderer.getStroke();
		if (stroke != null) {
			paint.setStrokeCap(stroke.getCap());
			paint.setStrokeJoin(stroke.getJoin());
			paint.setStrokeMiter(stroke.getMiter());
			if (stroke.getIntervals() != null) {
				paint.setPathEffect(new DashPathEffect(stroke.getIntervals(), stroke.getPhase()));
			}
		}
	}
}
