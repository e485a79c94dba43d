/*
 * Shows a hosted route-planning page in a WebView and supplies it with a start point, a
 * destination and a travel mode. Addresses and coordinates come from the launching Intent, and the
 * travel mode is restored from CacheUtil and saved again whenever the radio group changes. The
 * page pulls data through the "bxdd_android" bridge by naming a JavaScript callback, while mode
 * changes are pushed by calling the page's onSearchInfoChange; both build their payload with
 * generateSearchInfo. A WebViewClient switches between the WebView, the loading view and the error
 * view as page loads start, finish or fail.
 */
package cn.zalsazo.baoxianguanjia.tools.medical.agency;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.BaseActivity;
import cn.zalsazo.baoxianguanjia.model.JavaScriptInterface;
import cn.zalsazo.baoxianguanjia.utils.AndroidUtils;
import cn.zalsazo.baoxianguanjia.utils.CacheUtil;
import cn.zalsazo.baoxianguanjia.utils.ToastUtils;
import cn.zalsazo.baoxianguanjia.utils.Utils;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebRoutePlanActivity extends BaseActivity {

	/**
	 * Plan types are persisted through CacheUtil and sent to the page as the "type" field;
	 * SearchButtonProcess maps radio button ids onto them.
	 */
	public static final int PLAN_TYPE_DRIVE = 0;
	public static final int PLAN_TYPE_TRANS = 1;
	public static final int PLAN_TYPE_WALK = 2;
	
	boolean isFirstLoc = true;// 是否首次定位
	private LocationHelper mLocationHelper;// 定位相关
	
	private RadioGroup mRoutePlaneGroup;
	private ImageButton mBackBtn, mThirdPartyBtn;
	private int mCurrentPlanType;
	/**
	 * The start fields are copied from the current fields in initData, and the start fields are
	 * what the page receives.
	 */
	private String mCurrentAddress, mStartAddress, mTargetAddress;
	private LatLng mCurrentLatLng, mStartLatLng, mTargetLatLng;
	private WebView mWebView;
	private LinearLayout mLoadError, mLoading;
	private final static String url = "http://maps.example/Act/BMap/index.html";
	/**
	 * Stays false when initData returns early because the target coordinates fail to parse; the
	 * bridge methods rerun initData in that case.
	 */
	private boolean isDataInit = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_routeplan);
		enableSystemBarTint();
		initView();
		initListener();
		initData();
	}

	private void initView() {
		mRoutePlaneGroup = (RadioGroup) findViewById(R.id.routeplan_radiogroup);
		mLoadError = (LinearLayout) findViewById(R.id.load_error);
		mLoading = (LinearLayout) findViewById(R.id.bxdd_webview_loading_layout);
		mBackBtn = (ImageButton) findViewById(R.id.routeplan_back);
		mThirdPartyBtn = (ImageButton) findViewById(R.id.routeplan_third_party);
		mWebView = (WebView) findViewById(R.id.routeplan_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setAllowFileAccess(true);
		String userAgent = mWebView.getSettings().getUserAgentString();
		// Appends the app version to the default user agent so that requests from the page carry
		// it.
		userAgent += " YiBaoXian/" + AndroidUtils.getVersion(this);
		mWebView.getSettings().setUserAgentString(userAgent);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.addJavascriptInterface(new MyJavaScriptInterface(this, mWebView), "bxdd_android");
		mWebView.setWebViewClient(new MyWebClient());
		// Returning true after calling result.confirm() from the only button completes the page's
		// alert() call; the dialog cannot be dismissed any other way.
		mWebView.setWebChromeClient(new WebChromeClient() {
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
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
		// Loading starts before initData runs, but bridge calls are posted to the UI thread and so
		// run only after onCreate has returned.
		mWebView.loadUrl(url);
	}

	private void initListener() {
		mBackBtn.setOnClickListener(this);
		mThirdPartyBtn.setOnClickListener(this);
		mLoadError.setOnClickListener(this);
		// Registered before initData checks the saved radio button, so restoring the selection can
		// already fire SearchButtonProcess, re-save the same type and call into the page.
		mRoutePlaneGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				SearchButtonProcess(checkedId);
			}
		});
	}

	/**
	 * If the target coordinates are missing, parseDouble(null) throws and the activity finishes
	 * without creating the location helper or setting isDataInit.
	 */
	public void initData() {
		Intent data = this.getIntent();
		mCurrentAddress = data.getStringExtra("currentAddress");
		// Missing current coordinates default to 0.0.
		double latitude = data.getDoubleExtra("currentLatitude", 0.0D);
		double longitude = data.getDoubleExtra("currentLongitude", 0.0D);
		mCurrentLatLng = new LatLng(latitude, longitude);
		mStartLatLng = mCurrentLatLng;
		mStartAddress = mCurrentAddress;
		mTargetAddress = data.getStringExtra("targetAddress");
		try {
			latitude = Double.parseDouble(data.getStringExtra("targetLatitude"));
			longitude = Double.parseDouble(data.getStringExtra("targetLongitude"));
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.show(this, "无法获取目的地详细经纬度");
			this.finish();
			return;
		}
		mTargetLatLng = new LatLng(latitude, longitude);
		mLocationHelper = new LocationHelper(this);
		mLocationHelper.getLocationClient().getLocOption().scanSpan = 1000;
		// The callback only clears isFirstLoc, so the coordinates sent to the page remain the ones
		// taken from the Intent.
		mLocationHelper.requestLocation(new LocationHelper.OnGetLocationListener() {
			@Override
			public void onGetLocation(BDLocation location) {
				if (location == null || mWebView == null) {
					return;
				}
				if (isFirstLoc) {
					isFirstLoc = false;
				}
			}

			@Override
			public void onStartLocation() {
			}

			@Override
			public void onLocationFailed(int flag) {
			}

		});
		mCurrentPlanType = CacheUtil.getCurrentRoutePlan();
		int id;
		// Any unknown stored value selects the walk button.
		switch(mCurrentPlanType) {
		case PLAN_TYPE_DRIVE:
			id = R.id.drive;
			break;
		case PLAN_TYPE_TRANS:
			id = R.id.transit;
			break;
		case PLAN_TYPE_WALK:
			id = R.id.walk;
			break;
		default:
			id = R.id.walk;
			break;
		}
		RadioButton radioButton = (RadioButton) findViewById(id);
		radioButton.setChecked(true);
		mLocationHelper.getLocationClient().start();
		isDataInit = true;
	}

	/**
	 * Ids other than the three plan buttons are ignored, so neither the cache nor the page
	 * changes.
	 */
	public void SearchButtonProcess(int id) {
		switch (id) {
		// 驾车查询
		case R.id.drive:
			CacheUtil.saveCurrentRoutePlan(PLAN_TYPE_DRIVE);
			mCurrentPlanType = PLAN_TYPE_DRIVE;
			onPlanTypeChanged();
			break;
		// 公交查询
		case R.id.transit:
			CacheUtil.saveCurrentRoutePlan(PLAN_TYPE_TRANS);
			mCurrentPlanType = PLAN_TYPE_TRANS;
			onPlanTypeChanged();
			break;
		// 步行查询
		case R.id.walk:
			CacheUtil.saveCurrentRoutePlan(PLAN_TYPE_WALK); 
			mCurrentPlanType = PLAN_TYPE_WALK;
			onPlanTypeChanged();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.routeplan_back:
			this.finish();
			break;
		case R.id.routeplan_third_party: // 调用第三方地图
			// The target is converted to GPS coordinates for external apps; for example, latitude
			// 39.9, longitude 116.4 and address "A" give "geo:39.9,116.4?q=A".
			LatLng tLatLng = LocationHelper.convert2GpsLocation(mTargetLatLng);
			String currentPosition = String.format("geo:%s,%s?q=%s", tLatLng.latitude, 
					tLatLng.longitude, mTargetAddress);
			Uri uri = Uri.parse(currentPosition);  
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// Checks that an app can handle the intent before starting it, because startActivity
			// throws when no app can.
			boolean flag = Utils.isIntentAvailable(this, intent);
			if(flag) {
				startActivity(intent);
			} else {
				ToastUtils.show(this, "当前未安装第三方地图");
			}
			break;
		// Tapping the error view retries the map page.
		case R.id.load_error:
			mWebView.loadUrl(url);
			break;
		}
	}
	
	private void showLoading(){
		mWebView.setVisibility(View.GONE);
		mLoading.setVisibility(View.VISIBLE);
		mLoadError.setVisibility(View.GONE);
	}
	
	private void loadSuccess(){
		mWebView.setVisibility(View.VISIBLE);
		mLoading.setVisibility(View.GONE);
		mLoadError.setVisibility(View.GONE);
	}
	
	private void loadError(){
		mWebView.setVisibility(View.GONE);
		mLoading.setVisibility(View.GONE);
		mLoadError.setVisibility(View.VISIBLE);
	}

	/**
	 * mLoadFailed stops onPageFinished, which still fires after an error, from replacing the error
	 * view with the WebView.
	 */
	private class MyWebClient extends WebViewClient {
		private boolean mLoadFailed;
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			mLoadFailed = false;
			showLoading();
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (isMapPage(url)) {
				view.loadUrl(url);
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				if (Utils.isIntentAvailable(WebRoutePlanActivity.this, intent)) {
					startActivity(intent);
				}
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (!mLoadFailed) {
				loadSuccess();
			}
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			mLoadFailed = true;
			loadError();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	private class MyJavaScriptInterface extends JavaScriptInterface {

		public MyJavaScriptInterface(Activity activity, WebView webView) {
			super(activity, webView, new Handler());
		}
		
		@JavascriptInterface
		public void mapQuerySearchInfo(final String jsonStr) {
			mWebView.post(new Runnable() {
				public void run() {
					try {
						if (!isMapPage(mWebView.getUrl())) {
							return;
						}
						String callback = new JSONObject(jsonStr).getString("callback");
						if (!isDataInit) {
							initData();
						}
						String callbackStr = generateSearchInfo();
						String js = String.format("javascript:%s('%s')", callback, Utils.moveSingleQuotes(callbackStr));
						mWebView.loadUrl(js);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
		
		@JavascriptInterface
		public void mapQueryGPS(final String jsonStr) {
			mWebView.post(new Runnable() {
				public void run() {
					try {
						if (!isMapPage(mWebView.getUrl())) {
							return;
						}
						String callback = new JSONObject(jsonStr).getString("callback");
						if (!isDataInit) {
							initData();
						}
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("x", mCurrentLatLng.longitude);
						map.put("y", mCurrentLatLng.latitude);
						String callbackStr = new JSONObject(map).toString();
						String js = String.format("javascript:%s('%s')", callback, Utils.moveSingleQuotes(callbackStr));
						mWebView.loadUrl(js);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
		
	}
	
	/**
	 * Only the scheme and host are compared, so any path on the map host passes, while an https
	 * page on that host fails. A URL without a scheme also fails, because equalsIgnoreCase(null)
	 * returns false.
	 */
	private boolean isMapPage(String pageUrl) {
		if (pageUrl == null) {
			return false;
		}
		Uri base = Uri.parse(url);
		Uri page = Uri.parse(pageUrl);
		return base.getScheme().equalsIgnoreCase(page.getScheme())
				&& base.getHost().equalsIgnoreCase(page.getHost());
	}

	/**
	 * Unlike the bridge replies, this call does not check isMapPage, so it runs on whatever page
	 * is currently loaded.
	 */
	private void onPlanTypeChanged() {
		String js = String.format("javascript:%s('%s')", "onSearchInfoChange", Utils.moveSingleQuotes(generateSearchInfo()));
		mWebView.loadUrl(js);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mLocationHelper != null){
			mLocationHelper.destory();
		}
		if (mWebView != null){
			mWebView.removeAllViews();
			mWebView.destroy();
		}
	}
	
	/**
	 * The x fields carry longitude and the y fields latitude; "city" holds the start address, and
	 * "type" holds one of the PLAN_TYPE constants.
	 */
	private String generateSearchInfo() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("start_x", mStartLatLng.longitude);
		map.put("start_y", mStartLatLng.latitude);
		map.put("end_x", mTargetLatLng.longitude);
		map.put("end_y", mTargetLatLng.latitude);
		map.put("city", mStartAddress);
		map.put("end_name", mTargetAddress);
		map.put("type", mCurrentPlanType);
		return new JSONObject(map).toString();
	}
}
