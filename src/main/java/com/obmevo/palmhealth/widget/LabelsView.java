/*
 * Lays out axis labels as white text children. setLabels rebuilds them and stores the pixel insets
 * plus span and count. onLayout centres child i at the fraction i * span / count of the inner
 * width, measured leftward from the right inset.
 */
package com.obmevo.palmhealth.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmevo.palmhealth.R;

/**
 * 体征图的标签
 */
public class LabelsView extends ViewGroup {
	private int start, end, span, count;

	public LabelsView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	public LabelsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LabelsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LabelsView(Context context) {
		super(context);
	}

	public void setLabels(int dpStart, int dpEnd, String[] labels, int span, int count) {
		removeAllViews();
		this.start = getResources().getDimensionPixelSize(dpStart);
		this.end = getResources().getDimensionPixelSize(dpEnd);
		this.span = span;
		this.count = count;
		for (String label : labels) {
			TextView textView = new TextView(getContext());
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dp10));
			textView.setTextColor(Color.WHITE);
			textView.setText(label);
			// Inserting at index 0 reverses the order, so the last label becomes child 0 and sits
			// at the right inset.
			addView(textView, 0);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int measureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(measureSpec, measureSpec);
			int width = child.getMeasuredWidth(), height = child.getMeasuredHeight();
			// Example: a 300 px row with 20 px insets, span 1 and count 2. Child 1 centres at 300
			// - 20 - 260 * 1 / 2 = 150, and child 2 centres at 20. Adding width / 2 makes x the
			// child's right edge, and the integer division truncates the offset.
			int x = r - l - end - ((r - l - start - end) * i * span / count) + width / 2;
			// Each label is centred vertically on one third of the view's height.
			child.layout(x - width, (b - t) / 3 - height / 2, x, (b - t) / 3 + height / 2);
		}
	}
}
