/*
 * Hosts the user's broker pages and picks which one to show from the number of brokers held by a
 * Broker instance. One broker opens that broker's authorization page, several open the list page,
 * and none sends the user to the add page and closes this activity. switchPage records the current
 * page name so the same page is not switched to twice. It also keeps a reference to the list
 * fragment, so initData can ask that fragment to refresh instead. Results from child pages either
 * run this routing again or are passed on to every fragment, and a delete reported through
 * BrokerView also runs the routing again.
 */
package cn.zalsazo.baoxianguanjia.user.addbroker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.BaseActivity;
import cn.zalsazo.baoxianguanjia.base.BaseFragment;
import cn.zalsazo.baoxianguanjia.bean.BrokerBean;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreSwitchBean;
import cn.zalsazo.baoxianguanjia.data.Broker;
import cn.zalsazo.baoxianguanjia.user.view.BrokerListView;
import cn.zalsazo.baoxianguanjia.user.view.BrokerView;
import cn.zalsazo.baoxianguanjia.utils.ToastUtils;
import cn.zalsazo.baoxianguanjia.view.utils.ProgressDialogUtil;

import java.util.List;

public class BrokerActivity extends BaseActivity implements BrokerView{

    public static final String PAGE_NAME_BROKERLIST = "BrokerListPage";
    public static final String PAGE_NAME_BROKERDETAIL = "BrokerDetailPage";
    public static final String PAGE_NAME_BROKERADD = "AddBrokerPage";

    public static final int REQUEST_ADD = 100;
    public static final int REQUEST_MODIFY = 200;

    /**
     * Source of the broker list; each routing decision calls getList() again, so the list's
     * contents at the time of the call decide the page.
     */
    private Broker mBroker;
    /**
     * Set only when the fragment returned by switchPage implements BrokerListView; it is used to
     * refresh the list when the list page is already showing.
     */
    private BrokerListView mBrokerList;
    /**
     * Name of the page last switched to; null until the first switch.
     */
    private String mCurrentPageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableSystemBarTint();
        setLeft(true,true,"我的益保险");
        // The right text button uses this activity as its listener, so tapping it opens the add
        // page through onClick.
        setRight("添加",this);
        mBroker = new Broker();
        initData();
    }

    private void initData() {
        List<BrokerBean> list = mBroker.getList();
        if(list.size() == 1){
            //进入相应证页面
            switchPage(PAGE_NAME_BROKERDETAIL);
        } else if(list.size() > 1) {
            Fragment fragment = switchPage(PAGE_NAME_BROKERLIST);
            // A null result means the list page was already current or nothing was switched, so
            // the existing list fragment is told that its data changed.
            if(fragment == null && mBrokerList!=null){
                mBrokerList.notifyDataChanged();
            }
        } else {
            //提示添加经纪人
            startToAdd();
            // With no brokers, this activity does not stay behind the add page; it finishes right
            // after launching it.
            finish();
        }
    }

    private void startToAdd() {
        CoreSwitchBean switchBean = new CoreSwitchBean(PAGE_NAME_BROKERADD, AddBrokerFragment.class);
        switchBean.setAddToBackStack(true);
        startActivity(switchBean);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.right_text:
                startToAdd();
                break;
        }
    }

    @Override
    public Fragment switchPage(String pageName) {

        Fragment resultFragment = null;

        // Switches only for a non-empty name that differs from the current one; asking for the
        // current page does nothing and returns null.
        if(!TextUtils.isEmpty(pageName)  && (TextUtils.isEmpty(mCurrentPageName) || !mCurrentPageName.equals(pageName))){
            //跳转
            CoreSwitchBean switchBean = null;
            if(pageName.equals(PAGE_NAME_BROKERDETAIL)){
                // The detail page always shows the first broker, which matches the single-broker
                // case that selects this page; an empty list would throw here.
                BrokerBean brokerBean = mBroker.getList().get(0);
                switchBean = new CoreSwitchBean(pageName,BrokerAuthorFragment.class);
                Bundle args = new Bundle(1);
                args.putSerializable("broker",brokerBean);

                switchBean.setBundle(args);
            } else if(pageName.equals(PAGE_NAME_BROKERLIST)){
                switchBean = new CoreSwitchBean(pageName,BrokerListFragment.class);
            }
            if(switchBean != null){
                // The name is recorded only when a known page was built, so an unknown name
                // changes neither the recorded name nor the page.
                mCurrentPageName = pageName;
                switchBean.setAddToBackStack(false);
                resultFragment = switchPage(switchBean);
                if(resultFragment instanceof BrokerListView){
                    mBrokerList = (BrokerListView) resultFragment;
                }
            }
        }
        return resultFragment;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(resultCode == RESULT_OK){
            //先判断Broker集合是否为空
            boolean isEmpty = mBroker.getList().isEmpty();
            if(isEmpty){
                finish();
            } else {
                // With at most one fragment attached, the broker count is checked again and routed
                // as in initData. With more, the result goes to every fragment, and each one must
                // be a BaseFragment for the cast below.
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                if(fragments != null){
                    if(fragments.size() <= 1){
                        int size = mBroker.getList().size();
                        if(size == 1){
                            //进入相应证页面
                            switchPage(PAGE_NAME_BROKERDETAIL);
                        } else if(size > 1){
                            switchPage(PAGE_NAME_BROKERLIST);
                        } else {
                            startToAdd();
                            finish();
                        }
                    } else {
                        for(Fragment fragment : fragments){
                            if(fragment != null){
                                BaseFragment resultFragment = (BaseFragment) fragment;
                                resultFragment.onResultHandle(requestCode,resultCode,data);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void back() {

    }

    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    public void deleteSuccess() {
        // After a delete, the count may have dropped to one or zero, so routing runs again and can
        // switch to the detail page or leave for the add page.
        initData();
    }

    @Override
    public void toast(String content) {
        ToastUtils.show(this, content);
    }

    @Override
    public void showLoading(String content) {
        ProgressDialogUtil.show(this, content);
    }
}
