/*
 * Shows the logged-in user's policy summary: a header with a two-page chart pager, this month's
 * and this year's premiums and the number of insured contacts, above a child list fragment chosen
 * by a radio group. Views are bound in onInitViews, listeners are attached in onInitListener, and
 * onInitData fills the header from a fresh Policy read. updateUI, onPolicyDataChanged and a
 * successful request-code-1 result all rerun onInitData. A rerun also pushes updateUI(null) into
 * every child fragment held in mChilds, so the header and the lists refresh together.
 */
package cn.zalsazo.baoxianguanjia.insurance;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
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
import cn.zalsazo.baoxianguanjia.base.BaseFragment;
import cn.zalsazo.baoxianguanjia.base.POLICY;
import cn.zalsazo.baoxianguanjia.bean.InsuranceBean;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreAnim;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreSwitchBean;
import cn.zalsazo.baoxianguanjia.data.Policy;
import cn.zalsazo.baoxianguanjia.home.PaymentCalculateHelper;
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
import cn.zalsazo.baoxianguanjia.utils.Constants;
import cn.zalsazo.baoxianguanjia.utils.Utils;

import com.cpoopc.scrollablelayoutlib.ScrollableHelper;
import com.cpoopc.scrollablelayoutlib.ScrollableLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as the ProtectedView for its presenter. The presenter calls onPolicyDataChanged to trigger
 * a full refresh.
 */
public class NewProtectedFragment extends MvpFragment<ProtectedPresenter> implements ProtectedView {

    private RadioButton mAllRB;    //全部保单
    private RadioButton mTimeOutRB;   //过期保单
    private RadioButton mUseRB;   //有效保单
    private LinearLayout mDataLayout;  //所有数据布局
    private LinearLayout mNoLogin;   //未登录布局
    private RadioGroup mRadioGroup;
    private ScrollableLayout mScrollableLayout;
    private ViewPager mMapViewPager;
    private ViewPageAdapter mViewPagerAdapter;
    private TextView mBaozhangrenshuTV;
    private TextView mNianjiaobaofeiTV;
    private RadioGroup mChartRadioGroup;
    private TextView mGuoqibaodanTV;
    private LinearLayout mLayoutToPayDetail;
    private LinearLayout mNoData;
    private LinearLayout mProtectedLayout;

    @Override
    protected ProtectedPresenter createPresenter() {
        // The view is attached here, before the presenter is returned, so the presenter can call
        // back into this fragment from its first use.
        ProtectedPresenter presenter = new ProtectedPresenter();
        presenter.attachView(this);
        return presenter;
    }


    @Override
    public void onInitViews() {
        // The header is inflated without a parent and then added to header_container with
        // match-parent width and wrap-content height. Views inside the header must therefore be
        // looked up on this view, not through findViewById.
        final View view = LayoutInflater.from(mActivity).inflate(R.layout.header_protected, null);
        mScrollableLayout = (ScrollableLayout) findViewById(R.id.scrollableLayout);
        LinearLayout contrain = (LinearLayout) findViewById(R.id.header_container);
        contrain.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mMapViewPager = (ViewPager) view.findViewById(R.id.detail_view_pager);

        mNoLogin = (LinearLayout) findViewById(R.id.no_login);    //未登录布局
        mNoData = (LinearLayout) findViewById(R.id.no_data);    //无数据布局
        mLayoutToPayDetail = (LinearLayout) view.findViewById(R.id.layout_to_paydetail);
        mProtectedLayout = (LinearLayout) view.findViewById(R.id.protected_layout);
        mBaozhangrenshuTV = (TextView) view.findViewById(R.id.tv_baozhangrenshu);
        mNianjiaobaofeiTV = (TextView) view.findViewById(R.id.tv_nianjiaobaofei);
        mGuoqibaodanTV = (TextView) view.findViewById(R.id.tv_guoqibaodan);
        mChartRadioGroup = (RadioGroup) view.findViewById(R.id.chart_radio_group);

        mRadioGroup = (RadioGroup) findViewById(R.id.protected_group_main);
        // The adapter is kept in a field because onInitData needs it later to tell both chart
        // views to redraw.
        mMapViewPager.setAdapter(mViewPagerAdapter = new ViewPageAdapter());

        mMapViewPager.setCurrentItem(0);

        mUseRB = (RadioButton) findViewById(R.id.rb_use_policy);

        mTimeOutRB = (RadioButton) findViewById(R.id.rb_timeout);

        mAllRB = (RadioButton) findViewById(R.id.rb_all);

        // This uses the same id as mScrollableLayout, so showing or hiding the data layout shows
        // or hides the whole scrollable area.
        mDataLayout = (LinearLayout) findViewById(R.id.scrollableLayout); //所有数据布局

    }
    @Override
    public void onInitData() {

        // When logged in, the no-login panel is hidden. Then either the no-data panel or the data
        // area is shown, depending on whether any policy exists.
        if(application.isLogin) {   //已登录

            Policy policy = new Policy();
            List<InsuranceBean> allList = policy.getAllList();
            changeVisible(mNoLogin, false);
            if(allList.isEmpty()){
                changeVisible(mNoData, true);
                changeVisible(mDataLayout, false);
            }else {
                changeVisible(mDataLayout, true);
                changeVisible(mNoData, false);
                //本月需缴
                String eachMonth = Utils.parseDate(new Date().getTime(), "MM");
                PaymentCalculateHelper helper = new PaymentCalculateHelper();
                double thisMonth = helper.calculateCurrentMonth(Utils.String2Int(Constants.currentYear), Utils.String2Int(eachMonth));
                String strMonth = eachMonth + "月需缴：" + thisMonth + "元";
                // Span start = month length + 4, skipping the four characters "月需缴：". For example,
                // "05月需缴：120.0元" colours and resizes from index 6 to the end, which covers the
                // amount and "元".
                SpannableString spannableString = convertString(strMonth, Color.parseColor("#333333"),14, eachMonth.length() + 4, strMonth.length());
                mGuoqibaodanTV.setText(spannableString);
                mViewPagerAdapter.notifyDataChanged();
                //保障人数
                String price = UserDataManager.getAllContactByInsuranceList(allList).size() + "";
                mBaozhangrenshuTV.setText(price);
                //年缴保费
                String chargeTotal = "年缴保费：" + helper.calculateYear(Utils.String2Int(Constants.currentYear)) + "元";
                SpannableString spanYear = convertString(chargeTotal, Color.parseColor("#333333"),14, 5, chargeTotal.length());
                mNianjiaobaofeiTV.setText(spanYear);
            }
            // The tab counts are computed even for an empty list, so all three tabs then read (0).
            int useCount = 0;
            int timeOutCount = 0;
            int all = allList.size();
            String timeOutRBTitle = "全部保单("+all+")";
            mAllRB.setText(timeOutRBTitle);
            //---------循环遍历有效保单和过期保单---------
            for(int i=0;i<allList.size();i++){
                InsuranceBean bean = allList.get(i);
                int status = Utils.String2Int(bean.Status);
                // Each policy falls into at most one bucket. PROTECTING and MANUAL both count as
                // valid. Any other status is counted only in the "all" total, so all can exceed
                // timeout + valid.
                if(status == POLICY.State.TIMEOUT){
                    timeOutCount ++;
                }else if(status ==POLICY.State.PROTECTING || status==POLICY.State.MANUAL){
                    useCount++;
                }
            }
            timeOutRBTitle = "过期保单("+timeOutCount+")";
            mTimeOutRB.setText(timeOutRBTitle);
            String useRBTitle = "有效保单("+useCount+")";
            mUseRB.setText(useRBTitle);
            //---------------------------------------

            if(mChilds != null){
                Set<Map.Entry<String, BaseFragment>> set = mChilds.entrySet();
                for(Map.Entry<String, BaseFragment> entry : set){
                    entry.getValue().updateUI(null);
                }
            }

        }else { //未登录
            // When logged out, only the no-login panel stays visible.
            changeVisible(mDataLayout, false);

            changeVisible(mNoLogin, true);
            changeVisible(mNoData, false);
        }

    }

    /**
     * 外界调用更新UI时，根据登录和数据状态刷新显示
     * @param bundle
     */
    @Override
    public void updateUI(Bundle bundle) {
        // The refresh runs only while the fragment is attached, because onInitData touches views
        // and the host activity.
        if(isAdded()){
            onInitData();
        }

    }

    /**
     * 仅在可见状态需要改变时切换显示/隐藏
     * @param view
     * @param isShow
     */
    private void changeVisible(View view, boolean isShow){
        // The view is changed only between GONE and VISIBLE. A view that is INVISIBLE is left as
        // it is by both branches.
        int visible = view.getVisibility();
        if(isShow && visible == View.GONE){
            view.setVisibility(View.VISIBLE);
        }else if(!isShow && visible == View.VISIBLE){
            view.setVisibility(View.GONE);
        }
    }
    /**
     *
     * @param srcStr  原字符串
     * @param color   要改变颜色
     * @param dp      要改变字体大小，参数都写dp值
     * @param start   开始下标
     * @param end     结束下标
     * @return
     */
    public SpannableString convertString(String srcStr, int color, int dp, int start, int end){
        // Both spans cover [start, end) and are exclusive at both ends, so text inserted at either
        // edge is not styled. The size is read as dp because of the true flag.
        SpannableString spannableString = new SpannableString(srcStr);
        spannableString.setSpan(new ForegroundColorSpan(color),start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//将此属性应用到特定范围的文本中。
        spannableString.setSpan(new AbsoluteSizeSpan(dp,true),start,end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
       return spannableString;
    }



    @Override
    public void onResultHandle(int requestCode, int resultCode, Intent data) {
        super.onResultHandle(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK triggers a reload. Other results are left to the base
        // class.
        if(requestCode == 1 && resultCode == Activity.RESULT_OK){
            onInitData();
        }
    }

    @Override
    public void onClick(View view) {
        // One handler serves several clickable views. The mNoData panel is also registered, but it
        // has no branch here, so clicking it does nothing.
        int id = view.getId();
        if(id == R.id.no_data_login){    //跳转登陆
            Intent intent = new Intent(mActivity, LoginActivity.class);
            startActivity(intent);
        }else if(id == R.id.layout_to_paydetail){    //跳转缴费详情
            Intent intent = new Intent(mActivity, PaymentDetailActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onInitListener() {
        findViewById(R.id.no_data_login).setOnClickListener(this);
        mNoData.setOnClickListener(this);
        mLayoutToPayDetail.setOnClickListener(this);
        // Each tab swaps in a PolicyListFragment under its own tag, with a policyType argument. No
        // animation is used and nothing is added to the back stack. The returned child becomes the
        // ScrollableLayout's current scrolling container, so header collapse follows that list.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                String name = "";
                // This default is used when the checked id matches none of the three cases. In
                // that case the name stays empty.
                int policyType = POLICY.State.ALL;   //-100  全部保单    5 过期保单    4  有效保单
                switch (i){
                    case R.id.rb_timeout:
                        name = "timeoutPolicyF";
                        policyType = POLICY.State.TIMEOUT;
                        break;
                    case R.id.rb_use_policy:
                        name = "protectingPolicyF";
                        policyType = POLICY.State.PROTECTING;
                        //保单状态 -100（全部）5：过期，4：生效
                        break;
                    case R.id.rb_all:
                        name = "allPolicyF";
                        policyType = POLICY.State.ALL;
                        break;
                }
                Bundle bundle = new Bundle(1);
                bundle.putInt("policyType", policyType);
                CoreSwitchBean switchBean = new CoreSwitchBean(name, PolicyListFragment.class, bundle);
                switchBean.setAnim(CoreAnim.none);
                switchBean.setAddToBackStack(false);
                ScrollableHelper.ScrollableContainer child = (ScrollableHelper.ScrollableContainer) switchChild(switchBean); //全部保单 过期保单

                mScrollableLayout.getHelper().setCurrentScrollableContainer(child);

            }
        });

        // This must come after the listener is registered. Checking the button fires
        // onCheckedChanged, which loads the valid-policies list as the initial tab.
        mUseRB.setChecked(true);

        mMapViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 maps to the pay chart button, and any other page maps to the protect
                // button. This keeps the chart tabs in step when the user swipes.
                switch (position){
                    case 0:
                        RadioButton rb = (RadioButton) mChartRadioGroup.findViewById(R.id.pay_rb);
                        rb.setChecked(true);
                        break;
                    default:
                        RadioButton rb1 = (RadioButton) mChartRadioGroup.findViewById(R.id.protect_rb);
                        rb1.setChecked(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mChartRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // This is the reverse mapping. pay_rb selects page 0 and any other button selects
                // page 1, so the pager and the radio group mirror each other.
                switch (i) {
                    case R.id.pay_rb:
                        mMapViewPager.setCurrentItem(0);
                        break;
                    default:
                        mMapViewPager.setCurrentItem(1);
                        break;

                }
            }
        });

        mProtectedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), NumberOfSecurityActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public View setContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_protected_new, null);
    }

    @Override
    public void onPolicyDataChanged() {
        // Refreshes through updateUI so the isAdded guard also applies to presenter callbacks.
        updateUI(null);
    }

    /**
     * The adapter holds exactly two chart views, pay then protect, created once. Pages reuse each
     * chart's content view rather than building new ones.
     */
    private class ViewPageAdapter extends PagerAdapter{

        private List<BaseChartView>mList = new ArrayList<>();
        public ViewPageAdapter(){
            mList.add(new FamilyPayChartView(mActivity));
            mList.add(new FamilyProtectChartView(mActivity));
        }

        /**
         * Redraws both charts whether or not they are currently attached to the pager.
         */
        public void notifyDataChanged(){
            for(BaseChartView view :mList){
                view.notifyDataChanged();
            }
        }
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page's key object is its content view itself, so matching is by identity.
            return object !=null && view !=null && view ==object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // The same content view is added each time a position is instantiated. This depends on
            // destroyItem having removed it first.
            View view = mList.get(position).getContent();
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only View keys are removed, which matches what instantiateItem returns.
            if(object !=null && object instanceof View){
                container.removeView((View)object);
            }
        }
    }

}
