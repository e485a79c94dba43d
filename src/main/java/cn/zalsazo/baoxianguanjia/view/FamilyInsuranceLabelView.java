/*
 * Shows a horizontal row of label cells built by an InsuranceLabelAdapter inside a
 * ChangedCallbackScrollView, with left and right arrows that the scroll view's callback shows or
 * hides. invalidate() rebuilds the row from the adapter, tells the refresh listener, and
 * re-selects the last index on the new cells. Every selection, by tap or by
 * selectedItem/selectedLabel, runs through onClick: it enlarges and recolors the chosen cell,
 * restores the previous one, scrolls the cell into view and reports its name and the adapter's
 * current type. Arrow taps only scroll by one cell width. setAdapter must be called before
 * invalidate or any selection, since those read the adapter.
 */
package cn.zalsazo.baoxianguanjia.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.insurance.InsuranceLabelAdapter;
import cn.zalsazo.baoxianguanjia.utils.LogUtils;

public class FamilyInsuranceLabelView extends FrameLayout implements View.OnClickListener {

	/**
	 * Scale applied to both axes of the selected cell, making it 15% larger; scaleSmall puts the
	 * previous cell back to 1.0.
	 */
	public static final float SCALE_RADIUS = 1.15f;

	/**
	 * Receives the LabelBean name at the selected child index, plus the adapter's current type.
	 */
	public interface OnItemClickedListener {
		public void onItemClicked(final String name, InsuranceLabelAdapter.LabelType type);
	}

	public interface OnRefreshCompletedListener {
		public void onRefreshCompleted(InsuranceLabelAdapter adapter);
	}

	private ChangedCallbackScrollView mScrollView;
	private LinearLayout mLabelContainerLayout;
	private ImageView mLabelArrowLeft;
	private ImageView mLabelArrowRight;

	private InsuranceLabelAdapter mAdapter;
	private OnItemClickedListener mOnItemClickedListener;
	/**
	 * The cell that is enlarged and highlighted now; applyAnim and applyColor read it to restore
	 * the old cell, so it may only be reassigned after they run.
	 */
	private View mPreviousSelectedView;

	/**
	 * Child index of the last selection; invalidate re-selects it after rebuilding, so a selection
	 * survives a refresh.
	 */
	private int mLastSelectedIndex;
	/**
	 * Cell width taken once from the adapter in setAdapter; it is the arrow scroll step and the
	 * unit of the visible window, and zero makes every cell count as visible.
	 */
	private int mCellWdith;
	private OnRefreshCompletedListener mOnRefreshCompletedListener;

	public FamilyInsuranceLabelView(Context context) {
		this(context, null);
	}

	public FamilyInsuranceLabelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FamilyInsuranceLabelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {

		LayoutInflater mInflater = LayoutInflater.from(getContext());

		mInflater.inflate(R.layout.family_insurance_label_view, this, true);
		mLabelContainerLayout = (LinearLayout) findViewById(R.id.family_insurance_label_container_layout);
		mLabelArrowLeft = (ImageView) findViewById(R.id.family_insurance_label_arrow_left);
		mLabelArrowLeft.setOnClickListener(this);
		mLabelArrowRight = (ImageView) findViewById(R.id.family_insurance_label_arrow_right);
		mLabelArrowRight.setOnClickListener(this);

		mScrollView = (ChangedCallbackScrollView) findViewById(R.id.family_insurance_label_scrollview);
		mScrollView.setOnScrollChangedListener(new ChangedCallbackScrollView.OnScrollChangedLisener() {
			@Override
			public void onScrollChanged(boolean showLeft, boolean showRight) {
				// INVISIBLE rather than GONE keeps each arrow's space, so the row does not shift
				// when an arrow toggles.
				if (showLeft) {
					showView(mLabelArrowLeft);
				} else {
					hideView(mLabelArrowLeft);
				}

				if (showRight) {
					showView(mLabelArrowRight);
				} else {
					hideView(mLabelArrowRight);
				}
			}
		});
	}

	private void showView(View view) {
		int visibility = view.getVisibility();
		if (visibility != View.VISIBLE) {
			view.setVisibility(View.VISIBLE);
		}
	}

	private void hideView(View view) {
		int visibility = view.getVisibility();
		if (visibility != View.INVISIBLE) {
			view.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Measuring and layout are left to FrameLayout; these two overrides only log the sizes.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthSpec = MeasureSpec.getSize(widthMeasureSpec);
		int heightSpec = MeasureSpec.getSize(heightMeasureSpec);
		LogUtils.d("BXDD/InsuranceFragment", "widthSpec = " + widthSpec + ",heightSpec = " + heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		LogUtils.d("BXDD/InsuranceFragment", "changed = " + changed + " ,left =" + left + ",top = " + top + ",right = "
				+ right + ",bottom = " + bottom);
	}

	/**
	 * Redraws the container, rebuilds its cells, then re-selects mLastSelectedIndex on the new
	 * cells.
	 */
	@Override
	public void invalidate() {
		mLabelContainerLayout.invalidate();
		refresh();

		selectedItem(mLastSelectedIndex);
	}

	private void refresh() {
		// resetStyle clears mPreviousSelectedView, so the selection that follows the rebuild
		// styles only the new cells.
		if (mPreviousSelectedView != null) {
			resetStyle();
		}
		removeAllViews();
		updateViews();

		if (mOnRefreshCompletedListener != null) {
			mOnRefreshCompletedListener.onRefreshCompleted(mAdapter);
		}
	}

	private void updateViews() {
		// One cell per adapter position, in order, so a child index equals an adapter position;
		// onClick relies on this to fetch the LabelBean.
		int size = mAdapter.getCount();
		for (int i = 0; i < size; i++) {
			View view = mAdapter.getView(i);
			addView(view);
		}
	}

	/**
	 * removeAllViews and addView are redirected to the inner container, so the inflated scroll
	 * view and arrows stay in place.
	 */
	@Override
	public void removeAllViews() {
		mLabelContainerLayout.removeAllViews();
	}

	@Override
	public void addView(View child) {
		// A view added before the container has been found is dropped.
		if (mLabelContainerLayout != null) {
			mLabelContainerLayout.addView(child);
		}
	}

	public void setOnItemClickedListener(OnItemClickedListener listener) {
		mOnItemClickedListener = listener;
	}

	public void setAdapter(InsuranceLabelAdapter adapter) {
		mAdapter = adapter;
		mAdapter.setInsuranceView(this);

		// Read only here, so a later change of cell width in the adapter is not picked up until
		// setAdapter is called again.
		mCellWdith = mAdapter.getCellWidth();
	}

	@Override
	public void onClick(View v) {

		boolean isArrowClickEvent = isArrowClick(v);
		// An arrow tap only scrolls, and tapping the already selected cell does nothing.
		if (!isArrowClickEvent && v != mPreviousSelectedView) {

			// 放大view的处理（缩放和染色等）
			applyAnim(v);
			applyColor(v);

			mPreviousSelectedView = v;
			mLastSelectedIndex = mLabelContainerLayout.indexOfChild(v);
			// 如果Label动画没有完全显示处理，需要手动滚动显示
			if (!isChildVisiable(mLastSelectedIndex)) {
				int childX = (int) v.getX();
				if (mScrollView.getScrollX() < childX) {
					scrollTo(childX - mCellWdith * 3, 0);
				} else if (mScrollView.getScrollX() > childX) {
					scrollTo(childX, 0);
				}
			}

			if (mOnItemClickedListener != null) {
				InsuranceLabelAdapter.LabelBean labelBean = (InsuranceLabelAdapter.LabelBean) mAdapter.getItem(mLastSelectedIndex);
				mOnItemClickedListener.onItemClicked(labelBean.name, mAdapter.getCurrentType());
			}
		}
	}

	private boolean isChildVisiable(int mLastSelectedIndex2) {

		boolean isVisiable = true;
		float cellWidth = mCellWdith;
		if(cellWidth > 0 && (mLastSelectedIndex2 <= mLabelContainerLayout.getChildCount())){
			View child = mLabelContainerLayout.getChildAt(mLastSelectedIndex2);
			int childX = (int) child.getX();
			int offsetX = mScrollView.getScrollX();

			// A cell counts as visible only when offsetX < childX <= offsetX + 3.8 cells; e.g.
			// cell width 100 and scrollX 100 accept x from 101 to 480. A cell exactly at offsetX
			// counts as hidden, but then onClick scrolls in neither direction.
			boolean rightSite = childX <= (offsetX + cellWidth * 3.8);
			boolean leftSite = offsetX < childX;

			isVisiable = rightSite && leftSite;
		}

		return isVisiable;
	}

	/**
	 * Scrolls smoothly by one cell width for the arrow tapped and reports whether the view was an
	 * arrow.
	 */
	private boolean isArrowClick(View view) {
		boolean isExist = false;
		switch (view.getId()) {
		case R.id.family_insurance_label_arrow_left:
			isExist = true;
			mScrollView.smoothScrollBy(-mCellWdith, 0);
			break;
		case R.id.family_insurance_label_arrow_right:
			isExist = true;
			mScrollView.smoothScrollBy(mCellWdith, 0);
			break;
		default:
			break;
		}

		return isExist;
	}

	public void selectedLabel(String label) {
		// Skipped when the adapter's index for the label equals the current selection.
		int index = mAdapter.getLabelIndex(label);
		if (mLastSelectedIndex != index) {
			selectedItem(index);
		}
	}

	public void selectedItem(int index) {
		// Out-of-range indexes are ignored; a valid one is selected through onClick, exactly as a
		// tap would be.
		if (mLabelContainerLayout.getChildCount() > index && index >= 0) {
			View v = mLabelContainerLayout.getChildAt(index);
			onClick(v);
		}
	}

	@Override
	public void scrollTo(int x, int y) {
		// Scrolling this view scrolls the inner scroll view smoothly instead; onClick uses this.
		mScrollView.smoothScrollTo(x, y);
	}

	/**
	 * Null arguments make applyColor and applyAnim only restore the previous cell before it is
	 * forgotten.
	 */
	private void resetStyle() {

		applyColor(null);
		applyAnim(null);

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

	public void scaleLarge(View view) {
		view.setScaleX(SCALE_RADIUS);
		view.setScaleY(SCALE_RADIUS);
	}

	public void scaleSmall(View view) {
		view.setScaleX(1.0f);
		view.setScaleY(1.0f);
	}

	private void applyColor(View view) {
		if (view != null) {
			// Each cell carries two text views, which the adapter reaches by positions 0 and 1;
			// the new cell gets the highlight color and the previous one the muted color.
			TextView textView = mAdapter.getTextView(view, 0);
			textView.setTextColor(Color.parseColor("#3399ff"));
			textView = mAdapter.getTextView(view, 1);
			textView.setTextColor(Color.parseColor("#3399ff"));
		}

		if (mPreviousSelectedView != null) {
			TextView previousTv = mAdapter.getTextView(mPreviousSelectedView, 0);
			previousTv.setTextColor(Color.parseColor("#999999"));
			previousTv = mAdapter.getTextView(mPreviousSelectedView, 1);
			previousTv.setTextColor(Color.parseColor("#999999"));
		}
	}

	public void v(String msg) {
		if (msg != null) {
			// Verbose log tagged with the class's canonical name; a null message is ignored.
			Log.v(getClass().getCanonicalName(), msg);
		}
	}

	public ChangedCallbackScrollView getScrollView() {
		return mScrollView;
	}

	public void setOnRefreshCompletedListener(OnRefreshCompletedListener onRefreshCompletedListener) {
		mOnRefreshCompletedListener = onRefreshCompletedListener;
	}
}
