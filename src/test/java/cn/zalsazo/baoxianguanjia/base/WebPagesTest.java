package cn.zalsazo.baoxianguanjia.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.AppTest;
import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.StartActivity;
import cn.zalsazo.baoxianguanjia.corepage.base.BaseCoreActivity;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreSwitchBean;
import cn.zalsazo.baoxianguanjia.login.LoginActivity;
import cn.zalsazo.baoxianguanjia.main.MainActivity;
import cn.zalsazo.baoxianguanjia.model.AppLifecycle;
import cn.zalsazo.baoxianguanjia.model.DataManager;
import cn.zalsazo.baoxianguanjia.model.JavaScriptInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import stubserver.StubServer;

public class WebPagesTest extends AppTest {

    public static <T extends Activity> T open(Class<T> clazz, Intent intent) {
        T activity = Robolectric.buildActivity(clazz, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    public static ShadowWebView web(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.webview));
    }

    /** The bridge the page registered for its scripts. */
    public static JavaScriptInterface bridge(Activity page) {
        return (JavaScriptInterface) web(page).getJavascriptInterface("bxdd_android");
    }

    /** Opens the page the activity started last (a CorePage host). */
    public static CurrencyActivity next(Activity from) {
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(CurrencyActivity.class.getName(), intent.getComponent().getClassName());
        return open(CurrencyActivity.class, intent);
    }

    /** Waits for the page fetched by the hijack check to be loaded with its own address as base. */
    static String checkedPage(Activity page, String url) throws Exception {
        ShadowWebView web = web(page);
        waitFor(() -> web.getLastLoadDataWithBaseURL() != null);
        assertEquals(url, web.getLastLoadDataWithBaseURL().baseUrl);
        return web.getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void activityPageLoadsItsLinkShowsProgressAndCloses() {
        String url = "http://fw.example/index.php/find/index";
        WebViewActivity page = open(WebViewActivity.class, new Intent(app(), WebViewActivity.class)
                .putExtra("intent_url", url).putExtra("intent_webview_title", "发现"));
        WebView view = (WebView) page.findViewById(R.id.webview);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        assertTrue(bridge(page) != null);

        ProgressBar bar = (ProgressBar) page.findViewById(R.id.web_progress);
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        assertEquals(View.GONE, bar.getVisibility());

        page.onBackPressed();
        assertTrue(page.isFinishing());
        assertTrue(open(WebViewActivity.class, new Intent(app(), WebViewActivity.class)).isFinishing());
    }

    @Test
    public void linkToAnAppThatIsNotInstalledLeavesThePageOpen() {
        shadowOf(app()).checkActivities(true);
        WebViewActivity page = open(WebViewActivity.class, new Intent(app(), WebViewActivity.class)
                .putExtra("intent_url", "http://fw.example/index.php/find/index"));
        WebView view = (WebView) page.findViewById(R.id.webview);
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "weixin://dl/business/?t=abc"));
        assertFalse(page.isFinishing());
    }

    @Test
    public void findAndScorePagesOpenByOpAndCheckForHijack() throws Exception {
        open(StartActivity.class, new Intent());
        waitFor(() -> AppLifecycle.get().getHijackMap() != null);

        MainActivity main = open(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("bundle_params_op", 50));
        CurrencyActivity find = next(main);
        assertTrue(checkedPage(find, "http://fw.example/index.php/find/index").contains("<h1>发现</h1>"));

        main = open(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("bundle_params_op", 51));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        StubServer.Account account = server.addUser("13900001111", "secret");
        signIn(account);
        MainActivity signedIn = open(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("bundle_params_op", 51));
        waitFor(() -> shadowOf(signedIn).peekNextStartedActivity() != null);
        CurrencyActivity score = next(signedIn);
        assertEquals("http://points.example/index.php/IntegralRecord/index?Uid=" + account.uid, web(score).getLastLoadedUrl());
        assertEquals("我的积分", ((TextView) score.findViewById(R.id.header_title_tv)).getText().toString());

        score.findViewById(R.id.header_right_text).performClick();
        CurrencyActivity rule = next(score);
        assertTrue(checkedPage(rule, "http://points.example/index.php/IntegralRecord/integralRule").contains("积分规则"));
    }

    @Test
    public void fragmentPageChoosesFilesAndWalksHistoryBack() {
        CoreSwitchBean bean = DataManager.createWebCoreSwitchBean("SafeCenterPage", "http://fw.example/index.php/find/index", "安全中心");
        bean.getBundle().putBoolean("intent_isbackonce", false);
        CurrencyActivity page = open(CurrencyActivity.class, new Intent(app(), CurrencyActivity.class)
                .putExtra(BaseCoreActivity.EXTRA_SWITCH_BEAN, bean));
        WebView view = (WebView) page.findViewById(R.id.webview);
        assertEquals("http://fw.example/index.php/find/index", shadowOf(view).getLastLoadedUrl());
        assertEquals("安全中心", ((TextView) page.findViewById(R.id.header_title_tv)).getText().toString());

        final Uri[][] chosen = new Uri[1][];
        assertTrue(shadowOf(view).getWebChromeClient().onShowFileChooser(view, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                chosen[0] = value;
            }
        }, null));
        View popup = shadowOf(app()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.tv_choose_photo).performClick();
        Intent gallery = shadowOf(page).getNextStartedActivityForResult().intent;
        Uri photo = Uri.parse("content://media/external/images/1");
        shadowOf(page).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));
        assertArrayEquals(new Uri[]{photo}, chosen[0]);

        shadowOf(view).setCanGoBack(true);
        page.findViewById(R.id.header_back_ib).performClick();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(page.isFinishing());
        shadowOf(view).setCanGoBack(false);
        page.findViewById(R.id.header_back_ib).performClick();
        assertTrue(page.isFinishing());
    }
}
