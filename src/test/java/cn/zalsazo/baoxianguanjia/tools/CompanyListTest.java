/*
 * Checks the insurance company list in its normal, claim and network modes, the company detail
 * page and the picker used by manual policy entry. rows() renders each entry as its section label
 * and name, which shows the hot companies block ahead of the letter sections. Each test opens
 * CompanyListActivity with a type and title, clicks entries and follows each started intent to the
 * activity class it expects.
 */
package cn.zalsazo.baoxianguanjia.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.CurrencyActivity;
import cn.zalsazo.baoxianguanjia.bean.CompanyBean;
import cn.zalsazo.baoxianguanjia.insurance.ManualAddInsuranceActivity;
import cn.zalsazo.baoxianguanjia.rxretrofit.host.HostConfig;
import cn.zalsazo.baoxianguanjia.sortlistview.SideBar;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CompanyListTest extends ToolsTestBase {

    /**
     * title may be null; the normal list then shows the header 保险服务.
     */
    private static CompanyListActivity list(int type, String title) throws Exception {
        return open(new Intent(app(), CompanyListActivity.class).putExtra("type", type).putExtra("title", title));
    }

    /** Each row as "section|name", the section empty where the row shows none. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A hidden section label means the row carries on the section above it, so it adds an
            // empty section.
            View section = row(list, i).findViewById(R.id.item_one_key_catalog);
            rows.add((section.getVisibility() == View.VISIBLE ? text(row(list, i), R.id.item_one_key_catalog) : "")
                    + "|" + text(row(list, i), R.id.item_one_key_title));
        }
        return rows;
    }

    @Test
    public void hotCompaniesFirstThenLetterSectionsWithSideBarSearchAndCall() throws Exception {
        CompanyListActivity companies = list(CompanyListActivity.FLAG_TYPE_NORMAL, null);
        assertEquals("保险服务", text(companies, R.id.header_title_tv));
        ListView list = (ListView) companies.findViewById(R.id.country_lvcountry);
        // Hot companies come first under their own heading, then every company again under its
        // initial letter, so 平安保险 and 中国人寿 each appear twice.
        assertEquals(Arrays.asList("☆热门保险公司\uFE0F|平安保险", "|中国人寿", "P|平安保险", "T|太平洋保险", "Z|中国人寿"),
                rows(list));

        SideBar bar = (SideBar) companies.findViewById(R.id.sidrbar);
        // Laying the bar out at 40x270 gives it a size, so the touch at y 195 falls on a letter;
        // here that letter is T.
        bar.layout(0, 0, 40, 270);
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 195, 0));
        // The touched letter shows in the dialog view, and the list selects the T section at
        // position 3.
        assertEquals("T", text(companies, R.id.dialog));
        row(list, 0);
        assertEquals(3, list.getSelectedItemPosition());

        // Row 4 is 中国人寿 in the Z section; its call icon asks first, and btn_right dials 95519.
        row(list, 4).findViewById(R.id.item_one_key_call_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertEquals("tel:95519", shadowOf(companies).getNextStartedActivity().getDataString());

        companies.findViewById(R.id.company_search_title).performClick();
        ((EditText) companies.findViewById(R.id.company_search_edit)).setText("太平");
        ListView found = (ListView) companies.findViewById(R.id.company_search_result_listview);
        assertEquals(Arrays.asList("T|太平洋保险"), rows(found));
        found.performItemClick(row(found, 0), 0, 0);
        Intent detail = next(companies, CompanyDetailActivity.class);
        // The detail intent carries the chosen CompanyBean.
        assertEquals("太平洋保险", ((CompanyBean) detail.getParcelableExtra("company")).shortname);
    }

    @Test
    public void companyDetailShowsHotServicesFromTheServerAndItsFunctions() throws Exception {
        CompanyListActivity companies = list(CompanyListActivity.FLAG_TYPE_NORMAL, null);
        ListView list = (ListView) companies.findViewById(R.id.country_lvcountry);
        list.performItemClick(row(list, 4), 4, 0);
        final Activity detail = open(next(companies, CompanyDetailActivity.class));
        assertEquals("中国人寿", text(detail, R.id.company_detail_name_tv));
        final ListView services = (ListView) detail.findViewById(R.id.company_detail_hot_service_lv);
        // Hot services load from the server, so the test waits until both rows arrive; with data
        // present, no_hot_img is hidden.
        waitFor(() -> services.getAdapter().getCount() == 2);
        assertEquals(View.GONE, detail.findViewById(R.id.no_hot_img).getVisibility());
        services.performItemClick(row(services, 1), 1, 0);
        assertEquals("http://www.chinalife.example/service/claim",
                page(next(detail, CurrencyActivity.class)).getBundle().getString("intent_url"));

        // The claim button opens the same claim url as the hot service row; the website and
        // network buttons open the home url and the outlet search.
        detail.findViewById(R.id.company_detail_claim_rb).performClick();
        assertEquals("http://www.chinalife.example/service/claim",
                page(next(detail, CurrencyActivity.class)).getBundle().getString("intent_url"));
        detail.findViewById(R.id.company_detail_website_rb).performClick();
        assertEquals("http://www.chinalife.example/",
                page(next(detail, CurrencyActivity.class)).getBundle().getString("intent_url"));
        detail.findViewById(R.id.company_detail_network_rb).performClick();
        Activity outlets = open(next(detail, InsuranceNetworkQueryActivity.class));
        ListView near = (ListView) outlets.findViewById(R.id.agency_list);
        // Outlets also load asynchronously, so the test waits for the first row.
        waitFor(() -> near.getAdapter().getCount() > 0);
        assertEquals(Arrays.asList("中国人寿上海分公司营业部"), column(near, R.id.agency_cell_name));
    }

    @Test
    public void claimAndBranchListsAndThePickerOfManualAdd() throws Exception {
        CompanyListActivity claims = list(CompanyListActivity.FLAG_TYPE_CLAIM, "理赔查询");
        ListView list = (ListView) claims.findViewById(R.id.country_lvcountry);
        // In claim mode a tap opens a web page titled with the list's title; row 2 is 平安保险 in the
        // P section.
        list.performItemClick(row(list, 2), 2, 0);
        Bundle claim = page(next(claims, CurrencyActivity.class)).getBundle();
        assertEquals("理赔查询", claim.getString("intent_webview_title"));
        // HostConfig.resolve turns the page's url into one the test can fetch; the \A delimiter
        // reads the whole body as one token.
        String html = new Scanner(new URL(HostConfig.resolve(claim.getString("intent_url"))).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(html.contains("<h1>平安保险理赔查询</h1>"));

        CompanyListActivity branches = list(CompanyListActivity.FLAG_TYPE_NETWORK, "网点查询");
        list = (ListView) branches.findViewById(R.id.country_lvcountry);
        // Network mode hides the call icon and sends the company's name as placeName.
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.item_one_key_call_iv).getVisibility());
        list.performItemClick(row(list, 2), 2, 0);
        assertEquals("平安保险", next(branches, InsuranceNetworkQueryActivity.class).getStringExtra("placeName"));

        signedIn();
        ManualAddInsuranceActivity manual = open(new Intent(app(), ManualAddInsuranceActivity.class));
        manual.findViewById(R.id.et_company).performClick();
        Intent pick = next(manual, CompanyListActivity.class);
        // The picker ends on a tap; its result is handed to the manual page by hand, which fills
        // et_company with the chosen name, 太平洋保险 at row 3.
        CompanyListActivity picker = open(pick);
        list = (ListView) picker.findViewById(R.id.country_lvcountry);
        list.performItemClick(row(list, 3), 3, 0);
        assertTrue(picker.isFinishing());
        shadowOf(manual).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("太平洋保险", text(manual, R.id.et_company));
    }
}
