/*
 * Shows care guidance for one habitus chosen from the scored results, limited to the care types
 * the user ticked. The habitus list and the type names arrive in a Bundle. initData splits the
 * habituses by level and picks the highest-scoring one. It then reads that habitus's guide entries
 * from the habitus_guide.xml asset and lists the matching ones through the inner Adapter. Two
 * labels name every main and every trend habitus.
 */
package com.obmevo.palmhealth.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obmevo.framework.util.XmlUtil;
import com.obmevo.palmhealth.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HabitusGuideActivity extends BaseActivity {
	private TextView tvMain;
	private TextView tvTrend;
	private ListView lvList;

	private ArrayList<HabitusTestActivity.Habitus> habituses;
	private ArrayList<String> types;

	private List<Guide> guides;
	private Adapter adapter;

	public static final String INTENT_HABITUSES = "habituses";
	public static final String INTENT_TYPES = "types";

	/**
	 * Stores both lists under the same keys that initParams reads.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList(INTENT_HABITUSES, habituses);
		outState.putStringArrayList(INTENT_TYPES, types);
	}

	@Override
	protected void initParams(Bundle bundle) {
		habituses = bundle.getParcelableArrayList(INTENT_HABITUSES);
		types = bundle.getStringArrayList(INTENT_TYPES);
	}

	@Override
	protected int getLayout() {
		return R.layout.habitus_guide;
	}

	@Override
	protected void initView() {
		super.initView();

		tvMain = (TextView) findViewById(R.id.habitus_guide_main);
		tvTrend = (TextView) findViewById(R.id.habitus_guide_trend);
		lvList = (ListView) findViewById(R.id.habitus_guide_list);
	}

	@Override
	protected void initData() {
		guides = new ArrayList<>();

		// habitusSelect is the habitus whose guide is shown: the highest score among main
		// habituses, else among trend ones, else among all of them. The strict comparison keeps
		// the first of tied scores, e.g. mains scored 12, 15, 15 select the first 15.
		HabitusTestActivity.Habitus habitusSelect = null;
		ArrayList<HabitusTestActivity.Habitus> mains = new ArrayList<>();
		ArrayList<HabitusTestActivity.Habitus> trends = new ArrayList<>();
		for (HabitusTestActivity.Habitus habitus : habituses) {
			if (habitus.level == HabitusTestActivity.Habitus.LEVEL_MAIN) {
				mains.add(habitus);
			}
			else if (habitus.level == HabitusTestActivity.Habitus.LEVEL_TREND) {
				trends.add(habitus);
			}
		}
		int scoreMax = 0;
		if (!mains.isEmpty()) {
			for (HabitusTestActivity.Habitus habitus : mains) {
				if (scoreMax < habitus.score) {
					habitusSelect = habitus;
					scoreMax = habitus.score;
				}
			}
		}
		else if (!trends.isEmpty()) {
			for (HabitusTestActivity.Habitus habitus : trends) {
				if (scoreMax < habitus.score) {
					habitusSelect = habitus;
					scoreMax = habitus.score;
				}
			}
		}
		else {
			for (HabitusTestActivity.Habitus habitus : habituses) {
				if (scoreMax < habitus.score) {
					habitusSelect = habitus;
					scoreMax = habitus.score;
				}
			}
		}

		// Guides are kept in document order, and only those whose type is among the ticked types.
		// On IOException the list stays empty and only the two labels get filled.
		try {
			Element rootElement = XmlUtil.getDocumentElement(getAssets().open("habitus_guide.xml"));

			NodeList nodeList = rootElement.getElementsByTagName("habitus");
			for (int i = 0; i < nodeList.getLength(); i++) {
				Element element = (Element) nodeList.item(i);
				if (element.getAttribute("name").equals(habitusSelect.name)) {
					// nodeList is reused for the guide children, so the outer loop must stop at
					// the break below instead of continuing over the wrong list.
					nodeList = element.getElementsByTagName("guide");
					for (int j = 0; j < nodeList.getLength(); j++) {
						Element elementGuide = (Element) nodeList.item(j);

						String type = elementGuide.getAttribute("type");
						if (types.contains(type)) {
							Guide guide = new Guide();
							guide.type = type;
							// The attribute holds the two characters backslash and n for line
							// breaks; the quoted regex turns each pair into a real newline.
							guide.content = elementGuide.getAttribute("content").replaceAll("\\Q\\n\\E", "\n");
							guides.add(guide);
						}
					}

					break;
				}
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		ArrayList<String> mainStrings = new ArrayList<>();
		for (HabitusTestActivity.Habitus main : mains) {
			mainStrings.add(main.name);
		}
		// If no habitus has this level, the label shows the prefix alone.
		tvMain.setText("您的主要体质是：" + TextUtils.join("、", mainStrings));
		ArrayList<String> trendStrings = new ArrayList<>();
		for (HabitusTestActivity.Habitus trend : trends) {
			trendStrings.add(trend.name);
		}
		tvTrend.setText("您的倾向体质是：" + TextUtils.join("、", trendStrings));

		adapter = new Adapter();
		lvList.setAdapter(adapter);
	}

	/**
	 * Each row shows one Guide's type and content. A recycled convertView is reused, so both texts
	 * are set on every call.
	 */
	private class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			return guides.size();
		}

		@Override
		public Object getItem(int position) {
			return guides.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.habitus_guide_item, null);
			}

			TextView tvType = (TextView) convertView.findViewById(R.id.habitus_guide_item_type);
			TextView tvContent = (TextView) convertView.findViewById(R.id.habitus_guide_item_content);

			Guide guide = (Guide) getItem(position);
			tvType.setText(guide.type);
			tvContent.setText(guide.content);

			return convertView;
		}
	}

	private class Guide {
		private String type;
		private String content;
	}
}
