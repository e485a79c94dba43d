/*
 * Shows the user's housing-fund accounts as a list, or a login prompt when logged out, and sends
 * taps to the bind, query, detail and tool pages. The presenter owns the list adapter and its
 * data. This fragment gives the presenter the verify dialog's input, and shows that dialog when a
 * refresh needs an image code or a password. Refresh requests that reach updateUI before the views
 * are ready are kept in mUpdateBundle, then replayed once onInitData has set the adapter. A
 * toolbox popup offers loan policy, a loan calculator and nearby branches, all handled in onClick.
 */
package cn.zalsazo.baoxianguanjia.fundation;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.BaseActivity;
import cn.zalsazo.baoxianguanjia.bean.FundBean;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreSwitchBean;
import cn.zalsazo.baoxianguanjia.dialog.VerifyDialog;
import cn.zalsazo.baoxianguanjia.fundation.presenter.FundPresenter;
import cn.zalsazo.baoxianguanjia.fundation.view.FundView;
import cn.zalsazo.baoxianguanjia.login.LoginActivity;
import cn.zalsazo.baoxianguanjia.main.MainActivity;
import cn.zalsazo.baoxianguanjia.model.DataManager;
import cn.zalsazo.baoxianguanjia.model.HtmlManager;
import cn.zalsazo.baoxianguanjia.mvp.MvpFragment;
import cn.zalsazo.baoxianguanjia.rxretrofit.subscriber.ResponseSubscriber;
import cn.zalsazo.baoxianguanjia.tools.FundAgencyActivity;
import cn.zalsazo.baoxianguanjia.tools.FundLoanWebviewActivity;
import cn.zalsazo.baoxianguanjia.utils.CacheUtil;
import cn.zalsazo.baoxianguanjia.utils.ClickStatisticsUtils;
import cn.zalsazo.baoxianguanjia.utils.ToastUtils;
import cn.zalsazo.baoxianguanjia.utils.Utils;
import cn.zalsazo.baoxianguanjia.view.utils.ProgressDialogUtil;

/**
 * 公积金
 *
 */
public class FundFragment extends MvpFragment<FundPresenter> implements FundView {

    private static final String TAG = "BXDD/FundFragment";

    private ListView mFundationListView;
    private LinearLayout noLoginLayout;

    /**
     * Last chosen page type and title. onClick sets them before starting the add or query page,
     * and gotoWebView sets the type to its loan page.
     */
    private String mType, mTitle;//绑定/查询
    private VerifyDialog mVerifyDialog;
    private PopupWindow popupWindow;
    private LayoutInflater inflater;

    /**
     * Becomes true once onInitData has attached the adapter. Until then, refresh requests are held
     * in mUpdateBundle instead of going to the presenter.
     */
    private boolean isViewInit = false;

    private Bundle mUpdateBundle;
    private LinearLayout bottomLayout;

    @Override
    public View setContentView(LayoutInflater inflater) {
        // Kept because onInitViews and showPopWindow later inflate more layouts with it.
        this.inflater = inflater;
        return inflater.inflate(R.layout.fragment_fundation, null);
    }

    @Override
    public void updateUI(Bundle bundle) {
        super.updateUI(bundle);
        // Only bundles with a non-empty RefreshId count. Before init, each such bundle replaces
        // the last one, so only the latest request is replayed.
        if (bundle != null && !TextUtils.isEmpty(bundle.getString("RefreshId"))) {
            mUpdateBundle = bundle;
            if (isViewInit)
                mvpPresenter.refreshFromMessage(bundle.getString("RefreshId"));
        }
    }

    @Override
    public void onInitViews() {
        setTitle("我家的公积金");
        setRightText("工具箱", this);
        noLoginLayout = (LinearLayout) findViewById(R.id.no_login_layout);
        //公积金列表
        mFundationListView = (ListView) findViewById(R.id.accumulation_type_list);
        // An empty, non-selectable header shifts list positions by one. That is why onItemClick
        // reads the item through parent.getItemAtPosition rather than indexing the adapter
        // directly.
        mFundationListView.addHeaderView(new View(getActivity()), null, false);

        // The footer holds the add button. It is inflated and kept here so onInitListener can find
        // that button inside it.
        bottomLayout = (LinearLayout) inflater.inflate(R.layout.accumulation_bottom, null);
        mFundationListView.addFooterView(bottomLayout);
        mFundationListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // This layout takes the list's place while the adapter has no items.
        mFundationListView.setEmptyView(findViewById(R.id.accumulation_fund_no_data_layout));
    }

    public static void start(Context context, Bundle argument){
        // Opens this fragment as the AccumulationFundPage page on the back stack. context must be
        // a BaseActivity, or the cast throws ClassCastException.
        CoreSwitchBean switchBean = new CoreSwitchBean("AccumulationFundPage", FundFragment.class);
        switchBean.setBundle(argument);
        switchBean.setAddToBackStack(true);
        ((BaseActivity) context).startActivity(switchBean);
    }

    @Override
    public void onInitListener() {
        findViewById(R.id.accumulation_search_amount).setOnClickListener(this);
        bottomLayout.findViewById(R.id.accumulation_bottom_add).setOnClickListener(this);
        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.accumulation_fund_no_data_bottom_add).setOnClickListener(this);
        mFundationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the detail page for the tapped account, expecting a result under request
                // code 1.
                Intent it = new Intent(getActivity(), FundationDetailActivity.class);
                FundBean bean = (FundBean) parent.getItemAtPosition(position);
                it.putExtra("fundInfo", bean);
                startActivityForResult(it, 1);
            }
        });
    }

    @Override
    public void onInitData() {
        // The dialog is created here, so getPicCode, getPassword, getCid and showCodeOrPsdWindow
        // depend on onInitData having already run.
        mVerifyDialog = VerifyDialog.Manager.createDialog(mActivity, "1");
        FundationListAdapter adapter = mvpPresenter.getAdapter();
        mFundationListView.setAdapter(adapter);
        isViewInit = true;
        // Replays the refresh that arrived before the views were ready, then clears it so it runs
        // only once.
        if (null != mUpdateBundle) {
            mvpPresenter.refreshFromMessage(mUpdateBundle.getString("RefreshId"));
            mUpdateBundle = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so coming back from the login page switches the screen away
        // from the prompt; a logged-in user reloads through the presenter each time.
        if (null != application) {
            if (!application.isLogin) {
                mFundationListView.setVisibility(View.GONE);
                noLoginLayout.setVisibility(View.VISIBLE);
            } else {
                mvpPresenter.reloadData();
                noLoginLayout.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.accumulation_bottom_add:
            case R.id.accumulation_fund_no_data_bottom_add:
                // Guards against double taps. Both add buttons start the bind page for a result
                // under request code 2, while the query button below starts its page without
                // waiting for a result.
                if (!Utils.isFastDoubleClick()) {
                    ClickStatisticsUtils.click(getActivity(), "E01");

                    mType = "fundAdd";
                    mTitle = "绑定公积金";
                    Intent it = new Intent(getActivity(), AddOrSearchAccumulationActivity.class);
                    it.putExtra("intent_webview_title", mTitle);
                    it.putExtra("intent_type", mType);
                    startActivityForResult(it, 2);
                }
                break;
            case R.id.btn_back:
                // When this is the only activity left, the main screen is started first, so
                // finishing this one does not close the app.
                if (application.getActivityList().size() <= 1) {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    startActivity(intent);
                }
                getActivity().finish();
                break;
            case R.id.login:
                Intent it = new Intent(getActivity(), LoginActivity.class);
                startActivity(it);
                break;
            case R.id.accumulation_search_amount:
                if (!Utils.isFastDoubleClick()) {
                    mType = "fundQuery";
                    mTitle = "查询公积金";
                    Intent intent = new Intent(getActivity(), AddOrSearchAccumulationActivity.class);
                    intent.putExtra("intent_webview_title", mTitle);
                    intent.putExtra("intent_type", mType);
                    startActivity(intent);
                }
                break;
            case R.id.header_right_text:
                ClickStatisticsUtils.click(getActivity(), "E04");
                showPopWindow();
                break;
            case R.id.accumulation_policy:
                ClickStatisticsUtils.click(getActivity(), "E05");
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // The loan policy page uses the city from CacheUtil.getFundLoadCity, which also
                // forms the page title.
                gotoWebView(CacheUtil.getFundLoadCity());
                break;
            case R.id.daikuanjisuanqi:
                ClickStatisticsUtils.click(getActivity(), "E06");
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // The calculator is a bundled asset page, so no address lookup is needed.
                String url = "file:///android_asset/business.html";
                CoreSwitchBean bean = DataManager.createWebCoreSwitchBean("ProvidentCalculatoPage", url, "贷款计算器");
                getSwitcher().startActivity(bean);

                break;
            case R.id.fujindewangdian:
                ClickStatisticsUtils.click(getActivity(), "E07");

                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                Intent it1 = new Intent(getActivity(), FundAgencyActivity.class);
                startActivity(it1);
                popupWindow.dismiss();
                break;
        }
    }

    /**
     * 更多页面popWindow
     */
    private void showPopWindow() {
        View view = inflater.inflate(R.layout.popwindow_accumulation_view, null);
        // The popup is two fifths of the window wide and one third as tall, e.g. 1080x1920 gives
        // 432x640. Passing true makes it focusable.
        popupWindow = new PopupWindow(view, application.windowWidth * 2 / 5, application.windowHeight / 3, true);

        view.findViewById(R.id.daikuanjisuanqi).setOnClickListener(this);
        view.findViewById(R.id.fujindewangdian).setOnClickListener(this);
        view.findViewById(R.id.accumulation_policy).setOnClickListener(this);

        // Setting a background drawable lets a tap outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Drops below the header's right text, offset 13 px right and 10 px down.
        popupWindow.showAsDropDown(findViewById(R.id.header_right_text), 13, 10);
        popupWindow.update();

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

            }
        });
    }


    /**
     * 贷款政策
     */
    private void gotoWebView(final String selectedCity) {
        mType = "fundLoan";
        // Looks up the loan page address for the city. An error or an empty address only shows a
        // toast; otherwise the address is opened with a title like the city name followed by 贷款政策.
        HtmlManager.getHtml(mType, selectedCity).subscribe(new ResponseSubscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.show(getActivity(), "获取数据失败");
            }

            @Override
            public void onNext(String s) {
                if (TextUtils.isEmpty(s))
                    ToastUtils.show(getActivity(), "获取数据失败");
                else {
                    Intent intent = new Intent(getActivity(), FundLoanWebviewActivity.class);
                    intent.putExtra("intent_url", s);
                    intent.putExtra("intent_webview_title", selectedCity + "贷款政策");
                    startActivity(intent);
                }
            }
        });
    }


    @Override
    protected FundPresenter createPresenter() {
        FundPresenter presenter = new FundPresenter();
        presenter.attachView(this);
        return presenter;
    }

    @Override
    public String getPicCode() {
        // Reads straight from the verify dialog, so it reflects whatever the user last typed
        // there.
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

    @Override
    public void showCodeOrPsdWindow(final int type, String imagePath) {
        // Takes the city and id of the account the presenter is refreshing; Gid + "" turns the id
        // into text. The dialog's confirm tap retries that refresh with the same type.
        FundBean bean = mvpPresenter.getRefreshingBean();
        mVerifyDialog.show(imagePath, bean.City, bean.Gid + "", type, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mvpPresenter.refreshItem(type);
            }
        });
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
}
