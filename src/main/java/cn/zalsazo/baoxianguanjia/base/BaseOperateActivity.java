/*
 * Base screen for a region-based feature: it hosts a WebView page and keeps it in step with one
 * chosen city. onCreate builds the handler and views, wires clicks, reads the intent and the saved
 * city, then starts location. The saved city, a GPS fix, the switch dialog and the city popup each
 * end by setting currentCity and the right-hand label, and they call changeCity only when the
 * subclass's isCitySurport accepts the city. The handler, also passed to the JavaScriptInterface,
 * answers name and verify-code messages by calling back into the page's JavaScript, and it
 * forwards the other listed message codes to the subclass's getHandler. Four optional splash image
 * sequences, switched on by subclass flags, advance one image per tap and hide after the last one.
 */
package cn.zalsazo.baoxianguanjia.base;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.bean.FundCitiesBean;
import cn.zalsazo.baoxianguanjia.bean.WebImageVerifyCodeBean;
import cn.zalsazo.baoxianguanjia.control.listener.RequestCallback;
import cn.zalsazo.baoxianguanjia.model.JavaScriptInterface;
import cn.zalsazo.baoxianguanjia.mvp.BasePresenter;
import cn.zalsazo.baoxianguanjia.mvp.MvpActivity;
import cn.zalsazo.baoxianguanjia.rxretrofit.api.ApiModel;
import cn.zalsazo.baoxianguanjia.rxretrofit.subscriber.ResponseSubscriber;
import cn.zalsazo.baoxianguanjia.tools.medical.agency.LocationHelper;
import cn.zalsazo.baoxianguanjia.utils.AndroidUtils;
import cn.zalsazo.baoxianguanjia.utils.Constants;
import cn.zalsazo.baoxianguanjia.utils.LogUtils;
import cn.zalsazo.baoxianguanjia.utils.SharePreferenceUtils;
import cn.zalsazo.baoxianguanjia.view.window.CityTogglePopupWindow;

import com.baidu.location.BDLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;

/**
 * 描述:二级地区功能界面固有操作
 */
public abstract class BaseOperateActivity<P extends BasePresenter> extends MvpActivity<P> {

    private static final String TAG = "BXDD/BaseOperateActivity";
    protected List<FundCitiesBean> mList = new ArrayList<>();

    protected String mTitle;
    protected String mType;
    /**
     * Static, so every instance shares it; onDestroy resets it to an empty string.
     */
    protected static String mFromWhat;

    /**
     * The city the page currently works with; the popup can change it without touching the saved
     * value.
     */
    protected String currentCity;
    /**
     * Saved city read from preference key "city"; it changes only at startup or when the user
     * accepts the switch dialog.
     */
    protected String mLastLocationCity;

    protected WebView mWebView;
    private CityTogglePopupWindow mToggleWindow;
    private LinearLayout notSupportLayout;
    private JavaScriptInterface jsInterface;
    private LinearLayout mGpsing;
    private ImageView mMedicalSearchSplash;
    private ImageView mFundSearchSplash;

    protected String mGetNameCallBack;
    /**
     * Sent as "cType" in the image code request; it is never assigned in this class, so subclasses
     * must set it.
     */
    protected String mVerifycodeType;

    /**
     * Static like mFromWhat: the back button calls onFailed("go back") on it, and onDestroy clears
     * it.
     */
    protected static RequestCallback mNotifyListener;

    /**
     * 显示每次切换城市时候的动画
     */
    private ImageView mSplashImageView;
    private ImageView mFundSplash;
    /**
     * Each splash array is stepped through by its own index field below, which starts at 0 and
     * grows by one per tap on the matching image.
     */
    private int[] mSplashRes = {R.drawable.add_splash1, R.drawable.add_splash2, R.drawable.add_splash3};
    private int[] mFundSplashRes = {R.drawable.fund_splash1, R.drawable.fund_splash2};
    //医保查询的动态图
    private int[] mMedicalSplashRes = {R.drawable.search_medical_splash1,R.drawable.search_medical_splash2,R.drawable.search_medical_splash3};
    //公积金查询的两个动态图
    private int[] mFundSearchSplashRes = {R.drawable.search_fund_splash1,R.drawable.search_fund_splash2};
    private int fundIndex = 0;
    private int splashIndex = 0;
    protected LocationHelper helper;
    /**
     * Limits the switch-city dialog to one showing per activity instance, even if more location
     * results arrive.
     */
    private boolean isDialogShowed = false;
    /**
     * Kept as a field so the dialog's button listeners can dismiss it.
     */
    protected AlertDialog dialog;

    private int medicalIndex = 0;
    private int fundSearchIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_or_search_accumulation);
        // Must run before initView, because webViewInit hands the handler to the
        // JavaScriptInterface.
        initHandler();

        initView();
        initListener();
        // Runs before initLocal so that mLastLocationCity is loaded before the location callbacks
        // compare against it.
        initIntent();
        initLocal();

        enableSystemBarTint();
    }

    public String getCurrentCity() {
        return currentCity;
    }

    /**
     * Called from onCreate, so getCityList and the need* hooks run before a subclass's own
     * onCreate body continues; they must not depend on state the subclass sets after
     * super.onCreate.
     */
    private void initView() {
        mWebView = (WebView) findViewById(R.id.base_webview);
        notSupportLayout = (LinearLayout) findViewById(R.id.iscity_support_layout);
        mGpsing = (LinearLayout) findViewById(R.id.gpsing);
        rightText = (TextView) findViewById(R.id.right_text);
        mSplashImageView = (ImageView) findViewById(R.id.add_splash_medical);
        mFundSplash = (ImageView) findViewById(R.id.add_splash_fundation);
        mToggleWindow = new CityTogglePopupWindow(context, getCityList(), new OnChangeListener(), findViewById(R.id.main));
        mMedicalSearchSplash = (ImageView) findViewById(R.id.search_splash_medical);
        mFundSearchSplash = (ImageView) findViewById(R.id.search_splash_fundation);
        webViewInit();
        checkIsMedicalShowSplash();
        checkIsFundSplash();
        checkIsMedicalSearchSplash();
        checkIsFundSearchSplash();
    }

    private void webViewInit() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setAllowFileAccess(true);
        String userAgent = mWebView.getSettings().getUserAgentString();
        // Appends the app version to the default user agent, so the page sees it in every request.
        userAgent += " YiBaoXian/" + AndroidUtils.getVersion(this);
        mWebView.getSettings().setUserAgentString(userAgent);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The page reaches the interface as window.bxdd_android; the instance is kept so onDestroy
        // can release it.
        mWebView.addJavascriptInterface(jsInterface = new JavaScriptInterface(this, mWebView, handler), "bxdd_android");
        mWebView.setWebViewClient(new BaseWebViewClient());
    }

    private void initListener() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        rightText.setOnClickListener(this);
        mSplashImageView.setOnClickListener(this);
        mFundSplash.setOnClickListener(this);
        mMedicalSearchSplash.setOnClickListener(this);
        mFundSearchSplash.setOnClickListener(this);
    }

    protected abstract boolean needMedicalShowSplash();

    /**
     * Runs once from initView while splashIndex is still 0, so the first image of the sequence is
     * shown.
     */
    private void checkIsMedicalShowSplash() {
        if (needMedicalShowSplash()) {
            mSplashImageView.setVisibility(View.VISIBLE);
            mSplashImageView.setImageResource(mSplashRes[splashIndex]);
        } else {
            mSplashImageView.setVisibility(View.GONE);
        }
    }

    protected abstract boolean needFundationSplash();

    private void checkIsFundSplash() {
        if (needFundationSplash()) {
            mFundSplash.setVisibility(View.VISIBLE);
            mFundSplash.setImageResource(mFundSplashRes[fundIndex]);
        } else {
            mFundSplash.setVisibility(View.GONE);
        }
    }

    protected abstract boolean needMedicalSearchSplash();

    private void checkIsMedicalSearchSplash() {
        if (needMedicalSearchSplash()) {
            mMedicalSearchSplash.setVisibility(View.VISIBLE);
            mMedicalSearchSplash.setImageResource(mMedicalSplashRes[medicalIndex]);
        } else {
            mMedicalSearchSplash.setVisibility(View.GONE);
        }
    }

    protected abstract boolean needFundationSearchSplash();

    private void checkIsFundSearchSplash() {
        if (needFundationSearchSplash()) {
            mFundSearchSplash.setVisibility(View.VISIBLE);
            mFundSearchSplash.setImageResource(mFundSearchSplashRes[fundSearchIndex]);
        } else {
            mFundSearchSplash.setVisibility(View.GONE);
        }
    }

    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            mTitle = intent.getStringExtra("intent_webview_title");
            mType = intent.getStringExtra("intent_type");
        }

        if (!TextUtils.isEmpty(mTitle)) {
            ((TextView) findViewById(R.id.middle_text)).setText(mTitle);
        }

        // A saved city is applied right away, without waiting for a GPS result.
        mLastLocationCity = SharePreferenceUtils.readString(context, "city");

        if (!TextUtils.isEmpty(mLastLocationCity)) {
            currentCity = mLastLocationCity;
            rightText.setText(mLastLocationCity);
            if (toggleSurpportCity(currentCity)) {
                changeCity();
            }
        }
    }

    private void initLocal() {
        helper = new LocationHelper(this);
        helper.requestLocation(new LocationHelper.OnGetLocationListener() {
            @Override
            public void onStartLocation() {
                // The in-progress text replaces the label only when no saved city exists, so a
                // saved city stays visible while locating.
                if (TextUtils.isEmpty(mLastLocationCity)) {
                    rightText.setText("定位中");
                    toggleGPSing(true);
                }
                mToggleWindow.notifyGPSstateChanged("定位中", 0);
            }

            @Override
            public void onLocationFailed(int flag) {
                toggleGPSing(false);
                dealGPSFailed();
                mToggleWindow.notifyGPSstateChanged("定位失败", 1);
            }

            @Override
            public void onGetLocation(BDLocation location) {
                toggleGPSing(false);
                // The GPS city goes through dealCityName, so it has the same short form as the
                // saved value and the equals check below compares like with like.
                String gpsCity = dealCityName(location.getAddress().city);

                // Saved city differs from GPS: ask once, changing nothing yet. No saved city:
                // store and apply the GPS city. Same city: nothing changes.
                if (!TextUtils.isEmpty(mLastLocationCity) && !mLastLocationCity.equals(gpsCity)) {
                    if (!isDialogShowed) {
                        showIsChangeLocationDialog(gpsCity);
                        isDialogShowed = true;
                    }
                } else if (TextUtils.isEmpty(mLastLocationCity)) {
                    SharePreferenceUtils.keepContent(context, "city", gpsCity);
                    currentCity = gpsCity;
                    rightText.setText(currentCity);
                    if (toggleSurpportCity(currentCity)) {
                        changeCity();
                    }
                }
                mToggleWindow.notifyGPSstateChanged(gpsCity, 2);
                // Location stops after the first successful fix; the failure path does not stop it
                // here.
                helper.stop();
            }
        });
    }

    /**
     * 根据定位结果显示不同的ui
     *
     * @param isGpsing 是否在定位
     */
    private void toggleGPSing(boolean isGpsing) {
        // Hides the page only if it is visible. Otherwise it reveals the page again only while the
        // not-supported layout is hidden, so an unsupported city keeps its notice.
        if (isGpsing && mWebView.getVisibility() == View.VISIBLE) {
            /***
             * 正在定位
             * 隐藏webview显示定位ui
             */
            mWebView.setVisibility(View.GONE);
            mGpsing.setVisibility(View.VISIBLE);
        } else if (mWebView.getVisibility() == View.GONE) {
            /***
             * 显示webview
             */
            mGpsing.setVisibility(View.GONE);
            if (notSupportLayout.getVisibility() != View.VISIBLE) {
                mWebView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Removes every "市" and keeps at most the first four characters, so a three-character name
     * plus "市" becomes three characters and a six-character name is cut to four.
     */
    private String dealCityName(String cityName) {
        String city = cityName.replace("市", "");
        if (city.length() > 4) {
            city = city.substring(0, 4);
        }
        return city;
    }

    private void dealGPSFailed() {
        // With no saved city the fallback is a fixed default city; the fallback is shown but not
        // saved to preferences.
        if (TextUtils.isEmpty(mLastLocationCity)) {
            currentCity = "上海";
        } else {
            currentCity = mLastLocationCity;
        }
        rightText.setText(currentCity);
        if (toggleSurpportCity(currentCity)) {
            changeCity();
        }
    }

    protected abstract boolean isCitySurport(String city);

    /**
     * 判断当前城市是否支持,支持则显示webview,不支持显示不支持的页面
     *
     * @param city 城市
     * @return 是否支持
     */
    private boolean toggleSurpportCity(String city) {
        // An empty city returns false and leaves both views as they are.
        boolean isSurpport = false;
        if (TextUtils.isEmpty(city)) {
            return isSurpport;
        }

        isSurpport = isCitySurport(city);
        if (isSurpport) {
            mWebView.setVisibility(View.VISIBLE);
            notSupportLayout.setVisibility(View.GONE);
        } else {
            mWebView.setVisibility(View.GONE);
            notSupportLayout.setVisibility(View.VISIBLE);
        }

        return isSurpport;
    }

    /**
     * The subclass's handler for forwarded messages; it may be null, and then those messages are
     * dropped.
     */
    protected abstract Handler getHandler();

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case Constants.MSG_JS_OPENNEARBY:
                        /**
                         * 显示附近的点击方法
                         */
                        openNearby();
                        break;
                    case Constants.MSG_JS_GETNAME:
                        /**
                         * 获取地区名
                         */
                        mGetNameCallBack = msg.obj.toString();
                        // Calls the page function named in the message with the city as a quoted
                        // string; for a callback setName and city X it loads
                        // javascript:setName('X').
                        if (!TextUtils.isEmpty(mGetNameCallBack)) {
                            String js = String.format("javascript:%s('%s')", mGetNameCallBack, currentCity);
                            mWebView.loadUrl(js);
                        }
                        break;
                    case Constants.MSG_JS_GETVERIFYCODE:
                        /**
                         * 获取图片验证码信息
                         */
                        if (msg.obj != null) {
                            // The object must be JSON text with a "callback" field; if parsing
                            // fails, the trace is printed and the page gets no reply.
                            String data = (String) msg.obj;
                            try {
                                String verifyCodeCallBack = new JSONObject(data).getString("callback");
                                Map<String, Object> map = new HashMap<>();
                                map.put("cType", mVerifycodeType);
                                map.put("City", currentCity);
                                // Results are observed on the main thread because loadVerifyCode
                                // calls into the WebView.
                                ApiModel.create().getImageCode(map).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResponseSubscriber<WebImageVerifyCodeBean>() {
                                    @Override
                                    public void onNext(WebImageVerifyCodeBean webImageVerifyCodeBean) {
                                        loadVerifyCode(verifyCodeCallBack,webImageVerifyCodeBean);
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        break;
                    case Constants.MSG_JS_OPENQUERYAPGE:
                    case Constants.MSG_JS_ADDFUND:
                    case Constants.MSG_JS_ADDFUN_SUCCESS:
                    case Constants.MSG_JS_QUERYFUND:
                    case Constants.MSG_JS_ADDMEDICAL:
                    case Constants.MSG_JS_QUERYMEDICAL:
                        // 交给子类的handler处理
                        if (getHandler() != null) {
                            // The same Message is handled synchronously by the subclass handler
                            // rather than posted again.
                            getHandler().handleMessage(msg);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Always replies to the page: with no data it sends status -1 and empty image and cid,
     * otherwise the server values, as one JSON string argument to the named callback.
     */
    private void loadVerifyCode(String callBack, WebImageVerifyCodeBean bean){
        Map<String, Object> map = new HashMap<>();
        if (bean.data == null) {
            LogUtils.e(TAG, "图片验证码获取失败");
            map.put("status", -1);
            map.put("image", "");
            map.put("cid", "");
        } else {
            map.put("status", bean.status);
            map.put("image", bean.data.url);
            map.put("cid", bean.data.cid);
        }
        String js = String.format("javascript:%s('%s')", callBack, new JSONObject(map).toString());
        mWebView.loadUrl(js);
    }

    protected abstract void openNearby();

    /**
     * 显示定位后选择是否切换城市的dialog
     */
    private void showIsChangeLocationDialog(final String city) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_base, null);
        LinearLayout mbottomBtns = (LinearLayout) view.findViewById(R.id.bottom_btns);
        View childView = inflater.inflate(R.layout.vertical_muti_text, null);
        TextView tv1 = (TextView) childView.findViewById(R.id.tv1);
        TextView tv2 = (TextView) childView.findViewById(R.id.tv2);
        tv1.setText("检测到您当前在" + city + "\n是否切换");
        tv2.setVisibility(View.GONE);
        mbottomBtns.setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.title_text)).setText("切换城市");
        RelativeLayout container = (RelativeLayout) view.findViewById(R.id.container);
        TextView cancel = (TextView) view.findViewById(R.id.btn_left);
        TextView ok = (TextView) view.findViewById(R.id.btn_right);
        cancel.setText("否");
        ok.setText("切换");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                SharePreferenceUtils.keepContent(context, "city", city);
                mLastLocationCity = city;
                currentCity = city;
                rightText.setText(currentCity);
                if (toggleSurpportCity(currentCity)) {
                    changeCity();
                }
            }
        });

        container.addView(childView);
        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
        // The custom view is set after show(), once the dialog's window exists, so it replaces the
        // built dialog's content.
        dialog.setContentView(view);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                // The listener hears about the back press before the activity finishes.
                if (mNotifyListener != null) {
                    mNotifyListener.onFailed("go back");
                }
                finish();
                break;

            case R.id.right_text:
                statistics("CitySearchResultPage");
                mToggleWindow.show();
                break;
            case R.id.add_splash_medical:
                // Example: with three images, taps move the index to 1 and 2 and show those
                // images; the third tap reaches 3, which equals the length, and hides the view.
                splashIndex++;
                if (splashIndex >= mSplashRes.length) {
                    mSplashImageView.setVisibility(View.GONE);
                } else {
                    mSplashImageView.setImageResource(mSplashRes[splashIndex]);
                }
                break;
            case R.id.add_splash_fundation:
                fundIndex++;
                if (fundIndex >= mFundSplashRes.length) {
                    mFundSplash.setVisibility(View.GONE);
                } else {
                    mFundSplash.setImageResource(mFundSplashRes[fundIndex]);
                }
                break;
            case R.id.search_splash_medical:
                medicalIndex++;
                if (medicalIndex>= mMedicalSplashRes.length){
                    mMedicalSearchSplash.setVisibility(View.GONE);
                } else {
                    mMedicalSearchSplash.setImageResource(mMedicalSplashRes[medicalIndex]);
                }
                break;
            case R.id.search_splash_fundation:
                fundSearchIndex++;
                if (fundSearchIndex>=mFundSearchSplashRes.length){
                    mFundSearchSplash.setVisibility(View.GONE);
                } else {
                    mFundSearchSplash.setImageResource(mFundSearchSplashRes[fundSearchIndex]);
                }
                break;
            default:
                break;
        }
    }

    protected abstract void changeCity();

    protected abstract List<FundCitiesBean> getCityList();

    @Override
    protected void onStop() {
        super.onStop();
        // Stops location updates while the screen is not visible.
        if (helper != null) {
            helper.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (helper != null) {
            helper.destory();
        }

        // The static fields outlive the instance, so they are reset here to keep them from
        // reaching the next screen.
        mFromWhat = "";
        mNotifyListener = null;

        if (jsInterface != null){
            jsInterface.onDestroy();
        }
        //销毁webview
        if (mWebView != null) {
            // Child views are removed before destroy() releases the WebView.
            mWebView.removeAllViews();
            mWebView.destroy();
        }
    }

    /**
     * A city picked from the popup becomes currentCity only; it is neither saved to preferences
     * nor written to mLastLocationCity.
     */
    private class OnChangeListener implements CityTogglePopupWindow.OnChangeListener {

        @Override
        public void onCityChanged(String newCity) {
            rightText.setText(newCity);
            currentCity = newCity;
            if (toggleSurpportCity(currentCity)) {
                changeCity();
            }
            statistics("SwitchPositionPage");
        }

    }
}
