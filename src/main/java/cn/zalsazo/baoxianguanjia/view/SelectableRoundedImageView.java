/*
 * ImageView that draws its image and then erases the corner areas outside a rounded rectangle with
 * per-corner radii. setCornerRadiiDP stores the radii in pixels, and onDraw applies them on every
 * draw.
 */
package cn.zalsazo.baoxianguanjia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose four corners can each be given their own radius.
 */
public class SelectableRoundedImageView extends ImageView {

    /** x/y pairs for top-left, top-right, bottom-right, bottom-left, in px */
    private float[] mRadii = new float[8];
    private Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path mMaskPath = new Path();
    private RectF mRect = new RectF();

    public SelectableRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after super, so this overrides any scaleType given in the layout.
        setScaleType(ScaleType.CENTER_CROP);
        // Clears whatever the inverse path covers, i.e. the cut-off corners.
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mMaskPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
    }

    /**
     * Corner radii in dp.
     */
    public void setCornerRadiiDP(float leftTop, float rightTop, float leftBottom, float rightBottom) {
        float density = getResources().getDisplayMetrics().density;
        // The parameters come in the order left-top, right-top, left-bottom, right-bottom, but
        // Path radii run clockwise (top-left, top-right, bottom-right, bottom-left), hence the
        // swap.
        float[] corners = {leftTop, rightTop, rightBottom, leftBottom};
        for (int i = 0; i < corners.length; i++) {
            // Each corner gets the same x and y radius, e.g. 8dp at density 2 gives 16px for both.
            mRadii[i * 2] = corners[i] * density;
            mRadii[i * 2 + 1] = corners[i] * density;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An offscreen layer is used so that CLEAR erases only this view's pixels rather than
        // whatever lies behind it.
        int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        mRect.set(0, 0, getWidth(), getHeight());
        mMaskPath.reset();
        // With the inverse fill type, filling the path covers everything outside the rounded
        // rectangle.
        mMaskPath.addRoundRect(mRect, mRadii, Path.Direction.CW);
        canvas.drawPath(mMaskPath, mMaskPaint);
        // Restoring composites the layer, with its corners cleared, back onto the canvas.
        canvas.restoreToCount(sc);
    }
}
