/*
 * Stand-in for AChartEngine's org.achartengine.chart.PointStyle, written from this app's callers.
 */
package org.achartengine.chart;

/** Marker drawn at each point of a line series. */
public enum PointStyle {
	CIRCLE
}
