/*
 * User settings stored as a row in the user database: whether the banner is hidden, and
 * chartSummary, a comma-separated list of Physiology type codes. The chart helpers change the
 * string only in memory, and nothing is saved until commit.
 */
package com.obmevo.palmhealth.bean;

import android.text.TextUtils;

import com.obmevo.framework.database.DatabaseUtil;
import com.obmevo.palmhealth.App;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置相关的配置
 * 
 */
public class Setting {
	public boolean isBannerClose = false; //隐藏广告
	public String chartSummary;//首页摘要显示

	public Setting() {
		chartSummary = TextUtils.join(",", Physiology.TYPES);
	}

	/**
	 * 得到配置实例
	 */
	public static Setting getInstance() {
		// Expects at least one stored row; get(0) throws on an empty result.
		List<Setting> settings = DatabaseUtil.query(App.getUserDatabase(), Setting.class, null, null, null);

		return settings.get(0);
	}

	/**
	 * 提交更新
	 */
	public void commit() {
		DatabaseUtil.update(App.getUserDatabase(), this, null, null);
	}

	public List<Integer> getChartSummary() {
		List<Integer> results;
		if (TextUtils.isEmpty(chartSummary)) {
			results = new ArrayList<Integer>();
		} else {
			String[] chartSummarys = chartSummary.split(",");
			results = new ArrayList<Integer>();
			for (int i = 0; i < chartSummarys.length; i++) {
				results.add(Integer.parseInt(chartSummarys[i]));
			}
		}
		return results;
	}

	public void addChartSummary(int chart) {
		List<Integer> charts = getChartSummary();
		if (!charts.contains(chart)) {
			// New codes go at the front. When chartSummary is empty this leaves a trailing comma,
			// as in "2,", which split ignores.
			chartSummary = chart + "," + chartSummary;
		}
	}

	public void removeChartSummary(int chart) {
		List<Integer> charts = getChartSummary();
		// The cast selects remove(Object), so the code value is removed rather than the element at
		// that index.
		charts.remove((Integer) chart);
		chartSummary = TextUtils.join(",", charts);
	}

	public boolean isChartSummary(int chart) {
		List<Integer> charts = getChartSummary();
		return charts.contains(chart);
	}
}
