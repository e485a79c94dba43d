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
import android.widget.TextView;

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

    private MedicalDrugsActivity drugs;
    private XListView results;

    private void openSearch() throws Exception {
        drugs = open(new Intent(app(), MedicalDrugsActivity.class));
        results = (XListView) drugs.findViewById(R.id.drugs_list);
    }

    private void search(String keyword) {
        ((EditText) drugs.findViewById(R.id.et_select_drugs)).setText(keyword);
        drugs.findViewById(R.id.drugs_search_iv).performClick();
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < results.getAdapter().getCount() - 2; i++) {
            names.add(((DrugsInfoBean.DrugsInfo) results.getItemAtPosition(i + 1)).cnName);
        }
        return names;
    }

    private void awaitNames(final String... expected) throws Exception {
        waitFor(() -> names().equals(Arrays.asList(expected)));
    }

    @Test
    public void searchByNamePagesOnAndKeepsTheHistory() throws Exception {
        openSearch();
        search(" ");
        assertEquals("请输入要查询的内容", ShadowToast.getTextOfLatestToast());

        search("感冒");
        // insured drugs first within the page
        awaitNames("感冒灵颗粒", "感冒清热颗粒", "小儿感冒颗粒", "感冒止咳糖浆", "感冒通片");
        results.getFooterView().performClick();
        awaitNames("感冒灵颗粒", "感冒清热颗粒", "小儿感冒颗粒", "感冒止咳糖浆", "感冒通片", "风寒感冒颗粒");
        assertEquals(View.VISIBLE, results.getVisibility());

        search("阿莫西林");
        awaitNames("阿莫西林胶囊");
        search("青霉素钠");
        waitFor(() -> "未找到相关药品".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, results.getVisibility());

        drugs.findViewById(R.id.et_select_drugs).performClick();
        View panel = drugs.findViewById(R.id.drugs_search_history_layout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        ListView history = (ListView) drugs.findViewById(R.id.drugs_search_history_lv);
        assertEquals(new HashSet<>(Arrays.asList("感冒", "阿莫西林", "青霉素钠")), keywords(history));
        row(history, indexOf(history, "青霉素钠")).findViewById(R.id.medical_drugs_history_delete_iv).performClick();
        assertEquals(new HashSet<>(Arrays.asList("感冒", "阿莫西林")), keywords(history));
        history.performItemClick(null, indexOf(history, "阿莫西林"), 0);
        awaitNames("阿莫西林胶囊");
        assertEquals(View.GONE, panel.getVisibility());

        drugs.findViewById(R.id.et_select_drugs).performClick();
        withText(panel, "清空搜索历史").performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(0, new MedicalDrugsHistoryDBHelper(app()).queryRecord().getCount());
    }

    private static HashSet<String> keywords(ListView history) {
        HashSet<String> set = new HashSet<>();
        for (int i = 0; i < history.getAdapter().getCount(); i++) {
            set.add((String) history.getAdapter().getItem(i));
        }
        return set;
    }

    private static int indexOf(ListView history, String keyword) {
        for (int i = 0; i < history.getAdapter().getCount(); i++) {
            if (keyword.equals(history.getAdapter().getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    /** What the camera shows: the code drawn black on white. */
    private static Bitmap picture(String text, BarcodeFormat format) throws Exception {
        BitMatrix m = new MultiFormatWriter().encode(text, format, 400, 200);
        Bitmap b = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                b.setPixel(x, y, m.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        return b;
    }

    /** Taps the scan icon, lets the scanner look at the picture and hands its result back. */
    private void scan(Bitmap picture) throws Exception {
        CameraStandIn.setPicture(picture);
        drugs.findViewById(R.id.right_img).performClick();
        Intent scanner = next(drugs, CaptureActivity.class);
        CaptureActivity capture = open(scanner);
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        shadowOf(drugs).receiveResult(scanner, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
    }

    @Test
    public void scannedBarcodeFindsTheDrugAndAnUnreadableCodeFails() throws Exception {
        openSearch();
        try {
            scan(picture("6901234560077", BarcodeFormat.EAN_13));
            awaitNames("阿莫西林胶囊");
            assertEquals("", ((EditText) drugs.findViewById(R.id.et_select_drugs)).getText().toString());
            assertEquals(0, new MedicalDrugsHistoryDBHelper(app()).queryRecord().getCount());

            scan(picture("药品说明书", BarcodeFormat.QR_CODE));
            waitFor(() -> "查询失败".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(View.GONE, results.getVisibility());
        } finally {
            CameraStandIn.setPicture(null);
        }
    }

    @Test
    public void drugDetailAndOnlinePricesOpenFromTheResultRow() throws Exception {
        openSearch();
        search("布洛芬");
        awaitNames("布洛芬缓释胶囊");
        row(results, 1).findViewById(R.id.item_drugs_content_rl).performClick();
        Activity info = open(next(drugs, MedicalDrugsInfoActivity.class));
        assertEquals("[布洛芬缓释胶囊]", text(info, R.id.drugs_info_name_tv));
        assertEquals("用法用量：口服，一次300mg，一日2次。", text(info, R.id.drugs_info_usageDosage_tv));
        assertEquals(16, ((ListView) info.findViewById(R.id.drugs_info_list)).getAdapter().getCount());

        search("阿莫西林");
        awaitNames("阿莫西林胶囊");
        row(results, 1).findViewById(R.id.item_drugs_internet_price_tv).performClick();
        Activity prices = open(next(drugs, MedicalDrugsPriceActivity.class));
        ListView list = (ListView) prices.findViewById(R.id.drugs_price_list);
        assertEquals(Arrays.asList("￥7.50", "￥8.20", "￥9.90"), priceTexts(list));
        ((CheckBox) prices.findViewById(R.id.drugs_price_price_order_cb)).setChecked(true);
        assertEquals(Arrays.asList("￥9.90", "￥8.20", "￥7.50"), priceTexts(list));
        row(list, 0).findViewById(R.id.drugs_price_item_enter_img).performClick();
        assertEquals("http://shop.ehaoyao.example/amx",
                page(shadowOf(prices).getNextStartedActivity()).getBundle().getString("intent_url"));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> priceTexts(ListView list) {
        List<String> prices = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            prices.add(((TextView) row(list, i).findViewById(R.id.drugs_price_item_price_tv)).getText().toString());
        }
        return prices;
    }
}
