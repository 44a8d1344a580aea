/*
 * Draws a blood pressure or blood glucose chart on top of an ImageView from readings grouped by
 * period. setData stores the groups, margins, cycle and type and schedules a redraw. onDraw first
 * draws the reference lines, then walks the groups to place one x position per group, draws a
 * marker for each series value and records its point in that series' list. drawScrollPaint then
 * joins the recorded points of each series with cubic curves. The point lists are fields shared
 * between the marker pass and the curve pass, and clearList empties them for the current type
 * before each pass.
 */
package com.obmevo.palmhealth.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.Physiology;

import java.util.ArrayList;
import java.util.List;

/**
 * 健康数据折线图
 */
public class HealthChartChartView extends ImageView {

	// 折线的宽度
	private static int STROKE_WIDTH ;

	// 当前画哪种曲线
	private int type;

	// 当前的周期
	private int cycle;

	private boolean state;

	// 图表的左边距离和右边距离
	private int left, right;

	// 纵坐标的最大值和最小值

	private float maxY, minY;
	// 小圆点的半径
	private static int RADIUS;

	/**
	 * Groups from Physiology.getPhysiologiesGroup for the current cycle; each inner list becomes
	 * one x position. Stays null until setData, and then onDraw draws only the reference lines.
	 */
	private List<List<Physiology>> lists;

	// 舒张压(低压)点的list
	private List<Point> diaPoints;

	// 收缩压(高压)点的list
	private List<Point> sysPoints;

	// 空腹血糖
	private List<Point> beforePoints;

	// 餐后血糖
	private List<Point> afterPoints;

	// 随机血糖
	private List<Point> autoPoints;

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public HealthChartChartView(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);

		init();
	}

	public HealthChartChartView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		init();
	}

	public HealthChartChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HealthChartChartView(Context context) {
		super(context);
		init();
	}

	/**
	 * Every constructor ends here. The static sizes are overwritten with the same resource pixel
	 * values by each new instance, and the point lists are created once and reused across draws.
	 */
	private void init() {
		STROKE_WIDTH = getResources().getDimensionPixelSize(R.dimen.dp1);
		RADIUS = getResources().getDimensionPixelSize(R.dimen.dp2);

		diaPoints = new ArrayList<>();
		sysPoints = new ArrayList<>();
		beforePoints = new ArrayList<>();
		afterPoints = new ArrayList<>();
		autoPoints = new ArrayList<>();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 设置画图所需要的数据
	 * 
	 * @param physiologies
	 *            对应当前的数据
	 * @param cycle
	 *            当前的周期
	 * @param left
	 *            左边距离
	 * @param right
	 *            右边距离
	 * @param maxY
	 *            纵坐标最大值
	 * @param minY
	 *            纵坐标最小值
	 * @param type
	 *            当前画哪条线
	 */
	public void setData(List<Physiology> physiologies, int cycle, int left,
			int right, float maxY, float minY, int type) {
		// invalidate below makes onDraw run later with these values, so all fields must be set
		// before it.
		lists =  Physiology.getPhysiologiesGroup(physiologies, cycle);
		this.left = left;
		this.right = right;
		this.maxY = maxY;
		this.minY = minY;
		this.cycle = cycle;
		this.type = type;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Reference lines go first so that markers and curves paint over them.
		plantLine(canvas, type);
		if (lists != null) {
			Paint paintDia = new Paint();
			paintDia.setStrokeWidth(STROKE_WIDTH);
			paintDia.setStyle(Paint.Style.STROKE);
			paintDia.setColor(Color.WHITE);
			paintDia.setAntiAlias(true);

			Paint paintSys = new Paint();
			paintSys.setStrokeWidth(STROKE_WIDTH);
			paintSys.setStyle(Paint.Style.STROKE);
			paintSys.setColor(getResources().getColor(R.color.cffff00));
			paintSys.setAntiAlias(true);

			// 随机血糖
			Paint paintBefore = new Paint();
			paintBefore.setStrokeWidth(STROKE_WIDTH);
			paintBefore.setStyle(Paint.Style.STROKE);
			paintBefore.setColor(getResources().getColor(R.color.c00ffe4));
			paintBefore.setAntiAlias(true);

			float y = 0;
			String max = "", min = "";

			// Cycles 2 and 3 collect and mark points in forDraw, then join them once. Cycle 4 has
			// its own loop that plots averages. Any other cycle leaves only the reference lines.
			switch (cycle) {

			case 2:
				forDraw(canvas, paintDia, paintSys, paintBefore, max, min, y, getHeight(), cycle);
				drawScrollPaint(canvas, paintDia, paintSys, paintBefore);
				break;

			case 3:
				
					forDraw(canvas, paintDia, paintSys, paintBefore, max, min, y, getHeight(), cycle);
					drawScrollPaint(canvas, paintDia, paintSys, paintBefore);
				
				break;

			case 4:

				clearList();
				for (int i = 0; i < lists.size(); i++) {
					List<Physiology> physiologies = lists.get(i);
					// An empty group adds no point, so the curve joins its neighbours directly.
					// The x formula below uses integer math: width 500, margins 20 and 20, five
					// groups puts group 2 at 20 + 460*2/4 = 250.
					if (!physiologies.isEmpty()) {
						// 计算点x坐标
						int x = left + (getWidth() - left - right) * i
								/ (lists.size() - 1);

						switch (physiologies.get(0).getType()) {
						// 血压
						case 1: {
							// j = 0 marks self-measured averages with circles and j = 1 marks
							// doctor-measured averages with triangles. Both go into the same
							// diastolic and systolic lists, so a curve can pass through two points
							// at one x.
							List<Physiology> phyDoctor = Physiology.getPhysiologyByDoctor(physiologies);
							List<Physiology> phyPeople = Physiology.getPhysiologyByPeople(physiologies);
							for (int j = 0; j < 2; j++) {
								List<Physiology> phyDraw = new ArrayList<>();
								if (j == 0) {
									// 自测数据画圆点
									phyDraw = phyPeople;
								} else {
									// 医生测量数据画三角形
									phyDraw = phyDoctor;
								}
								if (!phyDraw.isEmpty()) {
									max = Physiology.getDiastolicAverage(phyDraw);
									min = Physiology.getSystolicAverage(phyDraw);
									// The value is capped at 200 and flipped so that larger values
									// sit higher: with height 400 and value 80, y =
									// (200-80)*400/200 = 240. A value of 200 or more lands at y =
									// 0.
									y = (200 - judgeValue(max, 200)) * getHeight() / 200;
									diaPoints.add(new Point(x, (int) y));
									if (j == 0) {
										canvas.drawCircle(x, y, RADIUS, paintDia);
									} else if (j == 1) {
										drawTriangle(canvas, paintDia, x, y);
									}
									y = (200 - judgeValue(min, 200)) * getHeight() / 200;
									sysPoints.add(new Point(x, (int) y));
									if (j == 0) {
										canvas.drawCircle(x, y, RADIUS, paintSys);
									} else if (j == 1) {
										drawTriangle(canvas, paintSys, x, y);
									}
								}
							}
							// This runs once for each non-empty group, so it joins every point
							// collected so far each time it is called.
							drawScrollPaint(canvas, paintDia, paintSys, paintBefore);
							break;
						}

						// 血糖
						case 2: {
							List<Physiology> beforeList = new ArrayList<>();
							List<Physiology> afterList = new ArrayList<>();
							List<Physiology> autoList = new ArrayList<>();
							// The three checks are independent, so one reading with several
							// glucose fields filled joins several lists.
							for(Physiology physiology : physiologies){
								if(physiology.getBeforeMeal() != null && !"".equals(physiology.getBeforeMeal())){
									beforeList.add(physiology);
								} if(physiology.getAfterMeal() != null && !"".equals(physiology.getAfterMeal())){
									afterList.add(physiology);
								} if(physiology.getAutoGlucose() != null && !"".equals(physiology.getAutoGlucose())){
									autoList.add(physiology);
								}
							}

							// 绘制空腹血糖
							if(beforeList != null && beforeList.size() != 0){
								min = Physiology.getGlucoseBeforeAverage(beforeList);
								// Glucose uses a scale of 20: with height 400 and value 7.5, y =
								// (20-7.5)*400/20 = 250.
								y = (20 - judgeValue(min, 20)) * getHeight() / 20;
								beforePoints.add(new Point(x, (int) y));
								canvas.drawCircle(x, y, RADIUS, paintDia);
							}

							// 绘制餐后血糖
							if(afterList != null && afterList.size() != 0){
								max = Physiology.getGlucoseAfterAverage(afterList);
								y = (20 - judgeValue(max, 20)) * getHeight() / 20;
								afterPoints.add(new Point(x, (int) y));
								canvas.drawCircle(x, y, RADIUS, paintSys);
							}

							// 绘制随机血糖
							if(autoList != null && autoList.size() != 0){
								max = Physiology.getGlucoseAutoAverage(autoList);
								y = (20 - judgeValue(max, 20)) * getHeight() / 20;
								autoPoints.add(new Point(x, (int) y));
								canvas.drawCircle(x, y, RADIUS, paintBefore);
							}

							drawScrollPaint(canvas, paintDia, paintSys, paintBefore);
							break;
						}
						}
					}
				}
				break;

			}
		}
	}

	/**
	 * 画贝塞尔曲线
	 */
	private void drawScrollLine(List<Point> ssPoints, Canvas canvas, Paint paint) {
		Path path = null;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(STROKE_WIDTH);
		// With fewer than two points nothing is drawn. Each segment is stroked as its own Path.
		if (ssPoints.size() >= 2) {
			Point startp = new Point(); // 起点
			Point endp = new Point(); // 终点
			for (int i = 0; i < ssPoints.size() - 1; i++) {
				startp = ssPoints.get(i);
				endp = ssPoints.get(i + 1);
				// Both control points share the midpoint x and keep the y of their own end. This
				// makes the curve leave and enter each point horizontally: (0,100) to (100,200)
				// uses controls (50,100) and (50,200).
				int wt = (startp.x + endp.x) / 2;
				Point p3 = new Point();
				Point p4 = new Point();
				p3.y = startp.y;
				p3.x = wt;
				p4.y = endp.y;
				p4.x = wt;

				path = new Path();
				path.moveTo(startp.x, startp.y);
				path.cubicTo(p3.x, p3.y, p4.x, p4.y, endp.x, endp.y); // 贝塞尔曲线
				
				canvas.drawPath(path, paint);
			}
		}
	}

	/**
	 * Used for cycles 2 and 3. Blood pressure is plotted from averages, as in cycle 4. Glucose
	 * puts each series' maximum on the curve and, for cycles other than 4, adds a loose circle at
	 * the minimum that is not part of any curve.
	 */
	private void forDraw(Canvas canvas, Paint paintDia, Paint paintSys, Paint paintBefore, 
			String beforeMax, String beforeMin, float y,
			int height,int cycle) {
		// Clearing first keeps points from an earlier draw out of this pass.
		clearList();
		for (int i = 0; i < lists.size(); i++) {
			List<Physiology> physiologies = lists.get(i);
			if (!physiologies.isEmpty()) {
				// 计算点x坐标
				int x = left + (getWidth() - left - right) * i
						/ (lists.size() - 1);

				switch (physiologies.get(0).getType()) {
				// 血压
				case 1: {
					List<Physiology> phyDoctor = Physiology.getPhysiologyByDoctor(physiologies);
					List<Physiology> phyPeople = Physiology.getPhysiologyByPeople(physiologies);
					for (int j = 0; j < 2; j++) {
						List<Physiology> phyDraw = new ArrayList<>();
						if (j == 0) {
							// 自测数据画圆点
							phyDraw = phyPeople;
						} else {
							// 医生测量数据画三角形
							phyDraw = phyDoctor;
						}
						if (!phyDraw.isEmpty()) {
							String dia = Physiology.getDiastolicAverage(phyDraw);
							String sys = Physiology.getSystolicAverage(phyDraw);
							float yDia = (200 - judgeValue(dia, 200)) * height / 200;
							diaPoints.add(new Point(x, (int) yDia));
							if (j == 0) {
								paintDia.setStyle(Paint.Style.STROKE);
								canvas.drawCircle(x, yDia, RADIUS, paintDia);
							} else if (j == 1) {
								paintDia.setStyle(Paint.Style.STROKE);
								drawTriangle(canvas, paintDia, x, yDia);
							}
							float ySys = (200 - judgeValue(sys, 200)) * height / 200;
							sysPoints.add(new Point(x, (int) ySys));
							if (j == 0) {
								paintDia.setStyle(Paint.Style.STROKE);
								canvas.drawCircle(x, ySys, RADIUS, paintSys);
							} else if (j == 1) {
								paintDia.setStyle(Paint.Style.STROKE);
								drawTriangle(canvas, paintSys, x, ySys);
							}
						}
					}
					break;
				}

				// 血糖
				case 2: {
					List<Physiology> beforeList = new ArrayList<>();
					List<Physiology> afterList = new ArrayList<>();
					List<Physiology> autoList = new ArrayList<>();
					for(Physiology physiology : physiologies){
						if(physiology.getBeforeMeal() != null && !"".equals(physiology.getBeforeMeal())){
							beforeList.add(physiology);
						} if(physiology.getAfterMeal() != null && !"".equals(physiology.getAfterMeal())){
							afterList.add(physiology);
						} if(physiology.getAutoGlucose() != null && !"".equals(physiology.getAutoGlucose())){
							autoList.add(physiology);
						}
					}

					// 绘制空腹血糖
					if(beforeList != null && beforeList.size() != 0){
						// Only the maximum's point is recorded, so the fasting curve follows the
						// group maxima.
						float max = (20 - judgeValue(Physiology.getMaxGlucoseBefore(beforeList),20)) * height/20;
						beforePoints.add(new Point(x, (int) max));
						canvas.drawCircle(x,max,RADIUS,paintDia);
						// 周期不为4时同时画出最小值
						if (cycle != 4) {
							// The minimum is drawn only as a circle and is not added to
							// beforePoints.
							float min = (20 - judgeValue(Physiology.getMinGlucoseBefore(beforeList),20)) * height/20;
							canvas.drawCircle(x, min, RADIUS, paintDia);
						}
					}

					// 绘制餐后血糖
					if(afterList != null && afterList.size() != 0){
						float max = (20 - judgeValue(Physiology.getMaxGlucoseAfter(afterList),20)) * height/20;
						afterPoints.add(new Point(x, (int) max));
						canvas.drawCircle(x, max, RADIUS, paintSys);
						if (cycle != 4) {
							float min = (20 - judgeValue(Physiology.getMinGlucoseAfter(afterList),20)) * height/20;
							canvas.drawCircle(x, min, RADIUS, paintSys);
						}
					}

					// 绘制随机血糖
					if(autoList != null && autoList.size() != 0){
						float max = (20 - judgeValue(Physiology.getMaxGlucoseAuto(autoList),20)) * height/20;
						autoPoints.add(new Point(x, (int) max));
						canvas.drawCircle(x, max, RADIUS, paintBefore);
						if (cycle != 4) {
							float min = (20 - judgeValue(Physiology.getMinGlucoseAuto(autoList),20)) * height/20;
							canvas.drawCircle(x, min, RADIUS, paintBefore);
						}
					}
					break;
				}
				}
			}
		}
	}

	/**
	 * 绘制标准线
	 */
	private void plantLine(Canvas canvas,int type) {

		// The dash pattern is 4 px drawn, then 4 px skipped.
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(STROKE_WIDTH);
		paint.setPathEffect(new DashPathEffect(new float[] { 4, 4 }, 0));// 虚线

		float y1 = 0,y2 = 0,y3 = 0;
		// Under the data mapping, the pressure lines sit at values 90 (110*h/200) and 140
		// (60*h/200). The glucose lines sit at 6.1 and 7.8. Any other type leaves y1 and y2 at 0,
		// so both dashed lines fall on the top edge.
		switch (type){
			// 血压
			case 1:
			y1 = 110f * getHeight()/200;
		    y2 = 60f * getHeight()/200;
			break;

			// 血糖
			case 2:
			 y1 = (float) (13.9 * getHeight()/20);
			 y2 = (float) (12.2 * getHeight()/20);
			 y3 = (float) (12.2 * getHeight()/20);
			 break;

		}

		Path path = new Path();
		path.moveTo(0, y1);
		path.lineTo(getWidth(), y1);

		Path path2 = new Path();
		path2.moveTo(0, y2);
		path2.lineTo(getWidth(), y2);

		// The solid line uses y3, which equals y2. It is drawn before the dashed lines, so the
		// dashed second line shows on top of it.
		if (type == 2) {
			Paint paint3 = new Paint();
			paint3.setColor(getResources().getColor(R.color.c00ffe4));
			paint3.setStyle(Paint.Style.STROKE);
			paint3.setStrokeWidth(STROKE_WIDTH);

			Path path3 = new Path();
			path3.moveTo(0, y3);
			path3.lineTo(getWidth(), y3);
			canvas.drawPath(path3, paint3);
		}

		canvas.drawPath(path, paint);
		canvas.drawPath(path2, paint);

	}

	/**
	 * 将值限制在上限以内,超过上限时返回上限
	 */
	private float judgeValue(String highVoltage,int temp) {

		// Float.parseFloat throws on null or non-numeric text, and onDraw does not catch it.
		// Values at or above the cap return the cap; there is no lower bound, so negative values
		// map below the view.
		if (Float.parseFloat(highVoltage) < temp) {
			return Float.parseFloat(highVoltage);
		} else {
			return temp;
		}
	}

	private void clearList() {
		// Only the lists of the current type are emptied, which matches the lists that
		// drawScrollPaint reads for that type.
		switch (type) {
		// 血压
		case 1:
			diaPoints.clear();
			sysPoints.clear();
			break;

		// 血糖
		case 2:
			beforePoints.clear();
			afterPoints.clear();
			autoPoints.clear();
			break;

		}
	}

	/**
	 * 画贝塞尔线
	 */
	private void drawScrollPaint(Canvas canvas, Paint paintDia,
								 Paint paintSys, Paint paintBefore) {
		// For glucose, the after-meal curve is drawn first and the random curve last, so later
		// curves cover earlier ones where they cross.
		switch (type) {

		// 血压
		case 1:
			drawScrollLine(diaPoints, canvas, paintDia);
			drawScrollLine(sysPoints, canvas, paintSys);
			break;

		// 血糖
		case 2:
			drawScrollLine(afterPoints, canvas, paintSys);
			drawScrollLine(beforePoints, canvas, paintDia);
			drawScrollLine(autoPoints, canvas, paintBefore);
			break;
		}
	}

	/**
	 * 画三角形
	 * 
	 * @param canvas
	 * @param paint
	 *            对应绘制的画笔
	 * @param x
	 *            三角形中心点 x坐标
	 * @param y
	 *            三角形中心点 y坐标
	 */
	private void drawTriangle(Canvas canvas, Paint paint, int x, float y) {
		// With RADIUS 4, radius is 8: the base runs from x-4 to x+4 at y+3 and the apex is at y-5.
		// The triangle is 8 px wide and tall, and its centroid lies near y.
		float radius = RADIUS * 2;
		Path path = new Path();
		path.moveTo(x - radius / 2, y + radius * 3 / 8);// nw
		path.lineTo(x, y - radius * 5 / 8);// n
		path.lineTo(x + radius / 2, y + radius * 3 / 8);// ne
		path.close();

		canvas.drawPath(path, paint);
	}

}
