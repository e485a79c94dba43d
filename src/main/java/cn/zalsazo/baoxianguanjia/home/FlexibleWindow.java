/*
 * Shows a full-screen popup whose agree button or top image opens a web page described by a
 * FlexibleBean, while the activity window behind fades to half alpha. init must run first: it
 * keeps the first bean, builds the PopupWindow and wires the three clickable views. show dims the
 * host window and centres the popup, and its dismiss listener restores the alpha before calling
 * any listener the caller passed in. The context given to init must be an Activity, and a
 * BaseActivity for the web page to open.
 */
package cn.zalsazo.baoxianguanjia.home;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.BaseActivity;
import cn.zalsazo.baoxianguanjia.base.BaseWI;
import cn.zalsazo.baoxianguanjia.bean.FlexibleBean;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreSwitchBean;
import cn.zalsazo.baoxianguanjia.model.DataManager;
import cn.zalsazo.baoxianguanjia.utils.Utils;
import cn.zalsazo.baoxianguanjia.view.animation.Animations;

import java.util.List;


/**
 * 提保页弹窗
 */
public class FlexibleWindow implements View.OnClickListener, BaseWI {
    /**
     * First element of the list passed to init; it stays null for a null or empty list, and then
     * agree only closes the popup.
     */
    private FlexibleBean mFlexibleBean;
    private Context mContext;
    private PopupWindow mPopupWindow;


    /**
     * 图标滑动监听接口
     */
    public static interface OnPagerItemClickListener {
        public void onItemClick(int index, Object object);
    }

    /**
     * 初始化界面效果
     */
    public void init(Context context, List<FlexibleBean> flexibleBeanList) {
        this.mContext = context;
        if (flexibleBeanList != null && !flexibleBeanList.isEmpty()) {
            mFlexibleBean = flexibleBeanList.get(0);
        }
        // Full size with a transparent background, so the inflated layout covers the screen over
        // the dimmed activity.
        mPopupWindow = new PopupWindow(mContext);
        mPopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        mPopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.home_fragment_flexible_window, null);
        contentView.findViewById(R.id.tv_agree).setOnClickListener(this);
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.top_img).setOnClickListener(this);
        mPopupWindow.setContentView(contentView);
    }


    /**
     * 获取弹窗版本
     */
    public Long getVersion() {
        // Always -1, whatever has been shown.
        return -1l;
    }

    /**
     * 显示弹窗
     */
    @Override
    public void show(View parent) {
        show(parent, null);
    }

    /**
     * 显示弹窗
     */
    public void show(View parent, final PopupWindow.OnDismissListener dismissListener) {
        // Does nothing before init or while the popup is already showing, so repeated calls cannot
        // stack dim animations.
        if (mPopupWindow != null && !mPopupWindow.isShowing()) {
            ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            setTransparent(true);
            mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setTransparent(false);
                    if (dismissListener != null) dismissListener.onDismiss();
                }
            });
        }
    }

    /**
     * 设置后台变暗
     */
    private void setTransparent(final boolean isDim) {
        // Dimming animates the window alpha from 1.0 to 0.5 and undimming from 0.5 to 1.0, with
        // 200 as the duration argument.
        float f1 = isDim ? 1.0f : 0.5f;
        float f2 = isDim ? 0.5f : 1.0f;
        final WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        ValueAnimator valueAnimator = Animations.startValueAnimation(f1, f2, 200);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame converts the animated value through its string form and
                // Utils.string2Float, then writes the shared LayoutParams back to the window.
                float alpha = Utils.string2Float(animation.getAnimatedValue().toString());
                lp.alpha = alpha;
                ((Activity) mContext).getWindow().setAttributes(lp);
                // FLAG_DIM_BEHIND is cleared only when an undim reaches exactly 1.0f, so the
                // window keeps the flag until the undim completes.
                if (!isDim && alpha == 1.0f) {
                    ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }
            }
        });
        valueAnimator.start();
    }

    /**
     * 更新本地版本
     */
    public void updateLocalVersion() {

    }

    /**
     * 弹窗已创建且正在显示时返回 true
     */
    public boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    /**
     * 隐藏窗口
     */
    @Override
    public void dismiss() {
        // Uses mPopupWindow without a null check, so init must have run first.
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }


    @Override
    public PopupWindow getWindow() {
        return mPopupWindow;
    }

    @Override
    public void onClick(View v) {
        // Agree and the top image open GetDetailPage with the bean's actUrl and actTitle, and
        // every click, cancel included, then dismisses the popup.
        if (v.getId() == R.id.tv_agree || v.getId() == R.id.top_img) {
            if (mFlexibleBean != null) {
                CoreSwitchBean switchBean = DataManager.createWebCoreSwitchBean("GetDetailPage", mFlexibleBean.actUrl, mFlexibleBean.actTitle);
                ((BaseActivity) mContext).startActivity(switchBean);
            }
        }
        dismiss();
    }
}
