/*
 * Shows one tab's policies as cards, filtered by three radio buttons: valid, expired and all. Each
 * button's label carries a count taken from mPolicyList. onInitListener creates the card adapter
 * and wires the buttons, and onInitData recounts the labels, refreshes the child fragments and
 * re-filters the cards, so onInitData needs the adapter to exist first. updateUI and
 * updatePolicies both rerun onInitData, updateUI only while the fragment is attached.
 */
package cn.zalsazo.baoxianguanjia.insurance.manager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.BaseFragment;
import cn.zalsazo.baoxianguanjia.base.POLICY;
import cn.zalsazo.baoxianguanjia.bean.InsuranceBean;
import cn.zalsazo.baoxianguanjia.insurance.NewInsuranceDetailActivity;
import cn.zalsazo.baoxianguanjia.insurance.PolicyBaseFragment;
import cn.zalsazo.baoxianguanjia.recyclerview.DividerItemDecoration;
import cn.zalsazo.baoxianguanjia.recyclerview.RecyclerView;
import cn.zalsazo.baoxianguanjia.utils.Utils;

import java.util.Map;

public class PolicyItemFragment extends PolicyBaseFragment {
    private RadioGroup mRadioGroup;
    private RadioButton mUseRB, mTimeOutRB, mAllRB;
    private RecyclerView mRecyclerView;
    private PolicyManagerCardAdapter mInsuranceListViewAdapter;
    /**
     * Matches the button checked at the end of onInitListener, so the first fill shows valid
     * policies.
     */
    private int mSelectedType = POLICY.State.PROTECTING;

    @Override
    public void onInitViews() {
        mRadioGroup = (RadioGroup) findViewById(R.id.protected_group_main);
        mUseRB = (RadioButton) findViewById(R.id.rb_use_policy);
        mTimeOutRB = (RadioButton) findViewById(R.id.rb_timeout);
        mAllRB = (RadioButton) findViewById(R.id.rb_all);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setEmptyView(findViewById(R.id.empty));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

        mRecyclerView.addItemDecoration(new DividerItemDecoration(mActivity, 1,
                2, getResources().getColor(R.color.gray_message_bac)));
    }

    @Override
    public void onInitData() {
        // A null policy list counts as zero, so the labels still show "(0)" and the loop below
        // does not run.
        int all = 0;
        if (mPolicyList != null) {
            all = mPolicyList.size();
        }
        String string = String.format("全部保单(%s)", all);
        mAllRB.setText(string);

        int failed = 0;
        int using = 0;

        for (int i = 0; i < all; i++) {
            InsuranceBean insuranceBean = mPolicyList.get(i);
            // Status is stored as text and converted before it is compared. For example, statuses
            // PROTECTING, TIMEOUT, MANUAL and one other value give all 4, expired 1 and valid 2.
            // The other value appears only in the all count.
            int status = Utils.String2Int(insuranceBean.Status);
            if (status == POLICY.State.TIMEOUT) {
                // 过期保单
                failed++;
            } else if (status == POLICY.State.PROTECTING || status == POLICY.State.MANUAL) {
                using++;
            }
        }
        string = String.format("过期保单(%s)", failed);
        mTimeOutRB.setText(string);

        string = String.format("有效保单(%s)", using);
        mUseRB.setText(string);

        if (mChilds != null) {
            for (Map.Entry<String, BaseFragment> entry : mChilds.entrySet()) {
                entry.getValue().updateUI(null);
            }
        }
        // Re-filters the cards with the current list and the selected radio type, so the filter
        // survives a data refresh.
        mInsuranceListViewAdapter.notifyDataChanged(mPolicyList, mSelectedType);
    }

    @Override
    public void onInitListener() {
        // The adapter is created here, not in onInitViews, so any onInitData call before this
        // point would find it null.
        mInsuranceListViewAdapter = new PolicyManagerCardAdapter(mActivity);
        mRecyclerView.setAdapter(mInsuranceListViewAdapter);
        mInsuranceListViewAdapter.setOnItemClickListener(new PolicyManagerCardAdapter.OnItemClickListener() {
            @Override
            public void OnItemClickListener(InsuranceBean insuranceBeanEntity, int position) {
                Intent intent = new Intent(getActivity(), NewInsuranceDetailActivity.class);
                intent.putExtra("InsuranceId",insuranceBeanEntity.id);
                // Started from the host activity, so the result with request code 1 goes to the
                // activity's onActivityResult and not to this fragment.
                getActivity().startActivityForResult(intent,1);
            }
        });

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An unmatched id leaves mSelectedType as it was, and the list is still
                // re-filtered with that type.
                switch (checkedId) {
                    case R.id.rb_all:

                        mSelectedType = POLICY.State.ALL;
                        break;
                    case R.id.rb_timeout:

                        mSelectedType = POLICY.State.TIMEOUT;
                        break;
                    case R.id.rb_use_policy:

                        mSelectedType = POLICY.State.PROTECTING;
                        break;
                }
                mInsuranceListViewAdapter.notifyDataChanged(mPolicyList, mSelectedType);
            }
        });

        // Runs after the change listener is registered, so checking the valid button goes through
        // that listener and applies the PROTECTING filter.
        mUseRB.setChecked(true);
    }

    @Override
    public void updateUI(Bundle bundles) {
        if (isAdded()) {
            onInitData();
        }
    }

    @Override
    public View setContentView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.recycler_view, null);
        return view;
    }

    @Override
    public void updatePolicies() {
        onInitData();
    }

}
