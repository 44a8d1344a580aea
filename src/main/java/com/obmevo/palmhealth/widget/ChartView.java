/*
 * Draws a line chart from a caller-supplied dataset. It can add horizontal, diagonal or piecewise
 * reference lines, which are queued through the addStandard methods and must be added before
 * setData. setData consumes and clears those queues, computes X and Y ranges and a rounded Y tick
 * step, styles each series, then rebuilds all child views. A touch that starts inside the plot
 * area drags a vertical marker and shows the details entry for the X value under it; on release
 * the marker snaps to the nearest whole X. The white plot background and the marker are created
 * during the first draw after a rebuild, because only then are the plot bounds known.
 */
package com.obmevo.palmhealth.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevo.palmhealth.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.chart.AbstractChart;
import org.achartengine.chart.LineChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.BasicStroke;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * 图表
 *
 */
public class ChartView extends RelativeLayout {
	/** 曲线颜色 */
	private static final int[] COLOR = { 0xFF000000, 0xFF0AC852 };
	/** 标准曲线颜色 */
	private static final int[] COLOR_STANDARD = { 0xFF156EC5, 0xFFDA9F20 };

	/**
	 * Holds the caller's data series only; standard lines go into the caller's dataset, so this
	 * count is what separates data series from standard series when renderers are assigned.
	 */
	private XYMultipleSeriesDataset dataset;
	private MLineChart chart;
	private MGraphicalView graphicalView;
	private TextView tvDetail;

	//标准曲线集合
	private List<Double> values = new ArrayList<Double>();
	/**
	 * Shared by all three kinds of standard line: entry i is the title for values.get(i) or
	 * brokenValues.get(i), depending on which kind setData builds.
	 */
	private List<String> titles = new ArrayList<String>();
	private List<double[]> brokenValues = new ArrayList<double[]>();
	/**
	 * Right end of the diagonal standard line; setData also uses it as the starting maxX.
	 */
	private double diagonalX;
	/**
	 * When set, setData builds only the piecewise lines and ignores queued horizontal or diagonal
	 * values.
	 */
	private boolean isBroken;
	private boolean isDiagonal;

	private View vLine;
	/**
	 * X bounds of the data, set by setData; the touch handling clamps the marker to them and
	 * subtracts minX to index details.
	 */
	private double minX, maxX;
	private String[] details;

	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChartView(Context context) {
		super(context);
	}

	/**
	 * 添加一条标准曲线
	 * @param value Y值
	 * @param title 标题
	 */
	public void addStandard(double value, String title) {
		// Queued until the next setData, which turns it into a horizontal line across the data's X
		// range and then clears the queue.
		values.add(value);
		titles.add(title);
	}

	/**
	 * 添加一条斜边标准曲线
	 * @param maxYValue 最大Y值
	 * @param maxXValue 最大X值
	 * @param title  标题
	 */
	public void addStandardDiagonal(double maxYValue, double maxXValue, String title) {
		// The resulting line runs from the origin (0, 0) to (maxXValue, maxYValue), and the X
		// range is forced to start at 0.
		isDiagonal = true;
		diagonalX = maxXValue;
		values.add(maxYValue);
	    titles.add(title);
	}
	
	/**
	 * 添加一条分段标准曲线
	 * @param values 各X位置对应的Y值
	 * @param title 标题
	 */
	public void addStandardBroken(double[] values, String title) {
		// Each array element j becomes the point (j, values[j]); the first array's length also
		// fixes the X range as 0 to length - 1.
		isBroken = true;
		brokenValues.add(values);
		titles.add(title);
	}

	/**
	 * 添加修改数据
	 * @param dataset 数据集合
	 * @param details 显示的详细数据
	 */
	public void setData(XYMultipleSeriesDataset dataset, String[] details) {
		// Delegates with no dates; the three-argument overload never reads them.
		setData(dataset, null, details);
	}

	/**
	 * 添加修改数据
	 * @param dataset 数据集合
	 * @param details 显示的详细数据
	 */
	public void setData(XYMultipleSeriesDataset dataset, String[] dates, String[] details) {
		// A new dataset holding the caller's series, taken before any standard lines are appended
		// to the caller's dataset.
		this.dataset = new XYMultipleSeriesDataset();
		this.dataset.addAllSeries(Arrays.asList(dataset.getSeries()));
		this.details = details;
		//获取最大最小值
		minX = Integer.MAX_VALUE;
		// Starting maxX at 0 means the computed maxX is never below 0, even if every X value is
		// negative.
		maxX = 0;
		if (isDiagonal) {
			minX = 0;
			maxX = diagonalX;
		} else if (isBroken) {
			minX = 0;
			// Only the first piecewise array sets this bound; for example, an array of length 7
			// gives X from 0 to 6.
			maxX = brokenValues.get(0).length - 1;
		}
		for (int i = 0; i < dataset.getSeriesCount(); i++) {
			XYSeries series = dataset.getSeriesAt(i);
			minX = Math.min(minX, series.getMinX());
			maxX = Math.max(maxX, series.getMaxX());
		}
		// One X label per whole unit: X from 3 to 9 gives 7 labels.
		int xLables = (int) (Math.round(maxX - minX) + 1);
		//去除负值数据
		for (int i = 0; i < dataset.getSeriesCount(); i++) {
			XYSeries series = dataset.getSeriesAt(i);
			// j advances only when nothing is removed, because removal shifts the next point into
			// slot j; the X range was already taken, so removed points still count toward it.
			for (int j = 0; j < series.getItemCount();) {
				if (series.getY(j) < 0) {
					series.remove(j);
				} else {
					j++;
				}
			}
		}
		//添加标准曲线
		if (isBroken) {
			for (int i = 0; i < brokenValues.size(); i++) {
				XYSeries series = new XYSeries(titles.get(i));
				double[] standardValues = brokenValues.get(i);
				for (int j = 0; j < standardValues.length; j++){
					series.add(j, standardValues[j]);
				}
				dataset.addSeries(series);
			}
			brokenValues.clear();
			isBroken = false;
		} else {
			for (int i = 0; i < values.size(); i++) {
				XYSeries series = new XYSeries(titles.get(i));
				// With a single X value (minX == maxX), the line spans minX - 0.5 to maxX + 0.5 so
				// it still has visible length.
				if (minX < maxX) {
					if (isDiagonal) {
						series.add(0, 0);
					} else {
						series.add(minX, values.get(i));
					}
					series.add(maxX, values.get(i));
				} else {
					series.add(minX - 0.5, values.get(i));
					series.add(maxX + 0.5, values.get(i));
				}
				dataset.addSeries(series);
			}
			values.clear();
		}
		
		titles.clear();
		//获取Y轴最大最小值
		double minY = Integer.MAX_VALUE;
		// As with maxX, starting at 0 keeps maxY at 0 or above.
		double maxY = 0;
		for (int i = 0; i < dataset.getSeriesCount(); i++) {
			XYSeries series = dataset.getSeriesAt(i);
			minY = Math.min(minY, series.getMinY());
			maxY = Math.max(maxY, series.getMaxY());
		}
		//设置Y轴数据
		double range = maxY - minY;
		// The exact decimal form of the range gives its significant digits and a scale; scale is
		// shifted so that the first two digits read as an integer at 10^-scale. For example, a
		// range of 37 gives digits "37" and scale 1.
		BigDecimal tmp = new BigDecimal(range);
		String str = tmp.unscaledValue().toString();
		//val 头前两位近似值
		int scale = tmp.scale() - str.length() + 3;
		if (str.length() > 2) {
			str = str.substring(0, 2);
		}
		//近似值
		int val = Integer.parseInt(str);
		//刻度间隔的非标度值
		long l = 10;

		// A zero range has no digits to round to, so the step becomes minY itself; for example,
		// minY 3.5 gives a step of 3.5. If minY is also 0, the step stays 10 at scale 2, which is
		// 0.1.
		if (val == 0) {
			if (minY != 0) {
				BigDecimal b2 = BigDecimal.valueOf(minY);
				l = b2.unscaledValue().longValue();
				scale = b2.scale();
			}
		} else if (val == 1) {
			l = 10;
		} else if (val == 2) {
			l = 20;
		} else if (val <= 5) {
			l = 50;
		} else if (val <= 10) {
			l = 100;
		} else if (val <= 20) {
			l = 20;
		} else if (val <= 50) {
			l = 50;
		} else {
			l = 100;
		}
		// Continuing the example, val 37 picks l = 50 and scale 1, so every = 5.0. A range of 5
		// gives "5", scale 2 and l = 50, so every = 0.5.
		double every = BigDecimal.valueOf(l, scale).doubleValue();
		//重设最大最小
		minY = (Math.round(minY / every) - 1) * every;
		maxY = (Math.round(maxY / every) + 1) * every;
		int yLables = (int) Math.round((maxY - minY) / every) + 1;
		XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
		mRenderer.setMargins(new int[] { getDimensionPixelSize(R.dimen.dp70), getDimensionPixelSize(R.dimen.dp68), getDimensionPixelSize(R.dimen.dp31), getDimensionPixelSize(R.dimen.dp68) });
		mRenderer.setLegendHeight(getDimensionPixelSize(R.dimen.dp34));
		mRenderer.setYLabelsPadding(getDimensionPixelSize(R.dimen.dp7));
		mRenderer.setYLabelsVerticalPadding(-getDimensionPixelSize(R.dimen.dp6));
		mRenderer.setApplyBackgroundColor(true);
		mRenderer.setBackgroundColor(Color.TRANSPARENT);
		mRenderer.setMarginsColor(Color.argb(0, 0x01, 0x01, 0x01));
		mRenderer.setLabelsColor(0xFF323232);
		mRenderer.setXLabelsColor(0xFF323232);
		mRenderer.setYLabelsColor(0, 0xFF323232);
		mRenderer.setAxesColor(0xFF959595);
		mRenderer.setLabelsTextSize(getDimensionPixelSize(R.dimen.dp14));
		mRenderer.setLegendTextSize(getDimensionPixelSize(R.dimen.dp12));
		mRenderer.setShowGrid(true);
		mRenderer.setClickEnabled(true);

		{
			// The X axis is padded by one unit on each side so the end points are not drawn on the
			// axis.
			mRenderer.setRange(new double[] { minX - 1, maxX + 1, minY, maxY });
			mRenderer.setXLabels(xLables);// 小刻度线个数
			mRenderer.setYLabels(yLables);// 小刻度线个数
			mRenderer.setYLabelsAlign(Paint.Align.RIGHT);
		}
		
		mRenderer.setPointSize(getDimensionPixelSize(R.dimen.dp3));
		for (int i = 0; i < dataset.getSeriesCount(); i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setLineWidth(2);
			
			// Series past the caller's count are standard lines and are drawn dashed. Only two
			// colours exist each for data and standard series, so at most two of each can be
			// styled.
			if (i >= this.dataset.getSeriesCount()) {
				r.setStroke(new BasicStroke(Paint.Cap.BUTT, Paint.Join.BEVEL, 0, new float[] { getDimensionPixelSize(R.dimen.dp3), getDimensionPixelSize(R.dimen.dp3) }, 0));
				r.setColor(COLOR_STANDARD[i - this.dataset.getSeriesCount()]);
			} else {
				r.setFillPoints(true);
				r.setPointStyle(PointStyle.CIRCLE);
				r.setColor(COLOR[i]);
			}

			mRenderer.addSeriesRenderer(r);
		}

		chart = new MLineChart(dataset, mRenderer);

		// Removing every child also detaches the old marker, so the next onDraw builds a new one
		// against the new chart.
		removeAllViews();
		graphicalView = new MGraphicalView(getContext(), chart);
		graphicalView.setClickable(true);
		addView(graphicalView);

		tvDetail = new TextView(getContext());
		tvDetail.setBackgroundResource(R.drawable.chart_detail);
		tvDetail.setGravity(Gravity.CENTER_VERTICAL);
		tvDetail.setPadding(getDimensionPixelSize(R.dimen.dp10), 0, 0, 0);
		tvDetail.setTextColor(0xFF323232);
		tvDetail.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = getDimensionPixelSize(R.dimen.dp20);
		params.leftMargin = getDimensionPixelSize(R.dimen.dp68);
		params.rightMargin = getDimensionPixelSize(R.dimen.dp68);
		addView(tvDetail, params);

		// Shows the last entry because the marker starts at maxX; details must not be empty.
		tvDetail.setText(details[details.length - 1]);
	}

	/**
	 * Moves the marker to screen position x, clamped to the plot positions of minX and maxX, and
	 * shows the details entry for the X value there. For example, with minX 2 and a finger at X
	 * 5.4, the value is 5 and details[3] is shown.
	 */
	private void onPositionChanged(float x) {
		// 将X坐标限制在数据的最小和最大X之间
		double[] points = {minX, 0};
		double minChartX = chart.toScreenPoint(points)[0];
		double[] points1 = {maxX, 0};
		double maxChartX = chart.toScreenPoint(points1)[0];
		if (x < minChartX) {
			x = (float) minChartX;
		} else if (x > maxChartX) {
			x = (float) maxChartX;
		}

		LayoutParams lp = (LayoutParams) vLine.getLayoutParams();
		// Centres the marker on x.
		lp.leftMargin = (int) (x - vLine.getWidth() / 2);
		vLine.requestLayout();

		int value = (int) Math.round(chart.toRealPoint(x, 0)[0]);
		// Records the current X so the marker is placed correctly if onDraw has to rebuild it.
		graphicalView.x = value;
		graphicalView.invalidate();
		tvDetail.setText(details[(int) Math.round(value - minX)]);
	}

	private class MGraphicalView extends GraphicalView {
		/**
		 * Starts at the rounded right end of the data, matching the initial detail text.
		 */
		private int x = (int) (Math.round(maxX));
		private boolean isIn;

		public MGraphicalView(Context context, AbstractChart chart) {
			super(context, chart);
		}

		@SuppressLint("DrawAllocation")
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			Rect r = chart.getScreenR();
			// Runs on the first draw after a rebuild. It adds a white view the size of the plot
			// area at index 0, behind the chart, then the marker. These addView calls go to the
			// enclosing ChartView, because this class is not a ViewGroup.
			if (vLine == null || vLine.getParent() == null) {
				View view = new View(getContext());
				view.setBackgroundColor(Color.WHITE);
				LayoutParams params = new LayoutParams(r.width(), r.height());
				params.leftMargin = r.left;
				params.topMargin = r.top;
				addView(view, 0, params);

				vLine = new ImageView(getContext());
				vLine.setBackgroundResource(R.drawable.chart_line);
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, r.height() + getDimensionPixelSize(R.dimen.dp21));
				params.topMargin = getDimensionPixelSize(R.dimen.dp53);

				double[] point = {x, 0};
				point = chart.toScreenPoint(point);
				// Measuring first gives the marker a width before layout, so it can be centred on
				// the data X.
				vLine.measure(0, 0);
				params.leftMargin = (int) (point[0] - vLine.getMeasuredWidth() / 2);
				addView(vLine, params);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {

			float x = event.getX();
			float y = event.getY();

			Rect r = chart.getScreenR();
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// A gesture is tracked only if it starts strictly inside the plot area; later
				// moves outside it are still followed and get clamped by onPositionChanged.
				if (r.left < x && x < r.right && r.top < y && y < r.bottom) {
					isIn = true;
				}
			}

			if (isIn)
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					onPositionChanged(x);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// On release, the X under the finger is rounded to a whole data value and
					// turned back into a screen position, so the marker snaps onto a data point.
					double[] value = chart.toRealPoint(x, 0);
					value[0] = Math.round(value[0]);
					value = chart.toScreenPoint(value);
					onPositionChanged((float) value[0]);
					isIn = false;
				}

			// Always consumes the event, even outside the plot area.
			return true;
		}
	}

	private class MLineChart extends LineChart {
		private static final long serialVersionUID = 1L;

		public MLineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer mRenderer) {
			super(dataset, mRenderer);
		}

		@Override
		protected Rect getScreenR() {
			return super.getScreenR();
		}

		@Override
		public double[] toRealPoint(float screenX, float screenY, int scale) {
			double realMinX = mRenderer.getXAxisMin(scale);
			double realMaxX = mRenderer.getXAxisMax(scale);
			double realMinY = mRenderer.getYAxisMin(scale);
			double realMaxY = mRenderer.getYAxisMax(scale);
			if (!mRenderer.isMinXSet(scale) || !mRenderer.isMaxXSet(scale) || !mRenderer.isMinYSet(scale)
					|| !mRenderer.isMaxYSet(scale)) {
				double[] ranges = getCalcRange(scale);
				if (ranges != null) {
					realMinX = ranges[0];
					realMaxX = ranges[1];
					realMinY = ranges[2];
					realMaxY = ranges[3];
				}
			}

			double[] realPoint = null;
			if (getScreenR() != null)
				realPoint = new double[] {
						(screenX - getScreenR().left) * (realMaxX - realMinX) / getScreenR().width() + realMinX,
						(getScreenR().top + getScreenR().height() - screenY) * (realMaxY - realMinY)
								/ getScreenR().height() + realMinY };
			else {
				// Without a plot rectangle there is nothing to scale against, so the screen
				// coordinates are returned as they are.
				realPoint = new double[] { screenX, screenY };
			}
			return realPoint;
		}
	}

	private int getDimensionPixelSize(int resId) {
		return getResources().getDimensionPixelSize(resId);
	}

}
