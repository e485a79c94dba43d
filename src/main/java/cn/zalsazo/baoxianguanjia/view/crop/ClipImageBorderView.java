/*
 * Computes the same square that ClipZoomImageView.getLimitRect uses, side width - 2 * padding, and
 * paints four translucent black strips around it before stroking the border, so the frame lines up
 * with the area clip() returns.
 */
package cn.zalsazo.baoxianguanjia.view.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Draws the crop frame: a white square, mHorizontalPadding in from the left and right and centred
 * vertically, with the area outside it darkened.
 */
public class ClipImageBorderView extends View {

    private int mHorizontalPadding;
    private int mBorderWidth;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ClipImageBorderView(Context context) {
        super(context);
        // One dp rounded to whole pixels: density 2.75 gives 3 px.
        mBorderWidth = Math.round(getResources().getDisplayMetrics().density);
    }

    public void setHorizontalPadding(int horizontalPadding) {
        mHorizontalPadding = horizontalPadding;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int side = width - 2 * mHorizontalPadding;
        // For 1080x1920 with padding 40: side 1000, top 460, bottom 1460.
        int top = (height - side) / 2;
        int bottom = top + side;

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.parseColor("#aa000000"));
        canvas.drawRect(0, 0, width, top, mPaint);
        canvas.drawRect(0, bottom, width, height, mPaint);
        // The side strips span only top to bottom, so no corner area is darkened twice.
        canvas.drawRect(0, top, mHorizontalPadding, bottom, mPaint);
        canvas.drawRect(width - mHorizontalPadding, top, width, bottom, mPaint);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mBorderWidth);
        mPaint.setColor(Color.WHITE);
        canvas.drawRect(mHorizontalPadding, top, width - mHorizontalPadding, bottom, mPaint);
    }
}
