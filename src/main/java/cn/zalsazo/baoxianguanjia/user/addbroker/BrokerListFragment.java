/*
 * Shows the user's brokers as a list, with the default broker as a header card above the other
 * rows. loadDefaultBrokerInfo reads the list from mBrokerSource and picks out the entry whose
 * defaultBroker is "1" for the card. It passes the remaining entries to BrokerRecyclerAdapter, or
 * leaves the page when the list is empty. It runs from onInitData, from every onResume and when
 * the presenter reports a change. Tapping a row or the card opens BrokerAuthorFragment with
 * REQUEST_MODIFY, and the header's "添加" text opens AddBrokerFragment with REQUEST_ADD. The
 * adapter's call, message and delete buttons come back through OperateListener: call and message
 * go to msgOrCall, and delete goes to the presenter after a confirm dialog.
 */
package cn.zalsazo.baoxianguanjia.user.addbroker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.BaseFragment;
import cn.zalsazo.baoxianguanjia.bean.BrokerBean;
import cn.zalsazo.baoxianguanjia.control.listener.OnItemClickListener;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreSwitchBean;
import cn.zalsazo.baoxianguanjia.data.Broker;
import cn.zalsazo.baoxianguanjia.recyclerview.DividerItemDecoration;
import cn.zalsazo.baoxianguanjia.recyclerview.RecyclerView;
import cn.zalsazo.baoxianguanjia.user.presenter.BrokerListPresenter;
import cn.zalsazo.baoxianguanjia.user.view.BrokerListView;
import cn.zalsazo.baoxianguanjia.user.view.BrokerView;
import cn.zalsazo.baoxianguanjia.utils.ToastUtils;
import cn.zalsazo.baoxianguanjia.utils.Utils;
import cn.zalsazo.baoxianguanjia.view.utils.DialogUtils;
import cn.zalsazo.baoxianguanjia.view.utils.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.List;

public class BrokerListFragment extends BaseFragment implements BrokerListView {
    public static final String BROKER_INFO = "broker_info";
    private BrokerRecyclerAdapter mAdapter;
    private RecyclerView mRecycler;
    private Broker mBrokerSource;
    private BrokerInfoCardView mCardView;
    private BrokerListPresenter mPresenter;


    @Override
    public void onInitViews() {
        mRecycler = (RecyclerView) findViewById(R.id.broker_recycler);
        setTitle("我的代理人");
        // Clicks on this right-hand header text come back to onClick below, which matches them by
        // R.id.header_right_text.
        setRightText("添加", this);
        mRecycler.setLayoutManager(new LinearLayoutManager(mActivity));
        // Rows are separated by a divider that Utils.dip2px makes 10dp high, in the
        // gray_message_bac color.
        mRecycler.addItemDecoration(new DividerItemDecoration(mActivity, 1,
                Utils.dip2px(mActivity, 10), getResources().getColor(R.color.gray_message_bac)));

        mAdapter = new BrokerRecyclerAdapter(mActivity);
        mRecycler.setEmptyView(findViewById(R.id.empty));
        // The source is created here, before onInitData, so the first loadDefaultBrokerInfo has a
        // list to read.
        mBrokerSource = new Broker();
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void onInitData() {
        loadDefaultBrokerInfo();
    }

    @Override
    public void onInitListener() {
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(final int position, final BrokerBean data,
                                    android.support.v7.widget.RecyclerView.Adapter adapter) {
                // data comes from the adapter's getItem, which already subtracts the header count,
                // so it is the tapped row's broker and never the card's.
                CoreSwitchBean switchBean = new CoreSwitchBean("BrokerDetailPage", BrokerAuthorFragment.class);
                Bundle bundle = new Bundle(1);
                bundle.putSerializable("broker", data);
                switchBean.setBundle(bundle);
                switchBean.setAddToBackStack(true);
                switchBean.setRequestCode(BrokerActivity.REQUEST_MODIFY);
                getSwitcher().startActivityForResult(switchBean);
            }
        });

        // A deletion is reported to the hosting BrokerActivity, which chooses the page again.
        mPresenter = new BrokerListPresenter();
        // The cast needs the hosting activity to implement BrokerView; otherwise it throws
        // ClassCastException.
        mPresenter.attachView((BrokerView) mActivity);
        mAdapter.setListener(new BrokerRecyclerAdapter.OperateListener() {
            @Override
            public void call(String mobile) {
                // Call and message differ only in the URI scheme put before the number, "tel:"
                // here and "smsto:" below.
                msgOrCall("tel:" + mobile);
            }

            @Override
            public void message(String mobile) {
                msgOrCall("smsto:" + mobile);
            }

            @Override
            public void delete(final String agencyNo, final int position) {
                DialogUtils.showConfirmDialog(mActivity, "确定删除该代理人吗？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the header-inclusive adapter position captured when the row
                        // was bound, and the presenter is only called after the user confirms.
                        mPresenter.delete(agencyNo, position);
                    }
                });
            }
        });
    }

    /**
     * Builds an Intent that carries only the parsed URI as its data and starts it from the host
     * activity.
     */
    private void msgOrCall(String uri) {
        Uri smsToUri = Uri.parse(uri);
        Intent intent = new Intent();
        intent.setData(smsToUri);
        mActivity.startActivity(intent);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_right_text: {
                CoreSwitchBean switchBean = new CoreSwitchBean("AddBrokerPage", AddBrokerFragment.class);
                switchBean.setAddToBackStack(true);
                // Add and modify use different request codes, so the result of this page can be
                // told apart from the detail page's.
                switchBean.setRequestCode(BrokerActivity.REQUEST_ADD);
                getSwitcher().startActivityForResult(switchBean);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public View setContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_broker_list, null);
    }

    @Override
    public Context getViewContext() {
        return mActivity;
    }

    @Override
    public void deleteSuccess() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume makes changes made on the add or detail pages show when the
        // user comes back.
        loadDefaultBrokerInfo();
    }

    @Override
    public void toast(String content) {
        ToastUtils.show(mActivity, content);
    }

    @Override
    public void showLoading(String content) {
        ProgressDialogUtil.show(mActivity, content);
    }

    @Override
    public void back() {

    }

    /**
     * The isAdded guard stops callbacks that arrive after the fragment has detached from touching
     * the adapter. The list is split into header card and rows again, as on resume.
     */
    @Override
    public void notifyDataChanged() {
        if (isAdded() && null != mAdapter) {
            loadDefaultBrokerInfo();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the attachView made in onInitListener.
        mPresenter.detachView();
    }

    /**
     * Rebuilds the page from mBrokerSource. With entries A (defaultBroker "1"), B and C, the card
     * shows A and the rows are B and C. When several entries are marked, the last one becomes the
     * card, and marked entries never become rows.
     */
    public void loadDefaultBrokerInfo() {
        List<BrokerBean> loadList = new ArrayList<>();
        List<BrokerBean> allBrokerList = mBrokerSource.getList();

        // Any non-empty list takes this branch; an empty one leaves the page through popToBack.
        if ( allBrokerList.size() == 1 || allBrokerList.size() > 0 ) {
            BrokerBean defaultBrokerBean = null;
            for(int i = 0 ; i < allBrokerList.size() ; i++){
                BrokerBean brokerBean = allBrokerList.get(i);
                if ( brokerBean.defaultBroker.equals("1") ) {
                    defaultBrokerBean = brokerBean;
                } else {
                    loadList.add(brokerBean);
                }
            }

            if ( defaultBrokerBean != null ) {
                // Headers are cleared before one is added, so repeated reloads replace the card
                // instead of stacking a new card each time.
                mAdapter.clearHeaders();
                // A final copy is made so the click listener below can capture it.
                final BrokerBean bean = defaultBrokerBean;
                mCardView = new BrokerInfoCardView(mActivity, defaultBrokerBean);
                mAdapter.addHeaders(mCardView.getContentView());
                mCardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CoreSwitchBean switchBean = new CoreSwitchBean("BrokerDetailPage", BrokerAuthorFragment.class);
                        Bundle bundle = new Bundle(1);
                        bundle.putSerializable("broker", bean);
                        switchBean.setBundle(bundle);
                        switchBean.setAddToBackStack(true);
                        switchBean.setRequestCode(BrokerActivity.REQUEST_MODIFY);
                        getSwitcher().startActivityForResult(switchBean);
                    }
                });
            } else {
                // With no default broker, a card left from an earlier load is removed.
                mAdapter.clearHeaders();
                mCardView = null;
            }
            mAdapter.setData(loadList);
            mRecycler.setAdapter(mAdapter);
        } else {
            popToBack();
        }
    }

}
