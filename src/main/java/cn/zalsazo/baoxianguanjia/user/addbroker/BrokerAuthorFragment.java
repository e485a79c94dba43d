/*
 * Shows one broker's details and lets the user choose which policies that broker may access,
 * either one by one or all at once. onInitViews reads the broker and a "fromAdd" flag from the
 * arguments, then builds the list adapter with its header rows. onInitData and onInitListener both
 * use the adapter and checkbox created there, so onInitViews must run first. onInitData fills the
 * list with local policies and sets each row's state from the authorization stored in
 * UserDataManager. User changes go to the presenter, and the BrokerAuthorView callbacks at the end
 * update or roll back the checkbox and the adapter.
 */
package cn.zalsazo.baoxianguanjia.user.addbroker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.CurrencyActivity;
import cn.zalsazo.baoxianguanjia.bean.BrokerBean;
import cn.zalsazo.baoxianguanjia.bean.InsuranceBean;
import cn.zalsazo.baoxianguanjia.bean.PolicyAuthorBean;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreSwitchBean;
import cn.zalsazo.baoxianguanjia.data.Broker;
import cn.zalsazo.baoxianguanjia.data.Policy;
import cn.zalsazo.baoxianguanjia.model.UserDataManager;
import cn.zalsazo.baoxianguanjia.mvp.MvpFragment;
import cn.zalsazo.baoxianguanjia.user.FeedBackActivity;
import cn.zalsazo.baoxianguanjia.user.presenter.BrokerAuthorPresenter;
import cn.zalsazo.baoxianguanjia.user.view.BrokerAuthorView;
import cn.zalsazo.baoxianguanjia.utils.ClickStatisticsUtils;
import cn.zalsazo.baoxianguanjia.utils.LogUtils;
import cn.zalsazo.baoxianguanjia.utils.ToastUtils;
import cn.zalsazo.baoxianguanjia.view.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe：代理人详情
 */
public class BrokerAuthorFragment extends MvpFragment<BrokerAuthorPresenter> implements BrokerAuthorView {

    /**
     * True when opened straight after adding a broker: there is no edit menu, the view with id a11
     * is hidden, and the back button finishes the activity with RESULT_OK.
     */
    private boolean isFromAdd = false;
    /**
     * Taken from the "broker" argument; stays null if the fragment has no arguments.
     */
    private BrokerBean mBrokerBean;
    private BrokerAuthorAdapter authorAdapter;
    private RecyclerView mPolicyPermissionList;
    private CheckBox mAllPermissionToggBtn;
    /**
     * Built on the first showPopWindow call and reused; each of its rows dismisses it when
     * clicked.
     */
    private PopupWindow mWindow;
    /**
     * Only built when a broker is present and the page is not in the add flow.
     */
    private BrokerDetailView mDetailView;

    @Override
    public void onInitViews() {
        mPolicyPermissionList = (RecyclerView) findViewById(R.id.policy_permission_list);
        Bundle bundle = getArguments();
        setTitle("代理人详情");
        if (bundle != null) {
            mBrokerBean = (BrokerBean) bundle.getSerializable("broker");
            isFromAdd = bundle.getBoolean("fromAdd", false);
            if (!isFromAdd) {
                setRightText("编辑", this);
            } else {
                // Replaces the back action in the add flow so the caller gets RESULT_OK instead of
                // a plain return.
                mOnLeftClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.setResult(Activity.RESULT_OK);
                        mActivity.finish();
                    }
                };
            }

            if (mBrokerBean != null && !isFromAdd) {
                mDetailView = new BrokerDetailView(mActivity, mBrokerBean);
            }

        }

        // Without a bundle isFromAdd stays false, so the view with id a11 stays visible.
        if (isFromAdd) {
            findViewById(R.id.a11).setVisibility(View.GONE);
        }
        authorAdapter = new BrokerAuthorAdapter();
        // The detail header, when there is one, is added before the all-permissions row.
        if (mDetailView != null) {
            authorAdapter.addHeaders(mDetailView.getContentView());
        }
        /**
         * 添加第一页头布局item
         */
        View view = LayoutInflater.from(mActivity).inflate(R.layout.permission_all_rb_view, null);
        mAllPermissionToggBtn = (CheckBox) view.findViewById(R.id.toggbtn_switch_permission);
        authorAdapter.addHeaders(view);
        mPolicyPermissionList.setLayoutManager(new LinearLayoutManager(mActivity));
    }

    @Override
    public View setContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.activity_brokerinfo_detail, null);
    }

    @Override
    public void onInitData() {
        // Asks the presenter for this broker's authorization list; the adapter below is first
        // filled from data already stored on the device.
        if (mBrokerBean != null)
            mvpPresenter.getAuthorList(mBrokerBean.Aid);

        //只保留 id 以 qr_ 开头的保单
        Policy policy = new Policy();
        // The 0 argument is passed through to Policy.getList as is.
        List<InsuranceBean> insuranceList = policy.getList(0);
        List<InsuranceBean> authorList = new ArrayList<>();
        // Only policies whose id starts with "qr_" are listed; for example "qr_12" is kept and
        // "ab_3" is dropped.
        for (InsuranceBean insuranceBean : insuranceList) {
            if (insuranceBean.id.startsWith("qr_")) {
                authorList.add(insuranceBean);
            }
        }
        authorAdapter.setData(authorList);

        // The same stored bean sets both the all-permissions checkbox and each row's state, so the
        // two start out consistent.
        PolicyAuthorBean bean = UserDataManager.getPolicyAuthor(mBrokerBean.Aid);
        mAllPermissionToggBtn.setChecked(bean.isAllOpen());
        authorAdapter.changeAllAuthod(bean.isAllOpen());
        authorAdapter.setAuthorList(bean);

        // The adapter is attached only after its data, headers and authorization state are all
        // set.
        mPolicyPermissionList.setAdapter(authorAdapter);
        // A default broker ("1") cannot have its all-permissions switch changed.
        if (mBrokerBean.defaultBroker.equals("1")) {
            mAllPermissionToggBtn.setEnabled(false);
        }
    }

    @Override
    public void onInitListener() {
        // The fragment itself receives these clicks; onClick dispatches them by view id.
        mAllPermissionToggBtn.setOnClickListener(this);

        findViewById(R.id.tv_feedback).setOnClickListener(this);
        findViewById(R.id.tv_report_harassment).setOnClickListener(this);

        // Each row toggle is sent to the presenter together with the broker; changeAuthorSuccess
        // and changeAuthorFailed then update or redraw the list.
        authorAdapter.setOnCheckListener(new BrokerAuthorAdapter.OnCheckListener() {
            @Override
            public void onCheck(boolean isAuthorized, InsuranceBean insuranceBean) {
                mvpPresenter.setAuthor(mBrokerBean, insuranceBean, isAuthorized);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // "Set as default": a broker that is already default ("1") only gets a toast;
            // otherwise the presenter is called after the user confirms.
            case R.id.line_1:
                mWindow.dismiss();
                if (mBrokerBean != null) {
                    if (mBrokerBean.defaultBroker.equals("1")) {
                        ToastUtils.show(mActivity, "该经纪人已经是默认，请勿重复设置");
                    } else {
                        SetDefaultBrokerTipsDialog tipsDialog = new SetDefaultBrokerTipsDialog(mActivity, mBrokerBean.CName);
                        tipsDialog.setCallback(new SetDefaultBrokerTipsDialog.OnCallback() {
                            @Override
                            public void onSureDone() {
                                mvpPresenter.setDefaultBroker(mBrokerBean.Aid);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        tipsDialog.show();
                    }
                }
                break;
            // Opens AddBrokerFragment for a result with REQUEST_ADD; onResultHandle closes this
            // page when that returns RESULT_OK.
            case R.id.line_2:
                mWindow.dismiss();
                CoreSwitchBean switchBean = new CoreSwitchBean("AddBrokerPage", AddBrokerFragment.class);
                switchBean.setAddToBackStack(true);
                switchBean.setRequestCode(BrokerActivity.REQUEST_ADD);
                getSwitcher().startActivityForResult(switchBean);
                break;
            // Deletes only after the user confirms; deleteSuccess handles where navigation goes
            // afterwards.
            case R.id.line_3:
                mWindow.dismiss();
                DialogUtils.showConfirmDialog(getActivity(), "确定删除该代理人吗？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mvpPresenter.delete(mBrokerBean.Aid);
                    }
                });
                break;

            case R.id.tv_feedback:
                ClickStatisticsUtils.click(mActivity, "J07");
                Intent intent = new Intent(mActivity, FeedBackActivity.class);
                startActivity(intent);
                break;

            case R.id.header_right_text:
                showPopWindow();
                break;
            // A CheckBox toggles before its click listener runs, so isChecked is already the
            // requested new state; changeAllAuthorCallback reverts it if the request fails.
            case R.id.toggbtn_switch_permission:
                mvpPresenter.setAllAuthor(mBrokerBean, mAllPermissionToggBtn.isChecked());
                break;
        }
    }

    private void showPopWindow() {
        if (mWindow == null) {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.window_pop_lines, null);
            mWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            view.findViewById(R.id.line_1).setOnClickListener(this);
            view.findViewById(R.id.line_2).setOnClickListener(this);
            view.findViewById(R.id.line_3).setOnClickListener(this);
        }
        // A focusable PopupWindow needs a background drawable to close on an outside touch on
        // older Android releases.
        mWindow.setBackgroundDrawable(new BitmapDrawable());
        // Drops the menu below the "编辑" header text, shifted 13 px right and 15 px up.
        mWindow.showAsDropDown(findViewById(R.id.header_right_text), 13, -15);
        mWindow.update();
    }

    @Override
    public void changeBrokerDefault() {
        mvpPresenter.getAuthorList(mBrokerBean.Aid);
        mBrokerBean.defaultBroker = "1";
        mvpPresenter.getAuthorList(mBrokerBean.Aid);
        mAllPermissionToggBtn.setEnabled(false);
    }

    @Override
    public void deleteSuccess() {
        // With more than one back-stack entry this just pops. If no brokers are left it opens the
        // add page and closes. Otherwise it finishes with RESULT_OK so the caller can refresh.
        if (getFragmentManager().getBackStackEntryCount() > 1) {
            popToBack();
        } else if (new Broker().getList().size() == 0) {
            CoreSwitchBean switchBean = new CoreSwitchBean("AddBrokerPage", AddBrokerFragment.class);
            switchBean.setAddToBackStack(true);
            getSwitcher().startActivity(switchBean);
            mActivity.finish();
        } else {
            mActivity.setResult(Activity.RESULT_OK);
            mActivity.finish();
        }
    }

    @Override
    public void getAuthorListSuccess() {
        PolicyAuthorBean authorBean = UserDataManager.getPolicyAuthor(mBrokerBean.Aid);
        boolean isAll = authorBean.isAllOpen();
        // Only ever turns the checkbox on: it is set when the stored state says all policies are
        // open and the box is still unchecked, and is never cleared here.
        if (!mAllPermissionToggBtn.isChecked() && isAll) {
            mAllPermissionToggBtn.setChecked(true);
        }
        LogUtils.d("AAAAAA", "getAuthorListSuccess()------->" + authorBean.toString());
        if (authorAdapter != null) {
            authorAdapter.setAuthorList(authorBean);
        }
    }

    @Override
    public void changeAuthorSuccess(InsuranceBean insuranceBean, boolean isAuthorized) {
        authorAdapter.changeAuthor(insuranceBean, isAuthorized);
    }

    @Override
    public void changeAuthorFailed() {
        // Rebinds every row from the adapter's data, which was not changed for the failed toggle.
        authorAdapter.notifyDataSetChanged();
    }

    @Override
    public void changeAllAuthorCallback(boolean isAll, boolean isSuccess) {
        if (!isSuccess) {
            mAllPermissionToggBtn.setChecked(!isAll);
        } else {
            if (!isAll) {
                mvpPresenter.getAuthorList(mBrokerBean.Aid);
            }
            mAllPermissionToggBtn.setChecked(isAll);
            authorAdapter.changeAllAuthod(isAll);
        }
    }

    @Override
    public void onResultHandle(int requestCode, int resultCode, Intent data) {
        // Handles only a successful return from the add page. Inside a CurrencyActivity it just
        // finishes; otherwise it first opens BrokerActivity.
        if (resultCode == Activity.RESULT_OK && requestCode == BrokerActivity.REQUEST_ADD) {
            if (mActivity instanceof CurrencyActivity) {
                mActivity.finish();
            } else {
                Intent intent = new Intent(mActivity, BrokerActivity.class);
                mActivity.startActivity(intent);
                mActivity.finish();
            }
        }
    }

    @Override
    protected BrokerAuthorPresenter createPresenter() {
        BrokerAuthorPresenter presenter = new BrokerAuthorPresenter();
        // The view is attached before the presenter is returned, so the presenter's callbacks can
        // reach this fragment from the start.
        presenter.attachView(this);
        return presenter;
    }

}
