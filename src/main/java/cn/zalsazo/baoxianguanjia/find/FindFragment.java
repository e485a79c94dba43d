/*
 * Shows the discover tab as a web page in the shared web-view fragment, with the header bar on,
 * the inline loading indicator instead of a dialog, the back button hidden, and a fixed address
 * for the base class to load.
 */
package cn.zalsazo.baoxianguanjia.find;

import android.os.Bundle;
import android.view.View;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.BaseWebViewFragment;
import cn.zalsazo.baoxianguanjia.base.Initialization;

public class FindFragment extends BaseWebViewFragment implements Initialization {

    private String link = "http://fw.example/index.php/find/index";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so the flag is in place before the base class builds its
        // views.
        isShowActionBar = true;
    }

    @Override
    public void onInitViews() {
        super.onInitViews();
        mWebViewHelper.enableLoadingDialog(false);
        mWebViewHelper.enableShowLoading(true);
        setTitle("发现");
        // Hides the header's back button, so the header offers no back action on this page.
        findViewById(R.id.header_back_ib).setVisibility(View.GONE);
    }

    @Override
    public boolean forceCheckHijack() {
        return true;
    }

    @Override
    public String getLink() {
        return link;
    }

}
