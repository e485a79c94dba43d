/*
 * Lists the year's per-insured premium entries on a policy page. onInitViews binds the
 * RecyclerView and its empty view. onInitData runs the inherited mPolicyList through
 * UserDataManager.getUserPolicyForYear and feeds the result to a UserPremiumAdapter.
 * updatePolicies simply reruns onInitData.
 */
package cn.zalsazo.baoxianguanjia.insurance.manager;

import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.bean.InsuranceBean;
import cn.zalsazo.baoxianguanjia.insurance.PolicyBaseFragment;
import cn.zalsazo.baoxianguanjia.insurance.payment.UserPremiumAdapter;
import cn.zalsazo.baoxianguanjia.model.UserDataManager;
import cn.zalsazo.baoxianguanjia.recyclerview.RecyclerView;

import java.util.List;

public class YearPayFragment extends PolicyBaseFragment {
    private RecyclerView mRecycleview;
    private UserPremiumAdapter mUserPremiumAdapter;

    @Override
    public void onInitViews() {
        mRecycleview =(RecyclerView) findViewById(R.id.recycleview_user_premium);
        mRecycleview.setEmptyView(findViewById(R.id.empty_view));
    }

    @Override
    public void onInitData() {
        // Each call that has a policy list builds a fresh adapter and layout manager, so
        // updatePolicies replaces the previous adapter rather than reusing it.
        if (mPolicyList != null) {
            mUserPremiumAdapter = new UserPremiumAdapter();
            mRecycleview.setLayoutManager(new LinearLayoutManager(getActivity()));
            mRecycleview.setAdapter(mUserPremiumAdapter);
            List<InsuranceBean> userList = UserDataManager.getUserPolicyForYear(mPolicyList);
            mUserPremiumAdapter.setData(userList);
        }else {
            mUserPremiumAdapter.setData(null);
        }
    }

    @Override
    public void onInitListener() {

    }

    @Override
    public View setContentView(LayoutInflater inflater) {
        // The layout is inflated without a parent, so its root gets no parent-supplied layout
        // params.
        return inflater.inflate(R.layout.fragment_user_premium, null);
    }

    @Override
    public void updatePolicies() {
        onInitData();
    }
}
