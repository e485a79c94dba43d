/*
 * A full-size dimmed layer holding three text buttons and a round close button, all laid out on
 * top of each other at one centre point. expand fades the three buttons in while animating their
 * translation outward and turns the close mark; collapse animates them back to the centre and
 * fades them out. onLayout finds the centre from the anchor view. The expanded flag that toggle
 * checks is set when an animation starts, not when it ends. Clicks on the close button or on the
 * layer itself toggle the menu, and clicks on menu buttons go to the listener.
 */
package cn.zalsazo.baoxianguanjia.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.utils.Utils;

/**
 * 添加保单菜单：关闭按钮放在锚点按钮的位置，三个按钮（LEFT拍照加保单、MID手动加保单、RIGHT支持公司）
 * 从锚点展开到其左上、正上、右上方。点击按钮回调OnMenuButtonClick，点击其它地方收起。
 */
public class ExpandableButtonMenu extends RelativeLayout {

    public enum MenuButton {
        MID, LEFT, RIGHT
    }

    public interface OnMenuButtonClick {
        void onClick(MenuButton action);
    }

    /**
     * Length in milliseconds of every expand and collapse animation.
     */
    private static final int DURATION = 250;

    private TextView mLeftButton;
    private TextView mMidButton;
    private TextView mRightButton;
    private TextView mCloseButton;
    private View mAnchor;
    private OnMenuButtonClick mListener;
    private boolean isExpanded = false;
    /**
     * Horizontal and vertical translation in pixels for the side buttons; the middle button goes
     * 1.5 times mDistanceY up.
     */
    private int mDistanceX;
    private int mDistanceY;

    public ExpandableButtonMenu(Context context) {
        super(context);
        mDistanceX = Utils.dip2px(context, 100);
        mDistanceY = Utils.dip2px(context, 90);
        // Semi-transparent black that dims whatever lies under the menu.
        setBackgroundColor(Color.parseColor("#99000000"));

        mLeftButton = createButton("拍照加保单", MenuButton.LEFT);
        mMidButton = createButton("手动加保单", MenuButton.MID);
        mRightButton = createButton("支持公司", MenuButton.RIGHT);
        mCloseButton = new TextView(context);
        showPlus(mCloseButton);
        mCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        // Added after the three menu buttons, so it is drawn over them while they sit at the
        // centre.
        addView(mCloseButton);
        // 点击空白处收起
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    /** The "+" on the blue disc; turned by 45 degrees it reads as the menu's close mark. */
    static void showPlus(TextView button) {
        int size = Utils.dip2px(button.getContext(), 48);
        GradientDrawable disc = new GradientDrawable();
        disc.setShape(GradientDrawable.OVAL);
        disc.setColor(Color.parseColor("#1976D2"));
        disc.setSize(size, size);
        button.setBackgroundDrawable(disc);
        button.setText("+");
        button.setTextColor(Color.WHITE);
        button.setTextSize(28);
        button.setGravity(Gravity.CENTER);
    }

    private TextView createButton(String text, final MenuButton action) {
        // Horizontal padding is twice the vertical padding, and the corner radius equals the
        // horizontal padding.
        int padding = Utils.dip2px(getContext(), 10);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(padding * 2);
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(getResources().getColor(R.color.theme_color));
        button.setPadding(padding * 2, padding, padding * 2, padding);
        button.setBackgroundDrawable(background);
        // Hidden until the first expand makes it visible.
        button.setVisibility(INVISIBLE);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Only reports which button was pressed; the menu stays expanded, so the
                    // listener has to collapse it if needed.
                    mListener.onClick(action);
                }
            }
        });
        addView(button);
        return button;
    }

    /**
     * 菜单按钮以该View的中心为原点展开
     */
    public void setAnchor(View anchor) {
        mAnchor = anchor;
    }

    public void setOnMenuButtonClickListener(OnMenuButtonClick listener) {
        mListener = listener;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // 所有按钮都放在锚点中心，展开位置由translation决定
        int centerX = getWidth() / 2;
        // With no anchor, the centre is in the horizontal middle, half a close-button height above
        // the bottom edge.
        int centerY = getHeight() - mCloseButton.getMeasuredHeight() / 2;
        if (mAnchor != null) {
            int[] anchorLocation = new int[2];
            int[] location = new int[2];
            mAnchor.getLocationOnScreen(anchorLocation);
            getLocationOnScreen(location);
            // Subtracting the two screen positions gives the anchor's centre inside this layout;
            // for example, an anchor at screen x 500 and 100 wide, with this view at x 0, gives
            // centerX 550.
            centerX = anchorLocation[0] - location[0] + mAnchor.getWidth() / 2;
            centerY = anchorLocation[1] - location[1] + mAnchor.getHeight() / 2;
        }
        for (View child : new View[]{mLeftButton, mMidButton, mRightButton, mCloseButton}) {
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            // This overrides the positions RelativeLayout chose. The bottom uses height - height /
            // 2 so an odd height keeps its full size: height 45 gives top centerY - 22 and bottom
            // centerY + 23.
            child.layout(centerX - width / 2, centerY - height / 2, centerX + width / 2, centerY + height - height / 2);
        }
    }

    public void toggle() {
        if (isExpanded) {
            collapse(null);
        } else {
            expand();
        }
    }

    public void expand() {
        isExpanded = true;
        moveButton(mLeftButton, -mDistanceX, -mDistanceY);
        // Example: with mDistanceY at 270 px, the side buttons end 270 px up and the middle one
        // ends 405 px up.
        moveButton(mMidButton, 0, -mDistanceY * 3 / 2);
        moveButton(mRightButton, mDistanceX, -mDistanceY);
        // The 45-degree turn starts from the current rotation, so interrupting a collapse turns it
        // back smoothly.
        mCloseButton.animate().rotation(45).setDuration(DURATION);
    }

    /**
     * @param endAction 收起动画结束后执行，可为null
     */
    public void collapse(Runnable endAction) {
        isExpanded = false;
        for (View button : new View[]{mLeftButton, mMidButton, mRightButton}) {
            // The buttons return to the centre and fade to transparent.
            button.animate().translationX(0).translationY(0).alpha(0).setDuration(DURATION);
        }
        // endAction is attached to the close button's animation, which starts with the others and
        // lasts as long, so it runs once the buttons are back; null adds no action.
        mCloseButton.animate().rotation(0).setDuration(DURATION).withEndAction(endAction);
    }

    private void moveButton(View button, int x, int y) {
        button.setVisibility(VISIBLE);
        // Alpha is reset to 0 each time so the button always fades in, even after a collapse that
        // left it partly visible.
        button.setAlpha(0);
        button.animate().translationX(x).translationY(y).alpha(1).setDuration(DURATION);
    }
}
