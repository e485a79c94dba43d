/*
 * Shows the user data agreement by loading a bundled HTML asset into a WebView when the activity
 * is created.
 */
package cn.zalsazo.baoxianguanjia.user;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.BaseActivity;

public class UserProtocolActivity extends BaseActivity {

    private WebView show;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_protocol);
        setLeft(true, true, "用户数据协议");
        show = (WebView) findViewById(R.id.webView1);
        loadForFile();
        enableSystemBarTint();
    }

    @Override
    public void onClick(View v) {

    }

    private void loadForFile(){
        show.loadUrl("file:///android_asset/agreement.html");
    }
}
