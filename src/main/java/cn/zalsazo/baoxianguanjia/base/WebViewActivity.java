/*
 * Web page activity that takes its URL and page name from the launch intent and attaches a plain
 * presenter to itself.
 */
package cn.zalsazo.baoxianguanjia.base;

import android.content.Intent;
import android.os.Bundle;

import cn.zalsazo.baoxianguanjia.mvp.BasePresenter;

/**
 * 描述： H5页面 <p/>
 */

public class WebViewActivity extends BaseWebViewActivity {

    private String mLink;
    private String mPageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected BasePresenter createPresenter() {
        BasePresenter basePresenter = new BasePresenter();
        basePresenter.attachView(this);
        return basePresenter;
    }

    @Override
    public String getLink() {
        Intent intent = getIntent();
        String link;
        if (intent != null) {
            mLink = intent.getStringExtra("intent_url");
            mPageName =intent.getStringExtra("intent_pageName");
            link = mLink;
        } else {
            // With no intent the link is empty, so the base class finishes the activity.
            link = "";
        }
        return link;
    }

    @Override
    protected String H5Activity() {
        // This is null until getLink has run. A null name means statistics skips recording.
        return mPageName;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

}
