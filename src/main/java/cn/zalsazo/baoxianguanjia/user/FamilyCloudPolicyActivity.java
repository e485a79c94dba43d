/*
 * Hosts CloudPolicyFragment inside a plain base layout, titled as the family cloud policy page. It
 * passes a bundle with isFromFamilyPolicy set to true and adds the page to the back stack with no
 * animation.
 */
package cn.zalsazo.baoxianguanjia.user;

import android.os.Bundle;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.BaseActivity;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreAnim;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreSwitchBean;

public class FamilyCloudPolicyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        // Runs after setContentView, because switchPage places the fragment into that layout.
        initViews();
        enableSystemBarTint();
    }

    public void initViews() {
        setLeft(true, true, "家庭云保单");
        CoreSwitchBean switchBean = new CoreSwitchBean("FamilyCloudPolicyPage", CloudPolicyFragment.class);
        switchBean.setAddToBackStack(true);
        switchBean.setAnim(CoreAnim.none);
        Bundle aBundle = new Bundle();
        aBundle.putBoolean("isFromFamilyPolicy", true);
        switchBean.setBundle(aBundle);
        switchPage(switchBean);
    }
}
