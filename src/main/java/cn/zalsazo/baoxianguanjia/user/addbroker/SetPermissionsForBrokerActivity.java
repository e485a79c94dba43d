/*
 * Shows the user's policies for status 4 in a RecyclerView through PolicyPermissionListAdapter,
 * with a title bar and a switch above the list. onCreate sets the layout, then calls initViews,
 * initListener and initData in that order; initData relies on the views that initViews has already
 * found.
 */
package cn.zalsazo.baoxianguanjia.user.addbroker;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.BaseActivity;
import cn.zalsazo.baoxianguanjia.bean.InsuranceBean;
import cn.zalsazo.baoxianguanjia.data.Policy;
import cn.zalsazo.baoxianguanjia.view.FullLinearLayoutManager;

import java.util.List;

public class SetPermissionsForBrokerActivity extends BaseActivity {
    private PolicyPermissionListAdapter mAdapter;
    private CheckBox mAllPermissionToggBtn;
    private RecyclerView mPolicyPermissionList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, which looks up views in it.
        setContentView(R.layout.activity_setpermission_for_broker);
        enableSystemBarTint();
        initViews();
        initListener();
        initData();
    }


    @Override
    public void onClick(View v) {
        v.getId();
    }

    public void initViews() {
        mAllPermissionToggBtn = (CheckBox) findViewById(R.id.toggbtn_switch_permission);
        mPolicyPermissionList = (RecyclerView) findViewById(R.id.policy_permission_list);
    }

    public void initListener() {

    }

    /**
     * Attaches the adapter before loading the data, so setData's refresh reaches a RecyclerView
     * that is already bound.
     */
    public void initData() {
        setLeft(true, true, "设置代理人权限");

        mPolicyPermissionList.setLayoutManager(new FullLinearLayoutManager(this));
        mAdapter = new PolicyPermissionListAdapter();
        mPolicyPermissionList.setAdapter(mAdapter);
        mPolicyPermissionList.setHasFixedSize(true);

        // Loads the list once, synchronously, when the screen is created; reopening the screen is
        // the only way to refresh it.
        List<InsuranceBean> protectingList = new Policy().getListByStatus(4);
        mAdapter.setData(protectingList);
    }
}
