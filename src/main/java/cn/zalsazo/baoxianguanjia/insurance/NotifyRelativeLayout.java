/*
 * Tells a listener after every layout pass of this RelativeLayout, reusing the listener interface
 * from ScrollViewLinearLayout.
 */
package cn.zalsazo.baoxianguanjia.insurance;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import cn.zalsazo.baoxianguanjia.view.ScrollViewLinearLayout;

/**
 * 每次布局后通知监听者，changed表示大小或位置是否改变。
 */
public class NotifyRelativeLayout extends RelativeLayout {

    private ScrollViewLinearLayout.OnLayoutChaneListener mListener;

    public NotifyRelativeLayout(Context context) {
        super(context);
    }

    public NotifyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutListener(ScrollViewLinearLayout.OnLayoutChaneListener listener) {
        mListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs after super.onLayout so the children are already placed when the listener looks at
        // them, and it fires even when nothing moved.
        if (mListener != null) {
            mListener.onChanged(changed);
        }
    }
}
