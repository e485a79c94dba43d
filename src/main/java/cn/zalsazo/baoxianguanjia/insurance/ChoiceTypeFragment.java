/*
 * Offers three ways to add a policy and closes itself on broadcast. Each click needs a logged-in
 * user; it then opens the photo upload activity, the manual entry activity, or the supported
 * company list page. A CloseReceiver is registered in onInitViews and unregistered in onDestroy.
 * It listens for CompanyQueryComplete and for closeChoiceTypePage, which AddInsurancePaperActivity
 * sends after a successful upload.
 */
package cn.zalsazo.baoxianguanjia.insurance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.BaseFragment;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreSwitchBean;
import cn.zalsazo.baoxianguanjia.login.LoginActivity;
import cn.zalsazo.baoxianguanjia.main.MainActivity;

public class ChoiceTypeFragment extends BaseFragment {
    private CloseReceiver mReceiver;
    @Override
    public void onInitViews() {
        findViewById(R.id.bt_camera).setOnClickListener(this);
        findViewById(R.id.bt_manual).setOnClickListener(this);
        findViewById(R.id.bt_account).setOnClickListener(this);
        mReceiver = new CloseReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CompanyQueryComplete");
        intentFilter.addAction("closeChoiceTypePage");
        mActivity.registerReceiver(mReceiver,intentFilter);
        // showTitle defaults to true when there are no arguments or no key; only an explicit false
        // hides the back button, and INVISIBLE keeps the header layout unchanged.
        Bundle arguments = getArguments();
        boolean showTitle = true;
        if(arguments != null){
            showTitle = arguments.getBoolean("showTitle", true);
        }
        setTitle("添加方式");
        if(!showTitle){
            findViewById(R.id.header_back_ib).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onInitData() {

    }

    @Override
    public void onInitListener() {

    }

    @Override
    public View setContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.window_choicetype, null);
    }

    @Override
    public void onClick(View view) {
        // A logged-out user is sent to LoginActivity whichever button was pressed, and nothing
        // else opens.
        if(!application.isLogin){
            Intent intent = new Intent(mActivity,LoginActivity.class);
            startActivity(intent);
            return;
        }
        switch (view.getId()) {
            case R.id.bt_camera :
                // Launched with a plain Intent rather than JSStartAddInsurance, so no notify
                // listener is supplied from here.
                Intent intent = new Intent(mActivity, AddInsurancePaperActivity.class);
                startActivity(intent);
                break;
            case R.id.bt_manual:
                intent = new Intent(mActivity, ManualAddInsuranceActivity.class);
                startActivity(intent);
                break;
            case R.id.bt_account:
                // Opens the company list through the page switcher and keeps this page on the back
                // stack.
                CoreSwitchBean coreSwitchBean = new CoreSwitchBean("SupportCompanyListPage", SupportComanyListFragment.class);
                coreSwitchBean.setAddToBackStack(true);
                getSwitcher().startActivity(coreSwitchBean);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mReceiver is set only when onInitViews registers it, so the null check skips
        // unregistering a receiver that was never registered.
        if(mReceiver != null)
            mActivity.unregisterReceiver(mReceiver);
    }
    private class CloseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A fragment no longer attached to an activity ignores the broadcast.
            if(mActivity == null)
                return;
    		/* 关闭当前页面 */
            if ("CompanyQueryComplete".equals(intent.getAction()) || "closeChoiceTypePage".equals(intent.getAction())) {
                // A MainActivity host is not finished; it is told to return to its home view
                // instead, while any other host activity is finished.
                boolean isMain = mActivity instanceof MainActivity;
                if(!isMain){
                    mActivity.finish();
                }else{
                    ((MainActivity)mActivity).back2HomeFromOtherFragment();
                }
            }
        }
    }
}
