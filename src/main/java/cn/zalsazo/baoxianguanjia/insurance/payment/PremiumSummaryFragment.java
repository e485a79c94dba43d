/*
 * Shows one row per insured contact with their premium for Constants.currentYear, plus an overall
 * yearly total. onInitData loads the protected policies from Policy and groups them by contact
 * through UserDataManager. It hands the grouped map to PremiumSummaryRecycleAdapter, which drops
 * contacts whose yearly total is not positive. Tapping a row opens UserPremiumDetailActivity with
 * the contact name as the "name" extra.
 */
package cn.zalsazo.baoxianguanjia.insurance.payment;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.BaseFragment;
import cn.zalsazo.baoxianguanjia.bean.InsuranceBean;
import cn.zalsazo.baoxianguanjia.data.Policy;
import cn.zalsazo.baoxianguanjia.home.PaymentCalculateHelper;
import cn.zalsazo.baoxianguanjia.model.UserDataManager;
import cn.zalsazo.baoxianguanjia.recyclerview.RecyclerView;
import cn.zalsazo.baoxianguanjia.utils.Constants;
import cn.zalsazo.baoxianguanjia.utils.Utils;

import java.util.HashMap;
import java.util.List;

/**
 * 保费明细列表
 */
public class PremiumSummaryFragment extends BaseFragment {

    private HashMap<String, List<InsuranceBean>> mInsuranceBeanMap;
    private Context mContext;
    private PremiumSummaryRecycleAdapter mPremiumSummaryAdapter;
    private RecyclerView mPremiumSummaryView;
    private TextView mTotalPremium;

    @Override
    public View setContentView(LayoutInflater inflater) {
        // The context is captured here, during view creation, before onInitViews and onInitData
        // run.
        mContext = getActivity();
        return inflater.inflate(R.layout.fragment_premium_summary, null);
    }

    @Override
    public void onInitViews() {
        mPremiumSummaryView = (RecyclerView) findViewById(R.id.recycleview_premium_summary);
        mTotalPremium = (TextView) findViewById(R.id.tv_total_payment);
        // The empty view belongs to the project's own RecyclerView subclass and is shown when the
        // adapter has no rows.
        mPremiumSummaryView.setEmptyView(findViewById(R.id.empty));
    }

    @Override
    public void onInitData() {
        List<InsuranceBean> list = new Policy().getProtectedList();
        mPremiumSummaryView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mPremiumSummaryAdapter = new PremiumSummaryRecycleAdapter();
        mPremiumSummaryView.setAdapter(mPremiumSummaryAdapter);
        mPremiumSummaryView.setHasFixedSize(true);
        mInsuranceBeanMap = UserDataManager.getAllContactByInsuranceList(list);

        mPremiumSummaryAdapter.setData(mInsuranceBeanMap);

        PaymentCalculateHelper helper = new PaymentCalculateHelper();

        // Constants.currentYear is text and is converted to an int before the yearly total is
        // computed over all policies.
        double totalPay = helper.calculateYear(Utils.String2Int(Constants.currentYear));
        // A total of zero or less hides the label, but its text is still set on the next line.
        if (totalPay > 0) {
            mTotalPremium.setVisibility(View.VISIBLE);
        } else {
            mTotalPremium.setVisibility(View.GONE);
        }
        mTotalPremium.setText("总计：" + Utils.moneyFormat("" + totalPay) + "元");

        mPremiumSummaryAdapter.setOnItemClickListener(new PremiumSummaryRecycleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, String name) {
                Intent intent = new Intent(getActivity(), UserPremiumDetailActivity.class);
                intent.putExtra("name", name);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onInitListener() {
    }
}
