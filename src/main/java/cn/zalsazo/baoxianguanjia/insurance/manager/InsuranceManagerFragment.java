/*
 * Shows the policy overview as a list grouped by insured person and then by car, each group
 * opening a detail screen for its key. onInitData rebuilds all of it from the policy list: the
 * person groups and car groups are merged into one map, their keys are gathered in order into a
 * name list, and both go to InsuranceManagerAdapter. The rebuild reruns on every resume, on
 * updateUI while the fragment is attached, and on onPolicyDataChanged from the presenter. When
 * there are no groups, the empty view explains whether the user is logged out or simply has no
 * policies, and tapping it opens login only when logged out.
 */
package cn.zalsazo.baoxianguanjia.insurance.manager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.application.BXApplication;
import cn.zalsazo.baoxianguanjia.bean.InsuranceBean;
import cn.zalsazo.baoxianguanjia.data.Policy;
import cn.zalsazo.baoxianguanjia.insurance.presenter.InsurancePresenter;
import cn.zalsazo.baoxianguanjia.insurance.view.InsuranceView;
import cn.zalsazo.baoxianguanjia.login.LoginActivity;
import cn.zalsazo.baoxianguanjia.model.UserDataManager;
import cn.zalsazo.baoxianguanjia.mvp.MvpFragment;
import cn.zalsazo.baoxianguanjia.recyclerview.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InsuranceManagerFragment extends MvpFragment<InsurancePresenter>
        implements InsuranceView {

    /**
     * Custom RecyclerView that shows mEmptyView in place of the list when the adapter has no rows.
     */
    private RecyclerView mRecycleView;
    private Policy mPolicy;
    /**
     * Group key to its policies; holds person groups and car groups together and is recreated on
     * each onInitData.
     */
    private Map<String, List<InsuranceBean>> mInsuranceMap;
    private InsuranceManagerAdapter mAdapter;
    private View mEmptyView;
    private TextView mEmptyText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onInitViews() {
        setTitle("保险管家");
        findViewById(R.id.header_back_ib).setVisibility(View.INVISIBLE);
        mRecycleView = (RecyclerView) findViewById(R.id.recyclerView_list);
        mRecycleView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new InsuranceManagerAdapter();
        mRecycleView.setAdapter(mAdapter);

        mEmptyView = findViewById(R.id.empty_view);
        mRecycleView.setEmptyView(mEmptyView);
        mEmptyText = (TextView) findViewById(R.id.empty_text);
    }

    @Override
    public void onInitData() {
        // Fresh objects on every call, so the data shown never carries over from an earlier
        // rebuild.
        mPolicy = new Policy();
        mInsuranceMap = new HashMap<>();
        if (!mInsuranceMap.isEmpty() || mInsuranceMap != null) {
            mInsuranceMap.clear();
        }

        List<InsuranceBean> insuranceBeanList = mPolicy.getList(0);

        // The same policy list is split two ways: grouped by insured contact, and filtered to car
        // policies which are then grouped by car.
        Map<String, List<InsuranceBean>> insuredMap = UserDataManager.getAllContactByInsuranceList(insuranceBeanList);
        List<InsuranceBean> insuranceBeanCarList = UserDataManager.getAllCarListByInsuranceList(insuranceBeanList);
        Map<String, List<InsuranceBean>> insuredCarMap = UserDataManager.getSameCarListByCarList(insuranceBeanCarList);

        // 保存人名字列表
        List<String> names = new ArrayList<>();
        Set<Map.Entry<String, List<InsuranceBean>>> entries = insuredMap.entrySet();
        for (Map.Entry<String, List<InsuranceBean>> entry : entries) {
            names.add(entry.getKey());
        }
        // 保存保险展示的对象
        mInsuranceMap.putAll(insuredMap);

        // 车牌保险
        if (insuredCarMap != null && !insuredCarMap.isEmpty()) {
            mInsuranceMap.putAll(insuredCarMap);

            Set<Map.Entry<String, List<InsuranceBean>>> entries2 = insuredCarMap.entrySet();
            for (Map.Entry<String, List<InsuranceBean>> entry : entries2) {
                names.add(entry.getKey());
            }
        }

        // The name list fixes row order and each name is also the lookup key into mInsuranceMap.
        mAdapter.setData(names, mInsuranceMap);

        // Set again on each rebuild; the tapped group key goes to the detail screen as the "name"
        // extra.
        mAdapter.setOnItemClick(new InsuranceManagerAdapter.onItemClickListener() {
            @Override
            public void onDetail(String name) {
                Intent intent = new Intent(getActivity(),InsuranceManagerDetailActivity.class);
                intent.putExtra("name",name);
                startActivity(intent);
            }
        });

        // Only the text changes here; the empty view's click action in onInitListener reads the
        // login flag again at tap time.
        if (!application.isLogin) {
            mEmptyText.setText("当前未登录");
        } else {
            mEmptyText.setText("您还没有保单，赶快上传一张吧");
        }
    }

    @Override
    public void updateUI(Bundle bundles) {
        // Guards the rebuild so it does not touch views when the fragment is not attached.
        if (isAdded()) {
            onInitData();
        }
    }

    @Override
    public void onInitListener() {
        mEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When already logged in, the tap does nothing.
                if (!BXApplication.getApplication().isLogin) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on each resume picks up policies and login changes made on other screens,
        // such as after returning from LoginActivity.
        onInitData();
    }

    @Override
    public View setContentView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_insurance_mainpager, null);
        return view;
    }

    @Override
    protected InsurancePresenter createPresenter() {
        // The presenter is attached to this fragment before it is returned, so its callbacks such
        // as onPolicyDataChanged can reach the view.
        InsurancePresenter insurancePresenter = new InsurancePresenter();
        insurancePresenter.attachView(this);
        return insurancePresenter;
    }

    @Override
    public void onPolicyDataChanged() {
        onInitData();
    }

    @Override
    public void onHeaderChanged() {

    }
}
