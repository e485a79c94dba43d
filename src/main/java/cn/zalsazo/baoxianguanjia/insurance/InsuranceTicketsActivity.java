/*
 * Hosts the card page: it sets the shared base layout and system bar tint, then uses the base
 * class page switch to open CardFragmentNew under the name "CardPage". The page is added to the
 * back stack and shown with no animation.
 */
package cn.zalsazo.baoxianguanjia.insurance;

import android.os.Bundle;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.BaseActivity;
import cn.zalsazo.baoxianguanjia.card.CardFragmentNew;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreAnim;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreSwitchBean;

public class InsuranceTicketsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);
		enableSystemBarTint(); // 设置状态栏和NavigationBar到页面
		CoreSwitchBean switchBean = new CoreSwitchBean("CardPage", CardFragmentNew.class);
		switchBean.setAddToBackStack(true);
		switchBean.setAnim(CoreAnim.none);
		switchPage(switchBean);
	}

}
