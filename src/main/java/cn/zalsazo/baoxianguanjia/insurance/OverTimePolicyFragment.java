/*
 * Lists one contact's policies, where the contact name comes from the "selectedName" fragment
 * argument. loadData reads policy.getList(0), groups the result by contact through UserDataManager
 * and hands that contact's list to the adapter with type code 5. If no grouping is returned, or
 * the adapter ends up empty, the fragment pops back. Tapping a row opens the policy detail with
 * request code 1. A RESULT_OK delivered to either result callback reruns loadData, so an emptied
 * list closes the page.
 */
package cn.zalsazo.baoxianguanjia.insurance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.BaseFragment;
import cn.zalsazo.baoxianguanjia.bean.InsuranceBean;
import cn.zalsazo.baoxianguanjia.data.Policy;
import cn.zalsazo.baoxianguanjia.model.UserDataManager;
import cn.zalsazo.baoxianguanjia.recyclerview.DividerItemDecoration;

import java.util.List;
import java.util.Map;

/**
 * 过期保单
 */
public class OverTimePolicyFragment extends BaseFragment {

    private RecyclerView mRecyclerView;
    private PolicyRecyclerAdapter mAdapter;
    /**
     * This is the grouping key passed to the map lookup in loadData. If it is empty or null,
     * loading is skipped.
     */
    private String mCurrentName;   //当前选中的联系人名字


    @Override
    public void onInitViews() {
        setTitle("过期保单");
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

        DividerItemDecoration decoration = new DividerItemDecoration(mActivity, LinearLayoutManager.VERTICAL, 10, getResources().getColor(R.color.gray_message_bac));
        mRecyclerView.addItemDecoration(decoration);

        mAdapter = new PolicyRecyclerAdapter(mActivity);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onInitData() {

        Bundle bundle = getArguments();
        if(bundle != null ){
            // Without arguments, neither the name nor the data is loaded, and the list stays empty
            // without popping back.
            mCurrentName = bundle.getString("selectedName");
            loadData();
        }
    }

    private void loadData(){
        // An empty name returns before any lookup, so the page stays open with no rows.
        if(TextUtils.isEmpty(mCurrentName)){
           return;
        }
        Policy policy = new Policy();
        List<InsuranceBean>allList = policy.getList(0);
        Map<String,List<InsuranceBean>>map = UserDataManager.getAllContactByInsuranceList(allList); //按联系人分组的保单
        if(map != null){
            // If the contact has no entry in the map, the lookup yields null, and that null is
            // what reaches the adapter.
            List<InsuranceBean>timeOutList = map.get(mCurrentName);  //当前联系人的保单
            mAdapter.notifyDataChanged(timeOutList, 5);
        }
        // The back-navigation check reads the adapter's list after the update. A contact whose
        // policies are all gone therefore closes this page.
        if(map == null || mAdapter.getList().isEmpty()){
            popToBack();     //回到上一页
        }
    }

    @Override
    public void onInitListener() {
        mAdapter.setOnItemClickListener(new PolicyRecyclerAdapter.OnItemClickListener() {
            @Override
            public void OnItemClickListener(InsuranceBean insuranceBean, int position) {
                //跳转保单详情
                Intent intent = new Intent(getActivity(), NewInsuranceDetailActivity.class);
                intent.putExtra("InsuranceId", insuranceBean.id);
                // Request code 1 is sent, but the result handlers below check only resultCode.
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    public View setContentView(LayoutInflater inflater) {

        return inflater.inflate(R.layout.fragment_overtime_policy, null);
    }

    @Override
    public void onResultHandle(int requestCode, int resultCode, Intent data) {
        super.onResultHandle(requestCode, resultCode, data);
        // Any request code with RESULT_OK reloads the list.
        if(resultCode == Activity.RESULT_OK){
            loadData();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This has the same reload rule as onResultHandle, applied to results delivered through
        // the platform callback.
        if(resultCode == Activity.RESULT_OK){
            loadData();
        }
    }
}
