/*
 * Base for the app's popup dialogs. The constructor inflates the layout a subclass names into a
 * focusable PopupWindow and reports every dismissal to a PopupDialogInterface listener, while
 * subclasses wire their own views to the other two callbacks. Show, dismiss and selection calls
 * pass through to the window or to the subclass's setSelectedId.
 */
package com.obmevo.palmhealth.widget.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

public abstract class PopupDialog {
	public interface PopupDialogInterface {
		void onPopupDialogItemClicked(View view);
		void onItemClicked(View view, int position);
		void onDialogDismiss();
	}
	
	/**
	 * Type codes accepted by PopupDialogFactory.getPopupDialog.
	 */
	public static final int SELECT_PIC_DIALOG = 1;
	public static final int LISTVIEW_DIALOG = 2;
	public static final int GUIDE_DIALOG = 3;
	
	protected View mView;
	protected PopupWindow mPopupWindow = null;
	protected Context mContext;
	
	public PopupDialog(Context context, int width, int height) {
		mContext = context;
		// getDialogLayout runs before subclass field initializers and constructor bodies, so
		// implementations should only return a constant layout id.
		mView = LayoutInflater.from(context).inflate(this.getDialogLayout(), null);
		mPopupWindow = new PopupWindow(mView, width, height, true);
		
		Drawable dw = context.getResources().getDrawable(android.R.color.transparent);
		mPopupWindow.setBackgroundDrawable(dw);
		// Fires for every dismissal, whether from dismiss() or from the window closing itself, and
		// only when a listener is set.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){

			@Override
			public void onDismiss() {
				if (listener != null)
					listener.onDialogDismiss();
				
			}});
	}
	
	protected abstract void setSelectedId(int id);
	
	protected abstract int getDialogLayout();
	
	/**
	 * Null until setPopupDialogListener is called, and each callback site checks for null before
	 * calling it.
	 */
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
	
	/**
	 * Public entry that delegates to the subclass hook, so callers need not know the concrete
	 * dialog type.
	 */
	public void setSelectedItemId(int id) {
		setSelectedId(id);
	}
	
	public void showAtLocation(View parent, int gravity, int x, int y) {
		mPopupWindow.showAtLocation(parent, gravity, x, y);
	}
	
	public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
		mPopupWindow.showAsDropDown(anchor, xoff, yoff, gravity);
	}
	
}
