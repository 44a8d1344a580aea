/*
 * Glucose trend chart that only sets its title and, through ChartFragment's hooks, reports that
 * login and binding are both required.
 */
package com.obmevo.palmhealth.fragment;

/**
 * 描述 血糖趋势图
 */
public class DiabetesChartFragment extends ChartFragment {


    public DiabetesChartFragment() {
        super("血糖趋势图");
    }


    @Override
    protected boolean isNeedLogin() {
        return true;
    }


    @Override
    protected boolean isNeedBind() {
        return true;
    }


}
