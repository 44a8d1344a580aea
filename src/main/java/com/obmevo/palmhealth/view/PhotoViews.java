/*
 * Shows a bitmap clipped to a rectangle with 10 dp rounded corners, drawn over whatever ImageView
 * itself draws. showImage installs the bitmap as a shader on a ShapeDrawable, and onDraw draws
 * that shape only once a shader is present.
 */
package com.obmevo.palmhealth.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * clip屏幕左上 右上 左下 右下是个圆角矩形！
 */
public class PhotoViews extends ImageView {
	private ShapeDrawable shapeDrawable;

	public PhotoViews(Context context, AttributeSet attrs) {
		super(context, attrs);
		int outerR = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources()
						.getDisplayMetrics());

		// Eight values give the x and y radius of each of the four corners; all are equal, so
		// every corner is a quarter circle.
		float[] outerRadii = new float[] { outerR, outerR, outerR, outerR,
				outerR, outerR, outerR, outerR, };

		// 绘制圆角矩形
		RoundRectShape roundRectShape = new RoundRectShape(outerRadii, null,
				null);
		shapeDrawable = new ShapeDrawable(roundRectShape);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (shapeDrawable.getPaint().getShader() == null) {
			Rect bounds = shapeDrawable.getBounds();
			Paint paint = shapeDrawable.getPaint();
			paint.setTextSize(18);
			canvas.drawText("", 0, bounds.height() / 2, paint);
		} else {
			// 绘制shapeDrawable
			shapeDrawable.draw(canvas);
		}
	}

	public void showImage(Bitmap bmp) {
		// A null bitmap is ignored and the previous image stays.
		if (bmp != null) {

			// 初始化BitmapShader，传入bitmap对象
			BitmapShader bitmapShader = new BitmapShader(bmp,
					Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			shapeDrawable.getPaint().setShader(bitmapShader);

			// The bounds match the bitmap's pixel size at the view's top-left, so the image is
			// neither scaled nor centered in the view.
			Rect bounds = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
			// 设置显示的图片范围
			shapeDrawable.setBounds(bounds);
			invalidate();
		}
	}

}
