/*
 * Two-page screen, a premium summary and payment details, with a RadioGroup kept in step with a
 * ViewPager. Checking a radio button moves the pager, and swiping to a page checks the matching
 * button. Page 0 is PremiumSummaryFragment and page 1 is PaymentFragment. The radio IDs, the title
 * list and onPageSelected all use these same indexes. The group listener is attached in
 * initListener and the page listener at the end of loadViewPagerData, so both exist once onCreate
 * returns.
 */
package cn.zalsazo.baoxianguanjia.insurance.payment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Function: 缴费详情
 */

public class PaymentDetailActivity extends BaseActivity {

    private PaymentViewPagerAdapter mPagerAdapter;

    private RadioGroup mRdaioGroup;
    private RadioButton mPremiumRadio;
    private RadioButton mPaymentRadio;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_details);
        enableSystemBarTint();
        initViews();
        initListener();
        initData();
    }

    public void initViews() {
        mRdaioGroup = (RadioGroup) findViewById(R.id.payment_switch_rg);
        mPremiumRadio = (RadioButton) findViewById(R.id.premium_radio);
        mPaymentRadio = (RadioButton) findViewById(R.id.payment_radio);
        mViewPager = (ViewPager) findViewById(R.id.payment_viewpager);
    }

    public void initListener() {
        //RadioGroup
        mRdaioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Each radio ID maps to a fixed page index that must match the fragment order in
                // loadViewPagerData.
                switch (checkedId){
                    case R.id.premium_radio:
                        //保费汇总
                        mViewPager.setCurrentItem(0);
                        break;
                    case R.id.payment_radio:
                        //缴费详情
                        mViewPager.setCurrentItem(1);
                        break;
                }
            }
        });

    }

    public void initData() {
        setLeft(true,true,"缴费详情");
        //切换fragment
        loadViewPagerData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }

    }

    /**
     * 加载viewpager关联数据
     */
    public void loadViewPagerData() {
        mPagerAdapter = new PaymentViewPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        // Parallel lists: the title at index i labels the fragment at index i, so both must be
        // added in the same order.
        List<Fragment> fragmentList = new ArrayList<>();
        List<String> titleList = new ArrayList<>();
        titleList.add("保费汇总");
        titleList.add("缴费详情");
        fragmentList.add(new PremiumSummaryFragment());
        fragmentList.add(new PaymentFragment());
        mPagerAdapter.setData(fragmentList,titleList);
        // Runs before the page listener is added, so it doesn't reach onPageSelected; the first
        // button's checked state at start comes from the layout.
        mViewPager.setCurrentItem(0);
        mViewPager.addOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * Only page selection matters here; scroll progress and state changes are ignored.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    // Checking a button fires the group listener, which asks the pager for the
                    // page it already shows.
                    mPremiumRadio.setChecked(true);
                    break;
                case 1:
                    mPaymentRadio.setChecked(true);
                    break;
            }
        }
    }
}
