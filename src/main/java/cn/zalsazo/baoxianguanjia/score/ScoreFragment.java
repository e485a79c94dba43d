/*
 * Web-view fragment whose header carries a "积分规则" text button. A tap on that button records click
 * statistics under "J0901". It then opens the rule page as a new web page through the switcher.
 */
package cn.zalsazo.baoxianguanjia.score;

import android.view.View;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.BaseWebViewFragment;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreSwitchBean;
import cn.zalsazo.baoxianguanjia.model.DataManager;
import cn.zalsazo.baoxianguanjia.utils.ClickStatisticsUtils;

public class ScoreFragment extends BaseWebViewFragment {

    private static final String url="http://points.example/index.php/IntegralRecord/integralRule";

    @Override
    public void onInitViews() {
        super.onInitViews();
    }

    @Override
    public void onInitData() {
    }

    @Override
    public void onInitListener() {
        // Passing this as the listener routes header taps to onClick below.
        setRightText("积分规则",this);
    }

    @Override
    public void onClick(View v) {
        // The super call runs first so the base fragment still handles its own header views.
        super.onClick(v);
        if (v.getId()== R.id.header_right_text){
            ClickStatisticsUtils.click(mActivity,"J0901");
            CoreSwitchBean switchBean= DataManager.createWebCoreSwitchBean("ScoreRulePage",url,"积分规则");
            // Marks the new page's bundle with checkHijack=true before starting it; the receiving
            // page reads the flag.
            switchBean.getBundle().putBoolean("checkHijack",true);
            getSwitcher().startActivity(switchBean);
        }
    }
}
