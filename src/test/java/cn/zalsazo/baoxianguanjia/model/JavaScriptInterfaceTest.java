/*
 * Drives the JavaScriptInterface that web pages call, hosted in WebViewActivity and
 * CurrencyActivity, and checks both what each call does in the app and what it sends back. Replies
 * reach the page as a javascript: url loaded into the WebView. called() idles the main looper and
 * strips the last loaded url back to the argument given to the named callback. Each reply
 * overwrites the last loaded url, so a test reads a reply before making the next call. Covered are
 * login in both directions, events between pages, requests sent through the app, store refreshes,
 * screens, dialogs, location, installed-app checks and header buttons.
 */
package cn.zalsazo.baoxianguanjia.model;

import static cn.zalsazo.baoxianguanjia.base.WebPagesTest.bridge;
import static cn.zalsazo.baoxianguanjia.base.WebPagesTest.next;
import static cn.zalsazo.baoxianguanjia.base.WebPagesTest.open;
import static cn.zalsazo.baoxianguanjia.base.WebPagesTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.AppTest;
import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.CurrencyActivity;
import cn.zalsazo.baoxianguanjia.base.WebViewActivity;
import cn.zalsazo.baoxianguanjia.corepage.base.BaseCoreActivity;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreSwitchBean;
import cn.zalsazo.baoxianguanjia.data.Policy;
import cn.zalsazo.baoxianguanjia.insurance.AddInsurancePaperActivity;
import cn.zalsazo.baoxianguanjia.main.MainActivity;
import cn.zalsazo.baoxianguanjia.utils.AndroidUtils;
import cn.zalsazo.baoxianguanjia.utils.Base64Util;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

public class JavaScriptInterfaceTest extends AppTest {

    /**
     * The page each test loads as its starting point.
     */
    private static final String PAGE = "http://fw.example/index.php/find/index";

    private static WebViewActivity page() {
        return open(WebViewActivity.class, new Intent(app(), WebViewActivity.class).putExtra("intent_url", PAGE));
    }

    /** What the page's script gets: "javascript:cb('json')" -> json. */
    private static String called(Activity page, String callback) throws Exception {
        // Idling first lets replies that were posted to the main thread load before the url is
        // read.
        ShadowLooper.idleMainLooper();
        String url = web(page).getLastLoadedUrl();
        String prefix = "javascript:" + callback + "(";
        assertTrue(url, url.startsWith(prefix));
        // For javascript:onUser('') the prefix and the closing parenthesis are cut, the outer
        // single quotes dropped and escaped quotes restored, which leaves an empty string; a
        // failed prefix check shows the real url.
        return url.substring(prefix.length(), url.length() - 1).replaceAll("^'|'$", "").replace("\\'", "'");
    }

    private static void waitForCall(Activity page, String callback) throws Exception {
        // Used for replies that come after a network round trip on another thread, where a single
        // idle is not enough.
        waitFor(() -> web(page).getLastLoadedUrl().startsWith("javascript:" + callback + "("));
    }

    private static StubServer.Account user(String phone) {
        // Every user made here shares the password secret; only the phone number differs.
        return server.addUser(phone, "secret");
    }

    @Test
    public void loginIsHandedOverBothWays() throws Exception {
        WebViewActivity page = page();
        JavaScriptInterface js = bridge(page);
        js.getLoginUserInfo("onUser");
        // With nobody signed in, the reply is empty.
        assertEquals("", called(page, "onUser"));

        js.addLoginListener("onLogin");
        StubServer.Account account = user("13900002001");
        // The login payload is encoded with AndroidUtils.encodeString, the same scheme used to
        // decode the reply's info field below.
        js.login(AndroidUtils.encodeString(new JSONObject().put("uid", account.uid).put("skey", account.sKey)
                .put("userName", account.userName).toString()));
        waitForCall(page, "onLogin");
        JSONObject user = new JSONObject(called(page, "onLogin"));
        assertEquals(account.uid, user.getInt("uid"));
        assertEquals(account.sKey, new JSONObject(AndroidUtils.decodeString(user.getString("info"))).getString("skey"));
        assertTrue(app().isLogin);
        // the login's follow-on requests are answered before the key changes and the user leaves
        waitFor(() -> server.requests().contains(StubServer.MAIN + "/index.php/Policy/readtemporarypolicy"));

        // The account's key is changed on the server side as well, so that side and the page both
        // hold renewed.
        account.sKey = "renewed";
        js.updateSkey(AndroidUtils.encodeString("renewed"));
        js.getLoginUserInfo("onUser");
        JSONObject info = new JSONObject(AndroidUtils.decodeString(new JSONObject(called(page, "onUser")).getString("info")));
        assertEquals("renewed", info.getString("skey"));

        // Logging out from a page ends it and starts MainActivity with openLogin set; it also
        // clears isLogin and the stored key.
        js.logoutAndOpenLogin();
        ShadowLooper.idleMainLooper();
        Intent main = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("openLogin", false));
        assertTrue(page.isFinishing());
        assertFalse(app().isLogin);
        assertEquals("", UserDataManager.getSKey(app()));
    }

    @Test
    public void eventsGoFromPageToPageUntilUnregistered() throws Exception {
        WebViewActivity listener = page();
        WebViewActivity sender = page();
        // Registration is handled on the main looper, so the looper is idled before the other page
        // triggers the event.
        bridge(listener).registerEventCallback("{\"event\":\"policyAdded\",\"callback\":\"onAdded\"}");
        ShadowLooper.idleMainLooper();
        // param is a JSON string inside JSON; the listener receives it unwrapped, as {"id":7}.
        bridge(sender).triggerEvent("{\"event\":\"policyAdded\",\"param\":\"{\\\"id\\\":7}\"}");
        assertEquals("{\"id\":7}", called(listener, "onAdded"));

        bridge(listener).unregisterEventCallback("{\"event\":\"policyAdded\"}");
        ShadowLooper.idleMainLooper();
        bridge(sender).triggerEvent("{\"event\":\"policyAdded\",\"param\":\"\"}");
        ShadowLooper.idleMainLooper();
        // After unregistering, the trigger with an empty param reaches nobody, so the listener's
        // last loaded url is still the earlier call.
        assertEquals("{\"id\":7}", called(listener, "onAdded"));
    }

    @Test
    public void requestsGoThroughTheAppAndRepliesComeBack() throws Exception {
        WebViewActivity page = page();
        String url = "https://" + StubServer.MAIN + "/Util/checkQuery";
        bridge(page).sendRequest(new JSONObject().put("url", url).put("method", "GET").put("callback", "onReply").toString());
        waitForCall(page, "onReply");
        JSONObject reply = new JSONObject(called(page, "onReply"));
        // The reply carries the status code, the headers and a Base64 body; the body is
        // Base64-decoded and then decoded with AndroidUtils.decodeString to reach the JSON with
        // checkKey.
        assertEquals(200, reply.getInt("code"));
        assertTrue(reply.getJSONObject("header").toString().toLowerCase().contains(StubServer.CHECK_KEY.toLowerCase()));
        String body = AndroidUtils.decodeString(new String(Base64Util.decode(reply.getString("body"))));
        assertEquals(StubServer.CHECK_KEY, new JSONObject(body).getString("checkKey"));

        // a plain JSON body where the server wants an encoded one: its answer reaches the page as is
        bridge(page).sendRequest(new JSONObject().put("url", url).put("method", "POST").put("body", "{\"a\":1}")
                .put("header", "{\"Accept\":\"text/plain\"}").put("callback", "onPost").toString());
        waitForCall(page, "onPost");
        // A 400 answer is passed to the page as its code rather than turned into an error.
        assertEquals(400, new JSONObject(called(page, "onPost")).getInt("code"));

        // stores refresh from the server's versions
        StubServer.Account account = user("13900002002");
        signIn(account);
        // A policy saved to the local store is what getFamilyPolicyData returns under data.
        new Policy().add(new JSONObject().put("id", "9").put("BInsured", "张三"), true);
        bridge(page).getFamilyPolicyData("{\"callback\":\"onPolicies\"}");
        assertEquals("张三", new JSONObject(called(page, "onPolicies")).getJSONArray("data").getJSONObject(0).getString("BInsured"));
        // Raising the policy version on the server makes updatePolicy fetch readPolicyInfo;
        // updateCard(2) requests card/query.
        server.bumpVersion(account, "P");
        bridge(page).updatePolicy("{}");
        waitFor(() -> server.requests().contains(StubServer.MAIN + "/index.php/Policy/readPolicyInfo"));
        bridge(page).updateCard(2);
        waitFor(() -> server.requests().contains(StubServer.MAIN + "/index.php/card/query"));
    }

    @Test
    public void pageOpensScreensDialogsAndHeaderButtons() throws Exception {
        // The CurrencyActivity host gets its web page through a CoreSwitchBean named
        // GetDetailPage.
        CoreSwitchBean bean = DataManager.createWebCoreSwitchBean("GetDetailPage", PAGE, "详情");
        CurrencyActivity page = open(CurrencyActivity.class, new Intent(app(), CurrencyActivity.class)
                .putExtra(BaseCoreActivity.EXTRA_SWITCH_BEAN, bean));
        JavaScriptInterface js = bridge(page);

        js.openHTMLPage("{\"title\":\"说明\",\"html\":\"<p>说明</p>\"}");
        // openHTMLPage loads the given HTML as data rather than as a url.
        assertEquals("<p>说明</p>", web(next(page)).getLastLoadData().data);
        js.getDetail("{\"title\":\"详情\",\"url\":\"" + PAGE + "\"}");
        ShadowLooper.idleMainLooper();
        CoreSwitchBean detail = shadowOf(page).getNextStartedActivity().getParcelableExtra(BaseCoreActivity.EXTRA_SWITCH_BEAN);
        assertEquals(PAGE, detail.getBundle().getString("intent_url"));
        // getDetail opens the given url with checkHijack set.
        assertTrue(detail.getBundle().getBoolean("checkHijack"));
        // openAppPage with type 2 opens AddInsurancePaperActivity.
        js.openAppPage("{\"type\":2,\"callback\":\"onAdded\"}");
        ShadowLooper.idleMainLooper();
        assertEquals(AddInsurancePaperActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        js.showDialog("{\"title\":\"提示\",\"content\":\"确定吗\",\"okTitle\":\"好\",\"cancelTitle\":\"不\",\"okCallback\":\"onOk\",\"cancelCallback\":\"onNo\"}");
        ShadowLooper.idleMainLooper();
        // btn_left is the OK button here: tapping it calls onOk with no argument.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_left).performClick();
        assertEquals("", called(page, "onOk"));
        js.getLocationInfo("{\"callback\":\"onPlace\"}");
        ShadowLooper.idleMainLooper();
        JSONObject place = new JSONObject(called(page, "onPlace"));
        // The location reply gives status 1 and the city.
        assertEquals(1, place.getInt("status"));
        assertEquals("上海市", place.getString("city"));
        js.checkAvailable("{\"platform\":\"qq\",\"callback\":\"onCheck\"}");
        // The answer is 0 until the package that platform qq is checked against is installed, and
        // 1 after that.
        assertEquals("0", called(page, "onCheck"));
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(app().getPackageManager()).installPackage(qq);
        js.checkAvailable("{\"platform\":\"qq\",\"callback\":\"onCheck\"}");
        assertEquals("1", called(page, "onCheck"));

        // buttons line up from the right edge in the page's order; a tap calls the page back
        js.setNavigationBarRightButtons("[{\"title\":\"分享\",\"callback\":\"onShare\"},{\"title\":\"收藏\",\"callback\":\"onFav\"}]");
        ShadowLooper.idleMainLooper();
        ViewGroup buttons = (ViewGroup) page.findViewById(R.id.header_right_layout);
        // This is checked on the real layout, before the forced one below: the title keeps a width
        // and the buttons stay inside the window.
        assertTrue("the title keeps its width and the buttons stay on screen", page.findViewById(R.id.header_title_tv).getWidth() > 0
                && buttons.getRight() <= page.getWindow().getDecorView().getWidth());
        // Measuring at a fixed 400x100 gives definite positions to compare.
        buttons.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        buttons.layout(0, 0, 400, 100);
        // Child 0 holds the last entry and sits on the right; child 1 holds the first entry and
        // sits to its left, with both inside the 400 px width.
        TextView share = (TextView) buttons.getChildAt(1);
        TextView fav = (TextView) buttons.getChildAt(0);
        assertEquals("分享", share.getText().toString());
        assertTrue(share.getLeft() >= 0 && share.getRight() <= fav.getLeft() && fav.getRight() <= 400);
        fav.performClick();
        // A tapped button calls its callback with no argument.
        assertEquals("", called(page, "onFav"));

        // closePage ends the host once the looper has run.
        js.closePage();
        ShadowLooper.idleMainLooper();
        assertTrue(page.isFinishing());
    }
}
