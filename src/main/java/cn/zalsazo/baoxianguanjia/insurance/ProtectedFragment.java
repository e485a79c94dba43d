/*
 * Shows the logged-in user's insurance policies as a scrolling list topped by two header rows: a
 * pager of family payment and protection charts with summary figures, and a tab bar that filters
 * policies by status. onInitViews builds views and adapters, onInitListener wires clicks,
 * scrolling and the pager-to-radio sync, and onInitData fills everything from a freshly loaded
 * Policy list. Presenter callbacks, updateUI and a returning detail screen all rerun onInitData.
 * The filter tabs exist twice, once inside the list header and once in a pinned layout shown after
 * the chart header scrolls away, and each tab click checks both copies so they stay in step.
 */
package cn.zalsazo.baoxianguanjia.insurance;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.POLICY;
import cn.zalsazo.baoxianguanjia.bean.InsuranceBean;
import cn.zalsazo.baoxianguanjia.data.Policy;
import cn.zalsazo.baoxianguanjia.home.chart.BaseChartView;
import cn.zalsazo.baoxianguanjia.home.chart.FamilyPayChartView;
import cn.zalsazo.baoxianguanjia.home.chart.FamilyProtectChartView;
import cn.zalsazo.baoxianguanjia.insurance.payment.NumberOfSecurityActivity;
import cn.zalsazo.baoxianguanjia.insurance.payment.PaymentDetailActivity;
import cn.zalsazo.baoxianguanjia.insurance.presenter.ProtectedPresenter;
import cn.zalsazo.baoxianguanjia.insurance.view.ProtectedView;
import cn.zalsazo.baoxianguanjia.login.LoginActivity;
import cn.zalsazo.baoxianguanjia.model.UserDataManager;
import cn.zalsazo.baoxianguanjia.mvp.MvpFragment;
import cn.zalsazo.baoxianguanjia.recyclerview.DividerItemDecoration;
import cn.zalsazo.baoxianguanjia.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 一级菜单：保障
 * UI：保单详情和保单汇总
 */
public class ProtectedFragment extends MvpFragment<ProtectedPresenter> implements ProtectedView {


    private RecyclerView mRecyclerView;
    private PolicyRecyclerAdapter mPolicyAdapter;
    private LinearLayoutManager mLayoutManager;
    private ViewPager mViewPager;
    private ViewPageAdapter mViewPagerAdapter;
    private LinearLayout mLayoutToPayDetail;

    /**
     * Placeholders swapped with the list: mNoLogin when logged out, mNoData when logged in with no
     * policies.
     */
    private LinearLayout mNoLogin,mNoData;
    /**
     * Buttons without a suffix belong to the pinned mMainRadioGroup; the ones ending in 1 belong
     * to mRadioGroup inside the list's tab header. Both sets get the same counts.
     */
    private RadioButton mUseRB, mTimeOutRB, mAllRB, mUseRB1, mTimeOutRB1, mAllRB1;
    /**
     * Container of the pinned tab copy; the scroll listener toggles it between VISIBLE and GONE.
     */
    private LinearLayout mGroupLayout;
    private RadioGroup mRadioGroup,mMainRadioGroup,mChartRadioGroup;
    private View mHeaderTabView;
    private LinearLayout mProtectedLayout;
    private TextView mBaozhangrenshuTV,mNianjiaobaofeiTV,mGuoqibaodanTV;

    @Override
    public void onInitViews() {
        mRecyclerView = (RecyclerView) findViewById(R.id.protected_policy_recycler);
        View headerView = LayoutInflater.from(mActivity).inflate(R.layout.header_protected, null);
        mHeaderTabView = LayoutInflater.from(mActivity).inflate(R.layout.header_tab, null);

        mViewPager = (ViewPager) headerView.findViewById(R.id.detail_view_pager);//图表显示的viewpager

        mNoLogin = (LinearLayout) findViewById(R.id.no_login);
        mNoData = (LinearLayout) findViewById(R.id.no_data);
        mLayoutToPayDetail = (LinearLayout) headerView.findViewById(R.id.layout_to_paydetail);
        mChartRadioGroup = (RadioGroup) headerView.findViewById(R.id.chart_radio_group);

        mProtectedLayout = (LinearLayout) headerView.findViewById(R.id.protected_layout);

        //家庭保障信息
        mBaozhangrenshuTV= (TextView) headerView.findViewById(R.id.tv_baozhangrenshu);
        mNianjiaobaofeiTV= (TextView) headerView.findViewById(R.id.tv_nianjiaobaofei);
        mGuoqibaodanTV= (TextView) headerView.findViewById(R.id.tv_guoqibaodan);

        mRadioGroup = (RadioGroup) mHeaderTabView.findViewById(R.id.protected_group);
        mGroupLayout = (LinearLayout) findViewById(R.id.protected_group_layout);
        mMainRadioGroup = (RadioGroup) findViewById(R.id.protected_group_main);

        mLayoutManager=new LinearLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(mActivity, 1, 2, getResources().getColor(R.color.gray_message_bac)));
        mPolicyAdapter = new PolicyRecyclerAdapter(mActivity);

        // The chart header is added before the tab header. The scroll listener's test on position
        // 1 depends on this order.
        mPolicyAdapter.addHeaders(headerView);
        mPolicyAdapter.addHeaders(mHeaderTabView);
        mRecyclerView.setAdapter(mPolicyAdapter);

        // The adapter is kept in a field so onInitData can refresh both charts after policies
        // load.
        mViewPager.setAdapter(mViewPagerAdapter = new ViewPageAdapter());
        // Page 1 is FamilyProtectChartView and page 0 is FamilyPayChartView, matching the order of
        // mList in ViewPageAdapter.
        mViewPager.setCurrentItem(1);//按保障显示（默认）

        mUseRB = (RadioButton) mMainRadioGroup.findViewById(R.id.rb_use_policy);
        mTimeOutRB = (RadioButton) mMainRadioGroup.findViewById(R.id.rb_timeout);
        mAllRB = (RadioButton) mMainRadioGroup.findViewById(R.id.rb_all);

        mUseRB1 = (RadioButton) mRadioGroup.findViewById(R.id.rb_use_policy);
        mTimeOutRB1 = (RadioButton) mRadioGroup.findViewById(R.id.rb_timeout);
        mAllRB1 = (RadioButton) mRadioGroup.findViewById(R.id.rb_all);
    }

    @Override
    public void onInitData() {
        // Logged-out users see only the login placeholder; the list, with both of its headers, is
        // hidden.
        if(application.isLogin) {
            Policy policy = new Policy();
            // A new Policy is created and the list is reloaded on every refresh, so tab counts and
            // summaries always reflect the latest load.
            List<InsuranceBean> policies =  policy.getList(0);
            changeVisible(mNoLogin, false);
            // An empty list skips the header summaries and chart refresh, but the tab counts below
            // still run and show zero.
            if(policies.isEmpty()) {
                changeVisible(mNoData, true);
                changeVisible(mRecyclerView, false);
            }else {
                changeVisible(mRecyclerView, true);
                changeVisible(mNoData, false);
                mPolicyAdapter.notifyDataChanged(policies);

                // The prefix is the two-digit month plus four characters, for example "03月需缴：",
                // which is 6 characters long. That is why the grey 14dp span in the next step
                // starts at index 6 and covers only the amount and "元".
                String currentMonth=Utils.parseDate(new Date().getTime(),"MM");
                String currentMonthPay=currentMonth+"月需缴："+Utils.moneyFormat(UserDataManager.getCurrentMonthFamilyPayed())+"元";
                SpannableString spannableString=convertString(currentMonthPay, Color.parseColor("#999999"),14,6,currentMonthPay.length());
                mGuoqibaodanTV.setText(spannableString);

                mViewPagerAdapter.notifyDataChanged();

                // The number shown is the size of the contact list derived from the loaded
                // policies.
                String tempStr=""+ UserDataManager.getAllContactByInsuranceList(policies).size();
                mBaozhangrenshuTV.setText(tempStr);

                String totalPay=UserDataManager.getYearPolicyPayed();
                // "年缴保费：" is 5 characters, so the span starting at index 5 styles only the
                // formatted amount and "元".
                tempStr="年缴保费："+Utils.moneyFormat(totalPay)+"元";
                spannableString=convertString(tempStr,Color.parseColor("#999999"),14,5,tempStr.length());
                mNianjiaobaofeiTV.setText(spannableString);
            }
            // The counts are computed outside the empty check, so an empty list labels all three
            // tabs with (0).
            int size = policies.size();
            String topText = String.format("全部保单(%s)", size);
            mAllRB.setText(topText);
            mAllRB1.setText(topText);
            int timeOutCount = 0,useCount=0;
            for(int i = 0; i < size; i ++) {
                InsuranceBean bean = policies.get(i);
                // Status is parsed from its string form and compared with the POLICY.State
                // constants. For statuses [TIMEOUT, PROTECTING, MANUAL, other], the tabs read
                // 全部保单(4), 过期保单(1) and 有效保单(2); a status matching none of these is counted only in
                // the total.
                int temp = Utils.String2Int(bean.Status);
                if (temp == POLICY.State.TIMEOUT){
                    timeOutCount ++;
                } else if(temp==POLICY.State.PROTECTING || temp==POLICY.State.MANUAL){
                    useCount++;
                }
            }

            String tempText=String.format("过期保单(%s)", timeOutCount);
            mTimeOutRB.setText(tempText);
            mTimeOutRB1.setText(tempText);

            tempText=String.format("有效保单(%s)", useCount);
            mUseRB.setText(tempText);
            mUseRB1.setText(tempText);
        }else {
            changeVisible(mRecyclerView, false);
            changeVisible(mNoLogin, true);
            changeVisible(mNoData, false);
        }
    }

    /**
     * Only switches between VISIBLE and GONE. A view that is currently INVISIBLE is left unchanged
     * in either direction.
     */
    private  void  changeVisible(View v, boolean isShow) {
        int visible = v.getVisibility();
        if(isShow && visible == View.GONE) {
            v.setVisibility(View.VISIBLE);
        }else if(!isShow && visible == View.VISIBLE) {
            v.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateUI(Bundle data) {
        // Refreshes only while the fragment is attached, because onInitData uses resources and
        // views of the activity.
        if(isAdded()) onInitData();
    }

    @Override
    public void onInitListener() {
        // These clicks, and the no-data and login clicks registered below, are handled in this
        // fragment's onClick.
        mLayoutToPayDetail.setOnClickListener(this);
        mMainRadioGroup.findViewById(R.id.rb_use_policy).setOnClickListener(new TabClickListener());
        mMainRadioGroup.findViewById(R.id.rb_timeout).setOnClickListener(new TabClickListener());
        mMainRadioGroup.findViewById(R.id.rb_all).setOnClickListener(new TabClickListener());

        mRadioGroup.findViewById(R.id.rb_use_policy).setOnClickListener(new TabClickListener());
        mRadioGroup.findViewById(R.id.rb_timeout).setOnClickListener(new TabClickListener());
        mRadioGroup.findViewById(R.id.rb_all).setOnClickListener(new TabClickListener());

        findViewById(R.id.no_data_login).setOnClickListener(this);
        mNoData.setOnClickListener(this);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstVisiblePos = mLayoutManager.findFirstVisibleItemPosition();
                // Position 0 is the chart header. Once the first visible item is 1 or later, for
                // example the tab header or a policy row, the pinned copy appears. Scrolling back
                // to the top, or an empty list returning -1, hides it again.
                if(firstVisiblePos >= 1 && mGroupLayout.getVisibility() == View.GONE) {
                    mGroupLayout.setVisibility(View.VISIBLE);
                }else  if(firstVisiblePos < 1 && mGroupLayout.getVisibility() == View.VISIBLE){
                    mGroupLayout.setVisibility(View.GONE);
                }
            }
        });

        mPolicyAdapter.setOnItemClickListener(new PolicyRecyclerAdapter.OnItemClickListener() {
            @Override
            public void OnItemClickListener(InsuranceBean insuranceBean, int index) {
                Intent intent = new Intent(getActivity(),NewInsuranceDetailActivity.class);
                intent.putExtra("InsuranceId", insuranceBean.id);
                // The detail screen is started through the parent fragment with request code 1,
                // which onResultHandle checks before reloading.
                getParentFragment().startActivityForResult(intent,1);
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the chart radio group in step with swipes: page 0 checks pay_rb, and any
                // other page checks protect_rb.
                if(position==0){
                    ((RadioButton)mChartRadioGroup.findViewById(R.id.pay_rb)).setChecked(true);
                }else {
                    ((RadioButton)mChartRadioGroup.findViewById(R.id.protect_rb)).setChecked(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mChartRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The reverse mapping: pay_rb selects page 0, and any other checked id selects
                // page 1.
                if(checkedId==R.id.pay_rb){
                    mViewPager.setCurrentItem(0);
                }else {
                    mViewPager.setCurrentItem(1);
                }
            }
        });

        mProtectedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(),NumberOfSecurityActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Tapping the no-data placeholder is registered but does nothing.
        if(v.getId() == R.id.no_data_login) {
            Intent intent = new Intent(mActivity, LoginActivity.class);
            startActivity(intent);
        } else if(v.getId() == R.id.layout_to_paydetail) {
            Intent intent = new Intent(mActivity, PaymentDetailActivity.class);
            startActivity(intent);
        } else if(v.getId() == R.id.no_data) {
        }
    }

    @Override
    public View setContentView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_protected,null);
        return view;
    }

    @Override
    public void onResultHandle(int requestCode, int resultCode, Intent data) {
        super.onResultHandle(requestCode, resultCode, data);
        // The list is reloaded only when the detail screen was started with request code 1 and
        // returned RESULT_OK.
        if(requestCode==1 && resultCode== Activity.RESULT_OK){
            onInitData();
        }
    }

    /**
     * 一个TextView中显示大小不一的文本信息
     * @param srcStr 原文
     * @param colorId 显示的字体颜色
     * @param textSize 显示的字体大小
     * @param startIndex 字体转换的开始index
     * @param endIndex 字体转换的结束index
     * @return 返回一个SpannableString对象，即显示差异化字体后的文本对象
     */
    public SpannableString convertString(String srcStr,int colorId,int textSize,int startIndex,int endIndex){
        // colorId receives a colour value, for example from Color.parseColor, not a resource id.
        // The size is in dip because of the true flag. startIndex and endIndex must lie within
        // srcStr with start not after end, or setSpan throws.
        SpannableString spannableString=new SpannableString(srcStr);
        spannableString.setSpan(new ForegroundColorSpan(colorId),startIndex,endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置颜色
        spannableString.setSpan(new AbsoluteSizeSpan(textSize,true),startIndex,endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }


    @Override
    protected ProtectedPresenter createPresenter() {
        // The view is attached here, before the presenter is returned to the base class.
        ProtectedPresenter presenter=new ProtectedPresenter();
        presenter.attachView(this);
        return presenter;
    }

    @Override
    public void onPolicyDataChanged() {
        // Same attachment guard as updateUI, since presenter callbacks can arrive after the
        // fragment is detached.
        if (isAdded()) {
            onInitData();
        }
    }

    /**
     * 用于保障的switchview
     */
    private class ViewPageAdapter extends PagerAdapter {
        /**
         * The position in this list is the page index: 0 is payments and 1 is protection. The page
         * listener and the chart radio mapping both depend on this order.
         */
        private List<BaseChartView> mList = new ArrayList<BaseChartView>();
        public ViewPageAdapter() {
            mList.add(new FamilyPayChartView(mActivity));
            mList.add(new FamilyProtectChartView(mActivity));
        }

        /**
         * Forwards a refresh to every chart page.
         */
        public void notifyDataChanged() {
            for (BaseChartView view : mList) {
                view.notifyDataChanged();
            }
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page is keyed by its content view itself, which is the object instantiateItem
            // returns.
            return o != null && view != null && view == o;
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The chart's content view is added to the pager each time the page is instantiated
            // and removed again in destroyItem.
            View content = mList.get(position).getContent();
            container.addView(content);
            return content;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if(object != null && object instanceof View) {
                container.removeView((View) object);
            }
        }
    }


    /**
     * radio切换监听
     */
    private class TabClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Checks the same tab in both groups so the pinned and in-list copies agree, then
            // switches the adapter's filter. The "有效" tab filters on PROTECTING alone, even though
            // its count also includes MANUAL.
            if(mPolicyAdapter != null) {
                switch (v.getId()) {
                    case R.id.rb_timeout:
                        ((RadioButton) mMainRadioGroup.findViewById(R.id.rb_timeout)).setChecked(true);
                        ((RadioButton) mRadioGroup.findViewById(R.id.rb_timeout)).setChecked(true);
                        mPolicyAdapter.changType(POLICY.State.TIMEOUT);
                        break;
                    case R.id.rb_use_policy:
                        ((RadioButton)mMainRadioGroup.findViewById(R.id.rb_use_policy)).setChecked(true);
                        ((RadioButton) mRadioGroup.findViewById(R.id.rb_use_policy)).setChecked(true);
                        mPolicyAdapter.changType(POLICY.State.PROTECTING);
                        break;
                    case R.id.rb_all:
                        ((RadioButton)mMainRadioGroup.findViewById(R.id.rb_all)).setChecked(true);
                        ((RadioButton) mRadioGroup.findViewById(R.id.rb_all)).setChecked(true);
                        mPolicyAdapter.changType(POLICY.State.ALL);
                        break;
                }
            }
        }

    }

}
