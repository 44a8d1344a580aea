/*
 * Loads and shows the weather for a fixed area code. initView hides every direct child of the root
 * view. initData asks WeatherService.getWeather through DataLoader, and the success callback
 * parses the reply, fills the image and text views and shows the children again. A reply that is
 * malformed or carries a non-zero code only shows a Toast, so the content stays hidden.
 */
package com.obmevo.palmhealth.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.util.DataLoader;
import com.obmevo.palmhealth.util.ImageUtil;
import com.obmevo.palmhealth.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 天气预报
 */
public class WeatherFragment extends BaseFragment {
	private ImageView ivBackgroud;
	private ImageView ivImage;
	private TextView tvTemperatureToday, tvTime, tvTemperature, tvWeather;
	
	@Override
	protected int getLayout() {
		return R.layout.fragment_weather;
	}

	@Override
	protected void initView(View v) {
		super.initView(v);

		ivBackgroud = (ImageView) v.findViewById(R.id.weather_backgroud);
		ivImage = (ImageView) v.findViewById(R.id.weather_image);
		tvTemperatureToday = (TextView) v.findViewById(R.id.weather_temperature_today);
		tvTime = (TextView) v.findViewById(R.id.weather_time);
		tvTemperature = (TextView) v.findViewById(R.id.weahter_temperature);
		tvWeather = (TextView) v.findViewById(R.id.weahter_weather);

		// 天气加载完成前隐藏内容
		ViewGroup root = (ViewGroup) v;
		int count = root.getChildCount();
		for (int i = 0; i < count; i++) {
			// INVISIBLE keeps each child's space in the layout, so showing them later does not
			// shift the page.
			root.getChildAt(i).setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void initData() {
		Map<String, Object> params = new HashMap<String, Object>();
		// The area is a fixed code, so every load asks for the same place.
		params.put("area", "101210101");
		new DataLoader(this).setService("WeatherService")
				.setMethod("getWeather").setParams(params)
				.setOnSuccessListener(new DataLoader.OnSuccessListener() {

					@Override
					public void onSuccess(DataLoader loader, String result) {
						JSONObject retObj = JsonUtils.from(result);
						// A null result from JsonUtils.from is treated as data that cannot be
						// parsed.
						if (retObj == null) {
							Toast.makeText(getActivity(),"非法的天气的数据格式",Toast.LENGTH_SHORT).show();
							return;
						}

						int code = retObj.optInt("code");
						String msg = retObj.optString("msg");

						// The reply is used only when code is 0; otherwise msg is shown to the
						// user as the error text.
						if (code != 0) {
							Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
							return;
						}

						// On success, the msg field carries the payload as a JSON string, so it is
						// parsed a second time.
						JSONObject msgObj = JsonUtils.from(msg);
						if (msgObj == null) {
							Toast.makeText(getActivity(),"非法的天气的数据格式",Toast.LENGTH_SHORT).show();
							return;
						}

						JSONObject cityObject = msgObj.optJSONObject("city");
						JSONObject baseObject = msgObj.optJSONObject("base");
						JSONObject weatherObject = msgObj.optJSONObject("weather");
						
						JSONObject info2 = weatherObject == null ? null : weatherObject.optJSONObject("weatherinfo");
						JSONObject info1 = baseObject == null ? null : baseObject.optJSONObject("weatherinfo");
						JSONObject info3 = cityObject == null ? null : cityObject.optJSONObject("weatherinfo");
						// Each of the three sections must hold a weatherinfo object; one missing
						// section or inner object fails the whole load.
						if (info1 == null || info2 == null || info3 == null) {
							Toast.makeText(getActivity(),"非法的天气的数据格式",Toast.LENGTH_SHORT).show();
							return;
						}
						
						// The fields come from different sections: the release time and temp from
						// base, temp1 and img1 from weather, and the description from city.
						String time = info1.optString("time");
						String temp = info1.optString("temp");
						String realTemp = info2.optString("temp1");
						
						String weather = info3.optString("weather");
						String img = info2.optString("img1");
						
						// The img1 code picks both the background image and, with the extra "c"
						// argument to ImageUtil.getResource, the icon resource.
						ivBackgroud.setImageResource(ImageUtil.setBackgroundImage(img));
						ivImage.setBackgroundResource(ImageUtil.getResource(getActivity(),img,"c"));
						tvTime.setText("今天" + time  +"发布");
						tvTemperature.setText(temp + "°");
						tvWeather.setText(weather);
						tvTemperatureToday.setText(realTemp);
				
						// 天气加载完成后显示内容
						ViewGroup root = (ViewGroup) v;
						// The children hidden in initView are made visible only after every view
						// has been filled.
						int count = root.getChildCount();
						for (int i = 0; i < count; i++) {
							root.getChildAt(i).setVisibility(View.VISIBLE);
						}
					}
				}).load();
	}

}
