/*
 * Login home page with a "注册" (register) action and two tabs. A radio group and a ViewPager are
 * kept in step: checking a radio button moves the pager, and a page change checks the matching
 * button. The pager holds DaiDaiFragment at index 0 and FastLoginFragment at index 1. The starting
 * page is picked from an online preference and a stored flag. Tapping the right header text opens
 * RegisterFirstStep with a slide animation.
 */
package cn.zalsazo.baoxianguanjia.login;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.BaseFragment;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreAnim;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreSwitchBean;
import cn.zalsazo.baoxianguanjia.model.DataManager;
import cn.zalsazo.baoxianguanjia.utils.FragmentFactory;
import cn.zalsazo.baoxianguanjia.utils.SharePreferenceUtils;
import cn.zalsazo.baoxianguanjia.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录首页
 */
public class LoginFragment extends BaseFragment {
    private static final String TAG = "BXDD/LoginFragment";
    private RadioGroup mRG;
    private ViewPager mVP;

    @Override
    public void onInitViews() {
        setTitle("登录");
        setRightText("注册", this);
        mRG = (RadioGroup) findViewById(R.id.login_title_rg);
        mVP = (ViewPager) findViewById(R.id.view_pager);

    }

    @Override
    public void onInitData() {
        //ViewPager的初始化
        PageAdapter mAdapter = new PageAdapter();
        mVP.setAdapter(mAdapter);
        // The pager starts on the SMS page only when the online "loginPage" value is non-zero and
        // the stored is_daidai_logined flag is false. For example, loginPage 1 with the flag true
        // gives page 0, and loginPage 0 gives page 0 whatever the flag.
        int loginPage = DataManager.parseOnlinePrefs(mActivity,
                "loginPage");
        boolean isDaidaiLogined = SharePreferenceUtils.readBoolean(mActivity,
                "is_daidai_logined", false);
        if (loginPage != 0 && !isDaidaiLogined) {
            mVP.setCurrentItem(1);
        } else {
            mVP.setCurrentItem(0);
        }
    }

    @Override
    public void onInitListener() {
        //事件监听
        mVP.addOnPageChangeListener(new PagerChangedListener());
        mRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    // Checked ids other than the two known radio buttons leave the pager where it
                    // is.
                    if (checkedId == R.id.item_password_rb) {
                        mVP.setCurrentItem(0);
                    } else if (checkedId == R.id.item_msg_rb) {
                        mVP.setCurrentItem(1);
                    }
                }
        });
    }

    @Override
    public View setContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fargment_login_main, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.header_right_text:
                // Drops a tap that comes too soon after the last one, so one burst opens the
                // register page once.
                if(Utils.isFastDoubleClick()){
                    return;
                }
                final CoreSwitchBean switchBean = new CoreSwitchBean("RegisterFirstStepPage", RegisterFirstStep.class);
                switchBean.setAddToBackStack(true);
                switchBean.setAnim(CoreAnim.slide);
                switchPage(switchBean);
                break;
            default:
                break;
        }
    }

    /**
     * ViewPger的切换监听
     */
    private class PagerChangedListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Positions other than 0 and 1 leave the radio group unchanged; the adapter holds
            // exactly two pages.
            switch (position) {
                case 0:
                    RadioButton radioButton = (RadioButton) mRG.findViewById(R.id.item_password_rb);
                    radioButton.setChecked(true);
                    break;
                case 1:
                    radioButton = (RadioButton) mRG.findViewById(R.id.item_msg_rb);
                    radioButton.setChecked(true);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * ViewPager的适配器
     */
    private class PageAdapter extends FragmentPagerAdapter {
        /**
         * List order defines the pager positions and must match the radio mapping and the
         * setCurrentItem indices used above.
         */
        private List<Class> fragmentList = new ArrayList<>(2);

        public PageAdapter() {
            // Uses the child fragment manager so the pages are owned by this fragment rather than
            // by the activity.
            super(getChildFragmentManager());
            fragmentList.add(DaiDaiFragment.class);
            fragmentList.add(FastLoginFragment.class);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when it holds no fragment for that position
            // yet. FragmentFactory then builds the page from its class.
            Fragment fragment = FragmentFactory.getFactory().getFragments(mActivity, fragmentList.get(position), false);
            return fragment;
        }
    }

}
