/*
 * Draws a circular progress indicator as three strokes: a translucent white ring, a thin
 * theme-coloured ring at the edge, and a white arc from the top whose sweep is progress out of
 * max. The view is always measured as a square 42.5% of the screen width. setProgress stores the
 * value and requests a redraw, and onDraw turns progress into the arc angle with integer
 * arithmetic.
 */
package cn.zalsazo.baoxianguanjia.view.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.utils.WindowUtils;

public class CustomProgressBar extends View {
    private Context context;
    private Paint mPaint;
    private int progressColor;
    private int roundColor;
    private float roundWidth;
    private int progress;
    private float progressWidth;
    /**
     * Defaults to 1000. onDraw divides by it, so it must not be zero.
     */
    private int max;

    public CustomProgressBar(Context context) {
        super(context);
        init(context);
        this.context = context;
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        this.context = context;
    }

    public CustomProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
        this.context = context;
    }


    // 初始化数据
    private void init(Context context) {
        mPaint = new Paint();
        progressColor = getResources().getColor(R.color.white);
        roundColor = 0x55ffffff;
        // Stroke widths are kept in pixels, converted once here from 15 dp and 4 dp.
        roundWidth = CustomProgressBar.dip2px(context, 15);
        progressWidth = CustomProgressBar.dip2px(context, 4);
        max = 1000;
        progress = 0;
    }

    public void setMax(int max) {
        this.max = max;
    }


    /**
     * 绘制
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centre = getWidth() / 2; // 获取中心点
        // Keeps the 15 dp stroke inside the view: the ring's centre line sits half a stroke in
        // from the edge.
        int radius = (int) (centre - roundWidth / 2); // 圆环的半径
        mPaint.setAntiAlias(true); // 设置抗锯齿
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(roundColor); // 设置圆环的颜色
        mPaint.setStrokeWidth(roundWidth); // 设置圆环的宽度
        mPaint.setStyle(Paint.Style.STROKE); // 设置空心
        canvas.drawCircle(centre, centre, radius, mPaint); // 画出圆环
        mPaint.setStrokeWidth(CustomProgressBar.dip2px(context, 3));
        mPaint.setColor(getResources().getColor(R.color.theme_color));//背景的圆的颜色
        // Drawn at 1 dp inside the edge, so its 3 dp stroke runs partly outside the view bounds.
        canvas.drawCircle(centre, centre, centre - CustomProgressBar.dip2px(context, 1), mPaint);//画出背景圆环
        mPaint.setStrokeWidth(progressWidth);//设置已经播放部分的圆环宽度
        mPaint.setColor(progressColor); // 设置进度的颜色
        // The arc's bounds lie progressWidth outside the first ring's radius, so the progress arc
        // runs around that ring instead of on top of it.
        RectF oval = new RectF(centre - radius - progressWidth, centre - radius - progressWidth, centre + radius + progressWidth, centre + radius + progressWidth); // 用于定义的圆弧的形状和大小的界限
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // Starts at -90 degrees (the top) and sweeps clockwise. For example, progress 250 of max
        // 1000 sweeps 90 degrees, and the integer division drops any fraction.
        canvas.drawArc(oval, -90, progress * 360 / max, false, mPaint);  //根据进度画圆弧
    }


    /**
     * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步 刷新界面调用postInvalidate()能在非UI线程刷新
     */
    public synchronized void setProgress(final int pro) {
        // The value is written on the calling thread before this returns. A negative value
        // throws in the caller. A value above max is stored as max with no
        // redraw; only values up to max call postInvalidate.
        new Runnable() {
            @Override
            public void run() {
                if (pro < 0) {
                    throw new IllegalArgumentException("progress not less than 0");
                }
                if (pro > max) {
                    progress = max;
                } else {
                    progress = pro;
                }
                if (pro <= max) {
                    progress = pro;
                    postInvalidate();
                }
            }
        }.run();
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 15 dp at density
        // 2 gives 30.5, which becomes 30.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Same rounding as dip2px, but with the font-scaled density, so user text-size settings
        // change the result.
        return (int) (spValue * fontScale + 0.5f);
    }

    // 设置宽高相等
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = WindowUtils.getScreenWidth(getContext());
        // For example, a 1080-pixel-wide screen gives a 459-pixel square, whatever the parent's
        // measure specs allow.
        width = (int) (width * 0.425);

        setMeasuredDimension(width, width);
    }

}
