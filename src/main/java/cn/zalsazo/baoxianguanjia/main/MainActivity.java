package cn.zalsazo.baoxianguanjia.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.BaseFragment;
import cn.zalsazo.baoxianguanjia.base.Initialization;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreSwitchBean;
import cn.zalsazo.baoxianguanjia.find.FindFragment;
import cn.zalsazo.baoxianguanjia.fundation.FundFragment;
import cn.zalsazo.baoxianguanjia.greendao.database.DBHelper;
import cn.zalsazo.baoxianguanjia.insurance.AddInsurancePaperActivity;
import cn.zalsazo.baoxianguanjia.insurance.ChoiceTypeFragment;
import cn.zalsazo.baoxianguanjia.insurance.ManualAddInsuranceActivity;
import cn.zalsazo.baoxianguanjia.insurance.SupportComanyListFragment;
import cn.zalsazo.baoxianguanjia.insurance.manager.InsuranceManagerFragment;
import cn.zalsazo.baoxianguanjia.login.LoginActivity;
import cn.zalsazo.baoxianguanjia.main.presenter.MainPresenter;
import cn.zalsazo.baoxianguanjia.main.view.MainView;
import cn.zalsazo.baoxianguanjia.medical.MedicalFragment;
import cn.zalsazo.baoxianguanjia.model.UserDataManager;
import cn.zalsazo.baoxianguanjia.mvp.MvpActivity;
import cn.zalsazo.baoxianguanjia.tools.ToolsFragment;
import cn.zalsazo.baoxianguanjia.updateapp.UpdateHelper;
import cn.zalsazo.baoxianguanjia.user.MineFragment;
import cn.zalsazo.baoxianguanjia.utils.ClickStatisticsUtils;
import cn.zalsazo.baoxianguanjia.utils.Constants;
import cn.zalsazo.baoxianguanjia.utils.FragmentFactory;
import cn.zalsazo.baoxianguanjia.utils.JpushUtils;
import cn.zalsazo.baoxianguanjia.utils.PageDeal;
import cn.zalsazo.baoxianguanjia.utils.SharePreferenceUtils;
import cn.zalsazo.baoxianguanjia.utils.ToastUtils;
import cn.zalsazo.baoxianguanjia.utils.Utils;

import java.util.List;

public class MainActivity extends MvpActivity<MainPresenter> implements Initialization, MainView {
    private static final String TAG = "BXDD/MainActivity";
    private RadioGroup mRadioGroup;
    private ExpandableMenuOverlay mAddInsurance;
    private String mLastFragmentName;
    private int mCurrentIndex = -1;
    public static final int INTERVAL_TIME = 2000;
    private long lastBack = 0;
    private UpdateReceiver mDataChangeReceiver;
    private View mRedDot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_main);
        // 检查更新
        UpdateHelper.getHelper().tryUpdateApk(this);
        mAddInsurance = (ExpandableMenuOverlay) findViewById(R.id.main_bottom_add_rb);

        checkIsAutoLogin();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        mDataChangeReceiver = new UpdateReceiver();
        registerReceiver(mDataChangeReceiver, intentFilter);
    }

    @Override
    protected MainPresenter createPresenter() {
        MainPresenter presenter = new MainPresenter();
        presenter.attachView(this);
        return presenter;
    }

    private class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    private void clearActivityStackOtherMain() {
        if (application.getActivityList() == null || application.getActivityList().isEmpty()) {
            return;
        }
        for (int i = 0; i < application.getActivityList().size(); i++) {
            Activity activity = application.getActivityList().get(i);
            if (activity != this) {
                activity.finish();
            }
        }
    }

    private void checkIsAutoLogin() {
        if (!application.isLogin) {
            boolean autoLogin = false;
            boolean isLogined = SharePreferenceUtils.readBoolean(context, "isLogined", false);
            if (isLogined) {
                int loginType = SharePreferenceUtils.readInt(context, "login_type", 0);
                if (loginType != 2) {
                    autoLogin = true;
                }
            }
            if (autoLogin) {
                application.isLogin = true;
                JpushUtils.registerJpushAlias(context, "01_" + UserDataManager.getUserID(MainActivity.this));
            }
        }
    }

    private void dealIntent(Intent intent) {
        if (intent.getBooleanExtra("openLogin", false)) {
            startActivity(new Intent(this, LoginActivity.class));
        }
        if (intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            String fragmentName = bundle.getString(Constants.BUNDLE_PARAM_MAIN_FRAGMENT_NAME);
            if (fragmentName != null) {
                try {
                    switch2Fragment(Class.forName(fragmentName), bundle);
                    // No tab shows it: check the hidden button so a tap on 首页 or 我的 switches back.
                    ((RadioButton) mRadioGroup.findViewById(R.id.main_bottom_add_rb1)).setChecked(true);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
            int op = bundle.getInt("bundle_params_op", -1);
            String opId = bundle.getString("bundle_params_opid");
            boolean otherOperate = bundle.getBoolean("other_operate", false);
            if (op >= 0) {
                if (otherOperate) {
                    if (op == 2) {
                        MedicalFragment.start(context, bundle);
                    }else if (op == 3){
                        FundFragment.start(context, bundle);
                    }
                } else {
                    if (op == 17) {
                        CoreSwitchBean switchBean = new CoreSwitchBean("ChoiceTypePage",ChoiceTypeFragment.class);
                        switchBean.setAddToBackStack(true);
                        startActivity(switchBean);
                    }else if(op == 19){
                        ((RadioButton) mRadioGroup.findViewById(R.id.main_bottom_home_rb)).setChecked(true);
                    }else{
                        new PageDeal(this, op, opId,"MainActivity");
                    }
                }

            }
        }
    }

    @Override
    public void onInitViews() {
        enableSystemBarTint();

        mRadioGroup = (RadioGroup) findViewById(R.id.main_bottom_rg);
        mRedDot = findViewById(R.id.mine_red_dot);
        /***********消息小红点**************/
        int messageNum = DBHelper.getUnReadMessagenNum();
        if(messageNum>0) {
            setRedDot(true);
        }
    }

    public void setRedDot(boolean isShow){
        if(mRedDot.getVisibility()==View.GONE&&isShow){
            View mineView = findViewById(R.id.main_bottom_user_rb);
            int mineViewWidth = mineView.getWidth();
            int mainVIewHeight = mRadioGroup.getHeight();
            if (mainVIewHeight<=0) {
                mainVIewHeight = Utils.dip2px(context, 48);
            }
            if(mineViewWidth<=0){
                mineViewWidth = application.windowWidth/5;
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)  mRedDot.getLayoutParams();
            if(params == null){
                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            int bottomMargin = mainVIewHeight*3/4;
            params.bottomMargin=bottomMargin;

            int rightMargin = mineViewWidth/3+10;
            params.rightMargin=rightMargin;
            mRedDot.setLayoutParams(params);
            mRedDot.setVisibility(View.VISIBLE);
        }else if(mRedDot.getVisibility()==View.VISIBLE&&!isShow){
            mRedDot.setVisibility(View.GONE);
        }
    }

    @Override
    public void onInitListener() {
        //第一个按钮组
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.main_bottom_home_rb:
                        mCurrentIndex = 0;
                        ClickStatisticsUtils.click(MainActivity.this,"D12");
                        switch2Fragment(InsuranceManagerFragment.class);
                        break;
                    case R.id.main_bottom_user_rb:
                        setRedDot(false);
                        mCurrentIndex = 4;
                        switch2Fragment(MineFragment.class);
                        break;
                }
            }
        });

        //扩展按钮点击
        mAddInsurance.setOnMenuButtonClickListener(new ExpandableButtonMenu.OnMenuButtonClick() {
            @Override
            public void onClick(ExpandableButtonMenu.MenuButton action) {
                if (!application.isLogin) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                } else {
                    switch (action) {
                        case LEFT: {

                            //拍照加保单
                            Intent intent =  new Intent(context,AddInsurancePaperActivity.class);
                            startActivity(intent);
                        }
                        break;
                        case RIGHT:
                            //支持公司
                            CoreSwitchBean  switchBean = new CoreSwitchBean("SupportCompanyListPage",SupportComanyListFragment.class);
                            switchBean.setAddToBackStack(true);
                            startActivity(switchBean);
                            break;
                        case MID:
                            //手动加保单
                            Intent intent= new Intent(context,ManualAddInsuranceActivity.class);

                            startActivity(intent);
                            break;
                    }
                }
            }
        });

    }

    @Override
    protected String H5Activity() {
        String activity  = "";
        switch (mCurrentIndex) {
            case 0:
                activity = "HomePage";
                break;
            case 1:
                activity = "CommonH5Page";
                break;
            case 2:
                activity = "ToolPage";
                break;
            case 3:
                activity = "DiscoverPage";
                break;
        }
        return activity;
    }

    @Override
    public void onInitData() {
        BaseFragment fragment = FragmentFactory.getFactory().getFragments(this, InsuranceManagerFragment.class);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.main_container_layout, fragment, fragment.getClass().getSimpleName());
        fragmentTransaction.commit();
        mLastFragmentName = fragment.getClass().getSimpleName();
        dealIntent(getIntent());

        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int what = msg.what;
            }
        };
    }



    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bundle = new Bundle(1);
        bundle.putBoolean("updateAll", true);
        updateChild(bundle);
        dealIntent(intent);
    }

    private void updateChild(Bundle bundle) {
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (fragmentList != null) {
            for (Fragment fragment : fragmentList) {
                ((BaseFragment) fragment).updateUI(bundle);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_bottom_add_rb:

                RadioButton devNull = (RadioButton) mRadioGroup.findViewById(R.id.main_bottom_add_rb1);
                if (!application.isLogin) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);

                } else {
                    if (!devNull.isChecked()) devNull.setChecked(true);
                }
                break;
        }
    }


    public void switch2Fragment(Class<?> targetFragment) {
        switch2Fragment(targetFragment,null);
    }
    public boolean switch2Fragment(Class<?> targetFragment,Bundle bundle) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        BaseFragment hideFragment = FragmentFactory.getFactory().findFragment(mLastFragmentName);
        BaseFragment showFragment = FragmentFactory.getFactory().getFragments(this, targetFragment);
        boolean result = true;
        if(hideFragment == showFragment){
            showFragment.updateUI(bundle);
        }else {
            if (hideFragment != null)
                fragmentTransaction.hide(hideFragment);


            if (!showFragment.isAdded()) {
                result = false;
                fragmentTransaction.add(R.id.main_container_layout, showFragment, showFragment.getClass().getSimpleName());
                if(bundle != null)
                    showFragment.setArguments(bundle);
            }
            fragmentTransaction.show(showFragment);
            fragmentTransaction.commitAllowingStateLoss();
            mLastFragmentName = showFragment.getClass().getSimpleName();
        }
        return  result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FragmentFactory.getFactory().removeFragment(MineFragment.class);
        FragmentFactory.getFactory().removeFragment(ToolsFragment.class);
        FragmentFactory.getFactory().removeFragment(InsuranceManagerFragment.class);
        FragmentFactory.getFactory().removeFragment(FindFragment.class);
        if (mDataChangeReceiver != null) {
            unregisterReceiver(mDataChangeReceiver);
        }
    }

    //回退按钮返回到首页
    public void back2HomeFromOtherFragment() {
        ((RadioButton) mRadioGroup.findViewById(R.id.main_bottom_home_rb)).setChecked(true);
    }

    @Override
    public void onBackPressed() {
        BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(mLastFragmentName);
        if (fragment==null||!fragment.onBackPressed()) {
            long time = System.currentTimeMillis();
            if (time - lastBack > INTERVAL_TIME) {
                ToastUtils.show(this, "再按一次退出程序");
                lastBack = time;
            } else {
                application.finishAll();
            }
        }
    }

    @Override
    public void onReceiveMessage() {
        int messageNum = DBHelper.getUnReadMessagenNum();
        if(messageNum>0) {
            setRedDot(true);
        }
    }

    //处理Fragment中回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 100){
            Bundle bundle = new Bundle(1);
            bundle.putBoolean("updateMine", true);
            updateChild(bundle);
        }
    }


}
