/*
 * A ScrollView that tracks whether its vertical scroll offset is still within a header height set
 * by setHeaderHeight().
 */
package cn.zalsazo.baoxianguanjia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;

public class ScrollViewKeyEvent extends ScrollView {

    private int mHeaderHeight;
    private ViewGroup mChildLayout;
    private ListView mListview;
    private boolean mEnableScroll = true;

    public ScrollViewKeyEvent(Context context) {
        super(context);
    }

    public ScrollViewKeyEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewKeyEvent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // True while scrolled no further than the header height; with a header of 200, offset 150
        // gives true and 250 gives false. Before setHeaderHeight() the height is 0, so any
        // positive offset gives false.
        mEnableScroll = t <= mHeaderHeight;
    }

    public void v(String _v) {
        // Logs any non-null text, including empty text.
        if (_v != null) {
            Log.v(getClass().getCanonicalName(), _v);
        }
    }

    public void enableScroll() {
        // Sets the flag regardless of offset; the next scroll change recomputes it.
        this.mEnableScroll = true;
    }

    public void setHeaderHeight(int HeaderHeight) {
        this.mHeaderHeight = HeaderHeight;
    }

}
