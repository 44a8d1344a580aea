/*
 * Builds a dialog that holds a grid, inflated from pop_gridview with the Dialog style and the
 * animation_from_bottom window animation. Builder.create makes the dialog, exposes its GridView
 * through the public gridView field for the caller to fill, sizes and offsets the window, and
 * returns it without showing it. Touches outside the dialog do not close it.
 */
package com.obmevo.palmhealth.dto;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;

import com.obmevo.palmhealth.R;

public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public CustomDialog(Context context) {
		super(context);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}


	public static class Builder {
		private Context context;
		private int width;
		public GridView gridView;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder(Context context, int width) {
			this.context = context;
			this.width = width;
		}

		public CustomDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


			final CustomDialog dialog = new CustomDialog(context,R.style.Dialog);

			dialog.setCanceledOnTouchOutside(false);

			View layout = inflater.inflate(R.layout.pop_gridview, null);
			// gridView is set only here, so it is null until create has been called, and each call
			// replaces it with the newest dialog's grid.
			gridView = layout.findViewById(R.id.pop_grid);


			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			dialog.setContentView(layout);

			int size = 8;
			// Rounds the width so that (pop - 7) is a multiple of 8. For width 100: (100 - 7) % 8
			// = 5, so pop = 95. With Builder(Context) width stays 0, and the dialog matches the
			// window width instead.
			int pop = width == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : width - (width - 7) % size;
			dialog.getWindow().setLayout(pop,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			dialog.getWindow().setWindowAnimations(R.style.animation_from_bottom);
			Window window = dialog.getWindow();
			// The window's own attributes are edited and written back with setAttributes so the
			// new x and y take effect.
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0;//设置这两个参数确定位置
			wl.y = 400;
			window.setAttributes(wl);
			return dialog;
		}

	}
}
