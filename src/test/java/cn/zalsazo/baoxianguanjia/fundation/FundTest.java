/*
 * Robolectric tests of the housing-fund screens, built on the AccountScreens helpers. page(3)
 * opens the fund list, operatePage opens an add or query H5 page and waits for it to load, and
 * bind() binds an account through the JavaScript bridge. toast() and confirm() drive the
 * verification dialog. Each test starts from a fresh signed-in stub account, except the first,
 * which begins signed out. It then checks list rows, bridge callbacks, toasts and started intents
 * against the stub server's data.
 */
package cn.zalsazo.baoxianguanjia.fundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.CurrencyActivity;
import cn.zalsazo.baoxianguanjia.corepage.base.BaseCoreActivity;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreSwitchBean;
import cn.zalsazo.baoxianguanjia.data.Fund;
import cn.zalsazo.baoxianguanjia.login.LoginActivity;
import cn.zalsazo.baoxianguanjia.model.AppLifecycle;
import cn.zalsazo.baoxianguanjia.rxretrofit.api.ApiModel;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.OKHttpManager;
import cn.zalsazo.baoxianguanjia.tools.FundAgencyActivity;
import cn.zalsazo.baoxianguanjia.tools.FundLoanWebviewActivity;
import cn.zalsazo.baoxianguanjia.utils.JpushUtils;
import cn.zalsazo.baoxianguanjia.utils.SharePreferenceUtils;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


public class FundTest extends AccountScreens {

    @Test
    public void fundListShowsLoginOrStoredAccountsAndTools() throws Exception {
        // Signed out, the list shows its login prompt, and the login button starts LoginActivity.
        CurrencyActivity page = page(3);
        assertEquals(View.VISIBLE, page.findViewById(R.id.no_login_layout).getVisibility());
        page.findViewById(R.id.login).performClick();
        assertEquals(LoginActivity.class.getName(), nextName(page));

        // bound on another device: the store fills from fund/familyDetail when the versions are checked
        signedIn();
        // Binds the account directly through the API with the base request parameters, as if bound
        // on another device. toBlocking().single() waits for the response before the version check
        // runs.
        Map<String, Object> form = OKHttpManager.generalizeBaseParams(app());
        form.put("City", "上海");
        form.put("account", "310101198501012345");
        form.put("password", "135790");
        ApiModel.create().addFund(form).toBlocking().single();
        AppLifecycle.get().checkVersion();
        waitFor(() -> new Fund().getList().size() == 1);
        // A fresh list page is opened so that it reads the store filled by the version check.
        CurrencyActivity list = page(3);
        // row() adds one to the position to skip the list's header view.
        View row = row((ListView) list.findViewById(R.id.accumulation_type_list), 0);
        assertEquals("公积金账户：SH20110356", text(row, R.id.fundation_list_loan_id));
        assertEquals("张伟", text(row, R.id.fundation_list_loan_name));

        list.findViewById(R.id.header_right_text).performClick();
        // The tools menu is a PopupWindow, found through the application shadow rather than the
        // activity.
        PopupWindow tools = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tools.getContentView().findViewById(R.id.accumulation_policy).performClick();
        Intent policy = next(list);
        assertEquals(FundLoanWebviewActivity.class.getName(), policy.getComponent().getClassName());
        assertEquals("上海贷款政策", policy.getStringExtra("intent_webview_title"));

        // a push with op 3 opens the same page
        JpushUtils.handleOps(app(), "{\"op\":3}", null);
        // The push's start is read through next(list). The bean names FundFragment, the same
        // fragment page(3) shows.
        CoreSwitchBean bean = next(list).getParcelableExtra(BaseCoreActivity.EXTRA_SWITCH_BEAN);
        assertEquals(FundFragment.class, bean.getmClazz());
    }

    @Test
    public void addPageBindsAccountAndQueryPageLooksOneUp() throws Exception {
        signedIn();
        CurrencyActivity list = page(3);
        list.findViewById(R.id.accumulation_fund_no_data_bottom_add).performClick();
        // operatePage waits until the WebView has loaded a page.html URL, so the URL check below
        // sees the city's page.
        AddOrSearchAccumulationActivity add = operatePage(next(list));
        assertEquals("绑定公积金", text(add, R.id.middle_text));
        assertTrue(shadowOf(web(add)).getLastLoadedUrl().endsWith("/fundAdd/shanghai/page.html"));

        // a page asks for the add page through the bridge and hears which account was bound
        bridge(add).openAppPage("{\"type\":3,\"from\":\"home\",\"callback\":\"opened\"}");
        AddOrSearchAccumulationActivity fromPage = operatePage(next(add));
        assertTrue(shadowOf(web(fromPage)).getLastLoadedUrl().endsWith("page.html?from=home"));
        bridge(fromPage).addFund(form("added", "SH20110356", "wrong"));
        // A wrong password yields status 30012. The bind that follows with the right password
        // yields 1.
        assertEquals(30012, callback(fromPage, "added").getInt("status"));
        bridge(fromPage).addFund(form("added", "SH20110356", "135790"));
        assertEquals(1, callback(fromPage, "added").getInt("status"));
        JSONObject opened = callback(add, "opened");
        assertEquals("SH20110356", opened.getString("account"));
        // The opener hears the bound account with result 0, and the bind also lands in the local
        // Fund store.
        assertEquals(0, opened.getInt("result"));
        assertEquals("SH20110356", new Fund().getList().get(0).FundID);

        // The query page is expected to work for a signed-out user.
        app().isLogin = false;
        AddOrSearchAccumulationActivity query = operatePage("fundQuery");
        bridge(query).queryFund(form("queried", "310101198501012345", "135790"));
        JSONObject result = callback(query, "queried");
        assertEquals(1, result.getInt("status"));
        assertEquals(35820.5, result.getDouble("remainSum"), 0.001);
    }

    @Test
    public void addPageFollowsCityAndOffersPictureCodeHowToAndNearby() throws Exception {
        signedIn();
        SharePreferenceUtils.keepContent(app(), "city", "上海");
        // bx.location holds latitude, longitude, city and address. It puts the device in Beijing
        // while the saved city is Shanghai, which should bring up the switch-city dialog.
        System.setProperty("bx.location", "39.915,116.404,北京市,北京市东城区东长安街");
        // The finally block clears the property so later tests do not inherit the location.
        try {
            AddOrSearchAccumulationActivity page = operatePage("fundAdd");
            Dialog change = ShadowDialog.getLatestDialog();
            assertEquals("检测到您当前在北京\n是否切换", text(change.getWindow().getDecorView(), R.id.tv1));
            // Accepting the switch reloads the Beijing page and saves Beijing as the city.
            change.findViewById(R.id.btn_right).performClick();
            waitFor(() -> shadowOf(web(page)).getLastLoadedUrl().endsWith("/fundAdd/beijing/page.html"));
            assertEquals(View.GONE, page.findViewById(R.id.gpsing).getVisibility()); // the city was known: no 定位中
            assertEquals("北京", SharePreferenceUtils.readString(app(), "city"));

            bridge(page).getVerifyImage("{\"callback\":\"code\"}");
            JSONObject code = callback(page, "code");
            // The picture's URL is expected to end with its cid and ".png", which ties the code
            // image to the cid sent back with the form.
            assertTrue(code.getString("image").endsWith(code.getString("cid") + ".png"));
            bridge(page).openQueryPage();
            CoreSwitchBean howTo = next(page).getParcelableExtra(BaseCoreActivity.EXTRA_SWITCH_BEAN);
            assertEquals("HowToQueryViewPage", howTo.getPageName());
            bridge(page).openNearbyPage();
            assertEquals(FundAgencyActivity.class.getName(), nextName(page));

            // With no saved city and a location in Hangzhou, the page should show its
            // unsupported-city layout and hide the WebView. It is started directly because
            // operatePage would wait for a page.html that never loads here.
            SharePreferenceUtils.keepContent(app(), "city", "");
            System.setProperty("bx.location", "30.274,120.155,杭州市,杭州市西湖区");
            AddOrSearchAccumulationActivity unsupported = start(AddOrSearchAccumulationActivity.class,
                    new Intent(app(), AddOrSearchAccumulationActivity.class).putExtra("intent_type", "fundAdd"));
            ShadowLooper.idleMainLooper();
            assertEquals(View.VISIBLE, unsupported.findViewById(R.id.iscity_support_layout).getVisibility());
            assertEquals(View.GONE, web(unsupported).getVisibility());
        } finally {
            System.clearProperty("bx.location");
        }
    }

    @Test
    public void refreshAsksForPictureCodeThenForChangedPassword() throws Exception {
        signedIn();
        // The Beijing account needs the picture code "4729" to bind and to refresh.
        bind("fundAdd", "北京", "BJ30987451", "246810", "4729");
        CurrencyActivity page = page(3);
        ListView list = (ListView) page.findViewById(R.id.accumulation_type_list);
        // The row is built again on each run, because row() asks the adapter for a new view every
        // time.
        Runnable refresh = () -> row(list, 0).findViewById(R.id.fundation_list_loan_refresh).performClick();

        // The sequence walks the dialog's states. A refresh asks for the code only, an empty code
        // is refused and a wrong code is refused. The right code then meets the site's
        // password-changed reply, which makes the dialog also ask for the password. An empty
        // password is refused, the old password 246810 fails, and the new 864200 succeeds.
        assertEquals("请输入验证码后刷新", toast(refresh));
        assertFalse(asksPassword());
        assertEquals("图片验证码不能为空", toast(confirm("", "")));
        toast(refresh);
        assertEquals("验证码错误", toast(confirm("0000", "")));
        // the site says the password changed since the account was bound
        assertEquals("密码或验证码错误", toast(confirm("4729", "")));
        assertTrue(asksPassword());
        assertEquals("密码不能为空", toast(confirm("4729", "")));
        toast(refresh);
        // After reopening, the first confirm with only the code again brings the password-changed
        // reply. The password field then shows for the two confirms that follow.
        toast(confirm("4729", ""));
        assertEquals("密码或验证码错误", toast(confirm("4729", "246810")));
        assertEquals("刷新成功", toast(confirm("4729", "864200")));
    }

    @Test
    public void codeGoesWithThePictureShownAfterANewPictureWasTapped() throws Exception {
        signedIn();
        bind("fundAdd", "北京", "BJ30987451", "246810", "4729");
        CurrencyActivity page = page(3);
        toast(() -> row((ListView) page.findViewById(R.id.accumulation_type_list), 0)
                .findViewById(R.id.fundation_list_loan_refresh).performClick());
        // Tapping the picture asks for a new one. settle() lets that finish before typing, so the
        // code is checked against the picture now shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.refresh_accumulation).performClick();
        settle();
        assertEquals("密码或验证码错误", toast(confirm("4729", "")));
        // the dialog now shows the site's next picture: its code is the one typed
        assertEquals("刷新成功", toast(confirm("4729", "864200")));
    }

    /** The detail screen of the first account in the list, opened by a tap on its row. */
    private FundationDetailActivity detail() throws Exception {
        CurrencyActivity page = page(3);
        ListView list = (ListView) page.findViewById(R.id.accumulation_type_list);
        // Position 1 is the first account, because position 0 is the header. The row view comes
        // from row(), which already skips the header.
        list.performItemClick(row(list, 0), 1, 0);
        FundationDetailActivity detail = start(FundationDetailActivity.class, next(page));
        ShadowLooper.idleMainLooper();
        return detail;
    }

    private static <T extends Fragment> T tab(FundationDetailActivity detail, Class<T> type) {
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type + " not shown");
    }

    private static int rows(Fragment tab, int listId) {
        ListView list = (ListView) tab.getView().findViewById(listId);
        // The footer is the load-more row, so it is left out of the count.
        return list.getCount() - list.getFooterViewsCount();
    }

    private static TextView load(Fragment tab, int listId) {
        ListView list = (ListView) tab.getView().findViewById(listId);
        // The last adapter item is that footer, and its R.id.load text changes to "没有更多记录了" when
        // nothing is left.
        return (TextView) list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.load);
    }

    @Test
    public void detailTabsPageBackThroughOlderYearsAndDeleteRemovesTheAccount() throws Exception {
        signedIn();
        bind("fundAdd", "上海", "SH20110356", "135790", null);
        FundationDetailActivity detail = detail();
        assertEquals("张伟的公积金", text(detail, R.id.header_title_tv));
        assertEquals(R.id.fundation_detail_left_rb, ((RadioGroup) detail.findViewById(R.id.fundation_detail_rg)).getCheckedRadioButtonId());

        // deposits: two stored years one at a time, then older years from fund/getConsume until none is left
        Fragment months = tab(detail, FundationMonthPayFragment.class);
        int list = R.id.fundation_detail_month_pay_list;
        // Each load adds two rows. The first two loads come from stored years and the later ones
        // from fund/getConsume, until the footer says no records are left.
        int[] expected = {2, 4, 6, 8};
        for (int i = 0; i < expected.length; i++) {
            final int n = expected[i];
            waitFor(() -> rows(months, list) == n);
            load(months, list).performClick();
        }
        waitFor(() -> "没有更多记录了".equals(load(months, list).getText().toString()));

        Fragment repay = tab(detail, FundationRepayFragment.class);
        assertEquals("本金(元)", text(repay.getView(), R.id.head_title3));
        // Repayments arrive one row per load, up to three.
        for (int n = 1; n <= 3; n++) {
            final int shown = n;
            waitFor(() -> rows(repay, R.id.accumulationstream_list) == shown);
            load(repay, R.id.accumulationstream_list).performClick();
        }
        waitFor(() -> "没有更多记录了".equals(load(repay, R.id.accumulationstream_list).getText().toString()));

        // supplementary fund: stored years only; a row reused for a full record shows all its columns
        Fragment supplement = tab(detail, FundationSupplementFragment.class);
        int supplementList = R.id.fundation_detail_supplement_list;
        assertEquals(2, rows(supplement, supplementList));
        load(supplement, supplementList).performClick();
        assertEquals(3, rows(supplement, supplementList));
        assertEquals("没有更多记录了", load(supplement, supplementList).getText().toString());
        ListView supplements = (ListView) supplement.getView().findViewById(supplementList);
        // Row 0's view is passed as the convertView for row 1. This checks that rebinding a reused
        // row makes the company column visible again for a full record.
        View reused = supplements.getAdapter().getView(1, supplements.getAdapter().getView(0, null, supplements), supplements);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.fundation_detail_supplement_company).getVisibility());

        detail.findViewById(R.id.header_right_iv).performClick();
        // btn_left confirms the delete. The screen should then finish with RESULT_OK, and the Fund
        // store should be empty.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        waitFor(detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertTrue(new Fund().getList().isEmpty());
    }

    @Test
    public void repaymentsFromServerAskForVerificationAndKeepCombinedAmounts() throws Exception {
        signedIn();
        bind("fundAdd", "北京", "BJ30987451", "246810", "4729");
        FundationDetailActivity detail = detail();
        // For the Beijing account the middle tab is hidden, and the right tab holds repayments.
        assertEquals(View.GONE, detail.findViewById(R.id.fundation_detail_center_rb).getVisibility());
        assertEquals("还款明细", text(detail, R.id.fundation_detail_right_rb));

        Fragment repay = tab(detail, FundationRepayFragment.class);
        int list = R.id.accumulationstream_list;
        assertEquals("还款本息", text(repay.getView(), R.id.head_title3));
        // The first load adds a stored row, giving two. The next load needs server data, so it
        // opens the verification dialog.
        load(repay, list).performClick();
        assertEquals(2, rows(repay, list));
        assertEquals("请输入验证码后刷新", toast(() -> load(repay, list).performClick()));
        assertEquals("密码或验证码错误", toast(confirm("4729", "")));
        confirm("4729", "864200").run();
        // After the new password is accepted, the server's row arrives as the third row. Its
        // principal column shows the combined amount "2980.40".
        waitFor(() -> rows(repay, list) == 3);
        ListView rows = (ListView) repay.getView().findViewById(list);
        assertEquals("2980.40", text(rows.getAdapter().getView(2, null, rows), R.id.fundation_detail_repay_item_principal));
    }
}
