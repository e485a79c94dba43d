/*
 * Shared base for the three card tabs. It inflates the list layout, first fills the adapter from
 * the list passed in its arguments, and on every resume reloads from the presenter. Subclasses
 * pick the label text, adapter, list and count display. The presenter is created and attached
 * here, set as the adapter's card-operation callback, and registers a receiver in onInitListener
 * that is unregistered in onDetach.
 */
package cn.zalsazo.baoxianguanjia.card;

import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.bean.CardBean;
import cn.zalsazo.baoxianguanjia.card.presenter.BaseCardPresenter;
import cn.zalsazo.baoxianguanjia.card.view.BaseCardView;
import cn.zalsazo.baoxianguanjia.mvp.MvpFragment;
import cn.zalsazo.baoxianguanjia.recyclerview.DividerItemDecoration;
import cn.zalsazo.baoxianguanjia.recyclerview.RecyclerView;
import cn.zalsazo.baoxianguanjia.utils.ToastUtils;
import cn.zalsazo.baoxianguanjia.utils.Utils;
import cn.zalsazo.baoxianguanjia.view.utils.ProgressDialogUtil;

import java.util.List;

/**
 * 卡券界面父类
 */
public abstract class BaseCardFragment extends MvpFragment<BaseCardPresenter> implements BaseCardView {
    private RecyclerView mRecyclerView;
    private CardRecyclerAdapter mAdapter;
    /**
     * Initial list taken from the arguments; later reloads go through the presenter instead.
     */
    private List<CardBean.Card> mCardBeans;

    @Override
    public View setContentView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_card_avaliable, null);
        return view;
    }

    @Override
    public void onInitViews() {
        TextView emptyTv = (TextView) findViewById(R.id.card_empty_tv);
        // For example, the used tab shows 暂无已用保险券.
        emptyTv.setText(String.format("暂无%s保险券", getCardTypeStr()));

        mRecyclerView = (RecyclerView) findViewById(R.id.card_recycler);
        // The empty view comes from this package's own RecyclerView class and is attached before
        // any adapter is set.
        mRecyclerView.setEmptyView(findViewById(R.id.card_empty_view));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        // Spaces rows with a white 10dp divider.
        mRecyclerView.addItemDecoration(new DividerItemDecoration(mActivity, 1, Utils.dip2px(mActivity, 10.0f), getResources().getColor(R.color.white)));
    }

    @Override
    public void onInitListener() {
        // Paired with unRegisterReceiver in onDetach.
        mvpPresenter.registerCardChangedReceiver();
    }

    @Override
    public void onInitData() {
        // The bundle key must match COMMON_KEY ("card"), the key CardFragmentNew uses when it
        // fills the bundle.
        mCardBeans = getArguments().getParcelableArrayList(CardFragmentNew.COMMON_KEY);

        mAdapter = getAdapter();
        // The adapter copies the list, so a null list gives an empty adapter.
        mAdapter.notifyDataChanged(mCardBeans);
        // The presenter handles delete, detail, share and use clicks from every row.
        mAdapter.setOnCardOperateCallback(mvpPresenter);

        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume replaces the adapter contents with the presenter's current data, so the tab
        // reflects changes made while it was hidden.
        notifyDataChanged();
    }

    @Override
    public void onDetach() {
        mvpPresenter.unRegisterReceiver();
        super.onDetach();
    }

    @Override
    public void toast(String content) {
        ToastUtils.show(mActivity, content);
    }

    @Override
    public void showLoading(String content) {
        ProgressDialogUtil.show(mActivity, content);
    }

    @Override
    public void back() {

    }

    @Override
    public void notifyDataChanged() {
        // parseCard reads cardBean.data directly, so getData must return a bean whose data is
        // non-null.
        CardBean cardBean = mvpPresenter.getData();
        List<CardBean.Card> list = parseCard(cardBean);
        mAdapter.notifyDataChanged(list);
        // Runs after the adapter update, so this label text overrides any count reported by the
        // adapter.
        updateAppearance(list == null ? 0 : list.size());
    }

    protected abstract String getCardTypeStr();

    protected abstract CardRecyclerAdapter getAdapter();

    protected abstract List<CardBean.Card> parseCard(CardBean cardBean);

    protected abstract void updateAppearance(int size);

    @Override
    protected BaseCardPresenter createPresenter() {
        BaseCardPresenter presenter = new BaseCardPresenter();
        // The view is attached before the presenter is returned, so lifecycle calls can use it
        // right away.
        presenter.attachView(this);
        return presenter;
    }
}
