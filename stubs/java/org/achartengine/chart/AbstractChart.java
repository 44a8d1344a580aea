/*
 * Stand-in for AChartEngine's org.achartengine.chart.AbstractChart, written from this app's callers.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.Serializable;

import org.achartengine.renderer.DefaultRenderer;

public abstract class AbstractChart implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Draws the whole chart into the rectangle x, y, width, height of the canvas. */
	public abstract void draw(Canvas canvas, int x, int y, int width, int height, Paint paint);

	/**
	 * Fills the rectangle with color when newColor is set, else with the renderer's background
	 * colour if the renderer applies one.
	 */
	protected void drawBackground(DefaultRenderer renderer, Canvas canvas, int x, int y, int width, int height,
			Paint paint, boolean newColor, int color) {
		if (newColor || renderer.isApplyBackgroundColor()) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(newColor ? color : renderer.getBackgroundColor());
			canvas.drawRect(x, y, x + width, y + height, paint);
		}
	}

	/**
	 * Height kept for the legend under the chart: 0 when the legend is hidden, the renderer's
	 * legend height when it sets one, else defaultSize plus extraHeight.
	 */
	protected int getLegendSize(DefaultRenderer renderer, int defaultSize, float extraHeight) {
		if (!renderer.isShowLegend()) {
			return 0;
		}
		int size = renderer.getLegendHeight();
		return size > 0 ? size : (int) (defaultSize + extraHeight);
	}

	/** Draws text at x, y, turned by angle degrees around that point. */
	protected void drawText(Canvas canvas, String text, float x, float y, Paint paint, float angle) {
		if (angle != 0) {
			canvas.save();
			canvas.rotate(angle, x, y);
			canvas.drawText(text, x, y, paint);
			canvas.restore();
		} else {
			canvas.drawText(text, x, y, paint);
		}
	}
}
