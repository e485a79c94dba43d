/*
 * Shows the people covered by the stored policies. It loads the policies with Policy().getList(0),
 * groups them by contact through UserDataManager, and hands that map to NumOfSecurityAdapter.
 * onCreate must call initViews before initDate, because initDate uses the RecyclerView that
 * initViews looks up.
 */
package cn.zalsazo.baoxianguanjia.insurance.payment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.BaseActivity;
import cn.zalsazo.baoxianguanjia.bean.InsuranceBean;
import cn.zalsazo.baoxianguanjia.data.Policy;
import cn.zalsazo.baoxianguanjia.model.UserDataManager;

import java.util.HashMap;
import java.util.List;

/**
 * Function: 保障人数
 */

public class NumberOfSecurityActivity extends BaseActivity {

    private RecyclerView mNumOfSecurityView;
    private NumOfSecurityAdapter mNumAdapter;
    private HashMap<String,List<InsuranceBean>> mInsuranceBeanMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number_security);
        enableSystemBarTint();
        initViews();
        initListener();
        // Runs last, since it needs mNumOfSecurityView from initViews.
        initDate();
    }

    public void initViews() {
        mNumOfSecurityView = (RecyclerView) findViewById(R.id.recycleview_security);
    }

    public void initListener() {

    }

    public void initDate() {
        setLeft(true,true,"保障人数");
        //获取所有的保单
        List<InsuranceBean> list = new Policy().getList(0);
        mNumOfSecurityView.setLayoutManager(new LinearLayoutManager(this));
        mNumAdapter = new NumOfSecurityAdapter();
        mNumOfSecurityView.setAdapter(mNumAdapter);
        // Tells the RecyclerView that content changes don't change its own size, so it can skip
        // re-measuring itself.
        mNumOfSecurityView.setHasFixedSize(true);
        //按联系人分组保单
        mInsuranceBeanMap = UserDataManager.getAllContactByInsuranceList(list);
        mNumAdapter.setData(mInsuranceBeanMap);

    }
}
