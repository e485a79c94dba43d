/*
 * Scales each ViewPager page linearly, from full size at the centre down to MIN_SCALE at one page
 * away or further.
 */
package cn.zalsazo.baoxianguanjia.home;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 成员ViewPager的翻页效果：当前页原大，两侧页面缩小。
 */
public class CustomPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;

    public CustomPageTransformer(Context context) {
    }

    @Override
    public void transformPage(View page, float position) {
        // position: 0为当前页，-1/1为左右相邻页
        float offset = Math.min(1f, Math.abs(position));
        // Example: position 0.5 gives offset 0.5 and scale 1 - 0.15 * 0.5 = 0.925; position -2 is
        // clamped to offset 1, giving 0.85.
        float scale = 1f - (1f - MIN_SCALE) * offset;
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
