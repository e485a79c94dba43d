/*
 * Robolectric tests of the nearby medical places screens. MedicalNetworkActivity and
 * MedicalAgencyActivity load places around a location and list them nearest first, with a
 * distance, a call button and a route button on each row. The location comes from the bx.location
 * system property when it is set, and from a default position otherwise. The address switch flow
 * goes from SwitchAddressActivity back to the list screen through receiveResult. The list then
 * reloads around the chosen address, and the switch history table keeps the search.
 */
package cn.zalsazo.baoxianguanjia.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.tools.medical.agency.DatabaseHelper;
import cn.zalsazo.baoxianguanjia.tools.medical.agency.MedicalAgencyActivity;
import cn.zalsazo.baoxianguanjia.tools.medical.agency.SwitchAddressActivity;
import cn.zalsazo.baoxianguanjia.tools.medical.agency.WebRoutePlanActivity;
import cn.zalsazo.baoxianguanjia.utils.CacheUtil;
import cn.zalsazo.baoxianguanjia.utils.SharePreferenceUtils;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class NearbyPlacesTest extends ToolsTestBase {

    private static ListView places(Activity poi) {
        return (ListView) poi.findViewById(R.id.agency_list);
    }

    /**
     * Distance text of row 0, which is the nearest place because the list is ordered by distance.
     */
    private static String distance(Activity poi) {
        return text(row(places(poi), 0), R.id.agency_cell_distance);
    }

    @Test
    public void placesAroundTheDeviceNearestFirstWithCallAndRoute() throws Exception {
        // bx.location unset: People's Square, Shanghai; the Pudong hospital is beyond 5 km
        Activity poi = open(new Intent(app(), MedicalNetworkActivity.class));
        // Waits for the full ordered list of names, since the list fills asynchronously; the
        // distant hospital must be absent.
        waitFor(() -> column(places(poi), R.id.agency_cell_name)
                .equals(Arrays.asList("第一医药商店", "瑞金医院", "上海市第一人民医院", "华山医院")));
        // Every dialog shown while loading must be closed once the list has loaded.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse("no spinner left over", d.isShowing());
        }
        assertEquals("1.3km", distance(poi));
        View first = row(places(poi), 0);
        // The phone button opens a confirm dialog, and its right button places the call.
        first.findViewById(R.id.agency_cell_phone_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        Intent call = shadowOf(poi).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:021-63224567", call.getDataString());
        // The call also records the tapped place's code in the click_num_history preference.
        assertTrue(SharePreferenceUtils.readString(app(), "click_num_history").contains("H0501"));

        first.findViewById(R.id.agency_cell_go_there_layout).performClick();
        WebRoutePlanActivity route = open(next(poi, WebRoutePlanActivity.class));
        // Choosing driving sets the cached route plan to 0; the web view is then driven through a
        // javascript: URL whose call carries the destination name.
        route.findViewById(R.id.drive).performClick();
        assertEquals(0, CacheUtil.getCurrentRoutePlan());
        String js = shadowOf((WebView) route.findViewById(R.id.routeplan_webview)).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:onSearchInfoChange(") && js.contains("第一医药商店"));
        // No third-party map app is installed in the test environment, so this button only shows a
        // toast.
        route.findViewById(R.id.routeplan_third_party).performClick();
        assertEquals("当前未安装第三方地图", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noPlaceInRangeSaysSo() throws Exception {
        // A location far from every place gives an empty result and the error text; the property
        // is cleared in finally so other tests use the default.
        System.setProperty("bx.location", "30.274,120.155,杭州市,杭州市西湖区");
        try {
            Activity poi = open(new Intent(app(), MedicalNetworkActivity.class));
            waitFor(() -> poi.findViewById(R.id.lbs_error_text).getVisibility() == View.VISIBLE);
            assertEquals("未找到附近网点", text(poi, R.id.lbs_error_text));
        } finally {
            System.clearProperty("bx.location");
        }
    }

    /** Types the address and searches, as the keyboard's search key does. */
    private static void searchAddress(SwitchAddressActivity screen, String text) {
        EditText box = (EditText) screen.findViewById(R.id.switch_address_et);
        box.setText(text);
        // Calling onEditorAction with IME_ACTION_SEARCH runs the same handler as the keyboard's
        // search key.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void switchedAddressReloadsThePlacesAroundItAndIsKeptInHistory() throws Exception {
        Activity poi = open(new Intent(app(), MedicalAgencyActivity.class));
        // Around the default location this screen finds exactly one place.
        waitFor(() -> places(poi).getAdapter().getCount() == 1);
        assertEquals("1.5km", distance(poi));
        poi.findViewById(R.id.right_layout).performClick();
        Intent switchIntent = next(poi, SwitchAddressActivity.class);
        SwitchAddressActivity screen = open(switchIntent);

        // An address that cannot be found keeps the screen open and shows an error naming the
        // current city and the keyword.
        searchAddress(screen, "月球基地");
        waitFor(() -> screen.findViewById(R.id.switch_address_error_hint).getVisibility() == View.VISIBLE);
        assertEquals("抱歉，在上海市未找到与 \"月球基地\" 相关的地点", text(screen, R.id.switch_address_error_msg));

        // A found address finishes the screen with RESULT_CODE and stores the search in the switch
        // history table, with its address and coordinates.
        searchAddress(screen, "华山医院");
        waitFor(screen::isFinishing);
        assertEquals(SwitchAddressActivity.RESULT_CODE, shadowOf(screen).getResultCode());
        Cursor kept = new DatabaseHelper(app()).getReadableDatabase().query(DatabaseHelper.TABLE_SWITCH_ADDRESS_HISTORY,
                null, "keyword = ?", new String[]{"华山医院"}, null, null, null);
        assertTrue(kept.moveToFirst());
        assertEquals("上海市静安区乌鲁木齐中路12号", kept.getString(kept.getColumnIndex("address")));
        // The 1e-6 tolerance allows for floating-point error in the stored latitude.
        assertEquals(31.22263, kept.getDouble(kept.getColumnIndex("latitude")), 1e-6);
        kept.close();

        // Handing the result back makes the list reload around the new address, so the nearest
        // distance changes from 1.5km to 4.2km.
        shadowOf(poi).receiveResult(switchIntent, SwitchAddressActivity.RESULT_CODE, shadowOf(screen).getResultIntent());
        waitFor(() -> distance(poi).equals("4.2km"));

        SwitchAddressActivity again = open(switchIntent);
        ListView history = (ListView) again.findViewById(R.id.switch_address_history_lv);
        // The reopened switch screen lists two history entries, and the clear control empties the
        // list at once.
        assertEquals(2, history.getAdapter().getCount());
        again.findViewById(R.id.switch_address_clear_history_tv).performClick();
        assertEquals(0, history.getAdapter().getCount());
    }
}
