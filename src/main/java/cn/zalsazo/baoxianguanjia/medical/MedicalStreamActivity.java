/*
 * Shows one insurance card's detail page in a web view and lets the user delete that card. The
 * card id "Mid" comes from the starting intent; a missing or zero id closes the screen at once,
 * and a local record flagged noDetail replaces the web view with an empty-state layout. The page
 * asks for data through the JavaScript bridge, and the activity answers by calling back a function
 * the page names. Deleting goes through a confirmation dialog to the presenter, which then calls
 * onDeleteCallback to close the screen.
 */
package cn.zalsazo.baoxianguanjia.medical;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.BaseWebViewActivity;
import cn.zalsazo.baoxianguanjia.data.Medical;
import cn.zalsazo.baoxianguanjia.medical.presenter.MedicalStreamPresenter;
import cn.zalsazo.baoxianguanjia.medical.view.MedicalStreamView;
import cn.zalsazo.baoxianguanjia.model.JavaScriptInterface;
import cn.zalsazo.baoxianguanjia.utils.ClickStatisticsUtils;
import cn.zalsazo.baoxianguanjia.utils.JsonUtil;
import cn.zalsazo.baoxianguanjia.utils.ToastUtils;
import cn.zalsazo.baoxianguanjia.utils.Utils;
import cn.zalsazo.baoxianguanjia.view.utils.DialogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MedicalStreamActivity extends BaseWebViewActivity<MedicalStreamPresenter> implements MedicalStreamView{

    /**
     * The local card store used both for the noDetail check in onCreate and for every answer to
     * the page.
     */
    private Medical mMedical = new Medical();
    /**
     * Read from the intent in onCreate; the bridge and the delete dialog both use it.
     */
    private int Mid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Zero is treated as missing, and the return stops the rest of setup from running for a
        // screen that is already finishing.
        if (intent == null || intent.getIntExtra("Mid", 0) == 0) {
            ToastUtils.show(this, "医保卡信息错误");
            finish();
            return;
        }
        Mid = intent.getIntExtra("Mid", 0);
        JSONObject json = mMedical.query(new String[] { "Mid" }, new Object[] { Mid });
        String noDetail = JsonUtil.getValue(json, "noDetail");
        // Only a noDetail value of 1 hides the web view container; any other value, including a
        // missing one, leaves the page showing.
        if (Utils.String2Int(noDetail) == 1) {
            findViewById(R.id.empty_data_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.webview_container).setVisibility(View.GONE);
        }
        // Puts the delete icon in the title bar; its click arrives in onClick as right_img.
        setRight(R.drawable.icon_new_delete,this);
    }

    @Override
    protected String H5Activity() {
        return "HealthInsuranDetailPage";
    }

    @Override
    public String getLink() {
        Intent intent = getIntent();
        return intent != null ? intent.getStringExtra("intent_url") : "";
    }

    @Override
    public JavaScriptInterface getJSInterface(WebView mWebView) {
        return new MyJavaScriptInterface(this, mWebView, handler);
    }

    public class MyJavaScriptInterface extends JavaScriptInterface {

        public MyJavaScriptInterface(Activity activity, WebView mWebView,
                                     Handler handler) {
            super(activity, mWebView, handler);
        }
        /**
         * Called from page script with JSON such as {"callback":"cb","key":"ConsumeList"}. The
         * work is posted to the web view because bridge calls arrive off the UI thread. An empty
         * string is ignored. A missing callback or key throws a JSONException, which is only
         * logged, so the page gets no reply.
         */
        @JavascriptInterface
        public void getValue(final String json) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(json)) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String callBack = jsonObject.getString("callback");
                        String key = jsonObject.getString("key");
                        String jsonStr;
                        // The key "ConsumeList" returns the card's consumption data wrapped as
                        // {"ConsumeList": ...}; any other key returns the whole local record, or
                        // {} when there is none.
                        if ("ConsumeList".equals(key)) {
                            Map<String, Object> consumMap = new HashMap<>();
                            consumMap.put(key, mMedical.getMedicalConsume(Mid));
                            jsonStr = new JSONObject(consumMap).toString();
                        } else {
                            JSONObject object = mMedical.query(new String[] { "Mid" }, new Object[] { Mid });
                            if (object != null) {
                                jsonStr = object.toString();
                            } else {
                                jsonStr = new JSONObject().toString();
                            }
                        }
                        // escape for the single-quoted JS string literal
                        String javascript = String.format("javascript:%s('%s')", callBack,
                                jsonStr.replace("\\", "\\\\").replace("'", "\\'"));
                        // Runs the page's callback with the JSON as a quoted string, for example
                        // callback cb with {"n":"it's"} becomes javascript:cb('{"n":"it\'s"}').
                        mWebView.loadUrl(javascript);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_img:
                ClickStatisticsUtils.click(this,"F08");
                showDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Reuses a two-line text layout with the second line hidden; confirming closes the dialog and
     * then asks the presenter to delete this Mid.
     */
    private void showDialog(){
        TextView tv1,tv2;
        View view;
        view = inflater.inflate(R.layout.vertical_muti_text, null);
        tv1 = (TextView) view.findViewById(R.id.tv1);
        tv2 = (TextView) view.findViewById(R.id.tv2);
        tv2.setVisibility(View.GONE);
        tv1.setText("确定要删除该医保卡吗？");
        DialogUtils.showDialog(context, "提示",view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.dismissDialog();
                mvpPresenter.deleteMedical(Mid);
            }
        },true);
    }

    @Override
    public void onDeleteCallback() {
        // Closes the detail screen after the delete; if the list fragment lies underneath, its
        // onResume reloads the list.
        finish();
    }

    @Override
    protected MedicalStreamPresenter createPresenter() {
        // Attaches this activity as the view so the presenter can call onDeleteCallback.
        MedicalStreamPresenter presenter = new MedicalStreamPresenter();
        presenter.attachView(this);
        return presenter;
    }
}
