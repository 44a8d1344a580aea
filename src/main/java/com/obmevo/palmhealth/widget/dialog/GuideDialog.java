/*
 * Popup with a map option and a cancel option, both reported through onPopupDialogItemClicked.
 * Cancel also closes the popup.
 */
package com.obmevo.palmhealth.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obmevo.palmhealth.R;

public class GuideDialog extends PopupDialog {

	public GuideDialog(Context context, int width, int height) {
		super(context, width, height);
		
		TextView mUseBaiduMap = (TextView) mView.findViewById(R.id.use_baidu_map);
		TextView cancel = (TextView) mView.findViewById(R.id.cancel);
		
		mUseBaiduMap.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null){
					listener.onPopupDialogItemClicked(v);
				}
			}
		});
		
		// The listener is told first, then the window is dismissed, which also fires the base
		// class's onDialogDismiss callback.
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null){
					listener.onPopupDialogItemClicked(v);
				}
				
				dismiss();
			}
		});
	}

	@Override
	protected int getDialogLayout() {
			
		return R.layout.guide_dialog;
	}

	@Override
	protected void setSelectedId(int id) {
			
		
	}

}
