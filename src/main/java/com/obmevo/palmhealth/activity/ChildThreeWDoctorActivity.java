/*
 * Collects a questionnaire about a child, with six free-text fields and fourteen choice groups,
 * loads any earlier answers from the server, and posts the answers back. Each choice group is a
 * pair or triple of selectable TextViews whose selected state is the on-screen answer. The
 * matching server code for each group is kept separately in map under indexed keys. Startup runs
 * initView, then setdata, then setData, which calls setInitView with nothing loaded to write
 * default codes and then starts getData. When getData's response arrives, it fills dataMap and
 * reruns setInitView to overwrite those defaults. Taps keep view state and map in step, and save
 * adds the text fields and sends everything as one query string.
 */
package com.obmevo.palmhealth.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.wn.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The screen's layout comes from getLayout and its views are bound in initView, both overrides of
 * BaseActivity; each tap on an answer arrives through onClick.
 */
public class ChildThreeWDoctorActivity extends BaseActivity {
	
	private ImageView iv_right;
	private EditText height_et;
	private EditText threeweight_et;
    private EditText conmilk_num_et;
    private EditText milknum_et;
    private EditText egg_et;
    private EditText staple_food_et;

    private RelativeLayout conmilk_num_ll;
    private TextView conmilkyes_tv;
    private TextView conmilkno_tv;
    private TextView meatyes_tv;
    private TextView meatno_tv;
    private TextView greenstuffyes_tv;
    private TextView greenstuffno_tv;

    private TextView appetiteok_tv;
    private TextView appetitecommon_tv;
    private TextView appetiteno_tv;
    private TextView beatyes_tv;
    private TextView beatno_tv;
    private TextView pointyes_tv;
    private TextView pointno_tv;
    private TextView removeyes_tv;
    private TextView removeno_tv;
    private TextView cupyes_tv;
    private TextView cupno_tv;
    private TextView squatyes_tv;
    
    private TextView squatno_tv;
    private TextView talkyes_tv;
    private TextView talkno_tv;
    private TextView partyes_tv;
    private TextView partno_tv;
    private TextView instructyes_tv;
    private TextView instructno_tv;
    private TextView runyes_tv;
    private TextView runno_tv;
    private TextView constructyes_tv;
    private TextView constructno_tv;

    private TextView tv_title;
    
    /**
     * Record id read from the Intent extra "id"; it ends the GET path in getData and is sent back
     * as yyid by save.
     */
    private String id; 
    /**
     * Form parameters to post, keyed "xm[i][key]" and "xm[i][value]" for an index i from 0 to 19.
     * Indexes 6 to 19 are filled at startup and by taps; indexes 0 to 5 are filled only in save.
     */
    private HashMap<String, String> map;
    /**
     * Answers loaded from the server, mapped from key to value. It stays null until a response
     * with code 0 is parsed, and setInitView checks it to choose between applying loaded answers
     * and writing defaults.
     */
    private HashMap<String, String> dataMap = null;
    
	@Override
	protected int getLayout() {
		return R.layout.childthreewaitdoctor;
	}

	@Override
	protected void initView() {
        super.initView();
        height_et = (EditText) findViewById(R.id.height_et);
        threeweight_et = (EditText) findViewById(R.id.threeweight_et);
        conmilk_num_et = (EditText) findViewById(R.id.conmilk_num_et);
        milknum_et = (EditText) findViewById(R.id.milknum_et);
        egg_et = (EditText) findViewById(R.id.egg_et);
        staple_food_et = (EditText) findViewById(R.id.staple_food_et);
        conmilkyes_tv = (TextView) findViewById(R.id.conmilkyes_tv);
        conmilkno_tv = (TextView) findViewById(R.id.conmilkno_tv);
        meatno_tv = (TextView) findViewById(R.id.meatno_tv);
        meatyes_tv = (TextView) findViewById(R.id.meatyes_tv);
        greenstuffyes_tv = (TextView) findViewById(R.id.greenstuffyes_tv);
        greenstuffno_tv = (TextView) findViewById(R.id.greenstuffno_tv);
        appetiteok_tv = (TextView) findViewById(R.id.appetiteok_tv);
        appetitecommon_tv = (TextView) findViewById(R.id.appetitecommon_tv);
        appetiteno_tv = (TextView) findViewById(R.id.appetiteno_tv);
        beatno_tv = (TextView) findViewById(R.id.beatno_tv);
        beatyes_tv = (TextView) findViewById(R.id.beatyes_tv);
        pointno_tv = (TextView) findViewById(R.id.pointno_tv);
        pointyes_tv = (TextView) findViewById(R.id.pointyes_tv);
        removeno_tv = (TextView) findViewById(R.id.removeno_tv);
        removeyes_tv = (TextView) findViewById(R.id.removeyes_tv);
        cupno_tv = (TextView) findViewById(R.id.cupno_tv);
        cupyes_tv = (TextView) findViewById(R.id.cupyes_tv);
        squatno_tv = (TextView) findViewById(R.id.squatno_tv);
        squatyes_tv = (TextView) findViewById(R.id.squatyes_tv);
        talkno_tv = (TextView) findViewById(R.id.talkno_tv);
        talkyes_tv = (TextView) findViewById(R.id.talkyes_tv);
        partno_tv = (TextView) findViewById(R.id.partno_tv);
        partyes_tv = (TextView) findViewById(R.id.partyes_tv);
        instructno_tv = (TextView) findViewById(R.id.instructno_tv);
        instructyes_tv = (TextView) findViewById(R.id.instructyes_tv);
        runno_tv = (TextView) findViewById(R.id.runno_tv);
        runyes_tv = (TextView) findViewById(R.id.runyes_tv);
        constructno_tv = (TextView) findViewById(R.id.constructno_tv);
        constructyes_tv = (TextView) findViewById(R.id.constructyes_tv);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        // INVISIBLE hides the right-hand header icon but keeps its space in the layout.
        iv_right.setVisibility(View.INVISIBLE);
        conmilk_num_ll = (RelativeLayout) findViewById(R.id.conmilk_num_ll);
        tv_title=(TextView) findViewById(R.id.tv_title);
        tv_title.setText("告诉医生");
        // Must come after every view field is bound, because setdata and the methods it calls
        // touch those views.
        setdata();
	}
	
	/**
	 * Sets the default look: the no option for the first three groups, the middle appetite option,
	 * and yes for the other ten. It also hides the count row, since its group starts at no. These
	 * states match the codes setInitView writes when nothing is loaded.
	 */
	private void setdata(){
        conmilkno_tv.setSelected(true);
        meatno_tv.setSelected(true);
        greenstuffno_tv.setSelected(true);
        appetitecommon_tv.setSelected(true);
        beatyes_tv.setSelected(true);
        pointyes_tv.setSelected(true);
        removeyes_tv.setSelected(true);
        cupyes_tv.setSelected(true);
        squatyes_tv.setSelected(true);
        talkyes_tv.setSelected(true);
        partyes_tv.setSelected(true);
        instructyes_tv.setSelected(true);
        runyes_tv.setSelected(true);
        constructyes_tv.setSelected(true);
        conmilk_num_ll.setVisibility(View.GONE);
        setData();
	}
	
	/**
	 * The map is created here, before anything calls setParams, which would otherwise write into a
	 * null map.
	 */
	private void setData(){
		id=getIntent().getStringExtra("id");
		map=new HashMap<String, String>();
		// dataMap is still null at this point, so this call only writes the default codes for
		// indexes 6 to 19. Any key that the later response lacks keeps its default.
		setInitView();
		// Asynchronous; setInitView runs again once the response arrives.
		getData();
	}
	
	private void setInitView(){
		if(dataMap!=null){
			    // Each loaded key sets its widget, and each choice key also rewrites its map entry
			    // so that a save sends the loaded answer. Unknown keys are ignored. Text values go
			    // only to the EditTexts and reach map when save reads them back. Choice values
			    // must parse as integers, since Integer.parseInt throws otherwise.
			    Iterator iterator=dataMap.keySet().iterator();
			    while(iterator.hasNext()){
			    	String key=(String) iterator.next();
			    if(key.equals("sc")){
				    String value=(String) dataMap.get(key);
				    height_et.setText(value);
				    continue;
			    }
			    if(key.equals("tz")){
				    String value=(String) dataMap.get(key);
				    threeweight_et.setText(value);
				    continue;
			    }if(key.equals("wmrcs")){
				    String value=(String) dataMap.get(key);
				    conmilk_num_et.setText(value);
				    continue;
			    }if(key.equals("nn")){
				    String value=(String) dataMap.get(key);
				    milknum_et.setText(value);
				    continue;
			    }if(key.equals("dgs")){
				    String value=(String) dataMap.get(key);
				    egg_et.setText(value);
				    continue;
			    }if(key.equals("zccs")){
				    String value=(String) dataMap.get(key);
				    staple_food_et.setText(value);
				    continue;
			    }if(key.equals("rlyx")){
				    String value=(String) dataMap.get(key);
				    // For rlyx and sgsc the codes are 1 for yes and 2 for no, so initTextView2 is
				    // used. For example, the value "2" selects meatno_tv.
				    initTextView2(meatyes_tv,meatno_tv,Integer.parseInt(value));
				    setParams(7,"rlyx",value);
				    continue;
			    }if(key.equals("sgsc")){
				    String value=(String) dataMap.get(key);
				    initTextView2(greenstuffyes_tv,greenstuffno_tv,Integer.parseInt(value));
				    setParams(8,"sgsc",value);
				    continue;
			    }if(key.equals("hyysjfm")){
				    String value=(String) dataMap.get(key);
				    // The ten development groups use 1 for yes and 0 for no through initTextView.
				    // For example, "0" selects beatno_tv and stores 0 at index 10.
				    initTextView(beatyes_tv,beatno_tv,Integer.parseInt(value));
				    setParams(10,"hyysjfm",value);
				    continue;
			    }if(key.equals("hyszzrdx")){
				    String value=(String) dataMap.get(key);
				    initTextView(pointyes_tv,pointno_tv,Integer.parseInt(value));
				    setParams(11,"hyszzrdx",value);
				    continue;
			    }if(key.equals("zjdzw")){
				    String value=(String) dataMap.get(key);
				    initTextView(removeyes_tv,removeno_tv,Integer.parseInt(value));
				    setParams(12,"zjdzw",value);
				    continue;
			    }if(key.equals("hjwjfdbz")){
				    String value=(String) dataMap.get(key);
				    initTextView(cupyes_tv,cupno_tv,Integer.parseInt(value));
				    setParams(13,"hjwjfdbz",value);
				    continue;
			    }if(key.equals("nzjdxbzq")){
				    String value=(String) dataMap.get(key);
				    initTextView(squatyes_tv,squatno_tv,Integer.parseInt(value));
				    setParams(14,"nzjdxbzq",value);
				    continue;
			    }if(key.equals("hssgysdz")){
				    String value=(String) dataMap.get(key);
				    initTextView(talkyes_tv,talkno_tv,Integer.parseInt(value));
				    setParams(15,"hssgysdz",value);
				    continue;
			    }if(key.equals("hzrzjwgstbw")){
				    String value=(String) dataMap.get(key);
				    initTextView(partyes_tv,partno_tv,Integer.parseInt(value));
				    setParams(16,"hzrzjwgstbw",value);
				    continue;
			    }if(key.equals("nwcjdzn")){
				    String value=(String) dataMap.get(key);
				    initTextView(instructyes_tv,instructno_tv,Integer.parseInt(value));
				    setParams(17,"nwcjdzn",value);
				    continue;
			    }if(key.equals("hzjp")){
				    String value=(String) dataMap.get(key);
				    initTextView(runyes_tv,runno_tv,Integer.parseInt(value));
				    setParams(18,"hzjp",value);
				    continue;
			    }if(key.equals("hdjmhwj")){
				    String value=(String) dataMap.get(key);
				    initTextView(constructyes_tv,constructno_tv,Integer.parseInt(value));
				    setParams(19,"hdjmhwj",value);
				    continue;
			    }if(key.equals("sy")){
				    String value=(String) dataMap.get(key);
				    // Appetite is a three-way code: 1 selects appetiteok_tv, 2 selects
				    // appetitecommon_tv and 3 selects appetiteno_tv.
				    initTextView3(appetiteok_tv,appetitecommon_tv,appetiteno_tv,Integer.parseInt(value));
				    setParams(9,"sy",value);
				    continue;
			    }if(key.equals("jxmrwy")){
				    String value=(String) dataMap.get(key);
				    // Only code 1 shows the count row; any other value hides it, matching what the
				    // tap handlers do.
				    if(Integer.parseInt(value)==1){
				    	conmilk_num_ll.setVisibility(View.VISIBLE);
				    }else{
				    	conmilk_num_ll.setVisibility(View.GONE);	
				    }
				    initTextView(conmilkyes_tv,conmilkno_tv,Integer.parseInt(value));
				    setParams(6,"jxmrwy",value);
				    continue;
			    }
			}	
		}else{
			// Default codes that match the selections made in setdata.
			setParams(6,"jxmrwy","0");
			setParams(7,"rlyx","2");
			setParams(8,"sgsc","2");
			setParams(9,"sy","2");
			setParams(10,"hyysjfm","1");
			setParams(11,"hyszzrdx","1");
			setParams(12,"zjdzw","1");
			setParams(13,"hjwjfdbz","1");
			setParams(14,"nzjdxbzq","1");
			setParams(15,"hssgysdz","1");
			setParams(16,"hzrzjwgstbw","1");
			setParams(17,"nwcjdzn","1");
			setParams(18,"hzjp","1");
			setParams(19,"hdjmhwj","1");	
		}
	}
	/**
	 * Value 0 selects the second view and clears the first; any other value does the opposite.
	 * Callers pass the yes view first, so 0 means no.
	 */
	private void initTextView(TextView textnoview,TextView textok,int value){
		   if(value==0){
		    	textnoview.setSelected(false);
		    	textok.setSelected(true);
		    }else{
		    	textnoview.setSelected(true);
		    	textok.setSelected(false);
		    }
	}
	
	/**
	 * Same as initTextView but keyed on 2: value 2 selects the second (no) view, and anything else
	 * selects the first.
	 */
	private void initTextView2(TextView textnoview,TextView textok,int value){
		   if(value==2){
		    	textnoview.setSelected(false);
		    	textok.setSelected(true);
		    }else{
		    	textnoview.setSelected(true);
		    	textok.setSelected(false);
		    }
	}
	
	/**
	 * Selects exactly one of the three views for 1, 2 or 3; any other value leaves all three as
	 * they were.
	 */
	private void initTextView3(TextView textnoview,TextView textview2,TextView textview3,int value){
		   if(value==1){
		    	textnoview.setSelected(true);
		    	textview2.setSelected(false);
		    	textview3.setSelected(false);
		    }else if(value==2){
		    	textnoview.setSelected(false);
		    	textview2.setSelected(true);
		    	textview3.setSelected(false);
		    }else if(value==3){
		    	textnoview.setSelected(false);
		    	textview2.setSelected(false);
		    	textview3.setSelected(true);
		    }
	}
	
	/**
	 * Fetches earlier answers with a GET to a path built from the base URL, the token saved in
	 * UserInfo preferences, and the record id.
	 */
	private void getData() {
        SharedPreferences sp1 = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        String token = sp1.getString("token", "");
        String url = App.getUrl() + "fjzl/" + token + "/sign/gsys/" + id;
        final RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
            	Log.e("ChildOneWDoctorActivity11", "" + result);
            	JSONObject object;
                JSONArray array;
                JSONObject object1;
                String xm;
                int code;
            	try {
             		 // The envelope holds a code and, when the code is 0, a result string that is
             		 // itself JSON. Its xm field is the text of a JSON array of objects, each with
             		 // a key and a value.
             		 object=new JSONObject(result);
             		 code=object.getInt("code");
             		 if(code==0){
             			object=new JSONObject(object.getString("result"));
             			xm=object.optString("xm");
             			array=new JSONArray(xm);
             			// dataMap is created before the loop. If a later element fails to parse,
             			// dataMap keeps the entries read so far and setInitView applies those. A
             			// repeated key keeps its last value.
             			dataMap=new HashMap<String, String>();
                     	 for(int i=0;i<array.length();i++){
                     		 object1=array.getJSONObject(i);
                     		 dataMap.put(object1.getString("key"),object1.getString("value"));
                     	}
             		 }else{
            			// With a non-zero code the message is only logged and dataMap stays null.
            			Log.d("ChildThreeWDoctorActivity", object.getString("message"));
           			}
         		} catch (JSONException e) {
         		     e.printStackTrace();
         		}
            	// This runs on every successful response, including a non-zero code or a parse
            	// failure; in those cases dataMap is still null and setInitView falls back to
            	// defaults. On a network error (onError) it never runs, so indexes 6 to 19 keep
            	// the defaults written into map by setData.
            	runOnUiThread(new Runnable() {
    				
    				@Override
    				public void run() {
    					setInitView();
    				}
    			});
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                // Shows the same failure toast that postAttention uses for a failed submit,
                // although this is a load.
                Log.e("TTTG", "addAttentionError:" + arg0.getMessage());
                ToastUtils.showLong(ChildThreeWDoctorActivity.this, "提交失败");
            }

            @Override
            public void onCancelled(CancelledException arg0) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
	
	@Override
    public void onClick(View v) {
        super.onClick(v);
        // Each choice tap updates the selected view and its map code together, so what is shown
        // and what save sends agree. Yes/no groups use 1 and 0, except rlyx and sgsc, which use 1
        // and 2. sy uses 1, 2 and 3 for ok, common and no.
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.back_to_home:
            	// back_to_home submits the form, while ib_back leaves without sending anything.
            	save();
                break;
            case R.id.conmilkno_tv:
                setSelectView(conmilkno_tv, conmilkyes_tv);
                // The count row is hidden or shown to follow the jxmrwy code. Its text field is
                // still read and sent by save while hidden.
                setParams(6, "jxmrwy", "0");
                conmilk_num_ll.setVisibility(View.GONE);
                break;
            case R.id.conmilkyes_tv:
                setSelectView(conmilkyes_tv, conmilkno_tv);
                setParams(6, "jxmrwy", "1");
                conmilk_num_ll.setVisibility(View.VISIBLE);
                break;
            case R.id.meatyes_tv:
                setSelectView(meatyes_tv, meatno_tv);
                setParams(7, "rlyx", "1");
                break;
            case R.id.meatno_tv:
                setSelectView(meatno_tv, meatyes_tv);
                setParams(7, "rlyx", "2");
                break;
            case R.id.greenstuffyes_tv:
                setSelectView(greenstuffyes_tv, greenstuffno_tv);
                setParams(8, "sgsc", "1");
                break;
            case R.id.greenstuffno_tv:
                setSelectView(greenstuffno_tv, greenstuffyes_tv);
                setParams(8, "sgsc", "2");
                break;
            case R.id.appetiteno_tv:
                setSelectView(appetiteno_tv, appetiteok_tv,appetitecommon_tv);
                setParams(9, "sy", "3");
                break;
            case R.id.appetitecommon_tv:
                setSelectView(appetitecommon_tv, appetiteok_tv,appetiteno_tv);
                setParams(9, "sy", "2");
                break;
            case R.id.appetiteok_tv:
                setSelectView(appetiteok_tv, appetitecommon_tv,appetiteno_tv);
                setParams(9, "sy", "1");
                break;
            case R.id.beatno_tv:
                setSelectView(beatno_tv, beatyes_tv);
                setParams(10, "hyysjfm", "0");
                break;
            case R.id.beatyes_tv:
                setSelectView(beatyes_tv, beatno_tv);
                setParams(10, "hyysjfm", "1");
                break;
            case R.id.pointno_tv:
                setSelectView(pointno_tv, pointyes_tv);
                setParams(11, "hyszzrdx", "0");
                break;
            case R.id.pointyes_tv:
                setSelectView(pointyes_tv, pointno_tv);
                setParams(11, "hyszzrdx", "1");
                break;
            case R.id.removeno_tv:
                setSelectView(removeno_tv, removeyes_tv);
                setParams(12, "zjdzw", "0");
                break;
            case R.id.removeyes_tv:
                setSelectView(removeyes_tv, removeno_tv);
                setParams(12, "zjdzw", "1");
                break;
            case R.id.cupno_tv:
                setSelectView(cupno_tv, cupyes_tv);
                setParams(13, "hjwjfdbz", "0");
                break;
            case R.id.cupyes_tv:
                setSelectView(cupyes_tv, cupno_tv);
                setParams(13, "hjwjfdbz", "1");
                break;
            case R.id.squatno_tv:
                setSelectView(squatno_tv, squatyes_tv);
                setParams(14, "nzjdxbzq", "0");
                break;
            case R.id.squatyes_tv:
                setSelectView(squatyes_tv, squatno_tv);
                setParams(14, "nzjdxbzq", "1");
                break;
            case R.id.talkno_tv:
                setSelectView(talkno_tv, talkyes_tv);
                setParams(15, "hssgysdz", "0");
                break;
            case R.id.talkyes_tv:
                setSelectView(talkyes_tv, talkno_tv);
                setParams(15, "hssgysdz", "1");
                break;
            case R.id.partno_tv:
                setSelectView(partno_tv, partyes_tv);
                setParams(16, "hzrzjwgstbw", "0");
                break;
            case R.id.partyes_tv:
                setSelectView(partyes_tv, partno_tv);
                setParams(16, "hzrzjwgstbw", "1");
                break;
            case R.id.instructno_tv:
                setSelectView(instructno_tv, instructyes_tv);
                setParams(17, "nwcjdzn", "0");
                break;
            case R.id.instructyes_tv:
                setSelectView(instructyes_tv, instructno_tv);
                setParams(17, "nwcjdzn", "1");
                break;
            case R.id.runno_tv:
                setSelectView(runno_tv, runyes_tv);
                setParams(18, "hzjp", "0");
                break;
            case R.id.runyes_tv:
                setSelectView(runyes_tv, runno_tv);
                setParams(18, "hzjp", "1");
                break;
            case R.id.constructno_tv:
                setSelectView(constructno_tv, constructyes_tv);
                setParams(19, "hdjmhwj", "0");
                break;
            case R.id.constructyes_tv:
                setSelectView(constructyes_tv, constructno_tv);
                setParams(19, "hdjmhwj", "1");
                break;
        }
    }
	
	/**
	 * Does nothing when the tapped view is already selected, so a repeated tap keeps the state as
	 * it is. The caller still rewrites the same code into map.
	 */
	private void setSelectView(TextView isSelect, TextView notSelect) {
        if (!isSelect.isSelected()) {
            isSelect.setSelected(true);
            notSelect.setSelected(false);
        }
    }
	
	/**
	 * Three-view version used by the appetite group: it selects the first view and clears the
	 * other two.
	 */
	private void setSelectView(TextView isSelect, TextView notSelect,TextView textview) {
        if (!isSelect.isSelected()) {
            isSelect.setSelected(true);
            notSelect.setSelected(false);
            textview.setSelected(false);
        }
    }
	
	/**
	 * Writes one answer as two entries under index i, so a second call with the same i replaces
	 * the earlier answer. For example, setParams(9, "sy", "3") stores xm[9][key]=sy and
	 * xm[9][value]=3.
	 */
	private void setParams(int i, String key, String value) {
        map.put("xm[" + i + "][key]", key);
        map.put("xm[" + i + "][value]", value);
    }
	
	/**
	 * Posts the form with all of its data in the URL query string and no body parameters. The
	 * progress dialog shown first is dismissed on success and on error.
	 */
	private void postAttention(String data) {
        showProgress("网络加载中...");
        SharedPreferences preferences = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        String token = preferences.getString("token", "");
        String url = App.getUrl() + "fjzl/" + token + "/sign/gsys?" + data;
        RequestParams params = new RequestParams(url);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("ChildOneWDoctorActivity11", "" + result);
                dismissProgress();
                try {
                    JSONObject obj = new JSONObject(result);
                    int code = obj.getInt("code");
                    // Only code 0 closes the screen. Any other code, or a body that isn't JSON,
                    // leaves the screen open with a failure message.
                    if (code == 0) {
                        Toast.makeText(ChildThreeWDoctorActivity.this, "成功告诉医生", Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        ToastUtils.showLong(ChildThreeWDoctorActivity.this, "提交失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showLong(ChildThreeWDoctorActivity.this, "提交失败");
                }
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                Log.e("TTTG", "addAttentionError:" + arg0.getMessage());
                ToastUtils.showLong(ChildThreeWDoctorActivity.this, "提交失败");
                dismissProgress();
            }

            @Override
            public void onCancelled(CancelledException arg0) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
	
	/**
	 * Copies the trimmed text of the six text fields into indexes 0 to 5, then turns all of map
	 * into a query string and posts it.
	 */
	private void save() {
        String height = height_et.getText().toString().trim();
        String threeweight = threeweight_et.getText().toString().trim();
        String conmilk_num = conmilk_num_et.getText().toString().trim();
        String milknum = milknum_et.getText().toString().trim();
        String egg = egg_et.getText().toString().trim();
        String staple_food = staple_food_et.getText().toString().trim();
        // An empty field is still sent, with an empty value.
        setParams(0, "sc", height);
        setParams(1, "tz", threeweight);
        setParams(2, "wmrcs",conmilk_num );
        setParams(3, "nn", milknum);
        setParams(4, "dgs", egg);
        setParams(5, "zccs", staple_food);

        String xmy = "";
        // HashMap iteration order is not defined, so the pairs come out in no fixed order. Values
        // are URL-encoded in UTF-8, while keys are appended as they are.
        Iterator iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            String value = map.get(key);
            try {
                // UTF-8 is always supported on the platform, so the catch below does not run in
                // practice.
                value = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Each pair ends with an ampersand, so the fixed fields appended next need no
            // separator of their own.
            xmy += (key + "=" + value + "&");
        }

        // The string ends with the record id as yyid and the fixed mblx value. For example, for id
        // 42 it ends with ...&xm[9][value]=2&yyid=42&mblx=2-3.
        xmy += ("yyid=" + id + "&mblx=2-3");
        Log.d("xmy", xmy);

        // The result is shown in postAttention's callbacks; only a response with code 0 closes the
        // screen.
        postAttention(xmy);
	}
}
