/*
 * A panel that opens below a grid of category cells and lists the policies of the chosen category,
 * with a small arrow pointing at the tapped cell. setAnchor must come before show or
 * translateArrow, because calculateMaxBottomHeight reads the anchor grid and the main view to size
 * the panel. isLayoutChanged marks when that size must be worked out again. show grows the list
 * container from 0 to mMaxBottomHeight and slides the arrow in from past the right screen edge.
 * translateArrow only moves the arrow and refilters once it lands, and hide collapses the list and
 * then hides the whole view.
 */
package cn.zalsazo.baoxianguanjia.home;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.bean.InsuranceBean;
import cn.zalsazo.baoxianguanjia.insurance.NewInsuranceDetailActivity;
import cn.zalsazo.baoxianguanjia.main.MainActivity;
import cn.zalsazo.baoxianguanjia.utils.Utils;
import cn.zalsazo.baoxianguanjia.utils.WindowUtils;
import cn.zalsazo.baoxianguanjia.view.ForbidSrollGridView;
import cn.zalsazo.baoxianguanjia.view.ScrollViewLinearLayout;
import cn.zalsazo.baoxianguanjia.view.animation.Animations;

import java.util.ArrayList;
import java.util.List;

public class HomeBottomLayout extends LinearLayout implements
		android.view.View.OnClickListener {
	/**
	 * Animation kinds for animator: TRANSLATE_X animates leftMargin, TRANSLATE_Y animates height.
	 */
	private final static int TRANSLATE_X = 1;
	private final static int TRANSLATE_Y = 2;
	private View mMainView;
	private int mMainLayoutHeight;
	private int mMaxBottomHeight;
	private LinearLayout mListContainer;
	private ListView mListView;
	private ForbidSrollGridView mAnchorView;
	private TextView bInsuranceName, mInsuranceNum;
	private LinearLayout mTopLayout;
	private ScrollViewLinearLayout mScrollLinearLayout;
	private ImageView mArrow;
	private boolean isFirstLayout = true;
	/**
	 * Starts true so the first show or translateArrow computes the panel size.
	 */
	private boolean isLayoutChanged = true;
	private int ARROW_WIDTH;
	private int mInitArrowX;
	private int mInitArrowY;
	/**
	 * Where the arrow currently rests; translateArrow starts its slide from here.
	 */
	private int mLastArrowX;
	private int mGridViewItemHeight;
	private int mGridViewItemWidth;
	/**
	 * The full policy list; the adapter filters it by mCurrentTypeName.
	 */
	private List<InsuranceBean> mInsuranceBean;
	private int ARROW_HEIGHT;
	private ValueAnimator mValueAnimator;
	private Context mContext;
	private HomeInsuranceAdapter mInsuranceAdapter;
	private String mCurrentTypeName;
	public HomeBottomLayout(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	public HomeBottomLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	public HomeBottomLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		init();
	}

	/**
	 * 初始化，添加背景色，添加箭头，隐藏列表
	 */
	private void init() {
		RelativeLayout v = (RelativeLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.view_home_bottom, null);
		mListView = (ListView) v.findViewById(R.id.bottom_layout_listview);
		
		bInsuranceName = (TextView) v.findViewById(R.id.tv_binsurance_name);
		mInsuranceNum=(TextView) v.findViewById(R.id.tv_binsurance_num);
		mTopLayout = (LinearLayout) v.findViewById(R.id.top_header);
		mListContainer = (LinearLayout) v.findViewById(R.id.list_layout);
		mArrow = (ImageView) v.findViewById(R.id.img_arrow);
		mInsuranceAdapter = new HomeInsuranceAdapter(mContext, mListView);
		mListView.setAdapter(mInsuranceAdapter);
		mListView.setEmptyView(v.findViewById(R.id.empty));
		mListContainer.setOnClickListener(this);
		v.findViewById(R.id.empty).setOnClickListener(this);
		// The arrow is an 8dp square, so ARROW_HEIGHT and ARROW_WIDTH are interchangeable in later
		// maths.
		ARROW_HEIGHT = ARROW_WIDTH = Utils.dip2px(mContext, 8);
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metric = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metric);
		// Starts the arrow just past the right screen edge, e.g. 1080 + 24 = 1104 px on a 1080 px
		// wide screen at 3x density.
		mInitArrowX = metric.widthPixels + ARROW_WIDTH;
		// Hidden until show.
		setVisibility(View.GONE);
		addView(v);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(view.getContext(),
						NewInsuranceDetailActivity.class);
				// The detail screen receives the tapped policy's id under "InsuranceId".
				i.putExtra("InsuranceId",
						((InsuranceBean) mInsuranceAdapter.getItem(position)).id);
				mContext.startActivity(i);
			}
		});
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (isFirstLayout && changed) {
			isFirstLayout = false;
		}
	}

	public void setAnchor(ForbidSrollGridView anchorView, View mainView,
			ScrollViewLinearLayout scrollLinearLayout) {
		mMainView = mainView;
		// Heights read as 0 if this runs before the views are laid out.
		int mHeight = mainView.getHeight();
		mAnchorView = anchorView;
		mMainLayoutHeight = mHeight + actionbarHeight();
		mScrollLinearLayout = scrollLinearLayout;
		calculateMaxBottomHeight();
	}

	/**
	 * get the action bar height
	 */
	private int actionbarHeight() {
		// Adds 60dp when hosted in MainActivity, 48dp otherwise, on top of the main view height.
		if (mContext instanceof MainActivity) {
			return WindowUtils.dip2px(mContext, 60);
		} else {
			return WindowUtils.dip2px(mContext, 48);
		}

	}

	/**
	 * 计算到达headerview最下方的最大取值
	 */
	private void calculateMaxBottomHeight() {
		mMainLayoutHeight = mMainView.getHeight() + actionbarHeight();
		int index = mAnchorView.getLastVisiblePosition();
		View itemView = mAnchorView.getChildAt(index);
		if (itemView == null) {
			// If the last visible cell has no child view, it tries the child five places earlier.
			// If neither exists, sizes stay as they were and isLayoutChanged stays true, so the
			// next show retries.
			itemView = mAnchorView.getChildAt(index - 5);
			if (itemView == null)
				return;
		}
		int[] pos = WindowUtils.getViewLocation(itemView);
		mGridViewItemHeight = itemView.getHeight();
		mGridViewItemWidth = itemView.getWidth();
		// Bottom of that cell plus the arrow, in screen y less the status bar. E.g. top 900, cell
		// 200, arrow 24, status bar 72 gives 1052; with a main layout of 1680, mMaxBottomHeight
		// becomes 628.
		int h = pos[1] + mGridViewItemHeight + ARROW_HEIGHT
				- WindowUtils.getStatusBarHeight((Activity) mContext);
		mMaxBottomHeight = mMainLayoutHeight - h;
		mInitArrowY = mMainLayoutHeight - mMaxBottomHeight - ARROW_HEIGHT;
		// The cast needs this view's parent to be a RelativeLayout; the height leaves room for the
		// arrow strip above the list.
		RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) getLayoutParams();
		lp.height = mMaxBottomHeight + ARROW_HEIGHT;
		setLayoutParams(lp);
		isLayoutChanged = false;
	}

	public void onLayoutChanged() {
		isLayoutChanged = true;
		calculateMaxBottomHeight();
		// Resizes an already open list at once. While an animation runs it is left alone, since
		// the animator sets the height on every frame.
		if (!isAnimating() && isShowing()) {
			android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) mListContainer
					.getLayoutParams();
			lp.height = mMaxBottomHeight;
			mListContainer.setLayoutParams(lp);
		}
	}

	public void setLayoutDirty() {
		// Defers the size work to the next show or translateArrow.
		isLayoutChanged = true;
	}

	/**
	 * set the init arrow x
	 */
	private void initArrowLocation() {
		// Rebuilt on each show so the arrow starts off-screen again; -1 is RelativeLayout.TRUE for
		// the align rule.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				WindowUtils.dip2px(mContext, 8));
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		lp.leftMargin = mInitArrowX;
		mArrow.setLayoutParams(lp);
	}

	public void setDataChanged(List<InsuranceBean> data) {

		// Copies the entries into its own list; null data leaves it empty.
		if (mInsuranceBean == null)
			mInsuranceBean = new ArrayList<InsuranceBean>();
		if (!mInsuranceBean.isEmpty())
			mInsuranceBean.clear();
		if (data != null)
			mInsuranceBean.addAll(data);
		if (mInsuranceAdapter != null)
			mInsuranceAdapter.changeType(mCurrentTypeName, mInsuranceBean);
		changeHead();
	}

	private void changeHead() {
		// The header is hidden when the filtered list is empty.
		if (mInsuranceAdapter.isEmpty()) {
			mTopLayout.setVisibility(View.GONE);
		} else {
			mTopLayout.setVisibility(View.VISIBLE);
			// The adapter fills from mInsuranceBean, so a non-empty adapter means index 0 exists
			// here.
			String buyName = mInsuranceBean.get(0).BInsured;
			// Blank values and the literal string "null" get a fallback label.
			if(TextUtils.isEmpty(buyName)||"null".equals(buyName)){
				buyName="其他";
			}
			bInsuranceName.setText(buyName);
			// The count is the filtered count, not the full list size.
			mInsuranceNum.setText("对应保单"+mInsuranceAdapter.getCount()+"张");
		}
	}

	/**
	 * 加载数据，展示列表
	 */
	public void show(View view, String typeName) {
		mCurrentTypeName = typeName;
		if (isLayoutChanged) {
			calculateMaxBottomHeight();
		}
		setVisibility(View.VISIBLE);
		mArrow.setVisibility(View.VISIBLE);
		mInsuranceAdapter.changeType(mCurrentTypeName, mInsuranceBean);
		changeHead();
		initArrowLocation();
		int x = getArrowEndX(view);
		mLastArrowX = x;
		// Both animations start together. mValueAnimator keeps only the later arrow animator, so
		// isAnimating follows that one.
		animator(mListContainer, TRANSLATE_Y, 0, mMaxBottomHeight, false);
		animator(mArrow, TRANSLATE_X, mInitArrowX, x, false);
	}

	/**
	 * 计算箭头终点位置
	 */
	private int getArrowEndX(View view) {
		int[] pos = WindowUtils.getViewLocation(view);
		// Centres the arrow on the cell, e.g. x 360, width 360, arrow 24 gives 360 + 180 - 12 =
		// 528.
		int x = pos[0] + mGridViewItemWidth / 2 - ARROW_HEIGHT / 2;
		return x;
	}

	/**
	 * 移动箭头，列表响应切换
	 */
	public void translateArrow(View view, String typeName) {
		mCurrentTypeName = typeName;
		if (isLayoutChanged) {
			calculateMaxBottomHeight();
		}
		int x = getArrowEndX(view);
		int ofx = mLastArrowX;
		mLastArrowX = x;
		// isChangeType is true, so the list switches category only when the arrow reaches its
		// target.
		animator(mArrow, TRANSLATE_X, ofx, x, true);
	}

	public void changeType(String typeName) {
		mCurrentTypeName = typeName;
		mInsuranceAdapter.changeType(mCurrentTypeName, mInsuranceBean);
		changeHead();
	}

	public void hide() {
		if (isShowing()) {
			// The arrow vanishes at once while the list collapses. The animator hides the whole
			// view when the height hits 0.
			mArrow.setVisibility(View.GONE);
			animator(mListContainer, TRANSLATE_Y, mMaxBottomHeight, 0, false);
			// A later translateArrow without show would start from off-screen.
			this.mLastArrowX = mInitArrowX;
		}
	}

	/**
	 * 属性动画，移动arrow 改变listlayout 高度
	 */
	private void animator(final View view, final int type, int start, int end,
			boolean isChangeType) {
		mValueAnimator = Animations.startValueAnimation(start, end, 300);
		mValueAnimator
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						// The animated value is turned into an int through its string form.
						int value = Utils.String2Int(animation
								.getAnimatedValue().toString());
						RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) view
								.getLayoutParams();
						if (type == TRANSLATE_X) {
							lp.leftMargin = value;
							view.setLayoutParams(lp);
						}
						if (type == TRANSLATE_Y) {
							lp.height = value;
							view.setLayoutParams(lp);
							// Only a collapse to 0 hides the whole panel.
							if (end == value && end == 0) {
								setVisibility(View.GONE);
							}
						}
						// The final frame is detected by the value equalling end. Then touch is
						// re-enabled on the anchor grid and, for category switches, the list and
						// header refresh.
						if (end == value) {
							mAnchorView.setTouchEnable(true);
							if (isChangeType) {
								mInsuranceAdapter.changeType(mCurrentTypeName,
										mInsuranceBean);
								changeHead();
							}

						}

					}
				});
		mValueAnimator.start();
	}

	public boolean isAnimating() {
		// False before any animation has been created.
		if (mValueAnimator == null)
			return false;
		return mValueAnimator.isRunning();
	}

	public boolean isShowing() {
		return getVisibility() == View.VISIBLE;
	}

	@Override
	public void onClick(View v) {
		// Taps on the list container or the empty view close the panel.
		hide();
	}

}
