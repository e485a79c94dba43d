/*
 * Feeds a ViewPager with fragments and tab titles kept in two parallel lists.
 */
package cn.zalsazo.baoxianguanjia.insurance.payment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 保费详情页的ViewPager适配器，标题与页面按下标对应。
 */
public class PaymentViewPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> mFragments = new ArrayList<>();
    private List<String> mTitles = new ArrayList<>();

    public PaymentViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are looked up at the same index as fragments, so the title list needs at least as
        // many entries as the fragment list.
        return mTitles.get(position);
    }

    public void setData(List<Fragment> fragmentList, List<String> titleList) {
        // The adapter keeps the caller's list objects themselves; the page count is the size of
        // the fragment list.
        mFragments = fragmentList;
        mTitles = titleList;
        notifyDataSetChanged();
    }
}
