/*
 * Draws a half-ring gauge for one measurement, chosen by type. Type 1 shows blood pressure as two
 * concentric upper half rings, systolic outside and diastolic inside. Type 2 shows blood glucose
 * on the inner ring only, and any other type draws nothing. Sizes come from dimension resources
 * loaded in init, and onDraw reads the current type and MeasurePhysiology. setType and
 * setMeasurePhysiology each store their value and call invalidate, so they can be called in either
 * order and the next draw uses both; without data only grey rings and placeholder text appear.
 */
package com.obmevo.palmhealth.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.MeasurePhysiology;

public class MeasureView extends View {
    /**
     * Full scale for both pressure rings: a reading of 200 sweeps the whole 180 degrees.
     */
    private static final int MAX_SYSTOLIC = 200;
    /**
     * A glucose reading of this size fills the ring.
     */
    private static final float MAX_GLUCOSE = 20f;

    private MeasurePhysiology physiology;

    private int type;
    /**
     * These sizes are static, so every MeasureView shares them, and each construction reloads them
     * from resources.
     */
    private static int STROKE_WIDTH1;
    private static int R1;
    private static int R2;
    private static int TOP;
    private static int R3;
    private static int WIDTH;
    private static int HEIGHT;
    private static int BOTTOM;
    private static int STROKE_WIDTH2;
    private static int TEXT_WIDTH;
    private static int TEXT_WIDTH2;
    private static int DISTANCE1;
    private static int DISTANCE2;

    public MeasureView(Context context) {
        super(context);
        init();
    }

    public MeasureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MeasureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public MeasureView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        STROKE_WIDTH1 = getResources().getDimensionPixelSize(R.dimen.dp30);
        R1 = getResources().getDimensionPixelSize(R.dimen.dp110);
        R2 = getResources().getDimensionPixelSize(R.dimen.dp75);
        TOP = getResources().getDimensionPixelSize(R.dimen.dp50);
        R3 = getResources().getDimensionPixelSize(R.dimen.dp40);
        WIDTH = getResources().getDimensionPixelSize(R.dimen.dp10);
        HEIGHT = getResources().getDimensionPixelSize(R.dimen.dp35);
        BOTTOM = getResources().getDimensionPixelSize(R.dimen.dp10);
        STROKE_WIDTH2 = getResources().getDimensionPixelSize(R.dimen.dp3);
        TEXT_WIDTH = getResources().getDimensionPixelSize(R.dimen.dp10);
        TEXT_WIDTH2 = getResources().getDimensionPixelSize(R.dimen.dp15);
        DISTANCE1 = getResources().getDimensionPixelSize(R.dimen.dp6);
        DISTANCE2 = getResources().getDimensionPixelSize(R.dimen.dp15);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // type starts at 0, which matches no case, so nothing is drawn until setType is called.
        switch (type) {
            // 血压
            case 1: {
                // Placeholders shown when no physiology has been set.
                String systolic = "-";
                String diastolic = "-";

                Paint paint = new Paint();
                // 底圈
                paint.setColor(Color.rgb(242, 242, 242));
                paint.setStrokeWidth(STROKE_WIDTH1);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                int half_width = getWidth() / 2;
                // The outer ring has radius R1 and its bounding square starts TOP from the top,
                // centred horizontally, so the centre is at (half_width, TOP + R1). Starting at
                // 180 degrees and sweeping 180 draws the upper half.
                canvas.drawArc(new RectF(half_width - R1, TOP, half_width + R1, TOP + R1 * 2), 180f, 180f, false, paint);
                // The inner ring shares that centre with radius R2, since its box runs from TOP +
                // R1 - R2 to TOP + R1 + R2.
                canvas.drawArc(new RectF(half_width - R2, TOP + R1 - R2, half_width + R2, TOP + R1 + R2 * 2 - R2), 180f, 180f, false, paint);
                paint.setStyle(Paint.Style.FILL);
                // A solid grey disc of radius R3 at the common centre.
                canvas.drawCircle(half_width, TOP + R1, R3, paint);
                // 填补圈
                paint.setStyle(Paint.Style.STROKE);
                if (null != physiology) {
                    systolic = physiology.getMsSystolic();
                    diastolic = physiology.getMsDiastolic();
                    paint.setColor(Color.rgb(138, 203, 103));
                    // The sweep in degrees uses integer math: systolic 120 gives 120 * 180 / 200 =
                    // 108, and any reading above 200 is capped at 180.
                    canvas.drawArc(new RectF(half_width - R1, TOP, half_width + R1, TOP + R1 * 2), 180f, Math.min(180, Integer.parseInt(systolic) * 180 / MAX_SYSTOLIC), false, paint);
                    paint.setColor(Color.rgb(107, 172, 230));
                    // Diastolic uses the same 200 scale, so 80 gives 72 degrees on the inner ring.
                    canvas.drawArc(new RectF(half_width - R2, TOP + R1 - R2, half_width + R2, TOP + R1 + R2 * 2 - R2), 180f, Math.min(180, Integer.parseInt(diastolic) * 180 / MAX_SYSTOLIC), false, paint);
                }
                // 连线
                paint.setStrokeWidth(STROKE_WIDTH2);
                paint.setColor(Color.rgb(208, 206, 207));
                // A diagonal divider rising to the right: it runs from WIDTH left of the centre
                // and BOTTOM below it to WIDTH right of the centre and HEIGHT - BOTTOM above it.
                canvas.drawLine(half_width - WIDTH, TOP + R1 + BOTTOM, half_width + WIDTH, TOP + R1 + BOTTOM - HEIGHT, paint);
                // 文字
                TextPaint textPaint = new TextPaint();
                textPaint.setTextAlign(Paint.Align.RIGHT);
                textPaint.setTextSize(TEXT_WIDTH);
                // Systolic is right-aligned to the left of the divider, DISTANCE1 above its
                // midpoint. Diastolic is left-aligned on the right, DISTANCE1 below, giving an
                // upper/lower split.
                canvas.drawText(systolic, half_width - WIDTH, TOP + R1 + BOTTOM - HEIGHT / 2 - DISTANCE1, textPaint);
                textPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(diastolic, half_width + WIDTH, TOP + R1 + BOTTOM - HEIGHT / 2 + DISTANCE1, textPaint);

                textPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText("mmHg", half_width, TOP + R1 + BOTTOM + DISTANCE2, textPaint);
                break;
            }
            // 血糖
            case 2: {
                String glucose = "";

                Paint paint = new Paint();
                // 底圈
                paint.setColor(Color.rgb(242, 242, 242));
                paint.setStrokeWidth(STROKE_WIDTH1);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                int half_width = getWidth() / 2;
                canvas.drawArc(new RectF(half_width - R2, TOP + R1 - R2, half_width + R2, TOP + R1 + R2 * 2 - R2), 180f, 180f, false, paint);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(half_width, TOP + R1, R3, paint);
                // 填补圈
                paint.setStyle(Paint.Style.STROKE);
                if (null != physiology) {
                    // glucoseType 1 reads getMsGlucoseBefore and 2 reads getMsGlucoseAfter.
                    switch (physiology.getGlucoseType()) {
                        case 1:
                            glucose = physiology.getMsGlucoseBefore();
                            break;
                        case 2:
                            glucose = physiology.getMsGlucoseAfter();
                            break;
                    }
                    paint.setColor(Color.rgb(107, 172, 230));
                    // The float sweep turns 7.5 into 7.5 * 180 / 20 = 67.5 degrees, capped at 180
                    // from 20 upward.
                    canvas.drawArc(new RectF(half_width - R2, TOP + R1 - R2, half_width + R2, TOP + R1 + R2 * 2 - R2), 180f, Math.min(180f, Float.parseFloat(glucose) * 180f / MAX_GLUCOSE), false, paint);
                }
                // 文字
                TextPaint textPaint = new TextPaint();
                textPaint.setTextAlign(Paint.Align.CENTER);
                textPaint.setTextSize(TEXT_WIDTH2);
                // The value is drawn in the larger size just above the centre line, and the unit
                // in the smaller size just below; both are centred.
                canvas.drawText(glucose, half_width, TOP + R1 + BOTTOM - DISTANCE1, textPaint);

                textPaint.setTextAlign(Paint.Align.CENTER);
                textPaint.setTextSize(TEXT_WIDTH);
                canvas.drawText("mmol/L", half_width, TOP + R1 + BOTTOM + DISTANCE1, textPaint);
                break;
            }
        }
    }

    /**
     * Stores the gauge kind and schedules a redraw.
     */
    public void setType(int type) {
        this.type = type;
        invalidate();
    }

    /**
     * Stores the reading and schedules a redraw.
     */
    public void setMeasurePhysiology(MeasurePhysiology physiology) {
        this.physiology = physiology;
        invalidate();
    }
}
