/*
 * Shows one contact's premium details, using the contact name passed as the "name" extra. It
 * groups all protected policies by contact and takes this contact's list. The list is passed
 * through UserDataManager.getUserPolicyForYear and shown in UserPremiumAdapter.
 * UserDataManager.getYearPolicyPayed on the contact's full list gives the displayed total.
 */
package cn.zalsazo.baoxianguanjia.insurance.payment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.BaseActivity;
import cn.zalsazo.baoxianguanjia.bean.InsuranceBean;
import cn.zalsazo.baoxianguanjia.data.Policy;
import cn.zalsazo.baoxianguanjia.model.UserDataManager;
import cn.zalsazo.baoxianguanjia.utils.Utils;

import java.util.HashMap;
import java.util.List;

public class UserPremiumDetailActivity extends BaseActivity {
	private TextView mTvPremium;
	private RecyclerView mRecycleview;
	private UserPremiumAdapter mUserPremiumAdapter;
	private HashMap<String, List<InsuranceBean>> mInsuranceBeanMap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_premium_detail);
		// initViews runs before initData because initData uses the views it finds.
		enableSystemBarTint();
		initViews();
		initListener();
		initData();
	}

	public void initViews() {
		mRecycleview = (RecyclerView) findViewById(R.id.recycleview_user_premium);
		mTvPremium = (TextView) findViewById(R.id.tv_total_payment);
	}

	public void initListener() {

	}

	public void initData() {
		String name = getIntent().getStringExtra("name");
		// The title is set only when a name was passed. Without one, the list and total are still
		// built from the lookup for that name.
		if (!TextUtils.isEmpty(name)) {
			setLeft(true, true, name + "保费详情");
		}
		mUserPremiumAdapter = new UserPremiumAdapter();
		mRecycleview.setLayoutManager(new LinearLayoutManager(this));
		mRecycleview.setAdapter(mUserPremiumAdapter);
		List<InsuranceBean> list = new Policy().getProtectedList();
		mInsuranceBeanMap = UserDataManager.getAllContactByInsuranceList(list);
		List<InsuranceBean> mInsuranceList = mInsuranceBeanMap.get(name);
		// The rows come from the year-filtered list, while the total is computed from the
		// contact's full list on the next calls.
		List<InsuranceBean> userList = UserDataManager.getUserPolicyForYear(mInsuranceList);
		
		mUserPremiumAdapter.setData(userList);
		String totalPay = UserDataManager.getYearPolicyPayed(mInsuranceList);
		mTvPremium.setText("总计：" + Utils.moneyFormat(totalPay) + "元");
	}

}
