/*
 * Shows one vital-sign chart card. Every constructor runs init, which inflates health_chart, looks
 * up the child views and wires two toggle labels, so the fields are ready before setPhysiology is
 * called. setPhysiology styles the card for blood pressure (type 1) or blood glucose (type 2) and
 * builds the x-axis labels for the chosen cycle in LabelsView. It then fills the average,
 * latest-value and date texts and hands the cycle's records and pixel insets to
 * HealthChartChartView. Clicking either toggle flips its selected state and then reports both
 * labels and a position constant to OnButtonClick; getCheckedState reads the same selected flags.
 */
package com.obmevo.palmhealth.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevo.framework.util.DateUtil;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.Physiology;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 健康体征图表
 */
public class HealthChartView extends RelativeLayout {
	/**
	 * X-axis labels for the one-day cycle, passed unchanged to LabelsView, which shows the last
	 * entry at the right edge.
	 */
	private static final String[] dayXs = new String[] { "0", "12", "0" };
	
	/**
	 * In the click handlers and in getCheckedState, formin is tied to PEOPLE and foryi is tied to
	 * DOCTOR.
	 */
	private TextView tvType, foryi, formin;
	private TextView tvRange1;
	private TextView tvRange2;
	private TextView tvLast;
	private TextView tvDate;
	private HealthChartChartView healthChartChartView;
	private TextView tvMax;
	private TextView tvMin;
	private View vEmpty;
	private LabelsView labelsView;
	private TextView auto_measure;
	
	/**
	 * 初始化时调用
	 */
	public HealthChartView(Context context) {
		super(context);
		init();
	}

	/**
	 * 初始化时调用
	 */
	public HealthChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * 初始化时调用
	 */
	public HealthChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * 初始化时调用
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public HealthChartView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	// 按钮事件
	private OnButtonClick onButtonClick = null;
	// 按钮回调
	public void setButtonClick(OnButtonClick onButtonClick){
		// The callback may stay null, because both click handlers check it first; clicks still
		// toggle the labels without it.
		this.onButtonClick = onButtonClick;
	}
	
	// 按钮点击回调接口
	public interface OnButtonClick {
		// 按钮点击事件回调方法
		public void OnTheButtonClick(TextView tv_min,
				TextView tv_yi, int position);
	}
	
	// 按钮类型
	private final int PEOPLE = 1;
	private final int DOCTOR = 2;
	// 获取按钮的选中状态
	public boolean getCheckedState(int position){
		// Positions other than PEOPLE (1) or DOCTOR (2) match no case and return false.
		boolean isCheckPeople = false;
		switch (position) {
		case PEOPLE:
			isCheckPeople = formin.isSelected();
			break;
		case DOCTOR:
			isCheckPeople = foryi.isSelected();
			break;
		}
		return isCheckPeople;
	}
	
	/**
	 * 初始化
	 */
	private void init() {
		// Inflating with this view as root attaches the layout as children, so the lookups below
		// and getChildAt(0) in setPhysiology can find them.
		inflate(getContext(), R.layout.health_chart, this);

		setBackgroundColor(Color.TRANSPARENT);
		tvType = (TextView) findViewById(R.id.health_chart_type);
		tvRange1 = (TextView) findViewById(R.id.health_chart_range1);
		tvRange2 = (TextView) findViewById(R.id.health_chart_range2);
		tvLast = (TextView) findViewById(R.id.health_chart_last);
		tvDate = (TextView) findViewById(R.id.health_chart_date);
		healthChartChartView = (HealthChartChartView) findViewById(R.id.health_chart_chart);
		tvMax = (TextView) findViewById(R.id.health_chart_max);
		tvMin = (TextView) findViewById(R.id.health_chart_min);
		vEmpty = findViewById(R.id.health_chart_empty);
		labelsView = (LabelsView) findViewById(R.id.health_chart_x);
		// 血压切换为个人或医者测量数据
		formin = (TextView) findViewById(R.id.text_min);
		foryi = (TextView) findViewById(R.id.text_yi);
		// 默认带有样式
		formin.setSelected(true);
		foryi.setSelected(true);
		formin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//切换样式
				if(formin.isSelected()){
					formin.setSelected(false);
				}else{
					formin.setSelected(true);
				}
				// The flag is flipped before the callback runs, so the callback sees the new
				// state; PEOPLE tells it that formin was the one clicked.
				if (onButtonClick != null) {
					onButtonClick.OnTheButtonClick(formin,foryi,PEOPLE);
				}
			}
		});
		foryi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(foryi.isSelected()){
					foryi.setSelected(false);
				}else{
					foryi.setSelected(true);
				}
				if (onButtonClick != null) {
					onButtonClick.OnTheButtonClick(formin,foryi,DOCTOR);
				}
			}
		});
	}

	/**
	 * 设置生理数据
	 * 
	 * @param type
	 *            数据类型 (1表示血压，2表示血糖)
	 * @param cycle
	 *            类型 (1表示1天，2表示7天,3表示30天,4表示12个月)
	 * @param residentId
	 *            居民ID
	 * @param mPhysiologie
	 *            当前类型数据的所有体征数据,最新的一次作为第一个元素,接着是次新
	 */
	public void setPhysiology(int type, final int cycle, String residentId, List<Physiology> mPhysiologie) {
		// Only types 1 and 2 restyle the card; any other type keeps the previous background and
		// axis texts.
		switch (type) {
			case 1:
				getChildAt(0).setBackgroundResource(R.drawable.chart_blood_pressure_bg);
				formin.setBackgroundResource(R.drawable.fortextclick);
				foryi.setBackgroundResource(R.drawable.fortextclick);
				tvType.setText("血压");
				tvMax.setText(">200");
				tvMin.setText("0");
				break;
			case 2:
				getChildAt(0).setBackgroundResource(R.drawable.chart_blood_glucose_bg);
				formin.setBackgroundResource(R.drawable.fortextclick_two);
				foryi.setBackgroundResource(R.drawable.fortextclick_two);
				tvType.setText("血糖");
				tvMax.setText(">20");
				tvMin.setText("0");
				break;
		}
		// This comes after the background calls because setting a background can replace the
		// view's padding with the drawable's.
		getChildAt(0).setPadding(getResources().getDimensionPixelSize(R.dimen.dp10), 0, getResources().getDimensionPixelSize(R.dimen.dp10), 0);

		// These hold dimension resource ids, not pixels. LabelsView.setLabels resolves them, and
		// so does the chart setup below, so cycle must be 1 to 4 for a valid id.
		int dpStart = 0, dpEnd = 0;
		switch (cycle) {
		case 1:
			// Three labels for midnight, noon and midnight. The oldest (i = 2) lands on the left edge.
			dpStart = R.dimen.dp20;
			dpEnd = R.dimen.dp20;
			labelsView.setLabels(dpStart, dpEnd, dayXs, 1, 2);
			break;
		case 2:
			Calendar calendarWeek = Calendar.getInstance();
			int month = calendarWeek.get(Calendar.MONTH);
			// Going back seven days and then forward one day per label gives six days ago through
			// today, with today last so it sits at the right. Span 1 over count 6 spreads the
			// seven labels across the full width.
			calendarWeek.add(Calendar.DAY_OF_YEAR, -7);
			String[] weekXs = new String[7];
			for (int i = 0; i < weekXs.length; i++) {
				calendarWeek.add(Calendar.DAY_OF_YEAR, 1);
				Date date = calendarWeek.getTime();
				if (month != calendarWeek.get(Calendar.MONTH)) {
					month = calendarWeek.get(Calendar.MONTH);
				}
				weekXs[i] = DateUtil.getDateString(date, "M月d日");
			}
			dpStart = R.dimen.dp20;
			dpEnd = R.dimen.dp20;
			labelsView.setLabels(dpStart, dpEnd, weekXs, 1, 6);
			break;
		case 3:
			Calendar calendarMonth = Calendar.getInstance();
			int month1 = calendarMonth.get(Calendar.MONTH);
			// Going back 35 days and then forward 7 per label gives 28, 21, 14, 7 and 0 days ago;
			// span 7 over count 30 puts the oldest label at 28/30 of the width.
			calendarMonth.add(Calendar.DAY_OF_YEAR, -35);
			String[] monthXs = new String[5];
			for (int i = 0; i < monthXs.length; i++) {
				calendarMonth.add(Calendar.DAY_OF_YEAR, 7);
				Date date = calendarMonth.getTime();
				if (month1 != calendarMonth.get(Calendar.MONTH)) {
					month1 = calendarMonth.get(Calendar.MONTH);
				}
				monthXs[i] = DateUtil.getDateString(date, "M月d日");
			}
			dpStart = R.dimen.dp20;
			dpEnd = R.dimen.dp30;
			labelsView.setLabels(dpStart, dpEnd, monthXs, 7, 30);
			break;
		case 4:
			Calendar calendarYear = Calendar.getInstance();
			int year = calendarYear.get(Calendar.YEAR);
			// Going back 12 months and then forward 3 per label gives 9, 6, 3 and 0 months ago;
			// span 3 over count 11 puts the oldest label at 9/11 of the width.
			calendarYear.add(Calendar.MONTH, -12);
			String[] yearXs = new String[4];
			for (int i = 0; i < yearXs.length; i++) {
				calendarYear.add(Calendar.MONTH, 3);
				Date date = calendarYear.getTime();
				if (year != calendarYear.get(Calendar.YEAR)) {
					year = calendarYear.get(Calendar.YEAR);
				}
				yearXs[i] = DateUtil.getDateString(date, "yy年M月");
			}
			dpStart = R.dimen.dp15;
			dpEnd = R.dimen.dp40;
			labelsView.setLabels(dpStart, dpEnd, yearXs, 3, 11);
			break;
		}
		// Replaces the text set in the type switch with the name that Physiology.getName gives for
		// this type.
		tvType.setText(Physiology.getName(type));

		// With no records the chart is hidden, every text shows a placeholder, and no y range or
		// chart data is computed.
		if (mPhysiologie == null || mPhysiologie.isEmpty()) {
			vEmpty.setVisibility(VISIBLE);
			healthChartChartView.setVisibility(INVISIBLE);
			tvRange1.setText("∧:--");
			tvRange2.setText("∨:--");
			switch (type) {
			case 1:
				tvLast.setText("--毫米汞柱");
				break;
			case 2:
				tvLast.setText("--毫摩尔/升");
				break;
			}
			tvDate.setText("--");
		} else {
			vEmpty.setVisibility(INVISIBLE);
			healthChartChartView.setVisibility(VISIBLE);

			// The latest-value and date texts come from this first raw element, while the averages
			// and the chart use the list Physiology.getPhysiologies returns for the cycle.
			Physiology physiology = mPhysiologie.get(0);
			List<Physiology> physiologies = Physiology.getPhysiologies(mPhysiologie, cycle);
			// The type switch leaves both at 0; getMaxMinY turns them into the bounds passed to
			// the chart.
			float maxY = 0;
			float minY = 0;
			switch (type) {
			case 1:
				if (physiology == null || physiologies.isEmpty()) {
					tvRange1.setText("∧:--");
					tvRange2.setText("∨:--");
					tvLast.setText("--毫米汞柱");
				} else {
					if (!physiologies.isEmpty()) {
						String systolocAvg = Physiology.getSystolicAverage(physiologies);
						String diastolicAvg = Physiology.getDiastolicAverage(physiologies);
						tvRange1.setText("∧:" + systolocAvg);
						tvRange2.setText("∨:" + diastolicAvg);
						tvLast.setText(physiology.getSystolic() + "/" + physiology.getDiastolic() + Physiology.getChineseUnit(type));
					}
				}
				tvMax.setText(">200");
				tvMin.setText("0");
				break;
			case 2:
				if (physiology == null || physiologies.isEmpty()) {
					tvRange1.setText("∧:--");
					tvRange2.setText("∨:--");
					tvLast.setText("--毫摩尔/升");
				} else {
					if (!physiologies.isEmpty()) {
						// A record with both meal values goes into both lists, so each average
						// counts only the records that carry that value.
						List<Physiology> beforeList = new ArrayList<Physiology>();
						List<Physiology> afterList = new ArrayList<Physiology>();
						for (Physiology phy : physiologies) {
							if ((phy.getBeforeMeal() != null) && !"".equals(phy.getBeforeMeal()))
								beforeList.add(phy);
							if ((phy.getAfterMeal() != null) && !"".equals(phy.getAfterMeal()))
								afterList.add(phy);
						}
						// 餐前餐后分开计算
						String glucoseBeforeAvg, glucoseAfterAvg;
						if (beforeList != null && beforeList.size() != 0) {
							glucoseBeforeAvg = Physiology.getGlucoseBeforeAverage(beforeList);
							tvRange1.setText("∧:" + glucoseBeforeAvg);
						} else {
							tvRange1.setText("∧:--");
						}
						if (afterList != null && afterList.size() != 0) {
							glucoseAfterAvg = Physiology.getGlucoseAfterAverage(afterList);
							tvRange2.setText("∨:" + glucoseAfterAvg);
						} else {
							tvRange2.setText("∨:--");
						}
						// 优先显示餐前值，没有则显示餐后值
						if ((physiology.getBeforeMeal() != null) && !"".equals(physiology.getBeforeMeal())) {
							tvLast.setText(physiology.getBeforeMeal() + Physiology.getChineseUnit(type));
						} else {
							tvLast.setText(physiology.getAfterMeal() + Physiology.getChineseUnit(type));
						}
					}
				}
				tvMax.setText(">20");
				tvMin.setText("0");
				break;
			}
			float[] tmp = getMaxMinY(maxY, minY);
			maxY = tmp[0];
			minY = tmp[1];

			// The same insets LabelsView received, converted to pixels for the chart.
			int start = getResources().getDimensionPixelSize(dpStart);
			int end = getResources().getDimensionPixelSize(dpEnd);
			healthChartChartView.setData(physiologies, cycle, start, end, maxY, minY, type);

			if (physiology == null) {
				tvDate.setText("");
			} else {
				// The time is parsed as yyyy-MM-dd HH:mm and shown as MM/dd HH:mm, which drops the
				// year.
				String mDate = physiology.getMonitoringTime();
				Date date = DateUtil.getDate(mDate,"yyyy-MM-dd HH:mm");
				mDate = DateUtil.getDateString(date, "MM/dd HH:mm");
				tvDate.setText(mDate);
			}
		}
	}

	/**
	 * Picks a rounded axis step from the gap between maxY and minY. It takes the gap's first two
	 * unscaled digits, maps them to 10, 20, 50 or 100, and scales the result by an exponent built
	 * from the BigDecimal scale and digit count. Example: maxY 180 and minY 40 give a gap of 140,
	 * with scale 0 and three digits. expInt is 0 - 3 + 3 = 0, the digits trim to 14, 14 maps to
	 * 20, and the step is 20.
	 */
	private float getDistance(float maxY, float minY) {
		float distance = maxY - minY;
		{
			BigDecimal bigDecimal = new BigDecimal(distance);
			String string = bigDecimal.unscaledValue().toString();
			int expInt = bigDecimal.scale() - string.length() + 3;

			if (string.length() > 2) {
				string = string.substring(0, 2);
			}
			int first = Integer.parseInt(string);
			long firstVal;
			int expVal = expInt;
			// A zero gap takes minY's own unscaled value and scale as the step.
			if (first == 0) {
				bigDecimal = new BigDecimal(minY);
				firstVal = bigDecimal.unscaledValue().longValue();
				expVal = bigDecimal.scale();
			} else if (first == 1) {
				firstVal = 10;
			} else if (first == 2) {
				firstVal = 20;
			} else if (first <= 5) {
				firstVal = 50;
			} else if (first <= 10) {
				firstVal = 100;
			} else if (first <= 20) {
				firstVal = 20;
			} else if (first <= 50) {
				firstVal = 50;
			} else {
				firstVal = 100;
			}
			BigDecimal bigDecimal2 = BigDecimal.valueOf(firstVal, expVal);
			return bigDecimal2.floatValue();
		}
	}

	/**
	 * Rounds each bound to a multiple of the step and moves it one step outward. With a step of
	 * 20, maxY 180 becomes (9 + 1) * 20 = 200 and minY 40 becomes (2 - 1) * 20 = 20.
	 */
	private float[] getMaxMinY(float maxY, float minY) {// 确定max和min
		float distance = getDistance(maxY, minY);
		return new float[] { (Math.round(maxY / distance) + 1) * distance, (Math.round(minY / distance) - 1) * distance };
	}

}
