package cn.zalsazo.baoxianguanjia.view.crop;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its image into the view and lets the user zoom it (pinch or double tap) and
 * drag it. The image is kept inside a limit area, the whole view here: it stays centred while
 * smaller than the area, and its edges never come inside the area while larger.
 */
public class ZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {

    /** The largest zoom, as a multiple of the fitting scale */
    private static final float MAX_SCALE_TIMES = 4f;
    private static final float DOUBLE_TAP_SCALE_TIMES = 2f;

    private Matrix mMatrix = new Matrix();
    private float[] mValues = new float[9];
    private float mInitScale = 1f;

    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mDoubleTapDetector;
    private GestureDetector mUserDetector;

    private float mLastX;
    private float mLastY;
    private int mLastPointerCount;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, this);
        mDoubleTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (getDrawable() == null) {
                    return true;
                }
                // Zooms in from the fitting scale, and back to it from any other scale.
                float target = getScale() > mInitScale + 0.01f ? mInitScale : mInitScale * DOUBLE_TAP_SCALE_TIMES;
                zoom(target / getScale(), e.getX(), e.getY());
                return true;
            }
        });
    }

    /**
     * Gives the caller's listener every touch on the image, e.g. for a tap to close.
     */
    public void setGestureDetector(GestureDetector.OnGestureListener listener) {
        mUserDetector = new GestureDetector(getContext(), listener);
    }

    /**
     * The area the image is kept in, in view coordinates.
     */
    protected RectF getLimitRect() {
        return new RectF(0, 0, getWidth(), getHeight());
    }

    /**
     * The starting (and smallest) scale: the whole image fits the limit area.
     */
    protected float getFitScale(int drawableWidth, int drawableHeight, RectF limit) {
        return Math.min(limit.width() / drawableWidth, limit.height() / drawableHeight);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    /**
     * Puts the image at the fitting scale, centred in the view.
     */
    protected void resetMatrix() {
        Drawable d = getDrawable();
        if (getWidth() == 0 || d == null) {
            return;
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        mInitScale = getFitScale(dw, dh, getLimitRect());
        mMatrix.reset();
        mMatrix.postTranslate((getWidth() - dw) / 2f, (getHeight() - dh) / 2f);
        mMatrix.postScale(mInitScale, mInitScale, getWidth() / 2f, getHeight() / 2f);
        setImageMatrix(mMatrix);
    }

    private float getScale() {
        mMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    /**
     * Where the image is drawn now, in view coordinates.
     */
    private RectF getImageRect() {
        Drawable d = getDrawable();
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMatrix.mapRect(rect);
        return rect;
    }

    private void zoom(float factor, float focusX, float focusY) {
        mMatrix.postScale(factor, factor, focusX, focusY);
        checkBounds();
        setImageMatrix(mMatrix);
    }

    /**
     * Centres the image while it is smaller than the limit area, else pulls its edges out to the
     * area's edges.
     */
    private void checkBounds() {
        RectF rect = getImageRect();
        RectF limit = getLimitRect();
        float dx = 0;
        float dy = 0;
        if (rect.width() >= limit.width()) {
            if (rect.left > limit.left) {
                dx = limit.left - rect.left;
            } else if (rect.right < limit.right) {
                dx = limit.right - rect.right;
            }
        } else {
            dx = limit.centerX() - rect.centerX();
        }
        if (rect.height() >= limit.height()) {
            if (rect.top > limit.top) {
                dy = limit.top - rect.top;
            } else if (rect.bottom < limit.bottom) {
                dy = limit.bottom - rect.bottom;
            }
        } else {
            dy = limit.centerY() - rect.centerY();
        }
        mMatrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (getDrawable() == null) {
            return true;
        }
        float scale = getScale();
        float target = scale * detector.getScaleFactor();
        target = Math.max(mInitScale, Math.min(target, mInitScale * MAX_SCALE_TIMES));
        zoom(target / scale, detector.getFocusX(), detector.getFocusY());
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mUserDetector != null) {
            mUserDetector.onTouchEvent(event);
        }
        if (mDoubleTapDetector.onTouchEvent(event)) {
            return true;
        }
        mScaleDetector.onTouchEvent(event);

        // Drags follow the centre of all fingers; a change in finger count restarts the drag.
        float x = 0;
        float y = 0;
        int count = event.getPointerCount();
        for (int i = 0; i < count; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= count;
        y /= count;
        if (count != mLastPointerCount) {
            mLastPointerCount = count;
            mLastX = x;
            mLastY = y;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (getDrawable() != null) {
                    mMatrix.postTranslate(x - mLastX, y - mLastY);
                    checkBounds();
                    setImageMatrix(mMatrix);
                }
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastPointerCount = 0;
                break;
        }
        return true;
    }

    /**
     * Lets a parent such as a ViewPager take a horizontal drag only when the image cannot move
     * further that way.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (getDrawable() == null) {
            return false;
        }
        RectF rect = getImageRect();
        RectF limit = getLimitRect();
        if (direction > 0) {
            return rect.right > limit.right + 0.5f;
        }
        return rect.left < limit.left - 0.5f;
    }
}
