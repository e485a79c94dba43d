/*
 * Shows one tab and one InsuranceTypeFragment page for each premium type from POLICY.Premium, and
 * feeds each page the data mHelper returns for its type. onCreate finds the views, wires tab
 * clicks to the pager, then builds the pages. The pager drives the tabs back through a
 * TabLayoutOnPageChangeListener, so the two stay in step. An optional "type" intent extra picks
 * the opening page. The pager's scroller is swapped by reflection for a FixedSpeedScroller.
 */
package cn.zalsazo.baoxianguanjia.insurance.security;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.BaseActivity;
import cn.zalsazo.baoxianguanjia.base.POLICY;
import cn.zalsazo.baoxianguanjia.home.PremiumCalculateHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SecurityDetailActivity extends BaseActivity {

    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    private InsuranceViewPagerAdapter mPagerAdapter;

    private PremiumCalculateHelper mHelper;
    private String typeTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_detail);
        enableSystemBarTint();
        initViews();
        initListener();
        // initData needs the views that initViews found; called earlier, it would hit null fields.
        initData();
    }

    public void initViews() {
        mTabLayout = (TabLayout) findViewById(R.id.insurance_tab_layout);
        mViewPager = (ViewPager) findViewById(R.id.insurance_viewpager);
    }

    public void initListener() {
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    public void initData() {
        setLeft(true, true, "保障详情");

        mPagerAdapter = new InsuranceViewPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);

        mHelper = new PremiumCalculateHelper();
        // Read once here; when the extra is null or empty, loadViewPagerData opens on page 0.
        typeTitle = getIntent().getStringExtra("type");
        loadViewPagerData();
    }

    public void loadViewPagerData() {

        // Clearing first lets this method run again without stacking duplicate pages or tabs.
        mPagerAdapter.clear();
        mTabLayout.removeAllTabs();

        List<Fragment> fragmentList = new ArrayList<>();
        String[] title = POLICY.Premium.getArray();

        // Fragments, tabs and titles share the index j, so tab position i always matches pager
        // page i.
        for (int j = 0; j < title.length; j++) {
            String type = title[j];
            InsuranceTypeFragment fragment = new InsuranceTypeFragment();
            fragment.setType(type);
            fragment.setData(mHelper.get(type));
            fragmentList.add(fragment);
            mTabLayout.addTab(mTabLayout.newTab().setText(type));
            mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
        mPagerAdapter.setData(fragmentList, title);

        // A limit of length - 1 keeps every page alive, so switching tabs never recreates a
        // fragment; with 4 types the limit is 3.
        mViewPager.setOffscreenPageLimit(title.length - 1);
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));

        // A matching title opens that page without animation. A non-empty title that matches none
        // leaves the current page as it is. Only a missing or empty title selects page 0.
        if (!TextUtils.isEmpty(typeTitle)) {
            for (int i = 0; i < title.length; i++) {
                if (typeTitle.equals(title[i])) {
                    mViewPager.setCurrentItem(i, false);
                    break;
                }
            }
        } else {
            mViewPager.setCurrentItem(0);
        }

        // Installed after the setCurrentItem calls above, so those first jumps still use the
        // default scroller.
        setViewPagerScrollSpeed();
    }

    private void setViewPagerScrollSpeed() {
        try {
            // Replaces ViewPager's private mScroller field; if that field is missing or can't be
            // set, the exception is swallowed and the stock scroller stays.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(mViewPager.getContext());
            mScroller.set(mViewPager, scroller);
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
            // Do nothing.
        }
    }
}
