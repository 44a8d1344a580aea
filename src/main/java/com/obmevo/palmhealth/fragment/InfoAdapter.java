package com.obmevo.palmhealth.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.JkzxList;

import org.xutils.image.ImageOptions;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门资讯列表适配器 (home page hot news: title, date and title image).
 */
class InfoAdapter extends BaseAdapter {

	private Context context;
	private List<JkzxList> list;

	public InfoAdapter(Context context) {
		this.context = context;
		list = new ArrayList<JkzxList>();
	}

	/**
	 * 设置适配器数据
	 *
	 * @param list
	 */
	public void setList(List<JkzxList> list) {
		// Null or empty input keeps the current data, as in ActivityAdapter.
		if (list == null || list.size() == 0)
			return;
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The home page shows at most three news items.
		return list != null ? (list.size() < 3 ? list.size() : 3) : 0;
	}

	@Override
	public JkzxList getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.health_information_item, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JkzxList item = getItem(position);
		if (item != null) {
			holder.title.setText(item.getBt());
			holder.time.setText(item.getFbsj());
			if (TextUtils.isEmpty(item.getBttb())) {
				holder.icon.setImageResource(R.drawable.default_no_image);
			} else {
				ImageOptions options = new ImageOptions.Builder()
						.setFailureDrawableId(R.drawable.default_no_image)
						.setLoadingDrawableId(R.drawable.default_no_image)
						.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
						.build();
				x.image().bind(holder.icon, App.getUrl() + "common/resource/" + item.getBttb(), options);
			}
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView icon;
		TextView title;
		TextView time;
	}
}
