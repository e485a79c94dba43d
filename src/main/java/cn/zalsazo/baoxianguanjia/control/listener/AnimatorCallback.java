/*
 * Base animator listener that logs start and cancel under its tag and ignores end and repeat.
 * Subclasses override only the events they need.
 */
package cn.zalsazo.baoxianguanjia.control.listener;

import android.animation.Animator;

import cn.zalsazo.baoxianguanjia.utils.LogUtils;

/**
 * 动画回调
 */
public class AnimatorCallback implements Animator.AnimatorListener {

    /** LOG TAG */
    private static final String TAG = "BXDD/AnimatorCallback";

    @Override
    public void onAnimationStart(Animator animator) {
        LogUtils.d(TAG, "AnimatorCallback.start");
    }

    @Override
    public void onAnimationEnd(Animator animator) {

    }

    @Override
    public void onAnimationCancel(Animator animator) {
        LogUtils.d(TAG, "AnimatorCallback.cancle");
    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }

}
