/*
 * Robolectric tests of the tools page. toolsPage starts MainActivity with an op extra,
 * MainActivity starts a CurrencyActivity holding the page, and each test taps entries on that
 * page. Entries that start a screen straight away are checked with tap, which runs pending
 * main-thread work before reading the next started intent. Entries that wait on a server request
 * go through await, which polls until an intent appears. Card pages and the violation lookup
 * depend on sign-in, so the tests compare the results before and after signedIn, and again after
 * the session is replaced.
 */
package cn.zalsazo.baoxianguanjia.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.CurrencyActivity;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreSwitchBean;
import cn.zalsazo.baoxianguanjia.fundation.FundFragment;
import cn.zalsazo.baoxianguanjia.login.LoginActivity;
import cn.zalsazo.baoxianguanjia.main.MainActivity;
import cn.zalsazo.baoxianguanjia.medical.MedicalFragment;
import cn.zalsazo.baoxianguanjia.tools.medical.agency.MedicalAgencyActivity;
import cn.zalsazo.baoxianguanjia.utils.CacheUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class ToolsPageTest extends ToolsTestBase {

    /** The tools page as the app opens it: MainActivity handed op 40 (startPage.json). */
    private static CurrencyActivity toolsPage() throws Exception {
        // MainActivity turns the op extra into a CurrencyActivity launch, and the tools page is
        // that second activity.
        MainActivity main = open(new Intent(app(), MainActivity.class).putExtra("bundle_params_op", 40));
        return open(next(main, CurrencyActivity.class));
    }

    private static Intent tap(CurrencyActivity tools, int id, Class<?> expected) {
        tools.findViewById(id).performClick();
        // Idling the main looper runs any work the click posted, so the intent has started before
        // next reads it.
        ShadowLooper.idleMainLooper();
        return next(tools, expected);
    }

    /** Waits for the screen a request-backed entry opens. */
    private static Intent await(final CurrencyActivity tools, int id, Class<?> expected) throws Exception {
        tools.findViewById(id).performClick();
        // A one-element array lets the lambda keep the intent it saw, because a lambda cannot
        // assign a local variable.
        final Intent[] started = new Intent[1];
        // Polling is needed because the screen starts only after the request answers;
        // getNextStartedActivity consumes the intent, so it is stored on the first read.
        waitFor(() -> (started[0] = shadowOf(tools).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    @Test
    public void eachEntryOpensItsScreenAndCardPagesNeedLogin() throws Exception {
        CurrencyActivity tools = toolsPage();
        assertEquals("服务", text(tools, R.id.header_title_tv));
        tap(tools, R.id.tool_medical_drugs, MedicalDrugsActivity.class);
        tap(tools, R.id.tool_medical_hospital, MedicalNetworkActivity.class);
        tap(tools, R.id.tool_medical_net, MedicalAgencyActivity.class);
        tap(tools, R.id.tool_fund_net, FundAgencyActivity.class);
        Intent list = tap(tools, R.id.tool_insurance_server, CompanyListActivity.class);
        // The three insurance entries open the same list screen and are told apart by the type
        // extra; the claims entry also sets its own title.
        assertEquals(CompanyListActivity.FLAG_TYPE_NORMAL, list.getIntExtra("type", 0));
        list = tap(tools, R.id.tool_insurance_claims, CompanyListActivity.class);
        assertEquals(CompanyListActivity.FLAG_TYPE_CLAIM, list.getIntExtra("type", 0));
        assertEquals("理赔查询", list.getStringExtra("title"));
        list = tap(tools, R.id.tool_insurance_net, CompanyListActivity.class);
        assertEquals(CompanyListActivity.FLAG_TYPE_NETWORK, list.getIntExtra("type", 0));

        // Before sign-in, both card pages lead to the login screen.
        tap(tools, R.id.tool_medical_page, LoginActivity.class);
        tap(tools, R.id.tool_fundation_page, LoginActivity.class);
        signedIn();
        // After sign-in they open CurrencyActivity pages that carry the fragment class.
        assertEquals(MedicalFragment.class, page(tap(tools, R.id.tool_medical_page, CurrencyActivity.class)).getmClazz());
        assertEquals(FundFragment.class, page(tap(tools, R.id.tool_fundation_page, CurrencyActivity.class)).getmClazz());
    }

    @Test
    public void loanPolicyRemembersTheChosenCityAndTheCalculatorPageIsShipped() throws Exception {
        CurrencyActivity tools = toolsPage();
        // The policy title is built from the cached loan city, which is Shanghai before any city
        // is chosen.
        Intent policy = await(tools, R.id.tool_fund_loan, FundLoanWebviewActivity.class);
        assertEquals("上海贷款政策", policy.getStringExtra("intent_webview_title"));

        FundLoanWebviewActivity loan = open(policy);
        // The right header text opens a popup of cities; choosing the first one, Beijing, stores
        // it as the cached loan city.
        loan.findViewById(R.id.right_text).performClick();
        PopupWindow cities = shadowOf(app()).getLatestPopupWindow();
        ListView list = find(cities.getContentView(), ListView.class);
        assertNotNull(withText(list.getAdapter().getView(0, null, list), "北京"));
        list.performItemClick(null, 0, 0);
        waitFor(() -> "北京".equals(CacheUtil.getFundLoadCity()));

        // Opening the policy again uses the stored city in the title.
        policy = await(tools, R.id.tool_fund_loan, FundLoanWebviewActivity.class);
        assertEquals("北京贷款政策", policy.getStringExtra("intent_webview_title"));

        CoreSwitchBean calculator = page(tap(tools, R.id.tool_fund_calculator, CurrencyActivity.class));
        assertEquals("file:///android_asset/business.html", calculator.getBundle().getString("intent_url"));
        // Opening the asset shows that business.html is packaged, because AssetManager.open throws
        // if the file is missing.
        app().getAssets().open("business.html").close();
    }

    @Test
    public void violationLookupOpensThePageTheServerNames() throws Exception {
        CurrencyActivity tools = toolsPage();
        // Signed out, the URL the server names ends with the lookup path and carries no user id.
        CoreSwitchBean car = page(await(tools, R.id.tool_peccancy, CurrencyActivity.class));
        assertEquals("违章查询", car.getBundle().getString("intent_webview_title"));
        assertTrue(car.getBundle().getBoolean("checkHijack"));
        String anonymous = car.getBundle().getString("intent_url");
        assertTrue(anonymous, anonymous.endsWith("/IllegalQuery/index.html"));

        StubServer.Account account = signedIn();
        car = page(await(tools, R.id.tool_peccancy, CurrencyActivity.class));
        // Signed in, the user's uid is appended as a Uid query parameter.
        assertEquals(anonymous + "?Uid=" + account.uid, car.getBundle().getString("intent_url"));

        // After server.newSession for the same account, the request from the page ends in a
        // not-logged-in toast and no screen starts.
        server.newSession(account);
        tools.findViewById(R.id.tool_peccancy).performClick();
        waitFor(() -> "用户未登录".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(tools).getNextStartedActivity());
    }
}
