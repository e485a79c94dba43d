package cn.zalsazo.baoxianguanjia.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.zalsazo.baoxianguanjia.view.utils.CircularImageNormal;

/**
 * Round avatar view; the layouts of the broker and policy pages name it, the drawing is
 * CircularImageNormal's.
 */
public class CircleImageView extends CircularImageNormal {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
