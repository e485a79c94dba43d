/*
 * Exercises the policy detail screen and its neighbours under Robolectric against the StubServer.
 * It covers the pager holding the H5 page and the policy photos, the page's bxdd_android bridge,
 * the company service buttons, deleting a policy from one of two open screens, the PDF preview and
 * mailing, and the free-insurance page that signs a new user in. policy and detail look a policy
 * up by BXGSid and open its screen. read pulls a whole stream or content URL into a string, and
 * bridge calls one bridge method and parses the callback it loads. AddPolicyTest also uses bridge,
 * to open the photo page from a detail screen.
 */
package cn.zalsazo.baoxianguanjia.insurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioGroup;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.bean.InsuranceBean;
import cn.zalsazo.baoxianguanjia.bean.UserInfoRequest;
import cn.zalsazo.baoxianguanjia.data.Policy;
import cn.zalsazo.baoxianguanjia.data.StartUpDataManager;
import cn.zalsazo.baoxianguanjia.main.MainActivity;
import cn.zalsazo.baoxianguanjia.model.DataManager;
import cn.zalsazo.baoxianguanjia.model.UserDataManager;
import cn.zalsazo.baoxianguanjia.rxretrofit.host.HostConfig;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class PolicyDetailTest extends FamilyTest {

    /**
     * Looks the stored row up by its BXGSid column and wraps it in an InsuranceBean.
     */
    private static InsuranceBean policy(String bxgsid) {
        return new InsuranceBean(new Policy().query(new String[]{"BXGSid"}, new Object[]{bxgsid}));
    }

    private static NewInsuranceDetailActivity detail(String id) throws Exception {
        return open(new Intent(app(), NewInsuranceDetailActivity.class).putExtra("InsuranceId", id));
    }

    private static String read(InputStream in) {
        // The \A delimiter matches only at the start of input, so next returns the whole UTF-8
        // stream as one token; an empty stream throws NoSuchElementException.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    private static String read(String contentUrl) throws Exception {
        // content: URLs, such as the local HTML provider's pages, are opened through the
        // ContentResolver.
        return read(app().getContentResolver().openInputStream(Uri.parse(contentUrl)));
    }

    /** Calls a method of the page's bxdd_android object; returns the JSON its javascript:cb('...') answer hands the page. */
    static JSONObject bridge(WebView web, String method, String arg) throws Exception {
        Object js = shadowOf(web).getJavascriptInterface("bxdd_android");
        // Unlike AddPolicyTest's answer, the looper is idled once with no waiting, and the last
        // loaded URL is read straight away.
        js.getClass().getMethod(method, String.class).invoke(js, arg);
        ShadowLooper.idleMainLooper();
        String url = shadowOf(web).getLastLoadedUrl();
        // Returns null when the last loaded URL does not end in '), as after companyOperation,
        // which is given no callback. Otherwise it returns the JSON between (' and ') with its
        // backslash escapes dropped.
        return !url.endsWith("')") ? null : new JSONObject(url.substring(url.indexOf("('") + 2, url.length() - 2).replaceAll("\\\\(.)", "$1"));
    }

    @Test
    public void detailShowsTheH5PageWithItsBridgeThePhotosAndTheCompanyServices() throws Exception {
        startFamily();
        InsuranceBean p = policy("2016031088001");
        NewInsuranceDetailActivity d = detail(p.id);
        ViewPager pages = (ViewPager) d.findViewById(R.id.insurance_detail_container);
        RadioGroup dots = (RadioGroup) d.findViewById(R.id.insurance_bottom_rg);
        // Three pages for this policy. Page 2 shows imagesUrl index 1, so image pages sit one
        // place after their index in that list.
        assertEquals(3, pages.getAdapter().getCount());
        pages.setCurrentItem(2);
        lay(d);
        assertEquals(3, dots.getChildCount());
        // Selecting page 2 checks the radio button with id 2 among the three dots.
        assertEquals(2, dots.getCheckedRadioButtonId());
        assertEquals(p.imagesUrl.getString(1), ((FragmentPagerAdapter) pages.getAdapter()).getItem(2).getArguments().getString("imageUrl"));

        WebView web = (WebView) d.findViewById(R.id.insurance_detail_webview);
        String page = StartUpDataManager.getInstance().getHtmlUrl("policyDetail");
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        assertTrue(page.startsWith("content://cn.zalsazo.ybx.localhtmlprovider/") && read(page).contains("保单详情"));
        // getPolicyData answers with the policy's id and name under data, while getCompanyInfo
        // answers with the company's phone and site at the top level.
        JSONObject data = bridge(web, "getPolicyData", "{\"callback\":\"show\"}").getJSONObject("data");
        assertEquals(p.id + " 国寿福终身重大疾病保险", data.getString("id") + " " + data.getString("Name"));
        JSONObject company = bridge(web, "getCompanyInfo", "{\"name\":\"中国人寿\",\"callback\":\"info\"}");
        assertEquals("95519 http://www.chinalife.example/", company.getString("tel") + " " + company.getString("url"));
        // companyOperation with the full company name and type 2 starts a page for the short name,
        // as the net-query button does.
        bridge(web, "companyOperation", "{\"name\":\"中国人寿保险股份有限公司\",\"type\":2}");
        assertEquals("中国人寿", next(d).getStringExtra("placeName"));
        d.findViewById(R.id.ll_net_query).performClick();
        assertEquals("中国人寿", next(d).getStringExtra("placeName"));

        // The one-key report dialog shows the company phone, and its right button starts
        // ACTION_CALL on a tel: Uri.
        d.findViewById(R.id.ll_onkeyreport).performClick();
        assertEquals("95519", text(dialog(), R.id.tv1));
        dialog().findViewById(R.id.btn_right).performClick();
        Intent call = next(d);
        assertEquals(Intent.ACTION_CALL + " tel:95519", call.getAction() + " " + call.getData());

        // The claim button starts its web page only after a server call, so the intent is awaited;
        // the claim page's content names the policy number.
        d.findViewById(R.id.ll_insurance_pay).performClick();
        waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
        Intent claim = next(d);
        assertEquals("保险理赔", claim.getStringExtra("intent_webview_title"));
        assertTrue(read(new URL(claim.getStringExtra("intent_url")).openStream()).contains("保单号：2016031088001"));
    }

    @Test
    public void deleteRemovesThePolicyOnTheServerAndHereAndShowsTheServersRefusals() throws Exception {
        // The account is kept to compare the server's P version with the local one after the
        // delete.
        StubServer.Account account = server.addUser(FAMILY, "secret");
        startFamily(account);
        InsuranceBean p = policy("P2016050166002");
        // Two screens on the same policy: the first deletes it, and the second then acts on a
        // policy the server no longer has.
        NewInsuranceDetailActivity first = detail(p.id);
        NewInsuranceDetailActivity second = detail(p.id);
        first.findViewById(R.id.ll_delete).performClick();
        assertEquals("确定要删除吗？", text(dialog(), R.id.tv1));
        // The left button confirms. The first screen finishes with RESULT_OK after a success
        // toast, and the seven stored policies drop to six.
        dialog().findViewById(R.id.btn_left).performClick();
        waitFor(first::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());
        assertEquals(6, new Policy().getList().size());
        assertEquals((int) account.versions.get("P"), UserDataManager.getUserDataVersion(app()).getP_version());

        // the second screen still shows it; the server no longer has it, and a refused claim can be asked again
        String sign = StubServer.MAIN + "/PolicyClaims/sign";
        // The claim is tapped until the server has seen two sign requests, so a refusal does not
        // block a second try.
        waitFor(() -> {
            second.findViewById(R.id.ll_insurance_pay).performClick();
            return server.requests().stream().filter(sign::equals).count() >= 2;
        });
        // No claim page was started for the deleted policy.
        assertNull(next(second));
        // Deleting again is refused by the server with a policy-missing toast, and the screen
        // stays open.
        second.findViewById(R.id.ll_delete).performClick();
        dialog().findViewById(R.id.btn_left).performClick();
        waitFor(() -> "保单不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(second.isFinishing());

        ShadowToast.reset();
        // An id with no stored policy closes the screen at once with the same toast.
        assertTrue(detail("9999").isFinishing());
        assertEquals("保单不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void previewShowsThePolicyPdfAsHtmlAndMailsIt() throws Exception {
        startFamily();
        // UserInfo is an inner class, so it is built on an outer instance; the email set here is
        // what the mail dialog fills in.
        UserInfoRequest.UserInfo info = new UserInfoRequest().new UserInfo();
        info.Email = "zhangwei@example.com";
        DataManager.setUserInfo(app(), info);
        InsuranceBean p = policy("2016031088001");
        PreviewPolicyActivity preview = open(new Intent(app(), PreviewPolicyActivity.class)
                .putExtra("policyUrl", p.PolicyUrl).putExtra("bxgsid", p.BXGSid));
        WebView web = (WebView) preview.findViewById(R.id.webview);
        // Loading is asynchronous, so the first loaded URL is awaited; its content, read through
        // the ContentResolver, is HTML naming the company, product and policy number.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(read(shadowOf(web).getLastLoadedUrl()).contains("电子保单</h1><p>中国人寿 国寿福终身重大疾病保险<br>保单号：2016031088001"));

        preview.findViewById(R.id.right_img).performClick();
        EditText email = (EditText) dialog().findViewById(R.id.et_send_email);
        assertEquals("zhangwei@example.com", email.getText().toString());
        // An address with nothing after the @ is refused by a toast; a second send, from a newly
        // opened dialog, ends in the mail-sent notice.
        email.setText("zhangwei@");
        dialog().findViewById(R.id.btn_left).performClick();
        assertEquals("请输入正确的邮箱地址", ShadowToast.getTextOfLatestToast());
        preview.findViewById(R.id.right_img).performClick();
        dialog().findViewById(R.id.btn_left).performClick();
        waitFor(() -> withText(dialog(), "邮件已发送,若未收到请查看垃\n圾箱或检查邮箱地址是否正确") != null);

        // A missing URL and a URL whose .pdf name gains a 0 both end with the load-failure text.
        for (String url : new String[]{null, p.PolicyUrl.replace(".pdf", "0.pdf")}) {
            PreviewPolicyActivity failed = open(new Intent(app(), PreviewPolicyActivity.class).putExtra("policyUrl", url));
            waitFor(() -> "加载失败".equals(text(failed.getWindow().getDecorView(), R.id.load_text)));
        }
    }

    @Test
    public void freeInsurancePageHandsTheAppItsNewUser() throws Exception {
        // Op 43 on the main screen starts the free-insurance page, which loads its portal URL.
        MainActivity main = open(new Intent(app(), MainActivity.class).putExtra("bundle_params_op", 43));
        GetFreeInsuranceActivity page = open(next(main));
        WebView web = (WebView) page.findViewById(R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("http://www.portal.example/index.php/policy/getInfo", url);

        // the page's form, sent as the page would; its answer hands the user to the bridge
        Matcher form = Pattern.compile("action=\"([^\"]+)\"").matcher(read(new URL(HostConfig.resolve(url)).openStream()));
        assertTrue(form.find());
        String answer = new OkHttpClient().newCall(new Request.Builder().url(HostConfig.resolve(URI.create(url).resolve(form.group(1)).toString()))
                .post(new FormBody.Builder().add("UserName", "13700000001").add("password", "secret").build()).build()).execute().body().string();
        // The server's answer holds a script that calls getFreeUserInformation with one quoted
        // argument and then returnVCToFreeWeb; both calls are replayed on the bridge in that
        // order.
        Matcher user = Pattern.compile("getFreeUserInformation\\('([^']+)'\\);bxdd_android\\.returnVCToFreeWeb\\(\\)").matcher(answer);
        assertTrue(user.find());
        bridge(web, "getFreeUserInformation", user.group(1));
        StubServer.Account account = server.account("13700000001");
        // Only requests made after this point are checked, so earlier ones cannot satisfy the
        // wait.
        int before = server.requests().size();
        Object js = shadowOf(web).getJavascriptInterface("bxdd_android");
        js.getClass().getMethod("returnVCToFreeWeb").invoke(js);
        // the login's requests are answered before the test ends (RxJava's error handler is per test)
        waitFor(() -> server.requests().subList(before, server.requests().size()).containsAll(Arrays.asList(StubServer.MAIN
                + "/index.php/Policy/readtemporarypolicy", StubServer.MAIN + "/user/userInfo", StubServer.PUSH + "/index.php?c=Alias&a=queryMsg")));
        // The short sleep and the idle let the login's remaining main-thread work run before its
        // result is checked.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        // The app is logged in as the account the server created for that user name, and the page
        // started MainActivity.
        assertTrue(app().isLogin);
        assertEquals(account.uid, UserDataManager.getUserID(app()));
        assertEquals(MainActivity.class.getName(), next(page).getComponent().getClassName());
    }
}
