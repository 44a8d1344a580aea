/*
 * Shows saved addresses as rows, each with a default marker, a coordinate marker, an edit button
 * and a delete button. getView fills a row from the AddressBean at its position and sets three
 * click handlers. The edit handler starts Add_AddressActivity with the address details. The delete
 * and set-default handlers call AddressHttpUtil and, on a reply, reload the whole list through
 * queryList, which swaps the list field and redraws. The constructor's token goes with every
 * request, and showDialog, dismissDialog and queryList share one ProgressDialog.
 */
package com.obmevo.palmhealth.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.activity.Add_AddressActivity;
import com.obmevo.palmhealth.bean.AddressBean;
import com.obmevo.palmhealth.interFace.HttpDeleteCallBack;
import com.obmevo.palmhealth.interFace.ResultData;
import com.obmevo.palmhealth.util.AddressHttpUtil;

import java.util.List;

public class AddressListAdapter extends BaseAdapter {
	private Context context;
	private List<AddressBean> list;
	private ProgressDialog progDialog = null;
	private String token;

	public AddressListAdapter(List<AddressBean> list, Context context,String token) {
		this.list = list;
		this.context = context;
		this.token = token;
		// The dialog is built once from the same context, so showDialog and dismissDialog always
		// act on this single instance.
		progDialog = new ProgressDialog(context);
	}

	@Override
	public int getCount() {
		// Reads list.size() directly, so the list must not be null by the time the view asks for
		// the count; an empty list gives 0.
		if (list.size() != 0) {
			return list.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if (list != null) {
			return position;
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		if (list != null) {
			return position;
		} else {
			return 0;
		}
	}
    /**
     * Shared by all getView calls and overwritten at each binding; the click handlers read
     * list.get(position) again when clicked instead of using this field.
     */
    private AddressBean addressBean;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// First use inflates the row and caches its child views in a ViewHolder stored as the tag;
		// a recycled row gets that holder back from its tag.
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.addresslistadapter, null);
			viewHolder = new ViewHolder();
			viewHolder.dz = (TextView) convertView.findViewById(R.id.dz);
			viewHolder.xzdz = (LinearLayout) convertView
					.findViewById(R.id.xzdz);
			viewHolder.xzdz_image = (ImageView) convertView
					.findViewById(R.id.xzdz_image);
			viewHolder.bjdz = (Button) convertView.findViewById(R.id.btn_bjdzs);
			viewHolder.scdz = (Button) convertView.findViewById(R.id.btn_scdz);
			viewHolder.ivRight = (ImageView) convertView.findViewById(R.id.iv_right1);

			convertView.setTag(viewHolder);
		} else {
			// 从相应的缓存中得到viewHolder
			viewHolder = (ViewHolder) convertView.getTag();
		}

		addressBean = list.get(position);
		viewHolder.dz.setText(addressBean.getDz());
		
		// Only an mrzt of exactly "1" shows the selected icon; any other value, including null,
		// shows the plain one.
		if("1".equals(addressBean.getMrzt())){
			Log.i("TTTG", "getView: 323232");
			viewHolder.xzdz_image.setImageResource(R.mipmap.xz_click);
		}else{
			viewHolder.xzdz_image.setImageResource(R.mipmap.xz);
		}
		// The blue coordinate icon needs jd to be non-empty and neither the text "null" nor "0";
		// for example, jd "0" shows the plain icon.
		if(!TextUtils.isEmpty(addressBean.getJd())&&!"null".equals(addressBean.getJd())&&!"0".equals(addressBean.getJd())) {
			viewHolder.ivRight.setImageResource(R.mipmap.zb_blue);
		}else{
			viewHolder.ivRight.setImageResource(R.mipmap.zb);
		}
		// 编辑地址
		viewHolder.bjdz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddressBean ab = list.get(position);
				Intent intent = new Intent(context,Add_AddressActivity.class);
				intent.putExtra("token",token);
				intent.putExtra("from",101);
				intent.putExtra("dz",ab.getDz());
				intent.putExtra("id",ab.getId());
				// Coordinates are added only when jd is set and not "null"; wd is parsed under the
				// same check, and jd "0" passes here and becomes 0.0.
				if(!TextUtils.isEmpty(ab.getJd())&&!"null".equals(ab.getJd())) {
					intent.putExtra("jd",Double.parseDouble(ab.getJd()));
					intent.putExtra("wd",Double.parseDouble(ab.getWd()));
				}
				context.startActivity(intent);
				// The hosting screen is closed after the editor starts, but only when the context
				// is an Activity.
				if(context instanceof Activity){
					((Activity)context).finish();
				}
			}
		});
		// 删除地址
		viewHolder.scdz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddressBean ab = list.get(position);

				// On success the full list is fetched again rather than removing the row locally;
				// on failure nothing changes.
				AddressHttpUtil.load_delete(token, "sign", ab.getId(), new HttpDeleteCallBack() {
					@Override
					public void deleteSuccess() {
						queryList();
					}

					@Override
					public void deleteFail() {

					}
				});
			}
		});
		//选择地址
		viewHolder.xzdz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddressBean ab = list.get(position);
				// Setting a default also reloads the full list, so the selected icon moves to the
				// new default once the server replies.
				AddressHttpUtil.load_default(token, "sign", ab.getId(), new ResultData<AddressBean>() {
					@Override
					public void setData(List<AddressBean> datalist) {
						queryList();
					}
				});
			}
		});
		return convertView;
	}

	private ViewHolder viewHolder;

	// 控件对象
	private class ViewHolder {
		private LinearLayout xzdz;
		private ImageView xzdz_image;
		private TextView dz;

		private Button bjdz, scdz;
		private ImageView ivRight;
	}

	private void queryList() {

		// Replaces the list reference with the server's list and redraws; the dialog is dismissed
		// here whether or not showDialog was called.
		AddressHttpUtil.loadAddresslist(token, "sign", new ResultData<AddressBean>() {
			@Override
			public void setData(List<AddressBean> datalist) {
				dismissDialog();
				list = datalist;
				notifyDataSetChanged();
			}
		});
	}

	public void showDialog(){
		// Sets up a cancelable spinner with a loading message before showing it.
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(true);
		progDialog.setMessage("正在加载...");
		progDialog.show();
	}
	public void dismissDialog(){
		if(progDialog != null){
			progDialog.dismiss();
		}
	}
}
