/*
 * Maps one of PopupDialog's type codes to a new dialog of the matching subclass.
 */
package com.obmevo.palmhealth.widget.dialog;

import android.content.Context;

public class PopupDialogFactory {

	public static PopupDialog getPopupDialog( int type, Context context, int width, int height){
		PopupDialog dialog = null;
		
		switch (type) {
		case PopupDialog.SELECT_PIC_DIALOG:
			dialog =  new SelectPicDialog(context,width,height);
			break;
			
		case PopupDialog.LISTVIEW_DIALOG:
			dialog = new ListViewDialog(context,width,height);
			break;
			
		case PopupDialog.GUIDE_DIALOG:
			dialog = new GuideDialog(context, width, height);
			break;
		// An unknown type returns null, so callers must check the result before use.
		default:
			break;
		}
		
		return dialog;
	}
}
