/*
 * Shows a child's growth-assessment screen. It reads the name, age, height, weight and sex saved
 * in the "config" preferences and fills the header fields. It sends sex, month age, height and
 * weight to the "common/fypg" endpoint, and the JSON reply fills the four evaluation fields. It
 * then picks checkup and vaccination reminders by month-age bracket, plus three text cells from
 * the bundled spreadsheet. initData writes into the views that initView looks up, so those views
 * must already be bound when it runs.
 */
package com.obmevo.palmhealth.activity;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.FypgInfo;
import com.obmevo.palmhealth.interFace.ResultData;
import com.obmevo.palmhealth.util.DataLoader;
import com.wn.entry.HttpUtils;
import com.wn.exception.HttpException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

import org.json.JSONException;
import org.json.JSONObject;

public class DevelopmentResultActivity extends BaseActivity {
    private TextView tv_title;// 标题
    private ImageView iv_right;// 右边图标
    private ImageButton ib_back;// 返回

    private TextView tv_zongtipingjia;// 综合评价

    private TextView tv_hight_pingjia;// 成长身高评价
    private TextView tv_hight_yourbaby;// 成长身高孩子的
    private TextView tv_weight_pingjia;// 成长体重评价
    private TextView tv_weight_yourbaby;// 成长体重孩子的

    private TextView tv_touwei_pingjia;// 成长头围评价
    private TextView tv_touwei_yourbaby;// 成长头围孩子的
    private TextView tv_tixing_1;// 体检提醒
    private TextView tv_tixing_2;// 接种提醒
    /**
     * The four evaluation strings below are set only inside the request's success callback, from
     * the matching keys of the reply's "result" object.
     */
    private String sgpj;
    private String tzpj;
    private String sgbtzpj;
    private String yypjnr;
    /**
     * Holds the most recent spreadsheet cell that was read, and it is shared by every readExcel
     * call.
     */
    private String result; //获取EXCEL文件中数据
    private HttpUtils mHttpUtils;
    /**
     * Age in whole months, read from preferences with a default of 0; it selects both the
     * request's "nl" value and the setData bracket.
     */
    private int month;
    private String weight;
    private String height;
    private String name;
    /**
     * Age in days; it is shown only when month is 0.
     */
    private int dates;
    private TextView tv_name;// 姓名
    private TextView yearLin;// 日龄或月龄
    private TextView tv_yueling;// 月龄
    private TextView tv_zhuyishixiang;//注意事项

    private String xingbie;//性别

    private TextView tv_else_change;//其他宜忌

    private TextView tv_feedguide1;//喂养指导

    @Override
    protected int getLayout() {
        return R.layout.development_result;
    }

    @Override
    protected void initView() {
        super.initView();

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("发育结果");

        iv_right = (ImageView) findViewById(R.id.iv_right);
        // INVISIBLE hides the icon but keeps its space in the title bar layout.
        iv_right.setVisibility(View.INVISIBLE);

        // 返回
        ib_back = (ImageButton) findViewById(R.id.ib_back);

        yearLin = (TextView) findViewById(R.id.yearLin);
        tv_name = (TextView) findViewById(R.id.tv_name);
        // 月龄
        tv_yueling = (TextView) findViewById(R.id.tv_yueling);

        // 综合评价
        tv_zongtipingjia = (TextView) findViewById(R.id.tv_zongtipingjia);

        tv_tixing_1 = (TextView) findViewById(R.id.tv_tixing_1);
        tv_tixing_2 = (TextView) findViewById(R.id.tv_tixing_2);

        // 成长身高评价
        tv_hight_pingjia = (TextView) findViewById(R.id.tv_hight_pingjia);
        // 成长身高，孩子的
        tv_hight_yourbaby = (TextView) findViewById(R.id.tv_hight_yourbaby);
        // 成长体重评价
        tv_weight_pingjia = (TextView) findViewById(R.id.tv_weight_pingjia);
        // 成长体重，孩子的
        tv_weight_yourbaby = (TextView) findViewById(R.id.tv_weight_yourbaby);

        // 成长头围评价
        tv_touwei_pingjia = (TextView) findViewById(R.id.tv_touwei_pingjia);
        // 成长头围，孩子的
        tv_touwei_yourbaby = (TextView) findViewById(R.id.tv_touwei_yourbaby);

        //注意事项
        tv_zhuyishixiang = (TextView) findViewById(R.id.tv_zhuyishixiang);

        //其他宜忌
        tv_else_change = (TextView)findViewById(R.id.tv_else_change);

        //喂养指导
        tv_feedguide1 = (TextView)findViewById(R.id.tv_feedguide1);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Only the back button is handled here: it finishes the activity, and every other id falls
        // through to the base class handling above.
        switch (v.getId()) {
            case R.id.ib_back: // 返回
                this.finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void initData() {
        super.initData();
        //获取个人信息
        SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
        name = sp.getString("name", "");
        month = sp.getInt("month", 0);
        weight = sp.getString("weight", "");
        height = sp.getString("height", "");
        xingbie = sp.getString("xingbie","男");
        dates = sp.getInt("dates", 0);
        Log.i("TTTG", "DATES" + dates);
        // The day label is used only when month is 0 and dates is non-zero: month 0 with dates 20
        // shows "20天", while month 0 with dates 0 takes the else branch and shows "0个月".
        if (month == 0 && dates !=0) {
            yearLin.setText("日龄");

            tv_name.setText(name);
            tv_yueling.setText(dates + "天");
            tv_hight_yourbaby.setText(height);
            tv_weight_yourbaby.setText(weight);
        }else{
            tv_name.setText(name);
            tv_yueling.setText(String.valueOf(month) + "个月");
            tv_hight_yourbaby.setText(height);
            tv_weight_yourbaby.setText(weight);
        }

        // The evaluation fields are filled later by the request's success callback, while setData
        // fills the reminders and spreadsheet text straight away from the local month value.
        getResult();
        setData(month);
    }

    /**
     * 按月龄显示体检、接种提醒，并从表格中读取注意事项、其他宜忌和喂养指导
     */
    private void setData(int month) {
        // Brackets are half-open and map to spreadsheet rows 2 to 14; in each branch column 4
        // gives the notes, column 2 the other dos and don'ts, and column 3 the feeding guide. For
        // example, month 7 matches the 6 to 8 branch and reads row 5. A negative month also lands
        // in this first branch.
        if (month < 1) {
            tv_tixing_1.setText("体检项目：皮肤颜色等身体各个部位、心率、刺激后反应、肌张力、呼吸。");
            tv_tixing_2.setText("接种疫苗：卡介苗(初种)、乙肝疫苗(第一针)");

            tv_zhuyishixiang.setText(readExcel(4,2));
            tv_else_change.setText(readExcel(2,2));
            tv_feedguide1.setText(readExcel(3,2));
        } else if (month >= 1 && month < 3) {
            tv_tixing_1.setText("体检项目：测身高及体重、头部，眼部与耳部、颈部与胸部，呼吸频率，有无呼吸困难、腹部与起步、臀部，是否存在脊柱裂、生殖器及肛门有无畸形，男婴的睾丸是否下降至阴囊、四肢有无多指或并指（趾），双大腿能否摊平等。");
            tv_tixing_2.setText("接种疫苗：乙肝疫苗(第二针)");

            tv_zhuyishixiang.setText(readExcel(4,3));
            tv_else_change.setText(readExcel(2,3));
            tv_feedguide1.setText(readExcel(3,3));

        } else if (month >= 3 && month < 6) {
            tv_tixing_1.setText("体检项目：体重身高、头围、胸围、评价发育智能。");
            tv_tixing_2.setText("接种疫苗：麻痹糖丸疫苗(第二次初免/第一次初免在满2月)、百白破疫苗");

            tv_zhuyishixiang.setText(readExcel(4,4));
            tv_else_change.setText(readExcel(2,4));
            tv_feedguide1.setText(readExcel(3,4));
        } else if (month >= 6 && month < 8) {
            tv_tixing_1.setText("体检项目：称体重、量身高、量头围、量胸围、验视力、测听力、检查动作发育、口腔检查、评价发育智能、验血、骨骼检查。");
            tv_tixing_2.setText("接种疫苗：乙肝疫苗第三针(满四月时麻痹糖丸疫苗第三次初免，百白破疫苗初免第二针，满5月时百白破疫苗初免第三针)");

            tv_zhuyishixiang.setText(readExcel(4,5));
            tv_else_change.setText(readExcel(2,5));
            tv_feedguide1.setText(readExcel(3,5));
        } else if (month >= 8 && month < 12) {
            tv_tixing_1.setText("体检项目：称体重、量身高、量头围、验视力、检查动作发育、口腔检查、微量元素。");
            tv_tixing_2.setText("接种疫苗：麻疹疫苗(初免)");

            tv_zhuyishixiang.setText(readExcel(4,6));
            tv_else_change.setText(readExcel(2,6));
            tv_feedguide1.setText(readExcel(3,6));
        } else if (month >= 12 && month < 18) {
            tv_tixing_1.setText("体检项目：称体重、量身高、量头围、验视力、测听力、检查动作发育、口腔检查、血铅评价。");

            tv_tixing_2.setText("接种疫苗：乙肝疫苗(初免2针)");

            tv_zhuyishixiang.setText(readExcel(4,7));
            tv_else_change.setText(readExcel(2,7));
            tv_feedguide1.setText(readExcel(3,7));
        } else if (month >= 18 && month < 24) {
            tv_tixing_1.setText("体检项目：称体重、量身高、量头围，检查脖子、耳朵、眼睛、牙齿、腹胸部、生殖器等，心肺与心率检查、大便和血红蛋白。");
            tv_tixing_2.setText("接种疫苗：");
            // From 18 months on the vaccination line is removed with GONE, so it takes no layout
            // space either.
            tv_tixing_2.setVisibility(View.GONE);

            tv_zhuyishixiang.setText(readExcel(4,8));
            tv_else_change.setText(readExcel(2,8));
            tv_feedguide1.setText(readExcel(3,8));
        } else if (month >= 24 && month < 30) {
            tv_tixing_1.setText("体检项目：检查身高、体重、头围，测查心肺和微量元素。");
            tv_tixing_2.setText("接种疫苗：");
            tv_tixing_2.setVisibility(View.GONE);

            tv_zhuyishixiang.setText(readExcel(4,9));
            tv_else_change.setText(readExcel(2,9));
            tv_feedguide1.setText(readExcel(3,9));
        } else if (month >= 30 && month < 36) {
            tv_tixing_1.setText("体检项目：检查身高、体重、头围，测查心肺和微量元素。");
            tv_tixing_2.setText("接种疫苗：");
            tv_tixing_2.setVisibility(View.GONE);

            tv_zhuyishixiang.setText(readExcel(4,10));
            tv_else_change.setText(readExcel(2,10));
            tv_feedguide1.setText(readExcel(3,10));
        } else if (month >= 36 && month < 48) {
            tv_tixing_1.setText("体检项目：称体重、量身高、量头围、验视力、口腔检查。");
            tv_tixing_2.setText("接种疫苗：");
            tv_tixing_2.setVisibility(View.GONE);

            tv_zhuyishixiang.setText(readExcel(4,11));
            tv_else_change.setText(readExcel(2,11));
            tv_feedguide1.setText(readExcel(3,11));
        } else if (month >= 48 && month < 60) {
            tv_tixing_1.setText("体检项目：称体重、量身高、量头围、验视力、口腔检查。");
            tv_tixing_2.setText("接种疫苗：");
            tv_tixing_2.setVisibility(View.GONE);

            tv_zhuyishixiang.setText(readExcel(4,12));
            tv_else_change.setText(readExcel(2,12));
            tv_feedguide1.setText(readExcel(3,12));
        } else if (month >= 60 && month < 72) {
            tv_tixing_1.setText("体检项目：称体重、量身高、量头围、验视力、口腔检查。");
            tv_tixing_2.setText("接种疫苗：");
            tv_tixing_2.setVisibility(View.GONE);
            tv_zhuyishixiang.setText(readExcel(4,13));
            tv_else_change.setText(readExcel(2,13));
            tv_feedguide1.setText(readExcel(3,13));
        } else if (month >= 72) {
            tv_tixing_1.setText("体检项目：称体重、量身高、量头围、验视力、口腔检查。");
            tv_tixing_2.setText("接种疫苗：");
            tv_tixing_2.setVisibility(View.GONE);
            tv_zhuyishixiang.setText(readExcel(4,14));
            tv_else_change.setText(readExcel(2,14));
            tv_feedguide1.setText(readExcel(3,14));
        }

    }

    /**
     * Opens "test.xls" from assets on every call and parses the whole workbook, so each setData
     * branch parses it three times. It then reads the first sheet's cell at column x and row y,
     * both zero-based, as jxl's getCell(column, row) expects. The try-with-resources closes the
     * asset stream on both the success and the failure path.
     */
    public String readExcel(int x, int y) {
        Workbook book = null;
        try (InputStream is = this.getResources().getAssets().open("test.xls")) {
            book = Workbook.getWorkbook(is);
            book.getNumberOfSheets();
            Sheet sheet = book.getSheet(0);
            // Get the number of rows of the first sheet
            sheet.getRows();

            // Get the number of columns of the first sheet
            sheet.getColumns();

            Cell a1;

            // An index outside the sheet throws here, and the catch below handles it.
            a1 = sheet.getCell(x, y);
            result = a1.getContents();
            // Closing the workbook frees the memory jxl holds for the parsed sheets; the catch
            // block closes it too when parsing got that far.
            book.close();
        } catch (Exception e) {
            // On any failure result is not reassigned, so the method returns the previous call's
            // cell text, or null if no read has succeeded yet.
            System.out.println(e);
            if (book != null) {
                book.close();
            }
        }
        return result;
    }

    private void getResult(){
        HashMap<String, Object> params = new HashMap<>();
        // Sex is sent as code "1" for "男" and "2" for any other stored value.
        if(xingbie.equals("男")){
            params.put("xb",String.valueOf(1));
        }else{
            params.put("xb",String.valueOf(2));
        }
        // Only the month age is sent, so a child tracked in days (month 0) is assessed as age 0.
        params.put("nl", month);
        params.put("sg", height);
        params.put("tz", weight);

        getFypgInfo(params, new ResultData<FypgInfo>() {
            @Override
            public void setData(List<FypgInfo> data) {
            }
        });

    }

    private void getFypgInfo(Map<String, Object> map, final ResultData<FypgInfo> resultData){

        getApp();
        // The same four values go both into the query string and, through setParams, to the
        // loader; for example xb 1, nl 6, sg "68", tz "8" gives "common/fypg?xb=1&nl=6&sg=68&tz=8"
        // after the base URL.
        String url = App.getUrl() + "common/fypg?xb=" + map.get("xb")+"&nl=" + map.get("nl")+ "&sg=" + map.get("sg") + "&tz=" + map.get("tz");
        Log.i("url=====",url);
        new DataLoader(this).setUrl(url)
                .setParams(map)
                .setMessage("加载中...")
                .setOnSuccessListener(new DataLoader.OnSuccessListener() {
                    @Override
                    public void onSuccess(DataLoader dataLoader, String result) {
                        List<FypgInfo> data = new ArrayList<>();
                        JSONObject root = null;
                        try {
                            root = new JSONObject(result);
                            Log.i("test1",result);
                            Log.i("test2",root.toString());
                            // The reply must wrap its fields in a "result" object; if that object
                            // is absent, the early return still runs the finally block below.
                            JSONObject resultJson = root.optJSONObject("result");
                            if (resultJson == null) {
                                return;
                            }
                            Log.i("test3",resultJson.toString());
                            // optString returns an empty string for a missing key, so a missing
                            // evaluation shows as a blank field rather than keeping its earlier
                            // text.
                            sgpj = resultJson.optString("sgpj");
                            Log.i("sgpj",sgpj);
                            tzpj = resultJson.optString("tzpj");
                            Log.i("tzpj",tzpj);
                            sgbtzpj = resultJson.optString("sgbtzpj");
                            Log.i("sgbtzpj",sgbtzpj);
                            yypjnr = resultJson.optString("yypjnr");
                            Log.i("yypjnr",yypjnr);
                            if (yypjnr != null && sgpj !=null && tzpj !=null && sgbtzpj != null){
                                tv_zongtipingjia.setText(yypjnr);
                                tv_hight_pingjia.setText(sgpj);
                                tv_weight_pingjia.setText(tzpj);
                                tv_touwei_pingjia.setText(sgbtzpj);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }finally {

                            // Runs on every path, including a parse error and a missing "result",
                            // so the caller's callback is always invoked; nothing adds to data
                            // here, so the list it gets is always empty.
                            resultData.setData(data);
                        }
                    }
                })
                .setOnFailure(new DataLoader.onFailureListener() {
                    @Override
                    public void onFailure(DataLoader dataLoader, HttpException error, String msg) {
                        // A failed request is only logged, so the four evaluation fields keep
                        // whatever text the layout gave them.
                        Log.e("TTTG","Error:" + msg);
                    }
                })
                .loadGET();
    }
}
