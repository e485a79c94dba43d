package cn.zalsazo.baoxianguanjia.view.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.GestureDetector;

/**
 * ZoomImageView for cropping: the image always covers a centred square, whose sides are
 * mHorizontalPadding in from the view's left and right, and clip() returns that square.
 */
public class ClipZoomImageView extends ZoomImageView {

    private int mHorizontalPadding;

    public ClipZoomImageView(Context context) {
        super(context, null);
    }

    public void setHorizontalPadding(int horizontalPadding) {
        mHorizontalPadding = horizontalPadding;
        resetMatrix();
    }

    public void onSingleTap(GestureDetector.OnGestureListener listener) {
        setGestureDetector(listener);
    }

    @Override
    protected RectF getLimitRect() {
        int side = getWidth() - 2 * mHorizontalPadding;
        float top = (getHeight() - side) / 2f;
        return new RectF(mHorizontalPadding, top, mHorizontalPadding + side, top + side);
    }

    /**
     * The image is scaled to cover the square, so the clip never has empty parts.
     */
    @Override
    protected float getFitScale(int drawableWidth, int drawableHeight, RectF limit) {
        return Math.max(limit.width() / drawableWidth, limit.height() / drawableHeight);
    }

    /**
     * The part of the image inside the square, at screen resolution.
     */
    public Bitmap clip() {
        RectF limit = getLimitRect();
        Bitmap bitmap = Bitmap.createBitmap((int) limit.width(), (int) limit.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-limit.left, -limit.top);
        draw(canvas);
        return bitmap;
    }
}
