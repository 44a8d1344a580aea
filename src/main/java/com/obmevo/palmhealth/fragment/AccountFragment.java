/*
 * Shows a short account menu in a list: a feedback entry always, plus a sign-out entry once the
 * app reports a logged-in user. The menu strings live in a shared list that the inner adapter
 * reads. The list is seeded in onAttach and extended in initData, which also runs whenever the
 * app's verify listener fires. Tapping position 0 opens the feedback screen, and position 1 asks
 * for confirmation before starting the start screen.
 */
package com.obmevo.palmhealth.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.activity.FeedbackActivity;
import com.obmevo.palmhealth.activity.StartActivity;
import com.obmevo.palmhealth.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class AccountFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * Backing data for the adapter; its order fixes what each click position in onItemClick does.
	 */
	private List<String> list = new ArrayList<String>();

	private ListView lvList;
	private Adapter adapter;
	private App.OnVerifyListener onVerifyListener;

	@Override
	protected int getLayout() {
		return R.layout.fragment_health_tool;
	}

	@Override
	protected void initView(View v) {
		super.initView(v);

		lvList = (ListView) v.findViewById(R.id.health_tool_list);
		lvList.setOnItemClickListener(this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		list.add("建议反馈");

		onVerifyListener = new App.OnVerifyListener() {

			@Override
			public void onVerifyEnd() {
				initData();
			}
		};
		// Registered here and removed in onDetach, so verify results only reach this fragment
		// while it is attached.
		getApp().addOnVerifyListener(onVerifyListener);
	}

	@Override
	public void onDetach() {
		super.onDetach();

		getApp().removeOnVerifyListener(onVerifyListener);
	}

	@Override
	protected void initData() {
		// The size check keeps repeated verify callbacks from adding the sign-out entry twice:
		// with one entry the list grows to two, and with two it stays at two.
		if(getApp().isLogin() && list.size() == 1) {
			list.add("注销当前账号");
		}

		// A new adapter is set each time so the list view picks up the entry count as it stands
		// now.
		adapter = new Adapter();
		lvList.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (position) {
		case 0:
			Intent intent = new Intent(getActivity(), FeedbackActivity.class);

			startActivity(intent);

			break;

		case 1:
			// Only the confirm button acts; the cancel button closes the dialog with no listener.
			new AlertDialog.Builder(getActivity()).setTitle("是否注销当前账号")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(getActivity(), StartActivity.class);

								startActivity(intent);
							}
						}).setNegativeButton("取消", null).show();

			break;
		}
	}

	private class Adapter extends BaseAdapter<View, String> {

		@Override
		public int getCount() {
			return AccountFragment.this.list.size();
		}

		@Override
		public Object getItem(int position) {
			return AccountFragment.this.list.get(position);
		}

		@Override
		protected View getLayout() {
			return AccountFragment.this.inflate(R.layout.health_tool_item);
		}

		@Override
		protected void initView(int position, View v, ViewGroup parent,
				String item) {
			TextView tvTitle = (TextView) v.findViewById(R.id.health_tool_item_title);

			tvTitle.setText(AccountFragment.this.list.get(position));
		}
	}
}
