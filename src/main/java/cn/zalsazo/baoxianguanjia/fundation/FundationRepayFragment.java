/*
 * Lists the account's repayment records one year at a time, with a "load more" footer. It uses the
 * "fundInfo" argument bean directly and registers an adapter listener that switches the header
 * between a combined column and separate principal and interest columns. loadMore steps back one
 * year through records the bean holds, then hands older years to the presenter. The presenter
 * answers through loadCallback, showDialog and alreadyLast.
 */
package cn.zalsazo.baoxianguanjia.fundation;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.bean.FundBean;
import cn.zalsazo.baoxianguanjia.dialog.VerifyDialog;
import cn.zalsazo.baoxianguanjia.fundation.presenter.FundReplayPresenter;
import cn.zalsazo.baoxianguanjia.fundation.view.FundReplayView;
import cn.zalsazo.baoxianguanjia.mvp.MvpFragment;
import cn.zalsazo.baoxianguanjia.utils.Constants;
import cn.zalsazo.baoxianguanjia.utils.Utils;

import java.util.List;

/**
 * 公积金偿还贷款的fragment
 */
public class FundationRepayFragment extends MvpFragment<FundReplayPresenter>
        implements FundReplayView<FundBean.ConsumeBean> {


    private ListView mListView;
    private FundationRepayAdapter mAdapter;
    private List<FundBean.ConsumeBean> mList;
    private FundBean mFund;
    private TextView load;
    private VerifyDialog mVerifyDialog;
    /**
     * Year last requested; lowered by one per loadMore step and reset by loadCallback.
     */
    private int loadedLastYear;
    /**
     * Set by alreadyLast to stop further presenter requests.
     */
    private boolean isFull = false;

    @Override
    public View setContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fundation_repay_fragment, null);
    }

    @Override
    public void onInitViews() {
        View bottom = LayoutInflater.from(getActivity()).inflate(R.layout.bottom_loadnext, null);
        load = (TextView) bottom.findViewById(R.id.load);
        mListView = (ListView) findViewById(R.id.accumulationstream_list);
        mListView.addFooterView(bottom);
        mListView.setFooterDividersEnabled(false);
    }

    @Override
    public void onInitListener() {
        load.setOnClickListener(this);
    }

    @Override
    public void onInitData() {
        mVerifyDialog = VerifyDialog.Manager.createDialog(mActivity, "1");
        mAdapter = new FundationRepayAdapter(getActivity());
        mListView.setAdapter(mAdapter);

        // A missing "fundInfo" bean closes the host activity.
        mFund = getArguments().getParcelable("fundInfo");
        if (mFund == null) {
            getActivity().finish();
        } else {
            loadedLastYear = Utils.String2Int(Constants.currentYear);
            mList = mFund.parseConsumeList(Constants.currentYear);
            // An empty current year triggers loadMore straight away, so the first screen holds the
            // newest year with records.
            if (mList.isEmpty()) {
                loadMore();
            } else {
                mAdapter.notifyDataSetChanged();
            }
            // setData notifies at once, so the header already matches the first record when the
            // list appears.
            mAdapter.setData(mList, new FundationRepayAdapter.OnDataChangedListener() {
                @Override
                public void repaymentCapitalInterest() {
                    // Combined layout: the fourth header column is hidden and the third is
                    // relabelled for the combined amount.
                    View view = findViewById(R.id.head_title4);
                    if (view.getVisibility() != View.GONE) {
                        view.setVisibility(View.GONE);
                    }
                    ((TextView) findViewById(R.id.head_title3)).setText("还款本息");
                }

                @Override
                public void amountOfCapitalAndInterest() {
                    // Separate layout: the fourth header column is shown again and the third is
                    // labelled as principal.
                    View view = findViewById(R.id.head_title4);
                    if (view.getVisibility() != View.VISIBLE) {
                        view.setVisibility(View.VISIBLE);
                    }
                    ((TextView) findViewById(R.id.head_title3)).setText("本金(元)");
                }

            });
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.load:
                loadMore();
                break;
        }
    }

    private void loadMore() {
        // Local branch, taken while fewer records are shown than the bean holds and the year is
        // above 1970. An empty year recurses to the previous one, so two empty years in a row are
        // passed over within one click.
        if (mList.size() < mFund.getConsumeListLength() && loadedLastYear > 1970) {
            loadedLastYear--;
            List<FundBean.ConsumeBean> list = mFund.parseConsumeList("" + loadedLastYear);
            if (!list.isEmpty()) {
                mList.addAll(list);
                mAdapter.notifyDataSetChanged();
            } else {
                loadMore();
            }
        } else {
            // When the bean's records are used up, the lowered year is requested from the
            // presenter, unless alreadyLast has been called.
            loadedLastYear--;
            if (!isFull) {
                mvpPresenter.loadMore(mFund.Gid, loadedLastYear);
            }
        }
    }

    @Override
    protected FundReplayPresenter createPresenter() {
        FundReplayPresenter presenter = new FundReplayPresenter();
        presenter.attachView(this);
        return presenter;
    }

    /**
     * Appends the presenter's records and continues from the year it reports.
     */
    @Override
    public void loadCallback(List<FundBean.ConsumeBean> list, int lastYear) {
        mList.addAll(list);
        mAdapter.notifyDataSetChanged();
        loadedLastYear = lastYear;
    }

    /**
     * Confirming the dialog repeats the request for loadedLastYear with the given type.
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
     * Type "2" identifies this view; the monthly contribution fragment returns "1".
     */
    @Override
    public String getType() {
        return "2";
    }

    @Override
    public void alreadyLast() {
        isFull = true;
        load.setText("没有更多记录了");
    }

}
