/*
 * The image is drawn normally into an offscreen layer, then a CLEAR paint over an inverse circle
 * path erases every pixel outside the circle. Restoring the layer composites the result, so the
 * erased area is transparent and shows whatever is behind the view.
 */
package cn.zalsazo.baoxianguanjia.view.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its image cropped to the largest circle fitting the view.
 */
public class CircularImageNormal extends ImageView {

    private Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path mMaskPath = new Path();

    public CircularImageNormal(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setScaleType(ScaleType.CENTER_CROP);
        // Clears whatever the inverse path covers, i.e. everything outside the circle.
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mMaskPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The layer confines CLEAR to this view's pixels; without it, the window content beneath
        // would be cleared too.
        int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        mMaskPath.reset();
        // Rebuilt on every draw so it follows size changes: a 200x120 view gets radius 60, centred
        // at (100, 60).
        mMaskPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.drawPath(mMaskPath, mMaskPaint);
        canvas.restoreToCount(sc);
    }
}
