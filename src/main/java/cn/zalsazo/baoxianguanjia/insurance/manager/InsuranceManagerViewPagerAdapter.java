/*
 * Pages through a list of PolicyBaseFragment tabs with titles kept in a parallel list, and shares
 * one current policy list with all of them. setCurrentInsuranceList pushes the list to every page
 * at once. getItem also hands it to a page that is not yet added, so a page created later still
 * starts with the latest list.
 */
package cn.zalsazo.baoxianguanjia.insurance.manager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.zalsazo.baoxianguanjia.bean.InsuranceBean;
import cn.zalsazo.baoxianguanjia.insurance.PolicyBaseFragment;

import java.util.ArrayList;
import java.util.List;

public class InsuranceManagerViewPagerAdapter extends FragmentPagerAdapter {

    private List<PolicyBaseFragment> mFragments = new ArrayList<>();
    private List<String> mFragmentTitles = new ArrayList<>();
    /**
     * Last list passed to setCurrentInsuranceList; stays null until that is called.
     */
    private List<InsuranceBean> insuranceBeanList;

    public InsuranceManagerViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        PolicyBaseFragment fragment = mFragments.get(position);
        // Pages that are already added got the list through setCurrentInsuranceList, so only pages
        // not yet added are given it here.
        if(!fragment.isAdded()) {
            if (insuranceBeanList != null) {
                fragment.setPolicyList(insuranceBeanList);
            }
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    public void setCurrentInsuranceList(List<InsuranceBean> insuranceBeanList) {
        this.insuranceBeanList = insuranceBeanList;
        for (PolicyBaseFragment fragment : mFragments) {
            fragment.setPolicyList(this.insuranceBeanList);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are read by the same index as the fragments, so titleList needs at least one
        // entry per fragment.
        return mFragmentTitles.get(position);
    }

    public void clear() {
        mFragments.clear();
        mFragmentTitles.clear();
    }

    public void setData(List<PolicyBaseFragment> fragmentList, List<String> titleList) {
        // A null fragment list leaves the current pages and titles unchanged; otherwise both given
        // lists are kept as passed and the pager is refreshed.
        if (fragmentList != null) {
            mFragments = fragmentList;
            mFragmentTitles = titleList;
            notifyDataSetChanged();
        }
    }
}
