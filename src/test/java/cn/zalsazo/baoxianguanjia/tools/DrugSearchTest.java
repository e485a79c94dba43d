/*
 * Robolectric tests of the drug lookup screen. Each test opens MedicalDrugsActivity through
 * openSearch, then drives it in one of three ways: by typing a keyword and tapping the search
 * icon, by feeding a rendered barcode to the scanner, or by tapping result rows. Results arrive
 * asynchronously, so list checks go through awaitNames, which polls the data rows until they
 * match. Toasts, the history panel and the history database are checked only after the searches
 * that fill them. The scan helper reads its picture from CameraStandIn, which the scanning test
 * resets in finally.
 */
package cn.zalsazo.baoxianguanjia.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.bean.DrugsInfoBean;
import cn.zalsazo.baoxianguanjia.database.MedicalDrugsHistoryDBHelper;
import cn.zalsazo.baoxianguanjia.view.utils.XListView;
import cn.zalsazo.baoxianguanjia.zxing.camera.CaptureActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stub.camera.CameraStandIn;

public class DrugSearchTest extends ToolsTestBase {

    /**
     * Both fields are set by openSearch and read by every other helper, so openSearch must run
     * first in each test.
     */
    private MedicalDrugsActivity drugs;
    private XListView results;

    private void openSearch() throws Exception {
        drugs = open(new Intent(app(), MedicalDrugsActivity.class));
        results = (XListView) drugs.findViewById(R.id.drugs_list);
    }

    /**
     * The text must be in the box before the click, because the click on the search icon is what
     * starts the query.
     */
    private void search(String keyword) {
        ((EditText) drugs.findViewById(R.id.et_select_drugs)).setText(keyword);
        drugs.findViewById(R.id.drugs_search_iv).performClick();
    }

    /** Waits until the result list holds these drugs (the list has a header and a footer row). */
    private void awaitNames(String... expected) throws Exception {
        waitFor(() -> {
            List<String> names = new ArrayList<>();
            // Positions 1 to count-2 skip the header at 0 and the footer at the end; with five
            // drugs the adapter count is 7, so i runs from 1 to 5.
            for (int i = 1; i < results.getAdapter().getCount() - 1; i++) {
                names.add(((DrugsInfoBean.DrugsInfo) results.getItemAtPosition(i)).cnName);
            }
            // List equality depends on order, so this checks the result order as well as which
            // drugs are present.
            return names.equals(Arrays.asList(expected));
        });
    }

    @Test
    public void searchByNamePagesOnAndKeepsTheHistory() throws Exception {
        openSearch();
        // A blank keyword (a single space) is refused with a prompt toast and runs no query.
        search(" ");
        assertEquals("请输入要查询的内容", ShadowToast.getTextOfLatestToast());

        search("感冒");
        // insured drugs first within the page
        awaitNames("感冒灵颗粒", "感冒清热颗粒", "小儿感冒颗粒", "感冒止咳糖浆", "感冒通片");
        // Tapping the footer loads the next page and appends it, so the first five names stay in
        // place and one more follows.
        results.getFooterView().performClick();
        awaitNames("感冒灵颗粒", "感冒清热颗粒", "小儿感冒颗粒", "感冒止咳糖浆", "感冒通片", "风寒感冒颗粒");
        search("阿莫西林");
        awaitNames("阿莫西林胶囊");
        search("青霉素钠");
        // A keyword with no match gives a not-found toast and hides the list.
        waitFor(() -> "未找到相关药品".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, results.getVisibility());

        // Clicking the keyword box opens the panel of past keywords.
        drugs.findViewById(R.id.et_select_drugs).performClick();
        View panel = drugs.findViewById(R.id.drugs_search_history_layout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        ListView history = (ListView) drugs.findViewById(R.id.drugs_search_history_lv);
        List<String> kept = column(history, R.id.medical_drugs_history_name_tv);
        // The lists are compared as sets because the test does not fix the history order; the
        // unmatched keyword was kept too.
        assertEquals(new HashSet<>(Arrays.asList("感冒", "阿莫西林", "青霉素钠")), new HashSet<>(kept));
        // The row is found by the keyword's index in the column, so the delete works whatever the
        // order.
        row(history, kept.indexOf("青霉素钠")).findViewById(R.id.medical_drugs_history_delete_iv).performClick();
        kept = column(history, R.id.medical_drugs_history_name_tv);
        assertEquals(new HashSet<>(Arrays.asList("感冒", "阿莫西林")), new HashSet<>(kept));
        // Clicking a history row searches that keyword again and closes the panel.
        history.performItemClick(null, kept.indexOf("阿莫西林"), 0);
        awaitNames("阿莫西林胶囊");
        assertEquals(View.GONE, panel.getVisibility());

        drugs.findViewById(R.id.et_select_drugs).performClick();
        // The clear control is found by its text; clearing hides the panel and empties the history
        // table, as the row count confirms.
        withText(panel, "清空搜索历史").performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(0, new MedicalDrugsHistoryDBHelper(app()).queryRecord().getCount());
    }

    /** What the camera shows: the code drawn black on white. */
    private static Bitmap picture(String text, BarcodeFormat format) throws Exception {
        // The bitmap is sized from the returned matrix rather than from the requested 400 by 200.
        BitMatrix m = new MultiFormatWriter().encode(text, format, 400, 200);
        Bitmap b = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                // Set cells become opaque black and unset cells opaque white, with full alpha in
                // both ARGB values.
                b.setPixel(x, y, m.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        return b;
    }

    /** Taps the scan icon, lets the scanner look at the picture and hands its result back. */
    private void scan(Bitmap picture) throws Exception {
        // The picture must be set before the tap so that the scanner screen reads it when it
        // opens.
        CameraStandIn.setPicture(picture);
        drugs.findViewById(R.id.right_img).performClick();
        Intent scanner = next(drugs, CaptureActivity.class);
        CaptureActivity capture = open(scanner);
        // The scanner must already be finishing when open returns, with no user step.
        assertTrue(capture.isFinishing());
        // The scanner's result code and data are handed back to the drug screen under the same
        // request intent, as onActivityResult would receive them.
        shadowOf(drugs).receiveResult(scanner, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    @Test
    public void scannedBarcodeFindsTheDrugAndAnUnreadableCodeFails() throws Exception {
        openSearch();
        try {
            // A scanned barcode runs a search on its code without filling the keyword box or
            // adding a history entry.
            scan(picture("6901234560077", BarcodeFormat.EAN_13));
            awaitNames("阿莫西林胶囊");
            assertEquals("", text(drugs, R.id.et_select_drugs));
            assertEquals(0, new MedicalDrugsHistoryDBHelper(app()).queryRecord().getCount());

            // A QR code holding text that matches no drug ends in a failure toast and a hidden
            // list.
            scan(picture("药品说明书", BarcodeFormat.QR_CODE));
            waitFor(() -> "查询失败".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(View.GONE, results.getVisibility());
        } finally {
            // Cleared in finally so that a failed assertion does not leave the picture set for
            // later tests.
            CameraStandIn.setPicture(null);
        }
    }

    @Test
    public void drugDetailAndOnlinePricesOpenFromTheResultRow() throws Exception {
        openSearch();
        search("布洛芬");
        awaitNames("布洛芬缓释胶囊");
        // Row 1 is the first drug, because row 0 is the header.
        row(results, 1).findViewById(R.id.item_drugs_content_rl).performClick();
        Activity info = open(next(drugs, MedicalDrugsInfoActivity.class));
        assertEquals("[布洛芬缓释胶囊]", text(info, R.id.drugs_info_name_tv));
        assertEquals("用法用量：口服，一次300mg，一日2次。", text(info, R.id.drugs_info_usageDosage_tv));

        search("阿莫西林");
        awaitNames("阿莫西林胶囊");
        // The row's online price link opens the price screen for that drug.
        row(results, 1).findViewById(R.id.item_drugs_internet_price_tv).performClick();
        Activity prices = open(next(drugs, MedicalDrugsPriceActivity.class));
        ListView list = (ListView) prices.findViewById(R.id.drugs_price_list);
        // Prices are listed ascending at first; checking the order box reverses them to
        // descending.
        assertEquals(Arrays.asList("￥7.50", "￥8.20", "￥9.90"), column(list, R.id.drugs_price_item_price_tv));
        ((CheckBox) prices.findViewById(R.id.drugs_price_price_order_cb)).setChecked(true);
        assertEquals(Arrays.asList("￥9.90", "￥8.20", "￥7.50"), column(list, R.id.drugs_price_item_price_tv));
        // The first row is now the highest price; its enter icon starts a page whose address
        // travels in the page bundle under intent_url.
        row(list, 0).findViewById(R.id.drugs_price_item_enter_img).performClick();
        assertEquals("http://shop.ehaoyao.example/amx",
                page(shadowOf(prices).getNextStartedActivity()).getBundle().getString("intent_url"));
    }
}
