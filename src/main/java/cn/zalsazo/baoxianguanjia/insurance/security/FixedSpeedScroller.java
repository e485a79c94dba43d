/*
 * A Scroller that runs every startScroll over DURATION (500 ms), whatever duration the caller
 * passes.
 */
package cn.zalsazo.baoxianguanjia.insurance.security;

import android.content.Context;
import android.widget.Scroller;

/**
 * 固定时长的Scroller，替换ViewPager的mScroller后翻页动画时长一致。
 */
public class FixedSpeedScroller extends Scroller {

    private static final int DURATION = 500;

    public FixedSpeedScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // Without this override, the four-argument form would use Scroller's default duration.
        super.startScroll(startX, startY, dx, dy, DURATION);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }
}
