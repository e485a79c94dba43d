/*
 * Hosts the services tab: it inflates the tool layout, hides the header back arrow, wires every
 * tool tile to one click handler and routes each tap to a screen. Most taps send a click code
 * through ClickStatisticsUtils before starting an activity. The medical and fund pages first check
 * application.isLogin and send logged-out users to LoginActivity. The fund-loan tile fetches an
 * address asynchronously through HtmlManager and opens it only when the result is non-empty. The
 * violation tile hands off to ToolPresenter, and the ToolView callback onUrlCallback opens a given
 * URL as a web page.
 */
package cn.zalsazo.baoxianguanjia.tools;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreSwitchBean;
import cn.zalsazo.baoxianguanjia.fundation.FundFragment;
import cn.zalsazo.baoxianguanjia.login.LoginActivity;
import cn.zalsazo.baoxianguanjia.main.MainActivity;
import cn.zalsazo.baoxianguanjia.medical.MedicalFragment;
import cn.zalsazo.baoxianguanjia.model.DataManager;
import cn.zalsazo.baoxianguanjia.model.HtmlManager;
import cn.zalsazo.baoxianguanjia.mvp.MvpFragment;
import cn.zalsazo.baoxianguanjia.rxretrofit.subscriber.ResponseSubscriber;
import cn.zalsazo.baoxianguanjia.tools.medical.agency.MedicalAgencyActivity;
import cn.zalsazo.baoxianguanjia.tools.presenter.ToolPresenter;
import cn.zalsazo.baoxianguanjia.tools.view.ToolView;
import cn.zalsazo.baoxianguanjia.utils.CacheUtil;
import cn.zalsazo.baoxianguanjia.utils.ClickStatisticsUtils;
import cn.zalsazo.baoxianguanjia.utils.ToastUtils;

/**
 * 工具箱
 */
public class ToolsFragment extends MvpFragment<ToolPresenter> implements ToolView {
    /**
     * Request type passed to HtmlManager; it is only ever set, to fundLoan, in gotoWebView.
     */
    private String mType;

    @Override
    public View setContentView(LayoutInflater inflater) {
        // Inflated with no parent, so layout_* attributes on the layout's root view are not
        // applied from a container.
        return inflater.inflate(R.layout.fragment_tool, null);
    }

    // 初始化view
    @Override
    public void onInitViews() {
        // Hides the shared header's back arrow; going back is handled by btn_back instead, which
        // returns to the home tab.
        findViewById(R.id.header_back_ib).setVisibility(View.GONE);
    }

    // 添加listener
    @Override
    public void onInitListener() {
        // Each tile and btn_back use this fragment as their listener, so onClick needs a case for
        // each id; an id without a case is silently ignored.
        findViewById(R.id.tool_insurance_server).setOnClickListener(this);
        findViewById(R.id.tool_insurance_claims).setOnClickListener(this);
        findViewById(R.id.tool_insurance_net).setOnClickListener(this);
        findViewById(R.id.tool_medical_drugs).setOnClickListener(this);
        findViewById(R.id.tool_medical_hospital).setOnClickListener(this);
        findViewById(R.id.tool_medical_net).setOnClickListener(this);
        findViewById(R.id.tool_fund_loan).setOnClickListener(this);
        findViewById(R.id.tool_fund_calculator).setOnClickListener(this);
        findViewById(R.id.tool_fund_net).setOnClickListener(this);
        findViewById(R.id.tool_peccancy).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        // 医保普通页面
        findViewById(R.id.tool_medical_page).setOnClickListener(this);
        // 公积金普通页面
        findViewById(R.id.tool_fundation_page).setOnClickListener(this);
    }

    @Override
    public void onInitData() {
        setTitle("服务");
    }

    @Override
    public void onClick(View v) {
        // Dispatch by view id; the H01 to H09 strings are click-statistics codes sent before
        // navigating.
        switch (v.getId()) {
            case R.id.btn_back:
                // Casts the host activity, so this fragment must be attached to MainActivity or
                // the cast throws ClassCastException.
                MainActivity activity = ((MainActivity) getActivity());
                activity.back2HomeFromOtherFragment();
                break;
            case R.id.tool_medical_page:
                // The medical page needs a session: when logged in it opens MedicalFragment with
                // no arguments, otherwise the login screen opens instead.
                if (application.isLogin) {
                    MedicalFragment.start(mActivity, null);
                } else {
                    Intent intent = new Intent(mActivity, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tool_medical_drugs:
                // 医保对照表
                ClickStatisticsUtils.click(getActivity(), "H04");
                Intent intent4 = new Intent(getActivity(), MedicalDrugsActivity.class);
                startActivity(intent4);
                break;
            case R.id.tool_medical_hospital:
                // 医保定点医院
                ClickStatisticsUtils.click(getActivity(), "H05");
                Intent intent5 = new Intent(getActivity(), MedicalNetworkActivity.class);
                startActivity(intent5);
                break;
            case R.id.tool_medical_net:
                // 医保办理机构
                ClickStatisticsUtils.click(getActivity(), "H06");
                Intent intent6 = new Intent(getActivity(), MedicalAgencyActivity.class);
                startActivity(intent6);
                break;
            case R.id.tool_fundation_page:
                // Same login gate as the medical page, leading to FundFragment.
                if (application.isLogin) {
                    FundFragment.start(mActivity, null);
                } else {
                    Intent intent = new Intent(mActivity, LoginActivity.class);
                    startActivity(intent);
                }
                break;

            case R.id.tool_fund_loan:
                ClickStatisticsUtils.click(getActivity(), "H07");
                // The city comes from CacheUtil; the page opens later, asynchronously, once
                // HtmlManager answers.
                gotoWebView(CacheUtil.getFundLoadCity());
                break;
            case R.id.tool_fund_calculator:
                ClickStatisticsUtils.click(getActivity(), "H08");
                // Opens a bundled local HTML calculator through the page switcher rather than
                // through a plain Intent.
                CoreSwitchBean switchBean = DataManager.createWebCoreSwitchBean("ProvidentCalculatoPage",
                        "file:///android_asset/business.html", "贷款计算器");
                getSwitcher().startActivity(switchBean);
                break;
            case R.id.tool_fund_net:
                ClickStatisticsUtils.click(getActivity(), "H09");
                //跳转到公积金办理机构
                Intent intent9 = new Intent(getActivity(), FundAgencyActivity.class);
                startActivity(intent9);
                break;
            case R.id.tool_insurance_server:
                ClickStatisticsUtils.click(getActivity(), "H01");
                // The three insurance tiles share CompanyListActivity; the type extra selects
                // normal, claim or network mode, and the claim and network tiles also pass a
                // title.
                Intent intent1 = new Intent(getActivity(), CompanyListActivity.class);
                intent1.putExtra("type", CompanyListActivity.FLAG_TYPE_NORMAL);
                startActivity(intent1);
                break;
            case R.id.tool_insurance_claims:
                ClickStatisticsUtils.click(getActivity(), "H02");
                Intent intent2 = new Intent(getActivity(), CompanyListActivity.class);
                intent2.putExtra("type", CompanyListActivity.FLAG_TYPE_CLAIM);
                intent2.putExtra("title", "理赔查询");
                startActivity(intent2);
                break;
            case R.id.tool_insurance_net:
                ClickStatisticsUtils.click(getActivity(), "H03");
                Intent intent3 = new Intent(getActivity(), CompanyListActivity.class);
                intent3.putExtra("type", CompanyListActivity.FLAG_TYPE_NETWORK);
                intent3.putExtra("title", "网点查询");
                startActivity(intent3);
                break;
            case R.id.tool_peccancy:
                //违章
                mvpPresenter.carIllegalQuery();
                break;

        }

    }

    /**
     * Requests the loan-policy address for selectedCity with type fundLoan. An error or an empty
     * result shows the same failure toast. Otherwise FundLoanWebviewActivity opens with the URL
     * and a title made of the city followed by 贷款政策; for example, city 北京 gives the title 北京贷款政策.
     */
    private void gotoWebView(final String selectedCity) {
        mType = "fundLoan";
        HtmlManager.getHtml(mType, selectedCity).subscribe(new ResponseSubscriber<String>() {
            @Override
            public void onError(Throwable e) {
                ToastUtils.show(application, "获取数据失败");

            }

            @Override
            public void onNext(String s) {
                // A null or empty string counts as a failure, just like onError.
                if (TextUtils.isEmpty(s)) {
                    ToastUtils.show(application, "获取数据失败");
                    return;
                }

                Intent intent = new Intent(getActivity(), FundLoanWebviewActivity.class);
                intent.putExtra("intent_url", s);
                intent.putExtra("intent_webview_title", selectedCity + "贷款政策");
                startActivity(intent);
            }
        });

    }


    @Override
    protected ToolPresenter createPresenter() {
        // Attaches this fragment as the ToolView before returning, so the presenter has a view to
        // call back.
        ToolPresenter presenter = new ToolPresenter();
        presenter.attachView(this);
        return presenter;
    }


    @Override
    public void onUrlCallback(String url) {
        // Opens the URL as a CarPage web page titled 违章查询, with checkHijack set to true in the
        // bundle passed to that page.
        CoreSwitchBean switchBean = DataManager.createWebCoreSwitchBean("CarPage", url, "违章查询");
        switchBean.getBundle().putBoolean("checkHijack", true);
        getSwitcher().startActivity(switchBean);
    }


}
