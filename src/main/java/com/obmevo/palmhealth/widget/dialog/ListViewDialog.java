/*
 * Popup that shows a list of strings with cancel and sure buttons. Button taps go to
 * onPopupDialogItemClicked, row taps go to onItemClicked with the row's position, and setList
 * replaces the shown strings.
 */
package com.obmevo.palmhealth.widget.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmevo.framework.widget.BaseAdapter;
import com.obmevo.palmhealth.R;

import java.util.ArrayList;
import java.util.List;

public class ListViewDialog extends PopupDialog{

	public ListViewDialog(Context context, int width, int height) {
		super(context, width, height);
		
		mListViewAdapter = new Adapter();
		mCancelButton = (TextView) mView.findViewById(R.id.cancel_button);
		mSureButton = (TextView) mView.findViewById(R.id.sure_button);
		mListView = (ListView) mView.findViewById(R.id.listview);
		mListView.setAdapter(mListViewAdapter);
		
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onPopupDialogItemClicked(v);
			}
		});
		
		// Both buttons use the same callback, so the listener must tell them apart by the clicked
		// view.
		mSureButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onPopupDialogItemClicked(v);
				
			}
		});
		
		mListView.setSelector(R.drawable.listdialog_select);
		mListView.setOnItemClickListener(new ListView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is the index into the list last passed to setList.
				if (listener != null)
					listener.onItemClicked(view, position);
			}
			
		});
	}
	
	/**
	 * This initializer runs before the constructor body even though it is declared below it, so
	 * the adapter created there can already read the list.
	 */
	private List<String> list = new ArrayList<String>();
	private	Adapter mListViewAdapter;
	private TextView mCancelButton;
	private	TextView mSureButton;
	private	ListView mListView;

	private class Adapter extends BaseAdapter<String> {

		@Override
		protected View getLayout(int itemViewType, int position) {
			return LayoutInflater.from(mContext).inflate(R.layout.listview_dialog_item, null);
		}

		@Override
		protected void initView(int position, int itemViewType, View v,
				ViewGroup parent, String t) {
			TextView textView = (TextView) v.findViewById(R.id.text);
			textView.setText(t);
		}

		@Override
		public List<String> getItems() {
			// Returns the dialog's own list object, so changes made by setList are seen without
			// creating a new adapter.
			return ListViewDialog.this.list;
		}
		
	}

	public void setList(List<String> items) {
		// The list is cleared and refilled in place rather than swapped, so the adapter's
		// reference stays valid. A null argument leaves the list empty.
		list.clear();
		if (items != null)
			list.addAll(items);
		// Setting the same adapter again makes the ListView rebuild its rows from the updated
		// list.
		mListView.setAdapter(mListViewAdapter);
	}

	@Override
	protected int getDialogLayout() {
		return R.layout.listview_dialog;
	}

	@Override
	protected void setSelectedId(int id) {
		
	}
}
