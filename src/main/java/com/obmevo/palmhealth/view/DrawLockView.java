/*
 * Draws a 3x3 grid of circular points in a centered square and records the order in which one
 * touch gesture passes over them. onTouchEvent hit-tests each event with inWhichPoint, appends
 * newly touched points to inPointList, marks them selected and asks for a redraw. onDraw builds
 * the grid lazily with initPoint on the first draw, then paints the connecting lines and the
 * points over them. On finger lift getOut joins the selected tags and hands them to the delegate.
 * The caller then calls setError, which recolors the selection and schedules reset, or calls reset
 * itself; the next press also resets.
 */
package com.obmevo.palmhealth.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * 手势密码画面自定义View 3*3方格形状
 *
 */
public class DrawLockView extends View {

    /**
     * 每行点数 目前为3*3的输入密码布局
     */
    private static final int N = 3;
    /**
     * 点半径
     */
    private float radius = 0;
    /**
     * 显示点list
     */
    private LinkedList<DrawPoint> pointList = null;
    /**
     * 选中点list
     */
    private LinkedList<DrawPoint> inPointList = null;
    /**
     * Paint对象
     */
    private Paint paint = null;
    /**
     * 动作状态 0 - 未动作， 1 - 开始动作 2 - 结束动作
     */
    private int drawStatus = 0;
    /**
     * Motion事件位置X
     */
    private float motionX = 0;
    /**
     * Motion事件位置Y
     */
    private float motionY = 0;
    /**
     * 圆圈外标志
     */
    private boolean isOutRound = false;
    /**
     * 错误标志
     */
    private boolean isError = false;
    /**
     * 圆圈线宽
     */
    private int ringWith = 4;
    /**
     * 手势点设定震动开关
     */
    public boolean isHapticEnable = true;
    /**
     * 手势点点击声音开关
     */
    public boolean isSoundEnable = true;
    /**
     * 手势点是否显示数字标记
     */
    public boolean isShowTag = false;
    /**
     * 手势点可用性
     */
    public boolean isEnableTouch = true;

    /**
     * 监听接口
     */
    public DrawLockDelegate delegate = null;

    /**
     * All three constructors only pass through to View; the grid is built at first draw, not here.
     */
    public DrawLockView(Context context) {
        super(context);
    }

    public DrawLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawLockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置监听
     *
     * @param l
     */
    public void setListener(DrawLockDelegate l) {
        // Replaces any earlier delegate; with none set, a finished gesture produces no callback.
        this.delegate = l;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 初始化点列表
        if (pointList == null) {
            // initPoint needs getWidth and getHeight, which are known only after layout, so the
            // grid is built on the first draw and not rebuilt while pointList exists. Lines are
            // painted before points so the filled circles cover the line ends at each center.
            this.initPoint();
        }
        // 画线
        this.drawLines(canvas);
        // 画点
        this.drawPoints(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With touch disabled the event is not consumed, so it passes on to parent views and no
        // state changes.
        if (!this.isEnableTouch) {
            return false;
        }

        // 获取事件位置
        float motionX = event.getX();
        // The coordinates are kept in fields so drawLines can draw the trailing segment from the
        // last selected point to the finger.
        this.motionX = motionX;
        float motionY = event.getY();
        this.motionY = motionY;

        // drawPoint stays null when the touch is outside every circle, and also before the first
        // draw, while pointList is still null.
        DrawPoint drawPoint = null;
        // 判断事件位置在图上点的位置
        drawPoint = this.inWhichPoint(motionX, motionY);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new press always clears the previous gesture, including an error display that
                // is still waiting for its delayed reset.
                this.reset();
                // 如果按下的位置在点上则设置开始动作
                if (drawPoint != null) {
                    // A press that starts between points leaves drawStatus at 0, so the following
                    // moves select nothing and the lift finds an empty list and resets.
                    this.drawStatus = 1;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // isOutRound decides whether drawLines adds the segment to the finger: it follows
                // the finger between points and is hidden when the finger is on a point.
                if (drawPoint == null) {
                    this.isOutRound = true;
                } else {
                    this.isOutRound =  false;
                }
                break;
            // Status 2 stops further selection and holds until the next press resets it to 0.
            case MotionEvent.ACTION_UP:
                // 设置为结束动作
                this.drawStatus = 2;
                break;
            default:
                break;
        }

        // 开始动作时，判断点是否选择过，如果没选择过，存入list当中
        if (this.drawStatus == 1 && drawPoint != null) {
            // Runs on the press and on each move while status is 1. Passing back over an earlier
            // point does not add it again, so each tag appears at most once; if that point is not
            // the last one, the trailing line to the finger is still drawn.
            if (inPointList != null && inPointList.contains(drawPoint)) {
                if (this.inPointList.getLast() != drawPoint) {
                    this.isOutRound = true;
                }
            } else {
                // Feedback fires once for each newly added point; FLAG_IGNORE_GLOBAL_SETTING
                // requests the vibration even when the system haptic setting is off.
                if (this.isHapticEnable) {
                    this.performHapticFeedback(
                            HapticFeedbackConstants.LONG_PRESS,
                            HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                }
                if (this.isSoundEnable) {
                    this.playSoundEffect(SoundEffectConstants.CLICK);
                }
                // The list is created lazily here because reset sets it to null.
                if (this.inPointList == null) {
                    this.inPointList = new LinkedList<DrawPoint>();
                }
                // Example: sliding from point 1 across 2 to 3 appends tags 1, 2 and 3 in that
                // order, so getOut later returns "123".
                drawPoint.status = DrawPoint.STATUS_SELECT;
                this.inPointList.add(drawPoint);
            }
        }
        // 结束动作时，存在选中点则回调结果，否则重置
        if (this.drawStatus == 2) {
            // Cleared so the final picture has no segment hanging toward the lift position.
            this.isOutRound = false;
            // 存在点
            if (inPointList != null && !inPointList.isEmpty()) {
                if (delegate != null) {
                    // getOut is non-null here because the list is non-empty. The selection stays
                    // drawn after the callback until setError's delayed reset, a call to reset or
                    // the next press.
                    delegate.onComplete(DrawLockView.this, this.getOut());
                }
            }
            // 不存在点 回到布局
            else {
                // A lift with nothing selected clears the state without calling the delegate.
                this.reset();
            }
        }
        // 请求重绘
        this.postInvalidate();
        // Returning true consumes the event, so the view keeps receiving the move and up events of
        // the same gesture.
        return true;
    }

    /**
     * 还原点和动作状态
     */
    public void reset() {
        isError = false;
        drawStatus = 0;
        isOutRound = false;
        motionX = 0;
        motionY = 0;
        // The selected points are the same objects as in pointList, so setting their status to 1
        // (STATUS_NORMAL) restores their normal look in the grid before the list is dropped.
        if (inPointList != null && !inPointList.isEmpty()) {
            Iterator<DrawPoint> it = inPointList.iterator();
            while (it.hasNext()) {
                ((DrawPoint)it.next()).status = 1;
            }
            inPointList.clear();
            inPointList = null;
        }


        // postInvalidate may be called from any thread, so the delayed task and callers off the UI
        // thread can both trigger the redraw.
        this.postInvalidate();
    }

    /**
     * 将点的状态设为error 2秒后重置
     */
    public void setError() {
        // isError switches drawLines to the error color for the connecting lines.
        isError = true;
        if (inPointList != null && !inPointList.isEmpty()) {
            // Status 0 is STATUS_ERROR, so only the selected points take the error fill;
            // unselected points keep STATUS_NORMAL.
            Iterator<DrawPoint> it = inPointList.iterator();
            while (it.hasNext()) {
                ((DrawPoint)it.next()).status = 0;
            }
        }

        Canvas canvas = new Canvas();
        this.drawLines(canvas);
        // The visible error state comes from this redraw; the selection stays as it is until the
        // posted reset runs.
        this.postInvalidate();

        Runnable pTask = new Runnable() {
            @Override
            public void run() {
                DrawLockView.this.reset();
            }
        };
        // Each call posts a new reset to the UI thread. After 2000 ms it clears whatever is
        // selected by then, including a gesture begun during the wait.
        postDelayed(pTask, 2000);
    }

    /**
     * 画点
     *
     * @param canvas
     */
    private void drawPoints(Canvas canvas) {
        // Nothing is drawn before initPoint has filled the list.
        if (pointList == null || pointList.isEmpty()) {
            return;
        }
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
        }
        Iterator<DrawPoint> it = pointList.iterator();
        while (it.hasNext()) {
            DrawPoint point = (DrawPoint) it.next();
            // Each branch draws a white ring of width ringWith at the full radius and then a
            // filled disc of radius - ringWith inside it. STATUS_ERROR uses its own fill color,
            // SELECT and NORMAL share one, and only NORMAL draws the tag, so selected points hide
            // their number.
            switch (point.status) {
                case DrawPoint.STATUS_ERROR:
                    paint.setColor(Color.argb(255, 255, 255, 255));
                    paint.setStyle(Style.STROKE);
                    paint.setStrokeWidth(this.ringWith);
                    canvas.drawCircle(point.x, point.y, radius, paint);
                    paint.setColor(Color.argb(255, 239, 171, 152));
                    paint.setStyle(Style.FILL);
                    canvas.drawCircle(point.x, point.y, radius - ringWith,
                            paint);
                    break;
                case DrawPoint.STATUS_NORMAL:
                    paint.setColor(Color.argb(255, 255, 255, 255));
                    paint.setStyle(Style.STROKE);
                    paint.setStrokeWidth(this.ringWith);
                    canvas.drawCircle(point.x, point.y, radius, paint);
                    paint.setColor(Color.argb(255, 146, 220, 203));
                    paint.setStyle(Style.FILL);
                    canvas.drawCircle(point.x, point.y, radius - ringWith,
                            paint);
                    if (this.isShowTag) {
                        paint.setTextAlign(Align.CENTER);
                        paint.setTextSize(radius);
                        paint.setStyle(Style.FILL);
                        FontMetricsInt fontMetrics = paint
                                .getFontMetricsInt();
                        // h is the full text height from top to bottom; moving the baseline down
                        // by h/4 puts the digit near the circle center, e.g. h = 60 places the
                        // baseline 15 px below the center.
                        int h = fontMetrics.bottom - fontMetrics.top;
                        canvas.drawText(String.valueOf(point.tag), point.x,
                                point.y + h / 4.0f, paint);
                    }
                    break;
                case DrawPoint.STATUS_SELECT:
                    paint.setColor(Color.argb(255, 255, 255, 255));
                    paint.setStyle(Style.STROKE);
                    paint.setStrokeWidth(this.ringWith);
                    canvas.drawCircle(point.x, point.y, radius, paint);
                    paint.setColor(Color.argb(255, 146, 220, 203));
                    paint.setStyle(Style.FILL);
                    canvas.drawCircle(point.x, point.y, radius - ringWith,
                            paint);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 画线
     *
     * @param canvas
     */
    private void drawLines(Canvas canvas) {
        // With no selection the method returns before touching the paint; with one point the loop
        // draws nothing.
        if (inPointList == null || inPointList.isEmpty()) {
            return;
        }
        if (this.paint == null) {
            this.paint = new Paint();
            this.paint.setAntiAlias(true);
        }
        if (this.isError) {
            this.paint.setColor(Color.argb(153, 239, 171, 152));
        } else {
            this.paint.setColor(Color.argb(153, 146, 220, 203));
        }
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setStrokeWidth(radius / 4);

        DrawPoint point1 = inPointList.getFirst();
        DrawPoint point2 = null;
        // Consecutive points are joined in selection order, so n points give n-1 segments.
        for (int i = 1, size = inPointList.size(); i < size; ++i) {
            point2 = inPointList.get(i);
            canvas.drawLine(point1.x, point1.y, point2.x, point2.y,
                    this.paint);
            point1 = point2;
        }
        // The extra segment from the last point to the finger appears only while isOutRound is
        // set.
        if (this.isOutRound) {
            canvas.drawLine(point1.x, point1.y, motionX, motionY, this.paint);
        }
    }

    /**
     * 初始化各点坐标、标签和状态
     */
    private void initPoint() {
        int width = getWidth();
        int height = getHeight();
        // The grid fits the shorter side, which is split into six steps so each point sits at the
        // center of a cell 2*step wide.
        int lenth = Math.min(width, height);
        float step = lenth / (N * 2.0f);
        // Example: a 600x900 view gives step 100 and radius 50, so circles 100 px across sit 200
        // px apart and never overlap.
        radius = step / 2;

        // 获取画布偏移量
        float offsetX = 0;
        float offsetY = 0;
        // The leftover length of the longer side is split evenly to center the square; e.g.
        // 600x900 gives offsetY 150 and centers at x 100, 300, 500 and y 250, 450, 650. Equal
        // sides leave both offsets 0.
        if (width > height) {
            offsetX = (width - height) / 2.0f;
        } else {
            offsetY = (height - width) / 2.0f;
        }

        // 点的行列坐标
        int row, column;
        if (pointList == null) {
            pointList = new LinkedList<DrawPoint>();
        }
        for (row = 0; row < N; row++) {
            for (column = 0; column < N; column++) {
                DrawPoint drawPoint = new DrawPoint();
                drawPoint.x = (1 + column * 2) * step + offsetX;
                drawPoint.y = (1 + row * 2) * step + offsetY;
                // Tags run from 1 to 9 row by row from the top left, so every tag is one digit.
                drawPoint.tag = row * N + column + 1;
                drawPoint.status = DrawPoint.STATUS_NORMAL;
                this.pointList.add(drawPoint);
            }
        }
    }

    /**
     * 获取按下位置在哪个点上
     *
     * @param x
     * @param y
     * @return
     */
    private DrawPoint inWhichPoint(float x, float y) {
        if (this.pointList == null || this.pointList.isEmpty()) {
            return null;
        }
        DrawPoint rPoint = null;
        Iterator<DrawPoint> it = this.pointList.iterator();
        while (it.hasNext()) {
            DrawPoint point = (DrawPoint) it.next();
            // Because the circles never overlap, at most one point can match; a touch exactly on a
            // circle's edge counts as outside because isInRound compares with strict less-than.
            if (point.isInRound(x, y, radius)) {
                rPoint = point;
                break;
            }
        }
        return rPoint;
    }

    /**
     * 获取结果集
     *
     * @return 输入的结果集字符串
     */
    private String getOut() {
        // Returns null when nothing is selected; onTouchEvent only calls it with a non-empty list.
        if (this.inPointList == null || this.inPointList.isEmpty()) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        Iterator<DrawPoint> it = this.inPointList.iterator();
        while (it.hasNext()) {
            // Tags are single digits, so each character of the result stands for one point, e.g.
            // "15963".
            out.append(it.next().tag);
        }
        return out.toString();
    }

    /**
     * 坐标点类
     *
     */
    class DrawPoint {
        /**
         * 错误状态
         */
        public static final int STATUS_ERROR = 0;
        /**
         * 默认状态
         */
        public static final int STATUS_NORMAL = 1;
        /**
         * 选中状态
         */
        public static final int STATUS_SELECT = 16;
        /**
         * 点x坐标
         */
        public float x;
        /**
         * 点y坐标
         */
        public float y;
        /**
         * 点当前状态
         */
        public int status = 0;
        /**
         * 点的标签
         */
        public int tag = 0;

        /**
         * Fields start at 0, which equals STATUS_ERROR, so initPoint sets STATUS_NORMAL explicitly
         * on each new point.
         */
        public DrawPoint() {
        }

        public DrawPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }

        /**
         * Compares the straight-line distance from the center with r; initPoint's radius makes the
         * hit areas match the drawn circles.
         */
        public boolean isInRound(float x, float y, float r) {
            return Math.sqrt((this.x - x) * (this.x - x) + (this.y - y)
                    * (this.y - y)) < r;
        }
    }


    /**
     * onComplete runs on the thread that delivers touch events, once per lift with a non-empty
     * selection.
     */
    public interface DrawLockDelegate {
        /**
         * 手势结束接口
         *
         * @param v     当前View
         * @param point 获取的结果字符串
         */
        public void onComplete(DrawLockView v, String point);
    }
}
