/*
 * Supplies the pages of the fund detail ViewPager. Page 0 is always the monthly payment list,
 * followed by whichever of the repayment and supplementary pages are not disabled. setArguments
 * sets the page count, so getCount is 0 until it is called. Every page gets the same argument
 * Bundle.
 */
package cn.zalsazo.baoxianguanjia.fundation;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.zalsazo.baoxianguanjia.utils.FragmentFactory;

public class FundationDetailAdapter extends FragmentPagerAdapter{
    private Activity mActivity;
    private Bundle mArguments;
    private boolean mRepayDisable;
    private boolean mSupplementDisable;
    private int mSize;

    public FundationDetailAdapter(Activity activity,FragmentManager fm) {
        super(fm);
        this.mActivity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        Class clazz = null;
        Fragment fragment ;
        switch(position){
            // Position mapping: neither disabled gives month pay, repay, supplement; repay
            // disabled gives month pay, supplement; supplement disabled gives month pay, repay.
            case 0:
                clazz = FundationMonthPayFragment.class;
                break;
            case 1:
                if (mRepayDisable) {
                    clazz = FundationSupplementFragment.class;
                    break;
                }
                if (mSupplementDisable || mSize == 3) {
                    clazz = FundationRepayFragment.class;
                }
                break;
            case 2:
                clazz = FundationSupplementFragment.class;
                break;
        }
        // Fragments are fetched from FragmentFactory by activity and class rather than built here.
        fragment = FragmentFactory.getFactory().getFragments(mActivity,clazz);
        if(mArguments != null){
            fragment.setArguments(mArguments);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return mSize;
    }

    public boolean isRepayDisable() {
        return mRepayDisable;
    }


    public boolean isSupplementDisable() {
        return mSupplementDisable;
    }


    public void setArguments(Bundle bundle, boolean repayDisable, boolean supplementDisable) {
        mArguments = bundle;
        mRepayDisable = repayDisable;
        mSupplementDisable = supplementDisable;
        // Starts from three pages and drops one per disabled page, so the count is 1, 2 or 3.
        mSize = 3;
        if (mRepayDisable) {
            mSize--;
        }
        if (mSupplementDisable) {
            mSize--;
        }
        notifyDataSetChanged();
    }
}
