/*
 * Shows a city's provident-fund loan policy page in a web view and lets the user change cities.
 * initView builds a city popup from the "fundLoans" startup data, adds a title button that opens
 * it, and asks LocationHelper for the device location so the popup can offer the located city or a
 * failure state. A city picked in the popup, or a "selectedCity" extra returned for
 * CODE_SWITCH_ADDRESS, goes through loadHtml. loadHtml fetches that city's content and, only when
 * it is non-empty, sets the title, caches the city and loads the content into mWebView. getLink
 * supplies the "intent_url" extra of the launching intent.
 */
package cn.zalsazo.baoxianguanjia.tools;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.BaseWebViewActivity;
import cn.zalsazo.baoxianguanjia.data.StartUpDataManager;
import cn.zalsazo.baoxianguanjia.model.DataManager;
import cn.zalsazo.baoxianguanjia.model.HtmlManager;
import cn.zalsazo.baoxianguanjia.mvp.BasePresenter;
import cn.zalsazo.baoxianguanjia.rxretrofit.subscriber.ResponseSubscriber;
import cn.zalsazo.baoxianguanjia.tools.medical.agency.LocationHelper;
import cn.zalsazo.baoxianguanjia.utils.CacheUtil;
import cn.zalsazo.baoxianguanjia.utils.ToastUtils;
import cn.zalsazo.baoxianguanjia.view.window.CityTogglePopupWindow;

import com.baidu.location.BDLocation;

/**
 * 公积金贷款政策查询Activity
 */
public class FundLoanWebviewActivity extends BaseWebViewActivity {

    /**
     * Request code matched in onActivityResult; a result for it must carry the new city in the
     * "selectedCity" extra.
     */
    public static final int CODE_SWITCH_ADDRESS = 1;
    /**
     * 记录当前查询城市
     */
    private String mSelectedCity;
    private CityTogglePopupWindow mWindow;
    private LocationHelper helper;

    @Override
    protected BasePresenter createPresenter() {
        // A plain BasePresenter attached to this activity, since all network work here goes
        // through HtmlManager directly.
        BasePresenter presenter = new BasePresenter();
        presenter.attachView(this);
        return presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    protected void initView() {

        // 初始化悬浮窗
        mWindow = new CityTogglePopupWindow(context,
                StartUpDataManager.getInstance().get("fundLoans"),
                new OnCityChangeListener(),
                findViewById(R.id.ad_webview_main_layout));

        mWindow.setAnimation(R.style.popwin_anim_style);

        setRight("切换城市", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mWindow.show();
            }
        });

        // Replaces the back handler with a plain finish, matching onBackPressed below.
        onBack = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        };


        helper = new LocationHelper(this);
        helper.requestLocation(new LocationHelper.OnGetLocationListener() {
            @Override
            public void onStartLocation() {

            }

            @Override
            public void onLocationFailed(int type) {
                // Only the no-city failure updates the popup; any other failure type leaves its
                // GPS entry as it was.
                if (type == LocationHelper.FAILED_NO_CITY) {
                    mWindow.notifyGPSstateChanged("定位失败", CityTogglePopupWindow.GPS_FAILED);
                }
            }

            @Override
            public void onGetLocation(BDLocation bdLocation) {
                // Every "市" character is removed, then the name is cut to at most four characters,
                // so a six-character name keeps only its first four.
                String city = bdLocation.getAddress().city.replace("市", "");
                if (city.length() > 4) {
                    city = city.substring(0, 4);
                }
                mWindow.notifyGPSstateChanged(city, CityTogglePopupWindow.GPS_LOCATED);
            }
        });
    }

    private class OnCityChangeListener implements CityTogglePopupWindow.OnChangeListener {

        /**
         * A city with no default info from DataManager gets a toast and no request; the looked-up
         * path is only a gate, and loadHtml is given the city name.
         */
        @Override
        public void onCityChanged(String city) {
            String path = DataManager.getDefaultCityInfo(city, 3);
            if (!TextUtils.isEmpty(path)) {
                loadHtml(city);
            } else {
                ToastUtils.show(context, "该城市暂不支持");
            }
        }
    }

    @Override
    protected String H5Activity() {
        return "ProvidentPolicyPage";
    }

    @Override
    public String getLink() {
        Intent intent = getIntent();
        // With no intent this returns an empty string; with an intent that lacks the extra,
        // getStringExtra gives null.
        return intent != null ? intent.getStringExtra("intent_url") : "";
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result, such as a cancelled picker, is ignored.
        if (data == null) {
            return;
        }

        switch (requestCode) {
            case CODE_SWITCH_ADDRESS:
                String selectedCity = data.getStringExtra("selectedCity");
                // 切换城市，加载html
                loadHtml(selectedCity);
                break;
            default:
                break;
        }
    }

    private void loadHtml(final String selectedCity) {
        // Recorded before the request, so it holds the last requested city even when that request
        // fails.
        mSelectedCity = selectedCity;
        HtmlManager.getHtml("fundLoan", selectedCity)
                .subscribe(new ResponseSubscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Uses the application context for the toast, which remains usable after
                        // the activity is gone.
                        ToastUtils.show(application, "获取数据失败");
                    }

                    @Override
                    public void onNext(String html) {
                        // An empty body counts as a failure: the title, the cached city and the
                        // page all stay unchanged.
                        if (TextUtils.isEmpty(html)) {
                            ToastUtils.show(application, "获取数据失败");
                        } else {
                            setTitle(selectedCity + "贷款政策");
                            CacheUtil.setFundLoadCity(selectedCity);
                            // The fetched string is handed to loadUrl as is, so it must be
                            // something loadUrl accepts, such as a URL.
                            mWebView.loadUrl(html);
                        }
                    }
                });
    }
}
