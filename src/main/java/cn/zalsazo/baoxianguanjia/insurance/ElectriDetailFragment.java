/*
 * Shows a policy's details in a WebView and serves data to the page through a JavaScript bridge.
 * onInitViews configures the WebView, reads the policy id from the host Intent, and loads the
 * policyDetail page URL from StartUpDataManager. The page calls MyJavaScriptInterface under the
 * name bxdd_android. Each bridge method posts its work to the WebView's thread and reads the local
 * Policy store or DataManager. It answers by loading a javascript: URL that calls the page's named
 * callback, or by opening a company page.
 */
package cn.zalsazo.baoxianguanjia.insurance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.BaseFragment;
import cn.zalsazo.baoxianguanjia.base.BaseWebViewClient;
import cn.zalsazo.baoxianguanjia.bean.InsuranceBean;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreSwitchBean;
import cn.zalsazo.baoxianguanjia.data.Policy;
import cn.zalsazo.baoxianguanjia.data.StartUpDataManager;
import cn.zalsazo.baoxianguanjia.model.DataManager;
import cn.zalsazo.baoxianguanjia.model.JavaScriptInterface;
import cn.zalsazo.baoxianguanjia.tools.InsuranceNetworkQueryActivity;
import cn.zalsazo.baoxianguanjia.utils.AndroidUtils;
import cn.zalsazo.baoxianguanjia.utils.Utils;
import cn.zalsazo.baoxianguanjia.utils.WindowUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ElectriDetailFragment extends BaseFragment {
    private WebView mWebView;

    private InsuranceBean mInsuranceBean;
    private LayoutInflater mInflater;
    private Context context;
    private LinearLayout mMain;
    private String mInsuranceId;
 	private String cName;

    @Override
    public View setContentView(LayoutInflater inflater) {
        context = getActivity();
        return inflater.inflate(R.layout.electric_detail_fragment, null);
    }

    @Override
    public void onInitViews() {
        mWebView = (WebView) findViewById(R.id.insurance_detail_webview);
        mMain = (LinearLayout) findViewById(R.id.insurancedetail_main);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setAllowFileAccess(true);
        // Appends an app tag and the app version to the WebView's default user agent string.
        String userAgent = mWebView.getSettings().getUserAgentString();
        userAgent = userAgent + (" YiBaoXian/" + AndroidUtils.getVersion(getActivity()));
        mWebView.getSettings().setUserAgentString(userAgent);
        // LOAD_NO_CACHE makes each load come from the network instead of the WebView cache.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The page reaches the bridge methods below as bxdd_android; only methods annotated with
        // JavascriptInterface are callable from it.
        mWebView.addJavascriptInterface(new MyJavaScriptInterface(getActivity(), mWebView), "bxdd_android");

        mWebView.setWebViewClient(new BaseWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            // Replaces the page's alert with a native dialog that cannot be cancelled.
            // result.confirm() on OK releases the page's waiting alert, and returning true marks
            // the alert as handled.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("提示");
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        });
                builder.setCancelable(false);
                builder.create();
                builder.show();
                return true;
            }
         });
	       /*
	        * 布局完成后给webview赋值宽高，使其显示出来
	        * */

        mWebView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                WindowUtils.dip2px(context, 48f);
                WindowUtils.dip2px(context, 100f);
                WindowUtils.getStatusBarHeight(getActivity());
                // Sets the WebView width to the stored window width with full parent height, then
                // removes the listener so this runs only on the first layout pass.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(application.windowWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                mWebView.setLayoutParams(layoutParams);
                mWebView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        // The id comes from the host Intent extra InsuranceId and is reused by getPolicyData for
        // every page request.
        mInsuranceId = getActivity().getIntent().getStringExtra("InsuranceId");
        String htmlUrl = StartUpDataManager.getInstance().getHtmlUrl("policyDetail");
        mWebView.loadUrl(htmlUrl);
        mInsuranceBean = new InsuranceBean(new Policy().query(new String[]{"id"}, new Object[]{mInsuranceId}));
    }

    @Override
    public void onInitListener() {

    }

    @Override
    public void onInitData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }
 
	private class MyJavaScriptInterface extends  JavaScriptInterface{

			public MyJavaScriptInterface(Activity activity, WebView webView) {
				super(activity, webView, new Handler());
			}

			/*
	        * 获取保单数据
	        * */
			@JavascriptInterface
			public void getPolicyData(final String params){
				// Bridge methods are called off the main thread, so the work is posted to the
				// WebView, whose methods must run on its own thread.
				mWebView.post(new Runnable() {
					@Override
					public void run() {
						try {
							// params must be JSON with a callback key. Bad JSON or a missing key
							// throws JSONException, which is only logged, so the page gets no
							// reply.
							JSONObject json = new JSONObject(params);
							String callback = json.getString("callback");
							// The policy is queried again on each call rather than taken from
							// mInsuranceBean.
							JSONObject dataJson = new Policy().query(new String[]{"id"} ,new Object[]{mInsuranceId});
							JSONObject returnJson = new JSONObject();
							returnJson.put("data", dataJson);
							// The reply wraps the policy as {"data": ...} and passes it as a
							// single-quoted string. For example, callback show gives
							// javascript:show('{"data":{...}}'). The JSON goes through
							// Utils.moveSingleQuotes first, because a raw single quote would end
							// the literal.
							String url = String.format("javascript:%s('%s')", callback, Utils.moveSingleQuotes(returnJson.toString()));
							mWebView.loadUrl(url);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}

			/*
	        * 保险公司操作：1 打开官网，2 查询网点
	        * */
			@JavascriptInterface
			public void companyOperation(final String params){
				mWebView.post(new Runnable() {
					@Override
					public void run() {
						try {
							// Expects name and type: type 1 opens the company website as an
							// InsuranceWebHomePage page, type 2 opens
							// InsuranceNetworkQueryActivity, and any other type does nothing.
							JSONObject json = new JSONObject(params);
							String cName = json.getString("name");
							int type = json.getInt("type");
							if (type == 1) {
								// getBase index 2 is treated as the website, and an empty value
								// returns without opening anything; the index 3 value is passed as
								// the third page argument here and as placeName below.
								String webSite = DataManager.getBase(cName, 2);
								if (TextUtils.isEmpty(webSite)) {
									return;
								}
								CoreSwitchBean coreSwitchBean = DataManager.createWebCoreSwitchBean("InsuranceWebHomePage", webSite, DataManager.getBase(cName, 3));
								getSwitcher().startActivity(coreSwitchBean);
							} else if (type == 2) {
								Intent intent = new Intent(context, InsuranceNetworkQueryActivity.class);
								intent.putExtra("placeName",  DataManager.getBase(cName, 3));
								startActivity(intent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}



			/**
			 * Replies to the named callback in the same way as getPolicyData, with getBase indexes
			 * 1 and 2 sent as tel and url, e.g. {"tel":...,"url":...}; bad input is only logged.
			 */
			@JavascriptInterface
			public void getCompanyInfo(final String params){
				mWebView.post(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject json = new JSONObject(params);
							String cName = json.getString("name");
							String callback = json.getString("callback");

							String tel = DataManager.getBase(cName, 1);
							String webSite = DataManager.getBase(cName, 2);

							Map<String, String> map = new HashMap<String, String>();
							map.put("tel", tel);
							map.put("url", webSite);

							String url = String.format("javascript:%s('%s')", callback, Utils.moveSingleQuotes(new JSONObject(map).toString()));
							mWebView.loadUrl(url);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}

	}
}
