/*
 * Base for popups that inflate a subclass-chosen layout into a PopupWindow and forward item clicks
 * and selections to a PopupDialogInterface listener. Show and dismiss calls pass straight through
 * to the wrapped window.
 */
package com.obmevo.palmhealth.widget.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

public abstract class BasePopupDialog {
	public interface PopupDialogInterface {
		void onPopupDialogItemClicked(View view);
		void onPopupDialogItemSelected(View view, boolean isSelected);
	}
	protected View mView;
	protected PopupWindow mPopupWindow = null;
	
	public BasePopupDialog(Context context, int width, int height) {
		// getDialogLayout is called from this constructor, before any subclass constructor body
		// runs, so an override must not read subclass fields.
		mView = LayoutInflater.from(context).inflate(this.getDialogLayout(), null);
		mPopupWindow = new PopupWindow(mView, width, height, true);
		// Outside touches are enabled, and the window is made not focusable after being created
		// focusable.
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(false);
	}
	
	protected abstract int getDialogLayout();
	
	protected PopupDialogInterface listener = null;

	public void setPopupDialogListener(PopupDialogInterface listener) {
		this.listener = listener;
	}
	
	public void dismiss() {
		mPopupWindow.dismiss();
	}
	
	public void showAsDropDown(View view) {
		mPopupWindow.showAsDropDown(view);
	}
	
	public void showAtLocation(View parent, int gravity, int x, int y) {
		mPopupWindow.showAtLocation(parent, gravity, x, y);
	}
	
	public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
		mPopupWindow.showAsDropDown(anchor, xoff, yoff, gravity);     
	}
	
}
