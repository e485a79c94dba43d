/*
 * Holds the policy list for subclasses and, if the fragment is added, immediately calls
 * updatePolicies, which does nothing unless overridden.
 */
package cn.zalsazo.baoxianguanjia.insurance;

import cn.zalsazo.baoxianguanjia.base.BaseFragment;
import cn.zalsazo.baoxianguanjia.bean.InsuranceBean;

import java.util.List;

public abstract class PolicyBaseFragment extends BaseFragment {
    protected List<InsuranceBean> mPolicyList;

    public void setPolicyList(List<InsuranceBean> policyList) {
        mPolicyList = policyList;
        if (isAdded())
            updatePolicies();
    }

    public void updatePolicies() {
    }
}
