/*
 * Shows a family's insurance policies: a scaled ViewPager of contacts at the top, a grid of policy
 * category labels, a pop-up HomeBottomLayout for the chosen label, and a PinnedRecyclerView
 * listing the policies. onInitViews finds the views and onInitListener creates the pager and list
 * adapters and their listeners. onInitData uses both, so it must run after them; it reads policies
 * from Policy, builds a map from contact key to policy list, and passes the list for the current
 * page to the grid adapter, the bottom layout and the list adapter. When a pager swipe settles,
 * the same three consumers are refilled from that map. Presenter callbacks and the detail screen's
 * result rerun onInitData, but only after the first load.
 */
package cn.zalsazo.baoxianguanjia.insurance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.BaseActivity;
import cn.zalsazo.baoxianguanjia.bean.InsuranceBean;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreSwitchBean;
import cn.zalsazo.baoxianguanjia.data.Policy;
import cn.zalsazo.baoxianguanjia.home.CustomPageTransformer;
import cn.zalsazo.baoxianguanjia.home.FamilyMemberAdapter;
import cn.zalsazo.baoxianguanjia.home.FlexibleWindow;
import cn.zalsazo.baoxianguanjia.home.HomeBottomLayout;
import cn.zalsazo.baoxianguanjia.home.HomeFragmentLabelAdapter;
import cn.zalsazo.baoxianguanjia.home.ScalePagerAdapter;
import cn.zalsazo.baoxianguanjia.home.ScaleViewFlow;
import cn.zalsazo.baoxianguanjia.insurance.presenter.InsurancePresenter;
import cn.zalsazo.baoxianguanjia.insurance.view.InsuranceView;
import cn.zalsazo.baoxianguanjia.main.MainActivity;
import cn.zalsazo.baoxianguanjia.model.DataManager;
import cn.zalsazo.baoxianguanjia.model.UserDataManager;
import cn.zalsazo.baoxianguanjia.mvp.MvpFragment;
import cn.zalsazo.baoxianguanjia.recyclerview.DividerItemDecoration;
import cn.zalsazo.baoxianguanjia.utils.ClickStatisticsUtils;
import cn.zalsazo.baoxianguanjia.utils.LogUtils;
import cn.zalsazo.baoxianguanjia.utils.ToastUtils;
import cn.zalsazo.baoxianguanjia.utils.Utils;
import cn.zalsazo.baoxianguanjia.utils.WindowUtils;
import cn.zalsazo.baoxianguanjia.view.ForbidSrollGridView;
import cn.zalsazo.baoxianguanjia.view.ScrollViewLinearLayout;
import cn.zalsazo.baoxianguanjia.view.ShowOrHideHeaderScrollLayout;
import cn.zalsazo.baoxianguanjia.view.utils.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InsuranceFragment extends MvpFragment<InsurancePresenter> implements InsuranceView {

    public static final String SELECTED_IDCARD = "selectedIdcard";

    /**
     * Label adapter for the category grid; it reports label taps to OnCheckChanged.
     */
    private HomeFragmentLabelAdapter mAdaper;

    private ForbidSrollGridView mGridView;

    private LinearLayout mGridviewLayout;

    /**
     * 下方类型
     */
    private HomeBottomLayout mBottom;

    /**
     * 缓存上次打开的位置，根据上次的typePosition和本次点击的typePosition判断，决定显示还是隐藏
     */
    private int mLastPosition;

    /**
     * Pixel distance from the top of mGridviewLayout to the first grid child, measured once after
     * the first layout and used as the offset when smooth-scrolling the grid.
     */
    private int mGridItemFromTop;

    /**
     * Scroll container that shows or hides the header
     */
    private ShowOrHideHeaderScrollLayout mMainScroller;

    /**
     * Policy list
     */
    private PinnedRecyclerView mInsuranceLv;
    /**
     * Policy list adapter
     */
    private PolicyRecyclerAdapter mInsuranceListViewAdapter;

    /**
     * Normal Insurance ListView data
     */
    private List<InsuranceBean> mInsuranceList;

    /**
     * Normal Insurance ViewPager data
     */
    private Map<String, List<InsuranceBean>> mInsuranceContactsMap;

    /**
     * Created on the first onInitData and given the new contact map on every load.
     */
    private InsuranceContactViewAdapter mInsuranceContactsViewAdapter;

    /**
     * Bound to the Looper of the thread that constructs the fragment; used only for the delayed
     * bottom-layout updates.
     */
    private Handler mHandler = new Handler();

    private View mEmptyView;

    /**
     * False until the first onInitData finishes; it makes the adapters and Policy get created
     * once, and makes presenter callbacks wait until mMemberAdapter exists.
     */
    private boolean isDataInit = false;

    /**
     * Header Loop ScaleViewFlow
     */
    private ScaleViewFlow mScaleViewFlow;

    /**
     * Header mScaleViewFlow Adapter with FamilyMemberAdapter defined
     */
    private FamilyMemberAdapter mMemberAdapter;

    /**
     * Header Marquee TextView
     */
    private TextView mMarqueeTV;

    private ViewPager mViewPager;

    /**
     * Timeout Layout
     */
    private LinearLayout mTimeOutLayout;

    /**
     * viewpager adapter(scale)
     */
    private ScalePagerAdapter mScaleViewPagerAdapter;

    /**
     * Policy data source, created once in the first onInitData.
     */
    private Policy mPolicy;

    private View mUnLogined;

    private LinearLayout mNoResultLayout;

    private FlexibleWindow mFlexibleWindow;

    /**
     * Last page reported by onPageSelected; read when scrolling goes idle and when the overtime
     * layout is clicked.
     */
    private int mLastViewPagerPosition = 0;

    /**
     * Opens this fragment as the "FamilyInsurancePage" page on the back stack; the context must be
     * a BaseActivity or the cast throws ClassCastException.
     */
    public static void start(Context context, Bundle bundle) {
        CoreSwitchBean switchBean = new CoreSwitchBean("FamilyInsurancePage", InsuranceFragment.class);
        switchBean.setBundle(bundle);
        switchBean.setAddToBackStack(true);
        ((BaseActivity) context).startActivity(switchBean);
    }

    @Override
    public View setContentView(LayoutInflater inflater) {
        // Inflated with a null parent, so the root's XML layout parameters are not resolved
        // against a container here.
        return inflater.inflate(R.layout.activity_family_insurance_layout, null);
    }

    @Override
    public void onInitViews() {
        mMainScroller = (ShowOrHideHeaderScrollLayout) findViewById(R.id.scrollor);
        mScaleViewFlow = (ScaleViewFlow) findViewById(R.id.scale_header_view);
        mUnLogined = findViewById(R.id.un_login);

        mViewPager = (ViewPager) findViewById(R.id.viewpager);

        // Page margin is 4% of the window width, e.g. 1080 px gives 0.08 * 1080 / 2 = 43.2,
        // truncated to 43 px.
        mViewPager.setPageMargin((int) (0.08F * application.windowWidth / 2));
        mViewPager.setPageTransformer(false, new CustomPageTransformer(mActivity));

        // apply scaleViewFlow custom values
        mScaleViewFlow.setChildScale(0.75F);
        // Gap is 8% of the window width, e.g. 1080 px gives 86.4, truncated to 86 px.
        mScaleViewFlow.setGapWidth((int) (0.16F * application.windowWidth / 2));

        mGridView = (ForbidSrollGridView) findViewById(R.id.home_fragment_gv);
        mTimeOutLayout = (LinearLayout) findViewById(R.id.overtime_layout);
        mGridviewLayout = (LinearLayout) findViewById(R.id.gridview_layout);

        mInsuranceLv = (PinnedRecyclerView) findViewById(R.id.family_insurance_lv);
        // The scroller is handed the list so it can show or hide the header as the list scrolls;
        // HeaderShowOrHideListener closes the pop-up when the header hides.
        mMainScroller.setScrollor(mInsuranceLv);
        mMainScroller.setListener(new HeaderShowOrHideListener());

        mEmptyView = findViewById(R.id.empty);
        mInsuranceLv.setEmptyView(mEmptyView);
        mInsuranceLv.setUnLoginView(mUnLogined);
        mInsuranceLv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mInsuranceLv.setLayoutManager(new LinearLayoutManager(mActivity));
        mInsuranceLv.addItemDecoration(new DividerItemDecoration(mActivity, 1, 2,
                getResources().getColor(R.color.gray_message_bac)));

        mMarqueeTV = (TextView) findViewById(R.id.marquee_tv);
        mBottom = (HomeBottomLayout) findViewById(R.id.home_bottom1);
        mNoResultLayout = (LinearLayout) findViewById(R.id.no_result_layout_insurance_fragment);

        // Labels are only set later, in the first global layout pass.
        mAdaper = new HomeFragmentLabelAdapter(getActivity(), new OnCheckChanged());
        mGridView.setAdapter(mAdaper);

        mInsuranceLv.setHeaderLayout(mScaleViewFlow);

        findViewById(R.id.header_layout).setVisibility(View.GONE);
    }

    @Override
    public Context getViewContext() {
        return mActivity;
    }

    /**
     * 头部成员改变，重新设置头部数据
     */
    @Override
    public void onHeaderChanged() {
        // isAdded keeps detached fragments from touching views; resetting the adapter with the old
        // selected index keeps the same member in front.
        if (isAdded() && isDataInit) {
            int lastIndex = mScaleViewFlow.getSelectedItemPosition();
            mScaleViewFlow.setAdapter(mMemberAdapter, lastIndex);
        }
    }

    @Override
    public void onPolicyDataChanged() {
        // Changes that arrive before the first load are ignored; after it, the whole load runs
        // again.
        if (isAdded() && isDataInit) {
            onInitData();
        }
    }

    @Override
    public void toast(String content) {
        ToastUtils.show(mActivity, content);
    }

    @Override
    public void showLoading(String content) {
        ProgressDialogUtil.show(mActivity, content);
    }

    @Override
    public void back() {
    }

    @Override
    public void onInitListener() {
        findViewById(R.id.overtime_layout).setOnClickListener(this);
        // Created here rather than in onInitViews; onInitData calls setData and getItem on it, so
        // this method must run first.
        mScaleViewPagerAdapter = new ScalePagerAdapter(mActivity);
        mMarqueeTV.setOnClickListener(this);
        mNoResultLayout.findViewById(R.id.no_result_layout_insurance__add).setOnClickListener(this);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only records the page; the list is swapped once the scroll state becomes idle.
                mLastViewPagerPosition = position;
                LogUtils.d("ScalePagerScroll", "position ---> " + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                LogUtils.d("ScalePagerScroll", "state ---> " + state);
                // State 0 is ViewPager.SCROLL_STATE_IDLE. The pop-up is hidden because its content
                // belongs to the previous contact. Then the list for the contact at
                // mLastViewPagerPosition is looked up. An empty key leaves the old list in place.
                // When logged out, the grid and bottom get an empty list and the policy list
                // adapter is left as it was.
                if (state == 0) {
                    mBottom.hide();
                    if (application.isLogin) {
                        String currentIdcard = (String) mScaleViewPagerAdapter.getItem(mLastViewPagerPosition);
                        if (!TextUtils.isEmpty(currentIdcard)) {
                            mInsuranceList = mInsuranceContactsMap.get(currentIdcard);

                            mAdaper.notifyDataChanged(mInsuranceList);
                            mBottom.setDataChanged(mInsuranceList);
                            mInsuranceListViewAdapter.notifyDataChanged(mInsuranceList);
                        }
                    } else {
                        mInsuranceList = new ArrayList<>(1);
                        mAdaper.notifyDataChanged(mInsuranceList);
                        mBottom.setDataChanged(mInsuranceList);
                    }
                }
            }
        });

        // Built here but attached to the RecyclerView only during the first onInitData.
        mInsuranceListViewAdapter = new PolicyRecyclerAdapter(mActivity);
        mInsuranceListViewAdapter.setOnItemClickListener(new PolicyRecyclerAdapter.OnItemClickListener() {
            @Override
            public void OnItemClickListener(InsuranceBean insuranceBean, int position) {
                // Opens the detail screen with request code 1; a RESULT_OK for code 1 reloads the
                // data in onActivityResult or onResultHandle.
                Intent intent = new Intent(getActivity(), NewInsuranceDetailActivity.class);
                intent.putExtra("InsuranceId", insuranceBean.id);
                Fragment fragment = getParentFragment();
                // Inside a parent fragment, the parent makes the request; otherwise this fragment
                // does.
                if (fragment != null) {
                    fragment.startActivityForResult(intent, 1);
                } else {
                    startActivityForResult(intent, 1);
                }
            }
        });

        // Returning true consumes every touch on the empty view, so it never reaches the views
        // beneath it.
        mEmptyView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Heights and screen positions are only valid after layout, so these measurements run in
        // the first global layout pass; the listener then removes itself so they run once.
        mGridviewLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int headerActualHeight = mGridviewLayout.getHeight();

                //change the height of GV dynamic Layout
                LinearLayout.LayoutParams headerLayoutParams = (LinearLayout.LayoutParams) mGridviewLayout.getLayoutParams();
                // Replaces the XML height in the layout parameters with the measured pixel height.
                headerLayoutParams.height = headerActualHeight;

                //change the height of top Layout
                LinearLayout topLayout = (LinearLayout) findViewById(R.id.top_layout);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
                // New LinearLayout params keep only MATCH_PARENT width and the old height; margins
                // and weight from the old params are not carried over.
                topLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, params.height));

                //distance from the grid layout top to its first item
                int mGridStartX = WindowUtils.getViewLocation(mGridviewLayout)[1];
                int mNextToFirstTop = WindowUtils.getViewLocation(mGridView.getChildAt(0))[1];
                // Example: layout top at y=300 and first child at y=320 give mGridItemFromTop =
                // 20.
                mGridItemFromTop = mNextToFirstTop - mGridStartX;

                if (mAdaper != null) {
                    // Label names come from category_type_more; the second argument is true when
                    // the user is logged out.
                    mAdaper.setLabelNames(getResources().getStringArray(R.array.category_type_more), !application.isLogin);
                }

                // The pop-up is anchored to the grid inside main_container, after the grid has
                // real positions.
                mBottom.setAnchor(mGridView, findViewById(R.id.main_container), null);
                mGridviewLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        NotifyRelativeLayout main = (NotifyRelativeLayout) findViewById(R.id.main);
        main.setLayoutListener(new ScrollViewLinearLayout.OnLayoutChaneListener() {
            @Override
            public void onChanged(boolean changed) {
                // A hidden pop-up is only marked dirty, to be laid out when shown again; a visible
                // one re-lays out 400 ms later.
                if (changed) {
                    if (!mBottom.isShowing()) { // 弹出的View未显示时，标记需要重新布局
                        mBottom.setLayoutDirty();
                    } else { // 正在显示时，延迟布局
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mBottom.onLayoutChanged();
                            }
                        }, 400);
                    }
                }
            }
        });
    }

    /**
     * 获取数据，初始化并刷新数据，切换成员后需要刷新此方法显示正确的信息
     */
    @Override
    public void onInitData() {
        LogUtils.d("Step_debug", "InsuranceFragment ----- >onInitData");
        // Adapters, the member adapter and Policy are created only on the first call and reused on
        // later reloads.
        if (!isDataInit) {
            mInsuranceContactsViewAdapter = new InsuranceContactViewAdapter();
            mInsuranceLv.setAdapter(mInsuranceListViewAdapter);

            mMemberAdapter = new FamilyMemberAdapter(mActivity);
            mPolicy = new Policy();
        }

        if (application.isLogin) {
            List<InsuranceBean> realTimeData = mPolicy.getList(0);

            mInsuranceContactsMap = UserDataManager.getAllContactByInsuranceList(realTimeData);
            mInsuranceContactsViewAdapter.setInsuranceData(mInsuranceContactsMap);

            // When no contact has policies, an entry keyed by the user's name with an empty list
            // is added, so the pager has one page.
            if (mInsuranceContactsMap == null || mInsuranceContactsMap.isEmpty()) {
                ArrayList<InsuranceBean> list = new ArrayList<>(1);
                mInsuranceContactsMap.put(DataManager.getUserName(mActivity), list);
            }

            mScaleViewPagerAdapter.setData(mInsuranceContactsMap);
            //设置显示默认的itemIndex
            int defaultShowPageIndex = 0;

            // Page 0's key picks the list shown first, whatever page the pager had before.
            String currentIdcard = (String) mScaleViewPagerAdapter.getItem(defaultShowPageIndex);
            mInsuranceList = mInsuranceContactsMap.get(currentIdcard);

            // A non-empty list shows the RecyclerView. With an empty list, one contact shows the
            // un-login view and several contacts show the empty view. Example: {A:[], B:[p]} with
            // A on page 0 shows the empty view.
            if (mInsuranceList != null && !mInsuranceList.isEmpty()) {
                mInsuranceLv.setVisibility(View.VISIBLE);
                findViewById(R.id.empty).setVisibility(View.GONE);
            } else {
                int contactCount = mInsuranceContactsMap.keySet().size();
                if (contactCount == 1) {
                    mUnLogined.setVisibility(View.VISIBLE);
                    findViewById(R.id.empty).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.empty).setVisibility(View.VISIBLE);
                }
                mInsuranceLv.setVisibility(View.GONE);
            }

            // All three consumers get the same list reference.
            mAdaper.notifyDataChanged(mInsuranceList);
            mBottom.setDataChanged(mInsuranceList);
            mInsuranceListViewAdapter.notifyDataChanged(mInsuranceList);
        } else {
            mInsuranceLv.setVisibility(View.GONE);
            mUnLogined.setVisibility(View.VISIBLE);
            findViewById(R.id.empty).setVisibility(View.GONE);
            mScaleViewPagerAdapter.changeStatus(0);
        }

        // setAdapter resets the pager to page 0, so the previous page is restored and clamped to
        // the new count. Example: page 3 with 2 pages now gives page 1. Page 0 needs no call.
        int top = mViewPager.getCurrentItem();
        mViewPager.setAdapter(mScaleViewPagerAdapter);
        if (top > 0) {
            top = Math.min(top, mScaleViewPagerAdapter.getCount() - 1);
            mViewPager.setCurrentItem(top, false);
        }

        // When logged out, the grid is given an empty list again after the adapter reset.
        if (!application.isLogin) {
            mAdaper.notifyDataChanged(new ArrayList<InsuranceBean>(1));
        }
        // Set last, so presenter callbacks made during this load still skip the reload.
        isDataInit = true;
    }

    @Override
    public void updateUI(Bundle bundle) {
        // Reloads only while attached, because onInitData touches views.
        if (isAdded()) {
            onInitData();
        }
    }

    /**
     * Maps label positions 0–9 and the login state to a click-statistics code; any other position
     * reports nothing.
     */
    private void statistics(int typePosition) {
        String typeId = "";
        switch (typePosition) {
            case 0:
                if (application.isLogin) {
                    typeId = "D0401";
                } else {
                    typeId = "C0401";
                }
                break;
            case 1:
                if (application.isLogin) {
                    typeId = "D0402";
                } else {
                    typeId = "C0402";
                }
                break;
            case 2:
                if (application.isLogin) {
                    typeId = "D0403";
                } else {
                    typeId = "C0403";
                }
                break;
            case 3:
                if (application.isLogin) {
                    typeId = "D0404";
                } else {
                    typeId = "C0404";
                }
                break;
            case 4:
                if (application.isLogin) {
                    typeId = "D0405";
                } else {
                    typeId = "C0405";
                }
                break;
            case 5:
                if (application.isLogin) {
                    typeId = "D0406";
                } else {
                    typeId = "C0406";
                }
                break;
            case 6:
                if (application.isLogin) {
                    typeId = "D0407";
                } else {
                    typeId = "C0407";
                }
                break;
            case 7:
                if (application.isLogin) {
                    typeId = "D0408";
                } else {
                    typeId = "C0401";
                }
                break;
            case 8:
                if (application.isLogin) {
                    typeId = "D0401";
                } else {
                    typeId = "C0408";
                }
                break;
            case 9:
                if (application.isLogin) {
                    typeId = "D0409";
                } else {
                    typeId = "C0409";
                }
                break;
        }
        // An empty code means the position was outside the switch and nothing is sent.
        if (!TextUtils.isEmpty(typeId)) {
            ClickStatisticsUtils.click(mActivity, typeId);
        }
    }

    private class OnCheckChanged implements HomeFragmentLabelAdapter.OnCheckListener {

        @Override
        public void onCheck(final View anchorView, final boolean checked, final int position, final String name) {
            // Statistics are recorded before the login and double-click checks, so ignored taps
            // are counted too.
            statistics(position);
            // Taps while logged out, or taps that Utils.isFastDoubleClick(300) flags, do nothing
            // more.
            if (application.isLogin && !Utils.isFastDoubleClick(300)) {
                // Tapping the same label while the pop-up is showing closes it.
                if (mLastPosition == position && mBottom.isShowing()) { // 弹出的View正在显示时，隐藏View
                    mBottom.hide();
                } else {
                    int offsetPosition = mGridView.getFirstVisiblePosition();

                    // Scrolls only when the tapped item is fewer than 5 positions after the first
                    // visible one. Example: first visible 0 and tap 3 gives 3 < 5, so it scrolls
                    // to position 6; first visible 5 and tap 7 scrolls to position 1. Both use the
                    // mGridItemFromTop offset over 300 ms.
                    if (position - offsetPosition < 5) { // 第一个Item在弹出View顶部下方时，需要进行滚动列表
                        // 滚动GridView时，使GirdView不接收touch事件，防止误触
                        mGridView.setTouchEnable(false);
                        if (offsetPosition == 0) { // 第一行的Itme进行点击时，跳过一个Itme
                            mGridView.smoothScrollToPositionFromTop(6, mGridItemFromTop, 300);
                        } else {
                            mGridView.smoothScrollToPositionFromTop(1, mGridItemFromTop, 300);
                        }
                    }

                    // Shows the pop-up when it is gone. If it is showing and the tap is not
                    // exactly 5 positions from the last one, only the arrow moves. Example: last 2
                    // and now 7 differ by 5, so after 300 ms touch is re-enabled and the type is
                    // changed in place.
                    if (mBottom.getVisibility() == View.GONE) { // 当页面没有弹出View时，显示View
                        mBottom.show(anchorView, name);
                    } else if (Math.abs(position - mLastPosition) != 5) { // 页面有弹出View时，移动箭头到当前位置
                        mBottom.translateArrow(anchorView, name);
                    } else { // 当列表进行上下滚动且弹出View的时候，弹出View闪一下效果
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                mGridView.setTouchEnable(true);
                                mBottom.changeType(name);
                            }
                        }, 300);
                    }
                    // Remembered for the toggle test and the distance-of-5 test on the next tap.
                    mLastPosition = position;
                }
            }
        }
    }

    private class HeaderShowOrHideListener implements ShowOrHideHeaderScrollLayout.ShowOrHideListener {

        @Override
        public void showOrHide(boolean isShow) {
            // Hiding the header also closes the pop-up; showing it leaves the pop-up as it is.
            if (!isShow && mBottom != null) {
                mBottom.hide();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_back_ib:
                // When the application's activity list has one entry or none, MainActivity is
                // started before this activity finishes.
                if (application.getActivityList().size() <=  1) {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    startActivity(intent);
                }
                getActivity().finish();
                break;

            case R.id.overtime_layout: // 查看超时保单
                CoreSwitchBean bean = new CoreSwitchBean("OverTimePolicyPage", OverTimePolicyFragment.class);
                Bundle bn = new Bundle(1);
                // The overtime page gets the key of the last selected page under "selectedName".
                bn.putString("selectedName", (String) mScaleViewPagerAdapter.getItem(mLastViewPagerPosition));
                bean.setBundle(bn);
                bean.setAddToBackStack(true);
                getSwitcher().startActivity(bean);
                break;

            // Both ids fall through to the same action: record "G01" and open ChoiceTypePage with
            // its title shown.
            case R.id.no_result_layout_insurance__add:
            case R.id.header_right_text:
                ClickStatisticsUtils.click(getActivity(), "G01");
                CoreSwitchBean switchBean = new CoreSwitchBean("ChoiceTypePage", ChoiceTypeFragment.class);
                Bundle bundle = new Bundle(1);
                bundle.putBoolean("showTitle", true);
                switchBean.setBundle(bundle);
                switchBean.setAddToBackStack(true);
                ((BaseActivity) mActivity).startActivity(switchBean);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from the policy item click; a RESULT_OK reloads the data.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            updateUI(null);
        }
    }

    @Override
    public void onResultHandle(int requestCode, int resultCode, Intent data) {
        // Same reload for results delivered through the base class's onResultHandle hook.
        super.onResultHandle(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            updateUI(null);
        }
    }

    @Override
    protected InsurancePresenter createPresenter() {
        // The presenter is attached to this view as soon as it is created.
        InsurancePresenter presenter = new InsurancePresenter();
        presenter.attachView(this);
        return presenter;
    }
}
