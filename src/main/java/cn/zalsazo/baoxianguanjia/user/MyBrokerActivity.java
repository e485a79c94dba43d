/*
 * Shows a screen titled for the user's broker with an edit action in the header; its click handler
 * does nothing yet.
 */
package cn.zalsazo.baoxianguanjia.user;

import android.os.Bundle;
import android.view.View;

import cn.zalsazo.baoxianguanjia.base.BaseActivity;

public class MyBrokerActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLeft(true, true, "我的经纪人");
        setRight("编辑", this);
    }

    @Override
    public void onClick(View v) {

    }
}
