/*
 * Shows policy progress entries in a list, with an empty placeholder when there are none and a
 * full-screen image when an entry's image is tapped. onCreate builds the list first and then asks
 * the presenter for family policy and schedule data and starts a Policy web update. Results arrive
 * through the two notifyDataChanged overloads, which replace the adapter's contents.
 */
package cn.zalsazo.baoxianguanjia.insurance;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.bean.SchedulePolicyBean;
import cn.zalsazo.baoxianguanjia.data.Policy;
import cn.zalsazo.baoxianguanjia.insurance.presenter.ScheduleCenterPresenter;
import cn.zalsazo.baoxianguanjia.insurance.view.ScheduleCenterView;
import cn.zalsazo.baoxianguanjia.mvp.MvpActivity;
import cn.zalsazo.baoxianguanjia.recyclerview.DividerItemDecoration;
import cn.zalsazo.baoxianguanjia.recyclerview.RecyclerView;
import cn.zalsazo.baoxianguanjia.utils.ToastUtils;
import cn.zalsazo.baoxianguanjia.utils.Utils;
import cn.zalsazo.baoxianguanjia.view.utils.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ScheduleCenterActivity extends MvpActivity<ScheduleCenterPresenter> implements ScheduleCenterView {

    private RecyclerView mRecyclerView;
    private ScheduleRecyclerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);
        // initView must run before initData, because presenter callbacks write into mAdapter,
        // which initView creates.
        initView();
        initData();
    }

    @Override
    protected ScheduleCenterPresenter createPresenter() {
        ScheduleCenterPresenter presenter = new ScheduleCenterPresenter();
        presenter.attachView(this);
        return presenter;
    }

    private void initView() {
        setLeft(true, true, "进度中心");
        enableSystemBarTint();

        mRecyclerView = (RecyclerView) findViewById(R.id.schedule_recycler_list);
        // This is the app's own RecyclerView, which takes the layout's empty placeholder through
        // setEmptyView.
        mRecyclerView.setEmptyView(findViewById(R.id.empty));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Divider spacing is 10 dp converted to pixels for this screen's density.
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1, Utils.dip2px(this, 10), getResources().getColor(R.color.gray_message_bac)));
        mAdapter = new ScheduleRecyclerAdapter(this);
        mRecyclerView.setAdapter(mAdapter);

        // Tapped images open by URL in SingleImageShowFragment.
        mAdapter.setItemClickListener(new ScheduleRecyclerAdapter.ScheduleImageShowListener() {
            @Override
            public void showImage(String imageUrl) {
                SingleImageShowFragment.start(ScheduleCenterActivity.this, imageUrl);
            }
        });
    }

    private void initData() {
        mvpPresenter.requestFamilyPolicy();
        mvpPresenter.updateFamilyInsurancePolicy();
        mvpPresenter.requestData();
        // The Policy instance is local and used only to start its web update.
        Policy mPolicy = new Policy();
        mPolicy.updateFromWeb();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void notifyDataChanged(Map<Integer, List<SchedulePolicyBean>> dataMap, boolean isCompany) {
        // Flattens every group into one list, in the map's iteration order. For example {1:[a,b],
        // 2:null, 3:[c]} gives [a,b,c]. A null map or a null group adds nothing, so the adapter
        // may receive an empty list.
        List<SchedulePolicyBean> scheduleDatas = new ArrayList<>();
        if(dataMap != null) {
            for (Map.Entry<Integer, List<SchedulePolicyBean>> d : dataMap.entrySet()) {
                List<SchedulePolicyBean> list = d.getValue();
                if (list != null) scheduleDatas.addAll(list);
            }
        }
        mAdapter.setData(scheduleDatas, isCompany);
    }

    @Override
    public void notifyDataChanged(List<SchedulePolicyBean> dataList) {
        // This single-list overload always passes false for isCompany.
        mAdapter.setData(dataList, false);
    }

    @Override
    public void toast(String message) {
        // context is inherited from the base activity.
        ToastUtils.show(context, message);
    }

    @Override
    public void showLoading(String text) {
        ProgressDialogUtil.show(context, text);
    }

    @Override
    public void back() {
        // Closes the screen when the presenter asks to go back.
        finish();
    }
}
