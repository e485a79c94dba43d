/*
 * A header strip of fixed height that wraps an inflated layout holding one image and animates that
 * image. zoom() sets the image's scale from a drag distance and first cancels any running settle
 * animation. smoothToTop() starts ScalingRunnable, which reposts itself on this view's message
 * queue and shrinks the image's layout height back toward the header height. The animation state
 * lives in the runnable, so a zoom() call during a settle stops the next frame from doing
 * anything.
 */
package cn.zalsazo.baoxianguanjia.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.utils.LogUtils;

import com.nineoldandroids.view.ViewHelper;

public class HomeHeaderView extends LinearLayout {
    private static final String TAG = "BXDD/HomeHeaderView";
    private RelativeLayout mLayout;
    private int mZoomHeight,mZoomWidth;
    private ImageView mZoomView;
    private ScalingRunnable mScalingRunnable;
    /**
     * Header height in pixels; it sizes the inflated layout in initView and is the base height the
     * settle animation returns the image to.
     */
    private int mHeaderHeight = 120;
    private int mScale;
    /**
     * Quintic ease-out: with t shifted to t-1 it returns 1 + (t-1)^5, so 0 maps to 0 and 1 maps to
     * 1, and t = 0.5 gives 0.96875, most of the way there after half the time.
     */
    private static final Interpolator sInterpolator = new Interpolator()
    {
        @Override
        public float getInterpolation(float paramAnonymousFloat)
        {
            paramAnonymousFloat -= 1.0F;
            return 1.0F + paramAnonymousFloat * (paramAnonymousFloat * (paramAnonymousFloat * (paramAnonymousFloat * paramAnonymousFloat)));
        }
    };

    class ScalingRunnable  implements Runnable {
        protected long mDuration;
        /**
         * Starts finished so run() does nothing until startAnimation() clears the flag.
         */
        protected boolean mIsFinished = true;
        protected float mScale;
        protected long mStartTime;

        ScalingRunnable()
        {
        }

        public void abortAnimation()
        {
            this.mIsFinished = true;
        }

        public boolean isFinished()
        {
            return this.mIsFinished;
        }

        @Override
        public void run()
        {
            if ((HomeHeaderView.this.mZoomView != null) && (!this.mIsFinished) && (this.mScale > 1.0D))
            {
                // Elapsed fraction of the duration; a late frame can push it past 1, and the
                // interpolator then gives a value just over 1, which ends the loop below.
                float f = ((float)SystemClock.uptimeMillis() - (float)this.mStartTime) / (float)this.mDuration;
                // Eases from mScale down to 1: with mScale 2 and f 0.5, f2 = 2 - 1 * 0.96875 =
                // 1.03125, so the image height becomes (int)(1.03125 * 120) = 123.
                float f2 = this.mScale - (this.mScale - 1.0F) * HomeHeaderView.sInterpolator.getInterpolation(f);
                 RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams)HomeHeaderView.this.mZoomView.getLayoutParams();
                LogUtils.d(TAG, "ScalingRunnable --> f2 = " + f2);
                if (f2 > 1.0F)
                {
                    localLayoutParams.height = ((int)(f2 * HomeHeaderView.this.mHeaderHeight));
                    HomeHeaderView.this.mZoomView.setLayoutParams(localLayoutParams);
                    // Schedules the next frame; the loop continues only while f2 stays above 1 and
                    // abortAnimation() has not been called.
                    HomeHeaderView.this.post(this);
                    return;
                }
                this.mIsFinished = true;
            }
        }

        public void startAnimation(long paramLong)
        {
            if (HomeHeaderView.this.mZoomView != null)
            {
                this.mStartTime = SystemClock.uptimeMillis();
                this.mDuration = paramLong;
                // Integer division of header height by the image's bottom edge, e.g. 120 / 60 = 2;
                // a bottom from 61 to 120 gives 1 and a larger one gives 0, and run() animates
                // only above 1.
                this.mScale = (HomeHeaderView.this.mHeaderHeight / HomeHeaderView.this.mZoomView.getBottom());
                this.mIsFinished = false;
                HomeHeaderView.this.post(this);
            }
        }
    }

    public HomeHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public HomeHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Inflated without a parent, then attached with explicit MATCH_PARENT width and
        // mHeaderHeight height, so these params decide the child's size.
        mLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.home_header,null);
        mZoomView = (ImageView) mLayout.findViewById(R.id.zoom_view);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,mHeaderHeight);
        this.addView(mLayout,lp);
        // Bottom gravity keeps the content anchored to the lower edge when this view is taller
        // than its child.
        this.setGravity(Gravity.BOTTOM);
        mScalingRunnable = new ScalingRunnable();
        // Reads the image's laid-out size on a layout pass and then removes the listener; mScale
        // is the integer quotient of height by width.
        mZoomView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mZoomHeight = mZoomView.getHeight();
                mZoomWidth = mZoomView.getWidth();
                mScale = mZoomHeight / mZoomWidth;
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /*
    * @height 是上滑或者下滑的距离
    * @isDown 滑动方向，为0时不缩放
    * */
    public void zoom(int height,int isDown) {
        // Direction is ignored for sizing; only the absolute distance matters.
        int index = Math.abs(height);
        if (isDown != 0) {
            float scale = 1.0f;
            // Distances 50..200 map linearly to scale 1.0..1.15, e.g. 150 gives 1 + 100/1000 =
            // 1.1; under 50 leaves scale at 1.0, resetting the image, and over 200 returns with
            // the scale unchanged.
            if (index >= 50 && index <= 200) {
                scale = 1.0f + (index - 50) / 1000.0f;
            } else if (index < 50) {
            } else {
                return;
            }

            // A running settle is stopped first so the image follows the drag without a settle
            // frame also changing its height.
            if ((mScalingRunnable != null) && (!mScalingRunnable.isFinished())) {
                mScalingRunnable.abortAnimation();
            }

        ViewHelper.setScaleX(mZoomView,scale);
        ViewHelper.setScaleY(mZoomView,scale);

        }
    }

    /**
     * Settles the image over 500 ms; it has a visible effect only when the mScale computed in
     * startAnimation is above 1.
     */
    public void smoothToTop() {
        mScalingRunnable.startAnimation(500L);
    }
}
