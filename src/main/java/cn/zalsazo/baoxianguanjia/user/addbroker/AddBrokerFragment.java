/*
 * Lets the user add a broker by name and mobile number, and browse a paged list of recommended
 * brokers. One watcher on both inputs enables the add button. A click repeats the checks and then
 * calls the presenter's isCertification. alertConfirmDialog shows one of two confirm dialogs, and
 * confirming calls addBroker; addBrokerSuccess opens the authorization page. The refresh link
 * advances currentPage, and updateBrokerList sets it back to 1 when a page is short or empty. Any
 * RESULT_OK passed to onResultHandle finishes the hosting activity with RESULT_OK.
 */
package cn.zalsazo.baoxianguanjia.user.addbroker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.bean.BrokerBean;
import cn.zalsazo.baoxianguanjia.bean.RecommendBrokerBean;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreSwitchBean;
import cn.zalsazo.baoxianguanjia.data.Broker;
import cn.zalsazo.baoxianguanjia.mvp.MvpFragment;
import cn.zalsazo.baoxianguanjia.recyclerview.RecyclerView;
import cn.zalsazo.baoxianguanjia.user.presenter.AddBrokerPresenter;
import cn.zalsazo.baoxianguanjia.user.view.AddBrokerView;
import cn.zalsazo.baoxianguanjia.utils.ToastUtils;
import cn.zalsazo.baoxianguanjia.utils.Utils;
import cn.zalsazo.baoxianguanjia.view.utils.ProgressDialogUtil;

import java.util.List;

public class AddBrokerFragment extends MvpFragment<AddBrokerPresenter> implements AddBrokerView {

    public static final String RECOMMEND_BROKER_INFO = "recommend_broker_info";
    /**
     * Request code for both the recommended-broker detail screen and the authorization page.
     */
    private static final int ADD = 1;
    /**
     * 1-based page of recommendations; the refresh link advances it and updateBrokerList resets
     * it.
     */
    private int currentPage = 1;

    private EditText mNameET, mPhoneET;
    private TextView mAddBn, mTvReshreshData;

    private RecommendAgentListAdapter mAdapter;
    private RecyclerView mRecycleView;
    private View mListLayout;
    private String presentPage;

    @Override
    public void onInitViews() {
        mNameET = (EditText)findViewById(R.id.broker_name_et);
        mPhoneET = (EditText)findViewById(R.id.broker_phone_et);
        mAddBn = (TextView)findViewById(R.id.add_btn);
        mListLayout = findViewById(R.id.refresh_layout);

        setTitle("添加代理人");

        mRecycleView = (RecyclerView) findViewById(R.id.recycle_list_agent);
        mTvReshreshData = (TextView) findViewById(R.id.tv_refresh_data);
        mRecycleView.setEmptyView(findViewById(R.id.empty));
        Bundle bundle = getArguments();
        if (bundle != null) {
            presentPage = bundle.getString("pageSource");
        }

        mRecycleView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new RecommendAgentListAdapter();
        mRecycleView.setAdapter(mAdapter);
        mRecycleView.setHasFixedSize(true);
    }

    @Override
    public void onInitData() {
        mAdapter.setOnItemClickListener(new RecommendAgentListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, RecommendBrokerBean.RecommendBroker broker) {
                Intent intent = new Intent(getActivity(), AgentOfRecommendDetailActivity.class);
                // The tapped broker is sent as an Intent extra, so RecommendBroker must be
                // Parcelable or Serializable for putExtra to accept it.
                intent.putExtra(RECOMMEND_BROKER_INFO, broker);
                startActivityForResult(intent, ADD);
            }
        });

        // Loads the first page as soon as data setup runs.
        mvpPresenter.requestRecommendList(currentPage);
    }

    @Override
    public void onInitListener() {
        // Both fields share one watcher, which checks both fields.
        TextWatcher watcher = new TextWatcher();
        mNameET.addTextChangedListener(watcher);
        mPhoneET.addTextChangedListener(watcher);
        mAddBn.setOnClickListener(this);
        mTvReshreshData.setOnClickListener(this);
    }

    private class TextWatcher implements android.text.TextWatcher {
        /**
         * Last enable state applied, so setEnabled is called only when the result flips; it starts
         * false, so the first valid input enables the button.
         */
        private boolean enable = false;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            checkEnable();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        private void checkEnable() {
            String name = getBrokerName();
            String phone = getBrokerPhone();

            // Example: name "A" with a phone Utils.isMobileNO rejects gives false; once the phone
            // is accepted it turns true and the button is enabled.
            boolean shouldEnable = !TextUtils.isEmpty(name) && Utils.isMobileNO(phone);
            if (shouldEnable != enable) {
                mAddBn.setEnabled(shouldEnable);
                enable = shouldEnable;
            }
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_btn:
                // The checks are repeated on click; each failing check shows its own toast and
                // breaks out before the presenter is called.
                if(TextUtils.isEmpty(mNameET.getText().toString())) {
                    toast("代理人姓名不能为空");
                    break;
                }
                String phone = mPhoneET.getText().toString();

                if (TextUtils.isEmpty(phone)) {
                    toast("代理人手机号不能为空");
                    break;
                }

                if(!Utils.isMobileNO(phone)) {
                    toast("手机号格式不正确");
                    break;
                }

                // Reached only when all three checks pass; the keyboard is hidden after the
                // presenter call.
                mvpPresenter.isCertification();

                Utils.hideInputMethodManager(getActivity(), mAddBn);
                break;
            case R.id.tv_refresh_data:
                // Each tap asks for the next page; for example, from page 1 it requests page 2.
                currentPage++;
                mvpPresenter.requestRecommendList(currentPage);
                break;
        }
    }

    @Override
    public View setContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_add_agent, null);
    }

    @Override
    public String getBrokerName() {
        return mNameET.getText().toString();
    }

    @Override
    public String getBrokerPhone() {
        return mPhoneET.getText().toString();
    }

    @Override
    public Context getViewContext() {
        return mActivity;
    }

    @Override
    public void updateBrokerList(List<RecommendBrokerBean.RecommendBroker> newList) {
        // A page with fewer than 3 items is shown and sets currentPage to 1, so the next tap
        // requests page 2. An empty page keeps the old items and, unless already on page 1,
        // reloads page 1 at once. An empty page 1 starts no request, so the reload does not
        // repeat.
        if(newList != null && !newList.isEmpty()) {
            // The list area becomes visible on the first non-empty page.
            if(mListLayout.getVisibility() == View.GONE) {
                mListLayout.setVisibility(View.VISIBLE);
            }
            mAdapter.setData(newList);
            if (newList.size() < 3) {
                currentPage = 1;
            }
        } else {
            if(currentPage != 1) {
                currentPage = 1;
                mvpPresenter.requestRecommendList(currentPage);
            }
        }
    }

    @Override
    public void alertConfirmDialog(BrokerBean brokerBean) {
        // isAuthentication() picks the dialog; both call addBroker on confirm and do nothing on
        // cancel.
        if(brokerBean.isAuthentication()) {
            BrokerReviseTipsDialog tipsDialog = new BrokerReviseTipsDialog(getActivity(), brokerBean);
            tipsDialog.setCallback(new BrokerReviseTipsDialog.OnCallback() {
                @Override
                public void onSureDone() {
                    mvpPresenter.addBroker();
                }

                @Override
                public void onCancel() {

                }
            });
            tipsDialog.show();
        } else {
            BrokerUnreviseTipsDialog unreviseTipsDialog = new BrokerUnreviseTipsDialog(getActivity(), getBrokerName());
            unreviseTipsDialog.setCallback(new BrokerUnreviseTipsDialog.OnCallback() {
                @Override
                public void onSureDone() {
                    mvpPresenter.addBroker();
                }

                @Override
                public void onCancel() {

                }
            });
            unreviseTipsDialog.show();
        }
    }

    @Override
    public void addBrokerSuccess(final BrokerBean broker) {
        // The capacity of 2 only sizes the bundle for the two entries put below.
        Bundle bundle = new Bundle(2);
        bundle.putSerializable("broker", broker);
        bundle.putBoolean("fromAdd", true);

        // Opens BrokerAuthorFragment through the page switcher, on the back stack, with fromAdd
        // set to true, requested under ADD.
        CoreSwitchBean coreSwitchBean = new CoreSwitchBean("FisrtAddAuthorPage", BrokerAuthorFragment.class);
        coreSwitchBean.setBundle(bundle);
        coreSwitchBean.setRequestCode(ADD);
        coreSwitchBean.setAddToBackStack(true);
        getSwitcher().startActivityForResult(coreSwitchBean);
    }

    @Override
    public void toast(String content) {
        // Toasts use the application context rather than the activity.
        ToastUtils.show(application, content);
    }

    @Override
    public void showLoading(String content) {
        ProgressDialogUtil.show(mActivity, content);
    }

    @Override
    public void back() {
        mActivity.finish();
    }

    @Override
    public void onResultHandle(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked, so a RESULT_OK from the detail screen or the authorization
        // page is handled the same way.
        if(resultCode == Activity.RESULT_OK) {
            /**
             * 代理人列表发生变化
             */
            Broker broker = new Broker();
            // The size of the list from a new Broker decides the extra step: exactly 1 also starts
            // BrokerActivity; any other size only finishes.
            if (broker.getList().size() == 1) {  //只添加了一个代理人,自动跳转到管理代理人页面
                Intent intent = new Intent(mActivity, BrokerActivity.class);
                mActivity.startActivity(intent);
            }

            // Sets RESULT_OK on the hosting activity before finishing it, so its caller gets the
            // result.
            mActivity.setResult(Activity.RESULT_OK);
            mActivity.finish();
        }
    }

    @Override
    protected AddBrokerPresenter createPresenter() {
        AddBrokerPresenter presenter = new AddBrokerPresenter();
        // Attaching this fragment lets presenter callbacks such as updateBrokerList and
        // addBrokerSuccess reach it.
        presenter.attachView(this);
        return presenter;
    }
}
