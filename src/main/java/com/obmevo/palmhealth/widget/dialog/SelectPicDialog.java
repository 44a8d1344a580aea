/*
 * Popup offering photo, camera and cancel options. Each tap is passed to onPopupDialogItemClicked,
 * and the listener tells the options apart by the clicked view.
 */
package com.obmevo.palmhealth.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obmevo.palmhealth.R;

public class SelectPicDialog extends PopupDialog {

	public SelectPicDialog(Context context,int width, int height) {
		super(context, width, height);
		
		TextView mPhoneButton = (TextView) mView.findViewById(R.id.select_from_photo);
		TextView mCarmaButton = (TextView) mView.findViewById(R.id.select_from_camera);
		TextView cancel = (TextView) mView.findViewById(R.id.cancel);
		
		mPhoneButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null){
					listener.onPopupDialogItemClicked(v);
				}
				
				
			}
		});
		
		mCarmaButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null){
					listener.onPopupDialogItemClicked(v);
				}
				
			}
		});
		
		// Unlike GuideDialog, cancel here only notifies the listener and does not dismiss, so the
		// listener must close the popup itself.
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null){
					listener.onPopupDialogItemClicked(v);
				}
				
			}
		});
	}

	@Override
	protected int getDialogLayout() {
		
		return R.layout.select_pic_dialog;
	}

	@Override
	protected void setSelectedId(int id) {
		
	}

}
