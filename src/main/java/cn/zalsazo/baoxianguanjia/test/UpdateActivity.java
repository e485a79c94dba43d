/*
 * Starts an app update check through UpdateHelper when the activity is created, and again each
 * time onClick is called.
 */
package cn.zalsazo.baoxianguanjia.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.updateapp.UpdateHelper;

public class UpdateActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_view);
        UpdateHelper.getHelper().tryUpdateApk(this);
    }

    public void onClick(View view) {
        UpdateHelper.getHelper().tryUpdateApk(this);
    }
}
