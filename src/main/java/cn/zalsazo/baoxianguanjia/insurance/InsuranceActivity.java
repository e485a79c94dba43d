/*
 * Policy management screen that hosts an InsuranceFragment in fragment_container under a tag equal
 * to its simple class name. A receiver registered in onCreate and unregistered in onDestroy
 * handles two refresh broadcasts by finding that fragment by tag and calling its updateUI with
 * null.
 */
package cn.zalsazo.baoxianguanjia.insurance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.BaseActivity;
import cn.zalsazo.baoxianguanjia.base.BaseFragment;

public class InsuranceActivity extends BaseActivity {

    private UpdateReceiver mDataChangeReceiver;
    private String mTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        enableSystemBarTint();
        setLeft(true, true, "保单管理");

        BaseFragment fragment = loadFragment(InsuranceFragment.class);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The tag is kept so the receiver can look the fragment up again later.
        mTag = fragment.getClass().getSimpleName();
        fragmentTransaction.replace(R.id.fragment_container, fragment, mTag);
        fragmentTransaction.commit();

        //注册刷新保险数据和界面的广播
        IntentFilter intentFilter = new IntentFilter();
        // Both actions are handled the same way, by a full updateUI on the hosted fragment.
        intentFilter.addAction("broadcast_refresh_insurance");
        intentFilter.addAction("broadcast_refresh_UI");
        mDataChangeReceiver = new UpdateReceiver();
        registerReceiver(mDataChangeReceiver, intentFilter);

    }

    /**
     * Creates the fragment by reflection, so the class needs a public no-argument constructor;
     * returns null when instantiation throws or the object is not a BaseFragment.
     */
    private BaseFragment loadFragment(Class fragmentClazz) {
        try {
            Class<BaseFragment> c = BaseFragment.class;
            Object object = fragmentClazz.newInstance();
            if (c.isAssignableFrom(object.getClass())) {
                return (BaseFragment) object;
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDataChangeReceiver != null) {
            unregisterReceiver(mDataChangeReceiver);
        }
    }

    private class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(mTag);
            // commit is asynchronous, so a broadcast that arrives before the transaction runs
            // finds no fragment and is ignored.
            if (fragment != null && fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).updateUI(null);
            }
        }
    }
}
