/*
 * Lists policies in a RecyclerView for one policy type, which comes from the fragment arguments.
 * It also hands that list to the scrollable-layout helper as its scrollable view. onInitViews sets
 * up the list, onInitListener creates the adapter, and onInitData fills that adapter, so
 * onInitData must run after onInitListener. Tapping an item opens the policy detail screen.
 */
package cn.zalsazo.baoxianguanjia.insurance;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.BaseFragment;
import cn.zalsazo.baoxianguanjia.base.POLICY;
import cn.zalsazo.baoxianguanjia.bean.InsuranceBean;
import cn.zalsazo.baoxianguanjia.data.Policy;
import cn.zalsazo.baoxianguanjia.recyclerview.DividerItemDecoration;
import cn.zalsazo.baoxianguanjia.recyclerview.RecyclerView;

import com.cpoopc.scrollablelayoutlib.ScrollableHelper;

import java.util.List;

public class PolicyListFragment extends BaseFragment implements ScrollableHelper.ScrollableContainer {
    private RecyclerView mRecyclerView;
    private PolicyRecyclerAdapter mInsuranceListViewAdapter;

    /**
     * Stays ALL only when no arguments exist. If a bundle lacks the key, Bundle.getInt returns 0.
     */
    public int mPolicyType = POLICY.State.ALL;

    @Override
    public void onInitViews() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        Bundle bundle = getArguments();
        if (null != bundle) {
            mPolicyType = bundle.getInt("policyType");
        }
        mRecyclerView.setEmptyView(findViewById(R.id.empty));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(mActivity, LinearLayoutManager.VERTICAL, 2, getResources().getColor(R.color.gray_message_bac)));
    }

    @Override
    public void onInitData() {
        Policy policy = new Policy();
        List<InsuranceBean> list = policy.getList();
        // The adapter gets the full list together with the type.
        mInsuranceListViewAdapter.notifyDataChanged(list, mPolicyType);
    }

    @Override
    public void onInitListener() {

        mInsuranceListViewAdapter = new PolicyRecyclerAdapter(mActivity);
        mRecyclerView.setAdapter(mInsuranceListViewAdapter);
        mInsuranceListViewAdapter.setOnItemClickListener(new PolicyRecyclerAdapter.OnItemClickListener() {
            @Override
            public void OnItemClickListener(InsuranceBean insuranceBean, int position) {
                Intent intent = new Intent(getActivity(), NewInsuranceDetailActivity.class);
                intent.putExtra("InsuranceId", insuranceBean.id);
                // Started through the parent fragment, so the result for request code 1 goes to
                // the parent's onActivityResult.
                getParentFragment().startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    public void updateUI(Bundle args) {
        // Reloads only while the fragment is attached.
        if (isAdded()) {
            onInitData();
        }
    }

    @Override
    public View getScrollableView() {
        return mRecyclerView;
    }

    @Override
    public View setContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_policy_list, null);
    }
}
