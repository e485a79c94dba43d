/*
 * Pages a ViewPager through a list of fragments, with titles taken from a parallel array at the
 * same index.
 */
package cn.zalsazo.baoxianguanjia.insurance.security;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 保障详情页的ViewPager适配器，每种保障类型一页，标题与页面按下标对应。
 */
public class InsuranceViewPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> mFragments = new ArrayList<>();
    private String[] mTitles = new String[0];

    public InsuranceViewPagerAdapter(FragmentManager fm) {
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
        // The title array must be at least as long as the fragment list.
        return mTitles[position];
    }

    public void clear() {
        // After setData this is the caller's own list object, so clear empties that list too; the
        // title array is replaced rather than changed.
        mFragments.clear();
        mTitles = new String[0];
    }

    public void setData(List<Fragment> fragmentList, String[] titles) {
        mFragments = fragmentList;
        mTitles = titles;
        notifyDataSetChanged();
    }
}
