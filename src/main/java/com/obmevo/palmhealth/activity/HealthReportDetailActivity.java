/*
 * Shows one examination record as a template list, with a side menu listing its sections.
 * initParams takes the Maternal sent by HealthReportActivity; initData attaches the menu adapter
 * and picks a path by the record's type. For "RHM3_TJ_TJJL" the template is fetched from
 * "queryTjMbByJllx" using the jllx value inside the record. finishLoadModel turns it into sections
 * and inputs, and finishLoadModel2 then fills in the results. For "HDC_TJ", showList builds a
 * single section and its results straight from the record's own JSON. Both paths switch the
 * inherited adapter to mode 2 with a result map and refresh the menu, whose rows are the top-level
 * entries of templateList.
 */
package com.obmevo.palmhealth.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevo.framework.bean.BaseTemplate;
import com.obmevo.framework.bean.InputTemplate;
import com.obmevo.framework.bean.TemplateList;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.Maternal;
import com.obmevo.palmhealth.bean.SectionTemplate;
import com.obmevo.palmhealth.util.DataLoader;
import com.obmevo.palmhealth.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthReportDetailActivity extends BaseTemplateListActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Examination category read from the record; sent as the "tjlb" parameter of the template
     * request.
     */
    private String jllx;

    private Maternal health;
    private PopAdapter popAdapter;
    private ListView detail_menu_list;
    private ImageButton imgbtn_fast_location;
    private RelativeLayout rl_hrd;
    /**
     * Menu toggle state, 0 or 1; onClick passes it through changePosition and stores the result.
     */
    private int state = 0;

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        // Same key HealthReportActivity uses; the Maternal's type and msg drive everything in
        // initData.
        health = (Maternal) bundle.getParcelable("health_detail");
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_health_report_detail;
    }

    @Override
    protected TemplateList getTemplateList() {
        // Assigns the inherited field as well as returning it, so finishLoadModel and showList add
        // to the same list the base class works with.
        templateList = new TemplateList();
        return templateList;
    }

    @Override
    protected void initView() {
        super.initView();
        imgbtn_fast_location = (ImageButton) findViewById(R.id.imgbtn_fast_location);
        imgbtn_fast_location.setOnClickListener(this);
        rl_hrd = (RelativeLayout) findViewById(R.id.rl_hrd);
        detail_menu_list = (ListView) findViewById(R.id.list_healthdetail_menu);
    }

    @Override
    protected void initData() {
        super.initData();
        popAdapter = new PopAdapter(this);
        detail_menu_list.setAdapter(popAdapter);
        detail_menu_list.setOnItemClickListener(this);
        queryExaminationModel();
    }

    /**
     * 请求服务器获得体检模板
     */
    private void queryExaminationModel() {
        // Any other type leaves the template list empty.
        if (health.type.equals("RHM3_TJ_TJJL")) {
            queryExaminationModelFromWeb();
        } else if (health.type.equals("HDC_TJ")) {
            queryExaminationHdcModelFromWeb();
        }
    }

    private void queryExaminationHdcModelFromWeb() {
        try {
            // For this type msg is the raw "getDocument" response, read as a JSON array; a parse
            // error is only printed and leaves the list empty.
            showList(health.msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 从服务器请求模板
     */
    private void queryExaminationModelFromWeb() {
        // msg holds the "result" JSON, whose "tjjl" field is itself a JSON string carrying jllx.
        String tjjl = JsonUtils.from(health.msg).optString("tjjl");
        jllx = JsonUtils.from(tjjl).optString("jllx");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tjlb", jllx);
        new DataLoader(this).setService("RouteService")
                .setMethod("queryTjMbByJllx")
                .setParams(params)
                .setOnSuccessListener(new DataLoader.OnSuccessListener() {
                    @Override
                    public void onSuccess(DataLoader dataLoader, String result) {
                        if (health.type.equals("RHM3_TJ_TJJL")) {
                            try {
                                // Results are requested after the template even if parsing the
                                // template failed, so finishLoadModel2 works on whatever sections
                                // were built.
                                finishLoadModel(result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            queryExaminationResult(health.msg);
                        }
                    }
                })
                .load();
    }

    @Override
    public void onClick(View v) {
        state = changePosition(state);
    }

    /**
     * 切换右侧菜单的显示与隐藏
     */
    private int changePosition(int state) {
        // State 0: the panel slides in over 200 ms from an offset of the dp_145 dimension to its
        // new place, and its side margins are set from the dp145 and dp_145 dimensions.
        if (state == 0) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rl_hrd.getLayoutParams();
            Animation animation = new TranslateAnimation(
                    getResources().getDimensionPixelSize(R.dimen.dp_145), 0f, 0, 0f);
            animation.setDuration(200);
            rl_hrd.setAnimation(animation); // 开始动画
            params.setMargins(getResources().getDimensionPixelSize(R.dimen.dp145), params.topMargin,
                    getResources().getDimensionPixelSize(R.dimen.dp_145), params.bottomMargin);
            rl_hrd.setLayoutParams(params);
            state = 1;
        } else if (state == 1) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rl_hrd.getLayoutParams();
            Animation animation = new TranslateAnimation(
                    getResources().getDimensionPixelSize(R.dimen.dp145), 0, 0, 0);
            animation.setDuration(200);
            rl_hrd.setAnimation(animation); // 开始动画
            params.setMargins(0, params.topMargin, 0, params.bottomMargin);
            rl_hrd.setLayoutParams(params);
            state = 0;
        }
        return state;

    }

    /**
     * 完成请求模板
     */
    private void finishLoadModel(String json) throws JSONException {
        // Rows are handled in array order. A row with sjid "0" sets the title, a row with no xmbm
        // opens a new section, and any other row becomes an input in the most recently opened
        // section, so input rows must follow a section row.
        JSONArray mbList = new JSONArray(json);
        TemplateList templateList = null;
        for (int i = 0; i < mbList.length(); i++) {
            JSONObject obj = mbList.getJSONObject(i);
            String sjid = obj.optString("sjid");
            String xmbm = obj.optString("xmbm");
            String mbmc = obj.optString("mbmc");
            String xmdw = obj.optString("xmdw");
            if (sjid.equals("0")) {
                setTitle(mbmc);
            } else {
                if (TextUtils.isEmpty(xmbm)) {
                    SectionTemplate sectionTemplate = new SectionTemplate();
                    // This local list belongs to the new section; the section itself goes into
                    // this.templateList, which is what the menu counts.
                    templateList = new TemplateList();
                    sectionTemplate.setTemplates(templateList);
                    sectionTemplate.label = mbmc;

                    this.templateList.add(sectionTemplate);
                } else {
                    InputTemplate inputTemplate = new InputTemplate();
                    inputTemplate.name = xmbm;
                    inputTemplate.label = mbmc;
                    inputTemplate.unit = xmdw;
                    templateList.add(inputTemplate);
                }
            }
        }
        // Called once, after all rows are added, so the base class sees the complete template.
        onTemplateListReady();
    }

    /**
     * 处理体检模板结果
     */
    private void queryExaminationResult(String json) {
        try {
            finishLoadModel2(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void finishLoadModel2(String json) throws JSONException {
        if (json != null) {
            // The "tjmx" field of msg is a JSON string whose own "tjmx" key holds the result
            // array; getJSONArray throws if that key is missing, and queryExaminationResult
            // catches it.
            json = JsonUtils.from(json).optString("tjmx");
            Map<String, String> map = new HashMap<String, String>();

            JSONArray jgList = new JSONObject(json).getJSONArray("tjmx");
            for (int i = 0; i < jgList.length(); i++) {
                JSONObject jg = jgList.getJSONObject(i);
                // Keys are the xmbm codes that finishLoadModel set as input names. '#' separators
                // in the result text become commas, so "a#b" shows as "a,b"; for a repeated code
                // the last result wins.
                map.put(jg.optString("xmbm"), jg.optString("xmjgmc").replace("#", ","));
            }
            adapter.setMode(2);
            adapter.setOutMap(map);
            adapter.notifyDataSetChanged();
            popAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置右侧菜单栏目的监听
     * 切换ListView
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped row becomes the highlighted one, and invalidating rebuilds every row so the
        // previous highlight loses its color. The main list then scrolls to the same index.
        popAdapter.setSelect(position);
        popAdapter.notifyDataSetInvalidated();
        lvList.setSelection(position);
    }

    /**
     * 处理从服务器获取到的List
     */
    private void showList(String msg) throws JSONException {
        // Every item of this record type goes into one section with this fixed label; each item's
        // name is also its label, so the result map is keyed by TJXMMC.
        SectionTemplate sectionTemplate = new SectionTemplate();
        sectionTemplate.label = "其他体检项目";
        Map<String, String> map = new HashMap<String, String>();
        JSONArray mxList = new JSONArray(msg);
        TemplateList templates = new TemplateList();
        for (int i = 0, size = mxList.length(); i < size; i++) {
            JSONObject mbObj = mxList.getJSONObject(i);
            String tjmc = mbObj.optString("TJXMMC");
            InputTemplate inputTemplate = new InputTemplate();
            inputTemplate.label = tjmc;
            inputTemplate.name = tjmc;
            inputTemplate.unit = mbObj.optString("TJJGDW");
            templates.add(inputTemplate);
            StringBuilder tjmx = new StringBuilder("");
            //"TJJGMC":"其他",
            // "TJJGMS":"尿色,尿味,阴道分泌物异常,分泌量,颜色",
            String tjjgmc = mbObj.optString("TJJGMC");
            // The result text joins TJJGMC and TJJGMS with a comma and leaves out an empty or "其他"
            // TJJGMC: "A" and "B" give "A,B", while "其他" and "B" give "B".
            if (!TextUtils.isEmpty(tjjgmc) && !tjjgmc.equals("其他")) {
                tjmx.append(tjjgmc);
            }
            String tjjgms = mbObj.optString("TJJGMS");
            if (!TextUtils.isEmpty(tjjgms)) {
                if (tjmx.length() > 0) {
                    tjmx.append(",");
                }
                tjmx.append(tjjgms);
            }
            // A repeated TJXMMC overwrites the earlier result in the map but still adds a second
            // input.
            map.put(tjmc, tjmx.toString());
        }
        sectionTemplate.setTemplates(templates);
        templateList.add(sectionTemplate);
        onTemplateListReady();
        adapter.setMode(2);
        adapter.setOutMap(map);
        adapter.notifyDataSetChanged();
        popAdapter.notifyDataSetChanged();
    }

    private class PopAdapter extends BaseAdapter {
        private Context context;
        /**
         * Index of the highlighted menu row; it starts at 0, so the first section is highlighted
         * before any tap.
         */
        private int selece_item;

        public PopAdapter(Context context) {
            this.context = context;
        }

        public void setSelect(int select_item){
            this.selece_item=select_item;
        }

        @Override
        public int getCount() {
            // One menu row per top-level entry of the shared templateList, i.e. the sections added
            // by finishLoadModel or showList.
            return templateList.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder = new ViewHolder();
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_menu_medication, null);
                viewHolder.title = (TextView) view.findViewById(R.id.tv_item_menu_medication);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.title.setText(((BaseTemplate) templateList.get(position)).label);
            // ARGB colors: the selected row uses 0xff06a9b2, all others opaque black.
            if(selece_item==position ){
                viewHolder.title.setTextColor(0xff06a9b2);
            }else{
                viewHolder.title.setTextColor(0xff000000);
            }
            return view;
        }

        private class ViewHolder {
            private TextView title;
        }
    }
}
