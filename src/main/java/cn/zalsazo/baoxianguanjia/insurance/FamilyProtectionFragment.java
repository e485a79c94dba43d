/*
 * Shows one of two child pages inside fragment_container and switches between them from a radio
 * group. onInitData opens the policy page (InsuranceFragment) first, and the group's listener
 * swaps in NewProtectedFragment or InsuranceFragment. The listener uses mRG, so mRG must already
 * be assigned by onInitViews when the listener is attached. Activity results and updateUI calls
 * are forwarded to every non-null child fragment.
 */
package cn.zalsazo.baoxianguanjia.insurance;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.BaseFragment;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreAnim;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreSwitchBean;

import java.util.List;

public class FamilyProtectionFragment extends BaseFragment {

    private RadioGroup mRG;

    @Override
    public void onInitViews() {
        mRG = (RadioGroup) findViewById(R.id.family_protection_rg);
    }

    @Override
    public void onInitData() {
        // The child gets this fragment's own arguments and no transition animation, the same way
        // the listener switches pages later.
        CoreSwitchBean switchBean = new CoreSwitchBean("InsurancePolicyPage", InsuranceFragment.class);
        switchBean.setBundle(getArguments());
        switchBean.setAnim(CoreAnim.none);
        switchChild(switchBean);
    }

    @Override
    public void onInitListener() {
        mRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Class Clazz;
                String pageName;
                // Any checked id other than family_protection_rb falls back to the policy page,
                // including -1, which RadioGroup reports when the check is cleared.
                if (checkedId == R.id.family_protection_rb) {
                    Clazz = NewProtectedFragment.class;
                    pageName = "ProtectedPage";
                } else {
                    Clazz = InsuranceFragment.class;
                    pageName = "InsurancePolicyPage";
                }
                CoreSwitchBean switchBean = new CoreSwitchBean(pageName, Clazz);
                switchBean.setBundle(getArguments());
                switchBean.setAnim(CoreAnim.none);
                switchChild(switchBean);
            }
        });
    }

    @Override
    public int getChildContainerId() {
        return R.id.fragment_container;
    }

    @Override
    public View setContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_family_protection, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each child receives the result before super handles it; every child is cast to
        // BaseFragment, so any other fragment type here throws ClassCastException.
        List<Fragment> frags = getChildFragmentManager().getFragments();
        if (frags != null) {
            for (Fragment f : frags) {
                if (f != null) {
                    ((BaseFragment) f).onResultHandle(requestCode, resultCode, data);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void updateUI(Bundle bundle) {
        // The bundle is passed through unchanged, and may be null (InsuranceActivity sends null).
        List<Fragment> frags = getChildFragmentManager().getFragments();
        if (frags != null) {
            for (Fragment f : frags) {
                if (f != null) {
                    ((BaseFragment) f).updateUI(bundle);
                }
            }
        }
    }
}
