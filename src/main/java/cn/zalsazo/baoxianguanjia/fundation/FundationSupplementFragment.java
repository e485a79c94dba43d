/*
 * Shows back-payment records one year at a time, read only from the "fundInfo" bean with no
 * presenter step. The adapter holds the list. loadMore appends one year's records and changes the
 * footer once the adapter holds as many as the bean reports.
 */
package cn.zalsazo.baoxianguanjia.fundation;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.BaseFragment;
import cn.zalsazo.baoxianguanjia.bean.FundBean;
import cn.zalsazo.baoxianguanjia.utils.ClickStatisticsUtils;
import cn.zalsazo.baoxianguanjia.utils.Constants;
import cn.zalsazo.baoxianguanjia.utils.Utils;

import java.util.List;

/**
 * 补缴信息展示
 */

public class FundationSupplementFragment extends BaseFragment {
    private ListView mListView;
    private FundationSupplementAdapter mAdapter;
    private List<FundBean.SupplementChargeBean> mList;
    private FundBean mFundBean;
    private TextView load;
    /**
     * Year last passed to loadMore; the footer click asks for the year before it.
     */
    private int mLastLoadYear;

    @Override
    public View setContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fundation_supplement_fragment, null);
    }

    @Override
    public void onInitViews() {
        View bottom = LayoutInflater.from(getActivity()).inflate(R.layout.bottom_loadnext, null);
        load = (TextView) bottom.findViewById(R.id.load);
        load.setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.fundation_detail_supplement_list);
        mListView.addFooterView(bottom);
        mListView.setFooterDividersEnabled(false);
    }

    @Override
    public void onInitListener() {

    }

    @Override
    public void onInitData() {
        mAdapter = new FundationSupplementAdapter(getActivity());
        mListView.setAdapter(mAdapter);

        mFundBean = getArguments().getParcelable("fundInfo");

        mLastLoadYear = Utils.String2Int(Constants.currentYear);

        mList = mFundBean.parseSupplementChargeList(Constants.currentYear);
        // An empty current year goes to loadMore, which then searches earlier years; otherwise the
        // list starts with the current year's records.
        if (mList.isEmpty()) {
            loadMore(mLastLoadYear);
        } else {
            mAdapter.setData(mList);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_img:
                ClickStatisticsUtils.click(getActivity(), "E08");
                break;
            case R.id.load:
                loadMore(mLastLoadYear - 1);
                break;
        }
    }

    /**
     * 加载指定年份的记录，该年没有记录时继续加载前一年
     */
    private void loadMore(int year) {
        // The click statistic is recorded on every call, including the first load and each
        // recursive step over an empty year.
        ClickStatisticsUtils.click(getActivity(), "E09");
        // The year is stored before the 1970 check, so even a rejected year becomes the base for
        // the next click.
        if ((mLastLoadYear = year) > 1970) {
            if (mAdapter.getCount() < mFundBean.getSupplementListLength()) {
                List<FundBean.SupplementChargeBean> list = mFundBean.parseSupplementChargeList("" + year);
                if (list.size() > 0) {
                    mAdapter.addData(list);
                    // For example, with a total of 8 and 5 already shown, adding 3 makes the
                    // counts equal and the footer reads that there are no more records.
                    if (mAdapter.getCount() == mFundBean.getSupplementListLength()) {
                        load.setText("没有更多记录了");
                    }
                } else {
                    loadMore(year - 1);
                }
            } else {
                load.setText("没有更多记录了");
            }
        }
    }
}
