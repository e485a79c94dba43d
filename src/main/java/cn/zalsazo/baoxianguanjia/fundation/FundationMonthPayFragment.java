/*
 * Shows an account's monthly contribution records one year at a time, with a "load more" footer.
 * onInitData looks up the stored account by Gid and shows the current year's records. Each footer
 * click runs loadMore, which steps back one year through records the bean already holds. Once
 * those are shown, it asks the presenter for older years; the presenter answers through
 * loadCallback, showDialog and alreadyLast.
 */
package cn.zalsazo.baoxianguanjia.fundation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.bean.FundBean;
import cn.zalsazo.baoxianguanjia.data.Fund;
import cn.zalsazo.baoxianguanjia.dialog.VerifyDialog;
import cn.zalsazo.baoxianguanjia.fundation.presenter.FundReplayPresenter;
import cn.zalsazo.baoxianguanjia.fundation.view.FundReplayView;
import cn.zalsazo.baoxianguanjia.mvp.MvpFragment;
import cn.zalsazo.baoxianguanjia.utils.ClickStatisticsUtils;
import cn.zalsazo.baoxianguanjia.utils.Constants;
import cn.zalsazo.baoxianguanjia.utils.ToastUtils;
import cn.zalsazo.baoxianguanjia.utils.Utils;

import java.util.List;

public class FundationMonthPayFragment extends MvpFragment<FundReplayPresenter>
        implements FundReplayView<FundBean.ChargeBean> {
    private ListView mListView;
    private FundationMonthPayAdapter mAdapter;
    private List<FundBean.ChargeBean> mList;
    private FundBean mFund;
    private TextView load;
    private VerifyDialog mVerifyDialog;
    /**
     * Year last requested. It starts at the current year, drops by one on every loadMore step, and
     * is replaced by the year loadCallback reports.
     */
    private int loadedLastYear;
    /**
     * Set by alreadyLast; once true, loadMore no longer asks the presenter.
     */
    private boolean isFull = false;
    private int Gid;

    @Override
    public View setContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fundation_month_pay_fragment, null);
    }

    @Override
    public void onInitViews() {
        View bottom = LayoutInflater.from(getActivity()).inflate(R.layout.bottom_loadnext, null);
        load = (TextView) bottom.findViewById(R.id.load);
        load.setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.fundation_detail_month_pay_list);
        mListView.addFooterView(bottom);
        mListView.setFooterDividersEnabled(false);
    }

    @Override
    public void onInitListener() {

    }

    @Override
    public void onInitData() {
        mVerifyDialog = VerifyDialog.Manager.createDialog(mActivity, "1");
        mAdapter = new FundationMonthPayAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        // Only Gid is taken from the passed bean; the records shown come from the Fund query
        // below. With no arguments, Gid stays 0.
        Bundle data = getArguments();
        if (data != null) {
            FundBean fundBean = data.getParcelable("fundInfo");
            Gid = fundBean.Gid;
        }

        loadedLastYear = Utils.String2Int(Constants.currentYear);
        // A null query result means no stored account for this Gid, so a toast is shown and the
        // host activity is closed.
        mFund = new Fund().query(new String[]{"Gid"}, new Object[]{Gid}) == null ? null
                : new FundBean(new Fund().query(new String[]{"Gid"}, new Object[]{Gid}));
        if (mFund == null) {
            ToastUtils.show(getActivity(), "公积金账号不存在");
            getActivity().finish();
        } else {
            mList = mFund.parseChargeList(Constants.currentYear);
            // With nothing for the current year, loadMore runs at once, so the first screen holds
            // the newest year that has records.
            if (mList.isEmpty()) {
                loadMore();
            } else {
                mAdapter.notifyDataSetChanged();
            }
            mAdapter.setData(mList);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.load:
                ClickStatisticsUtils.click(getActivity(), "E09");
                loadMore();
                break;
            default:
                break;
        }
    }

    private void loadMore() {
        // Local branch, taken while fewer records are shown than the bean holds and the year is
        // above 1970. For example, with 5 of 12 shown, the year drops by one and that year is
        // parsed; an empty year recurses to the year before it, so several empty years pass in one
        // click.
        if (mList.size() < mFund.getChargeListLength() && loadedLastYear > 1970) {
            loadedLastYear--;
            List<FundBean.ChargeBean> list = mFund.parseChargeList("" + loadedLastYear);
            if (list.size() > 0) {
                mList.addAll(list);
                mAdapter.notifyDataSetChanged();
            } else {
                loadMore();
            }
        } else {
            // When the bean's records are used up, the year is still lowered and requested from
            // the presenter, unless alreadyLast has marked the list complete.
            loadedLastYear--;
            if (!isFull) {
                mvpPresenter.loadMore(mFund.Gid, loadedLastYear);
            }
        }
    }

    @Override
    public void loadCallback(List<FundBean.ChargeBean> list, int lastYear) {
        mList.addAll(list);
        mAdapter.notifyDataSetChanged();
        loadedLastYear = lastYear;
    }

    /**
     * The dialog's confirm button repeats the presenter request for loadedLastYear with the given
     * type; the getters below return what the dialog holds.
     */
    @Override
    public void showDialog(final int type, String url) {
        //验证码弹框
        mVerifyDialog.show(url, mFund.City, mFund.Gid + "", type,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //加载更多
                        mvpPresenter.loadMore(mFund.Gid, loadedLastYear, type);
                    }
                });
    }


    @Override
    public String getPicCode() {
        return mVerifyDialog.getImageCode();
    }

    @Override
    public String getPassword() {
        return mVerifyDialog.getPassword();
    }

    @Override
    public String getCid() {
        return mVerifyDialog.getCid();
    }

    /**
     * Type "1" identifies this view; the repayment fragment returns "2".
     */
    @Override
    public String getType() {
        return "1";
    }

    @Override
    public void alreadyLast() {
        isFull = true;
        load.setText("没有更多记录了");
    }


    @Override
    protected FundReplayPresenter createPresenter() {
        FundReplayPresenter presenter = new FundReplayPresenter();
        presenter.attachView(this);
        return presenter;
    }

}
