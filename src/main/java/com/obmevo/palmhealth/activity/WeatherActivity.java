/*
 * Fetches weather for one area through DataLoader's WeatherService and shows it as a six-day
 * forecast list and a list of life indices. initView binds the views and the two adapters, and
 * initData triggers updateWeather. The success callback parses the reply into Weather and Life
 * beans via initWeather and initLife, which refresh the adapters. While a request runs, the
 * refresh icon is replaced by a progress bar, and the end callback swaps them back. Clicks refresh
 * the data or scroll to the top or to the second section.
 */
package com.obmevo.palmhealth.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.Life;
import com.obmevo.palmhealth.bean.Weather;
import com.obmevo.palmhealth.util.DataLoader;
import com.obmevo.palmhealth.util.DataLoader.OnSuccessListener;
import com.obmevo.palmhealth.util.DataLoader.onEndListener;
import com.obmevo.palmhealth.util.ImageUtil;
import com.obmevo.palmhealth.util.JsonUtils;
import com.obmevo.palmhealth.widget.FirstListAdapter;
import com.obmevo.palmhealth.widget.InternalListView;
import com.obmevo.palmhealth.widget.SecondListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherActivity extends BaseActivity implements android.view.View.OnClickListener{
	
	private ImageView iv_reflash;//刷新图标
	private ProgressBar pg_reflash;//刷新进度
	private ImageView bg_weather;//背景图片
	private ScrollView scrollView;
	
	private InternalListView listView1;
	private InternalListView listView2;
	
	private List<Weather> weatherlist=null;//存储天气数据的list
	
	private List<Life> lifelist = null;//存储生活指数的list
	
	private SecondListAdapter secondListAdapter = null;
	private FirstListAdapter firstListAdapter = null;
	
	private LinearLayout secondLayout;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionbar=getSupportActionBar();
		actionbar.hide();
	}
	
	@Override
	protected void initData() {
		updateWeather();
	}
	
	@Override
	protected int getLayout() {
		return R.layout.activity_weather;
	}

	
	@Override
	protected void initView() {
		super.initView();
		
		scrollView = (ScrollView) findViewById(R.id.weather_scrollview);
		
		// Null checks keep existing list views and adapters if initView runs again, so the
		// adapters and their data survive.
		if(listView1 ==null){
			listView1 = (InternalListView) findViewById(R.id.weather_forecast_list1);
		}
		if(firstListAdapter==null){
			firstListAdapter = new FirstListAdapter(this);
		}
		listView1.setAdapter(firstListAdapter);
		
		if(listView2==null){
			listView2 = (InternalListView) findViewById(R.id.weather_forecast_list2);
		}
		if(secondListAdapter==null){
			secondListAdapter=new SecondListAdapter(this);
		}
		listView2.setAdapter(secondListAdapter);
		
		iv_reflash = (ImageView) findViewById(R.id.weather_reflash_iv);
		pg_reflash = (ProgressBar) findViewById(R.id.weahter_reflash_pg);
		bg_weather = (ImageView) findViewById(R.id.img_bg_weather);
		secondLayout = (LinearLayout) findViewById(R.id.weather_secondlayout);
	}

	private void updateWeather() {
		Map<String, Object> map=new HashMap<String, Object>();
		// The area code is fixed, so every request asks for the same place.
		map.put("area", "101210101");
		iv_reflash.setVisibility(View.GONE);
		pg_reflash.setVisibility(View.VISIBLE);
		new DataLoader(this).setService("WeatherService").setMethod("getWeather").setParams(map).setOnSuccessListener(new OnSuccessListener() {
			@Override
			public void onSuccess(DataLoader dataloader, String data) {
				JSONObject retObj;
				try {
					retObj = new JSONObject(data);
					int code = retObj.optInt("code");
					String msg = retObj.optString("msg");
					// A non-zero code shows the server msg as a toast. With 0, msg itself holds a
					// JSON string that is parsed again to get the weather and life objects, and
					// both must be present.
					if (code != 0) {
						Toast.makeText(WeatherActivity.this, "" + msg, Toast.LENGTH_SHORT).show();
					} else {
						JSONObject msgObj = JsonUtils.from(msg);
						JSONObject weatherObj=msgObj.optJSONObject("weather");
						initWeather(weatherObj);
						JSONObject lifeObject = msgObj.optJSONObject("life");
						initLife(lifeObject);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(WeatherActivity.this, "非法的天气的数据格式", Toast.LENGTH_SHORT).show();
				}
			}

			
		}).setOnEndListener(new onEndListener() {
			@Override
			public void onEnd(DataLoader dataLoader) {
				pg_reflash.setVisibility(View.GONE);
				iv_reflash.setVisibility(View.VISIBLE);
			}
		}).load();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.weather_reflash_iv://刷新数据
			updateWeather();
			break;
		case R.id.weather_yubao_layout://天气预报
			scrollView.fullScroll(ScrollView.FOCUS_UP);
			break;
		case R.id.weather_chuanyi_layout://穿衣指数
			// Scrolls so the content 5 px above secondLayout sits at the top; getTop is measured
			// from secondLayout's parent.
			scrollView.scrollTo(0, secondLayout.getTop()-5);
			break;
		}
	}

	private void initWeather(JSONObject weatherObj) {
		JSONObject weatherinfo = weatherObj.optJSONObject("weatherinfo");
		Log.e("weatherinfo",""+weatherinfo);
		
		// The same list instance is reused and cleared on each refresh, and the adapter is handed
		// that instance.
		if (weatherlist==null) {
			weatherlist = new ArrayList<Weather>();
		}else {
			weatherlist.clear();
		}
		// Six days, i = 1 to 6. Day i reads two images, img(2i-1) and img(2i), so i = 3 uses img5
		// and img6, plus weatheri, tempi, windi and fli.
		for (int i = 1; i < 7; i++) {
			Weather weather=new Weather();
			weather.day=weatherinfo.optString("weatherinfo");
			weather.weather_iv1 = weatherinfo.optString("img"+(2*i-1));
			weather.weather_iv2 = weatherinfo.optString("img"+2*i);
			weather.weather_tv = weatherinfo.optString("weather"+i);
			weather.temperature = weatherinfo.optString("temp"+i);
			weather.direction = weatherinfo.optString("wind"+i);
			weather.power = weatherinfo.optString("fl"+i);
			// The background follows the first day's first image code, which ImageUtil maps to a
			// drawable resource.
			if(i==1){//设置背景图片
				setBackgroundImage(weather.weather_iv1);
				
			}
			weatherlist.add(weather);
		}
	
		if (firstListAdapter!=null) {
			firstListAdapter.setWeatherlist(weatherlist);;
			firstListAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * 设置背景图片
	 */
	private void setBackgroundImage(String weather_iv1) {
		bg_weather.setImageResource(ImageUtil.setBackgroundImage(weather_iv1));
	}
	
	private void initLife(JSONObject lifeObject) {
		// Seven index prefixes in display order. Each yields the keys prefix_name, prefix_hint and
		// prefix_des, so "uv" reads uv_name, uv_hint and uv_des from zs.
		String[] prefiexs = { "ct", "uv", "gm", "yd", "xc", "ac", "dy" };
		// zs must be present in lifeObject; missing keys inside it become empty strings through
		// optString.
		JSONObject zs = lifeObject.optJSONObject("zs");
		if (lifelist == null) {
			lifelist = new ArrayList<Life>();
		} else {
			lifelist.clear();
		}
		for (String prefiex : prefiexs) {
			Life life=new Life();
			life.name=zs.optString(prefiex+"_name");
			life.hint=zs.optString(prefiex+"_hint");
			life.des=zs.optString(prefiex+"_des");
			lifelist.add(life);
		}
		
		if (secondListAdapter!=null) {
			secondListAdapter.setLifelist(lifelist);
			secondListAdapter.notifyDataSetChanged();
		}
		
	}
}
