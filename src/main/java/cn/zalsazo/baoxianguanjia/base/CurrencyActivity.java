package cn.zalsazo.baoxianguanjia.base;

import android.os.Bundle;

import cn.zalsazo.baoxianguanjia.corepage.core.CoreSwitchBean;

/**
 * Host of a page opened with startActivity(CoreSwitchBean): shows the page carried in the intent.
 * The page draws its own header, so the action bar is off.
 */
public class CurrencyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        disableActionBar();
        super.onCreate(savedInstanceState);
        enableSystemBarTint();
        CoreSwitchBean bean = getIntent().getParcelableExtra(EXTRA_SWITCH_BEAN);
        // Stacked so that getPageCount counts it and pages pushed later pop back to it.
        bean.setAddToBackStack(true);
        switchPage(bean);
    }
}
