/*
 * Row of contact item views supplied by an InsuranceContactViewAdapter, where the selected item is
 * scaled to SCALE_RADIUS and its text recolored. setAdapter must come first: it registers this
 * view with the adapter and rebuilds the children, and refresh then selects an index by simulating
 * a click. onClick carries the selection changes; it updates mPreviousSelectedView and
 * mCurrentName and reports to an OnSelectedChangedListener and an OnItemClickedListener. A last
 * child for which the adapter reports more items acts as a footer: clicks on it are reported, but
 * it is not highlighted.
 */
package cn.zalsazo.baoxianguanjia.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.insurance.InsuranceContactViewAdapter;
import cn.zalsazo.baoxianguanjia.utils.Utils;
import cn.zalsazo.baoxianguanjia.view.animation.Animations;

import com.nineoldandroids.view.ViewHelper;

import java.util.List;

public class FamilyInsuranceHeaderView extends LinearLayout implements View.OnClickListener {
    private OnItemClickedListener mListener;
    private InsuranceContactViewAdapter mAdapter;
    private View mPreviousSelectedView;
    private OnSelectedChangedListener mSelectedChangedListener;
    private String mCurrentName;
    private boolean isFirst = true;
    private ValueAnimator mValueAnimator;

    public static final float SCALE_RADIUS = 1.25f;

    public FamilyInsuranceHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FamilyInsuranceHeaderView(Context context) {
        this(context, null);
    }

    public FamilyInsuranceHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void refresh() {
        refresh(0);
    }

    public void refresh(int selectedIndex) {
        removeAllViews();
        updateViews();
        selectedItem(selectedIndex);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void updateViews() {
        int size = mAdapter.getCount();
        for (int i = 0; i < size; i++) {
            View view = mAdapter.getView(i);
            addView(view);
        }
    }

    public void setOnItemClickedListener(OnItemClickedListener listener) {
        this.mListener = listener;
    }

    public void setAdapter(InsuranceContactViewAdapter adapter) {
        mAdapter = adapter;
        mAdapter.setInsuranceView(this);
        refresh();
    }

    public void setAdapter(InsuranceContactViewAdapter adapter, String selectedKey) {
        mAdapter = adapter;
        mAdapter.setInsuranceView(this);
        int defaultPos = 0;
        if (!TextUtils.isEmpty(selectedKey)) {
            // The value returned by insertKey becomes the initial selection. An empty or null key
            // selects index 0.
            defaultPos = mAdapter.insertKey(selectedKey);
        }

        refresh(defaultPos);
    }

    public void selectedCurrentItemAgain() {
        if (mListener != null) {
            // Re-reports the current item with hasMore false, without changing its style or
            // mCurrentName.
            mListener.onItemClicked(mAdapter, mPreviousSelectedView, indexOfChild(mPreviousSelectedView), false);
        }
    }

    @Override
    public void onClick(View v) {
        // A click on the already selected item changes nothing visually, and both listeners are
        // told changed=false and hasMore=false.
        if (v == mPreviousSelectedView) {
            if (mListener != null) {
                mListener.onItemClicked(mAdapter, v, indexOfChild(v), false);
            }

            // 重复点击当前item
            if (mSelectedChangedListener != null) {
                mSelectedChangedListener.onChanged(false, mCurrentName);
            }
            return;
        } else {

            // Footer check: with 5 adapter items only child index 4 qualifies, and only while
            // adapter.hasMore() is true.
            boolean isFooter = indexOfChild(v) == mAdapter.getCount() - 1 ? true : false;
            boolean hasMore = mAdapter.hasMore() && isFooter;

            // The footer is neither highlighted nor remembered, so the previous item stays
            // selected, although mCurrentName below still takes the footer's item.
            if (v != null && !hasMore) {
                // applyAnim and applyColor run before mPreviousSelectedView is replaced, because
                // they use the old value to shrink and dim the former item.
                applyAnim(v);
                applyColor(v);
                mPreviousSelectedView = v;
            }
            int position = indexOfChild(v);
            mCurrentName = (String) mAdapter.getItem(position);

            if (mSelectedChangedListener != null) {
                mSelectedChangedListener.onChanged(true, mCurrentName);
            }
            if (mListener != null) {
                mListener.onItemClicked(mAdapter, v, indexOfChild(v), hasMore);
            }
        }
    }

    public String getCurrentName() {
        return mCurrentName;
    }

    public void setListener(OnSelectedChangedListener listener) {
        this.mSelectedChangedListener = listener;
    }

    public void selectedItem(int index) {
        // Indexes at or past the child count are ignored.
        if (index < getChildCount()) {
            View view = getChildAt(index);
            onClick(view);
        }
    }

    public int getSelectedIndex() {
        // Returns -1 when nothing is selected, since null is not a child.
        return indexOfChild(mPreviousSelectedView);
    }

    public void insertKey(String key) {
        // Clearing the selection first makes a following select of the same item take the change
        // path in onClick instead of the repeat path.
        resetStyle();
        if (mAdapter.contains(key)) {
            selectedItem(mAdapter.indexOf(key));
        } else {
            // An unknown key is only handed to the adapter; no item is selected here.
            mAdapter.insertKey(key);
        }
    }

    private void resetStyle() {
        applyAnim(null);
        applyColor(null);
        mPreviousSelectedView = null;
    }

    private void applyAnim(View view) {
        if (view != null) {
            scaleLarge(view);
        }
        if (mPreviousSelectedView != null) {
            scaleSmall(mPreviousSelectedView);
        }
    }

    public static interface OnItemClickedListener {
        void onItemClicked(InsuranceContactViewAdapter adapter, View view, int position, boolean hasMore);
    }

    /**
     * 缩小
     *
     * @param view
     */
    public void scaleSmall(View view) {
        // Animates from SCALE_RADIUS back to 1, with a duration argument of 250.
        animator(SCALE_RADIUS, 1, view);
    }

    /**
     * 放大操作
     */
    public void scaleLarge(View view) {
        // The very first enlargement is applied instantly, without animation; every later one
        // animates from 1 to SCALE_RADIUS.
        if (isFirst) {
            view.setScaleX(SCALE_RADIUS);
            view.setScaleY(SCALE_RADIUS);
            isFirst = false;
        } else {
            animator(1, SCALE_RADIUS, view);
        }
    }

    /**
     * 属性动画的支持
     */
    private void animator(float start, float end, final View view) {
        // Each call builds a new animator and only the last one is kept in mValueAnimator, so
        // shrinking the old item and growing the new one each get their own animator.
        mValueAnimator = Animations.startValueAnimation(start, end, 250);

        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float s = Utils.string2Float(animation.getAnimatedValue().toString());
                ViewHelper.setScaleX(view, s);
                ViewHelper.setScaleY(view, s);
            }
        });
        mValueAnimator.start();
    }

    public static interface OnSelectedChangedListener {
        void onChanged(boolean changed, String content);
    }

    private void applyColor(View view) {
        if (view != null) {
            // The adapter decides which TextViews of an item are recolored. The new item gets the
            // first color and the previous one gets the second.
            List<TextView> textViews = mAdapter.getTextViews(view);
            for (TextView textView : textViews) {
                textView.setTextColor(Color.parseColor("#3399ff"));
                textView.setTextColor(Color.parseColor("#3399ff"));
            }
        }

        if (mPreviousSelectedView != null) {
            List<TextView> textViews = mAdapter.getTextViews(mPreviousSelectedView);
            for (TextView previousTv : textViews) {
                previousTv.setTextColor(Color.parseColor("#999999"));
                previousTv.setTextColor(Color.parseColor("#999999"));
            }
        }
    }
}
