/*
 * Stacks a zoomable image view under a crop border view, both filling the layout, and keeps one
 * horizontal padding value the same in both. The constructor sets that padding from the screen
 * width. init can replace it, hide the border and attach a tap listener, and clip returns the
 * cropped bitmap from the zoom view.
 */
package cn.zalsazo.baoxianguanjia.view.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class ClipImageLayout extends RelativeLayout
{

    private ClipZoomImageView mZoomImageView;
    private ClipImageBorderView mClipImageView;

    /**
     * The constructor overwrites this with a tenth of the screen width, so 20 only lasts until
     * then.
     */
    private int mHorizontalPadding = 20;

    public ClipImageLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        mZoomImageView = new ClipZoomImageView(context);
        mClipImageView = new ClipImageBorderView(context);


        LayoutParams lp = new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        addView(mZoomImageView, lp);
        // Added second, so the border is drawn over the image.
        addView(mClipImageView, lp);

        // 默认边距为屏幕宽度的十分之一
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        // For example, a 1080-pixel-wide screen gives a padding of 108.
        mHorizontalPadding = metric.widthPixels/10;

        mZoomImageView.setHorizontalPadding(mHorizontalPadding);
        mClipImageView.setHorizontalPadding(mHorizontalPadding);
    }

    /**
     * Replaces the constructor's padding in both children. The border can only be hidden here, not
     * shown again, and a null listener leaves tap handling unchanged.
     */
    public void init(boolean hideClipBoderView, int horizontalPadding, GestureDetector.OnGestureListener listener){
        if (hideClipBoderView){
            mClipImageView.setVisibility(View.GONE);
        }
        mHorizontalPadding = horizontalPadding;
        mZoomImageView.setHorizontalPadding(mHorizontalPadding);
        mClipImageView.setHorizontalPadding(mHorizontalPadding);
        if (listener != null){
            mZoomImageView.onSingleTap(listener);
        }
    }

    public void setBitmap(Bitmap bitmap){
        // A null bitmap is ignored, so any earlier image stays in place.
        if (bitmap != null){
            mZoomImageView.setImageBitmap(bitmap);
        }
    }

    /**
     * 裁切图片
     */
    public Bitmap clip()
    {
        return mZoomImageView.clip();
    }


}
