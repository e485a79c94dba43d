/*
 * Exercises the medical-insurance card screens under Robolectric: the card list opened with
 * page(2), the web add and query pages and their script bridge, refresh with a picture code and
 * password, renaming, and the card detail page with deletion. Each test signs in and binds a card
 * through helpers inherited from AccountScreens. It then drives real views with clicks or
 * dispatched touches. Results are read from the intents started, toasts, script callbacks and the
 * Medical store. The Medical store is the state shared between screens: a card bound on one page
 * is what the list, rename and detail pages later read back.
 */
package cn.zalsazo.baoxianguanjia.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.CurrencyActivity;
import cn.zalsazo.baoxianguanjia.data.Medical;
import cn.zalsazo.baoxianguanjia.fundation.AccountScreens;
import cn.zalsazo.baoxianguanjia.login.LoginActivity;
import cn.zalsazo.baoxianguanjia.tools.MedicalDrugsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class MedicalTest extends AccountScreens {

    /**
     * Looks the list up on the page passed in, so each test reads the view of the page it just
     * opened rather than one kept from an earlier page.
     */
    private ListView cards(CurrencyActivity page) {
        return (ListView) page.findViewById(R.id.medical_type_list);
    }

    @Test
    public void cardListShowsLoginOrBoundCardsAndTools() throws Exception {
        // Before anyone signs in, the page shows its no-login layout, and that layout's login
        // button starts LoginActivity.
        CurrencyActivity page = page(2);
        assertEquals(View.VISIBLE, page.findViewById(R.id.no_login_layout).getVisibility());
        page.findViewById(R.id.medical_login).performClick();
        assertEquals(LoginActivity.class.getName(), nextName(page));

        signedIn();
        // The last argument is null here; the refresh test passes a code in that place and later
        // types the same code into its confirm step.
        bind("medicalAdd", "上海", "SH0012345678", "112233", null);
        CurrencyActivity list = page(2);
        assertEquals("我家的医保卡", text(list, R.id.middle_text));
        View row = row(cards(list), 0);
        // The row shows the card id without its two-letter prefix: SH0012345678 appears as
        // 0012345678.
        assertEquals("0012345678", text(row, R.id.medical_cardnum1));
        assertEquals("张伟", text(row, R.id.medical_accountname));
        // The balance has a thousands separator and two decimals: the 2350.6 that the query test
        // reads back as RemainSum shows here as 2,350.60.
        assertEquals("2,350.60", text(row, R.id.medical_amount));

        list.findViewById(R.id.righttext).performClick();
        // The tools menu is a PopupWindow, not part of the activity's view tree, so it is taken
        // from the application shadow.
        PopupWindow tools = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tools.getContentView().findViewById(R.id.medical_search).performClick();
        assertEquals(MedicalDrugsActivity.class.getName(), nextName(list));
    }

    @Test
    public void addPageBindsCardTellsItsOpenerAndQueryPageLooksOneUp() throws Exception {
        signedIn();
        CurrencyActivity list = page(2);
        list.findViewById(R.id.medical_no_data_bottom_add).performClick();
        // The empty-state add button opens the web add page, which loads the local medicalAdd page
        // from the shanghai folder.
        AddOrSearchMedicalActivity add = operatePage(next(list));
        assertTrue(shadowOf(web(add)).getLastLoadedUrl().endsWith("/medicalAdd/shanghai/page.html"));

        // a page that opens the add page hears of the bound card, or of the user going back
        bridge(add).openAppPage("{\"type\":4,\"from\":\"home\",\"callback\":\"opened\"}");
        // openAppPage with type 4 opens a second add page; the first page names the callback
        // opened, through which it hears how that page ended.
        AddOrSearchMedicalActivity fromPage = operatePage(next(add));
        bridge(fromPage).addMedical(form("added", "SH0012345678", "wrong"));
        // The wrong password is answered with status 20012; the same form with 112233 then gets
        // status 1.
        assertEquals(20012, callback(fromPage, "added").getInt("status"));
        bridge(fromPage).addMedical(form("added", "SH0012345678", "112233"));
        assertEquals(1, callback(fromPage, "added").getInt("status"));
        // A card bound on the inner page reaches the opener as account 0012345678 with result 0;
        // leaving with the back button instead gives result 1, as checked below.
        JSONObject opened = callback(add, "opened");
        assertEquals("0012345678", opened.getString("account"));
        assertEquals(0, opened.getInt("result"));
        assertEquals("SH0012345678", new Medical().getList().get(0).MedicalID);
        bridge(add).openAppPage("{\"type\":4,\"from\":\"home\",\"callback\":\"opened\"}");
        operatePage(next(add)).findViewById(R.id.btn_back).performClick();
        assertEquals(1, callback(add, "opened").getInt("result"));

        // The query needs no login: with isLogin false the medicalQuery page still gets status 1
        // and RemainSum 2350.6 for this id number and password.
        app().isLogin = false;
        AddOrSearchMedicalActivity query = operatePage("medicalQuery");
        bridge(query).queryMedical(form("queried", "310101198501012345", "112233"));
        JSONObject result = callback(query, "queried");
        assertEquals(1, result.getInt("status"));
        assertEquals(2350.6, result.getDouble("RemainSum"), 0.001);
    }

    @Test
    public void refreshAsksForPictureCodeThenForChangedPassword() throws Exception {
        signedIn();
        bind("medicalAdd", "北京", "BJ1098765432", "445566", "5186");
        CurrencyActivity page = page(2);
        // toast() runs the Runnable and returns the toast it raised; the refresh taps the refresh
        // icon of the first row each time it runs.
        Runnable refresh = () -> row(cards(page), 0).findViewById(R.id.item_medical_refresh).performClick();

        // The first refresh asks for a picture code, and no password field is shown yet.
        assertEquals("请输入验证码后刷新", toast(refresh));
        assertFalse(asksPassword());
        // A wrong picture code (0000) is turned down, and the password field still stays hidden.
        assertEquals("验证码错误", toast(confirm("0000", "")));
        assertFalse(asksPassword());
        // the site says the password changed since the card was bound
        assertEquals("密码或验证码错误", toast(confirm("5186", "")));
        // Even the password used when binding, 445566, now fails; only after these failures does
        // the password field appear.
        assertEquals("密码或验证码错误", toast(confirm("5186", "445566")));
        assertTrue(asksPassword());
        // With the field shown, the right code and the new password 665544 refresh the card.
        assertEquals("刷新成功", toast(confirm("5186", "665544")));
    }

    /** A finger's tap on the middle of the view: the window hands it to whatever lies there. */
    private static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window position plus half the size gives the centre in root coordinates: a 40x40 view at
        // (100, 200) is tapped at (120, 220).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Dispatching from the root view, rather than calling performClick, makes the touch go
        // through hit testing and through any parent that handles touches first.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs the click handlers that the up event posted, so the test's next assertions
        // see their effect.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void renameChecksTheNameAndSavesIt() throws Exception {
        signedIn();
        bind("medicalAdd", "上海", "SH0012345678", "112233", null);
        CurrencyActivity page = page(2);
        // The edit icon is reached by a real tap, so the touch passes through the list row's own
        // handling.
        tap(cards(page).getChildAt(1).findViewById(R.id.img_bianji));
        Intent intent = next(page);
        assertEquals(EditMedicalNameActivity.class.getName(), intent.getComponent().getClassName());
        // start() launches exactly the intent the list produced, so the edit page gets the card
        // through the list's own extras.
        EditMedicalNameActivity edit = start(EditMedicalNameActivity.class, intent);
        EditText name = (EditText) edit.findViewById(R.id.et_change_name);
        assertEquals("张伟", name.getText().toString());

        name.setText("");
        // Both an empty name and the unchanged name are refused with a toast before anything is
        // saved.
        assertEquals("用户名不能为空", toast(() -> edit.findViewById(R.id.right_text).performClick()));
        name.setText("张伟");
        assertEquals("用户名相同", toast(() -> edit.findViewById(R.id.right_text).performClick()));
        name.setText("爸爸");
        edit.findViewById(R.id.right_text).performClick();
        // Saving ends the page asynchronously, so the test waits for isFinishing before it reads
        // the stored name.
        waitFor(edit::isFinishing);
        assertEquals("爸爸", new Medical().getList().get(0).Name);
    }

    @Test
    public void cardDetailHandsItsConsumptionToThePageAndDeletesTheCard() throws Exception {
        signedIn();
        bind("medicalAdd", "上海", "SH0012345678", "112233", null);
        CurrencyActivity page = page(2);
        row(cards(page), 0).performClick();
        Intent intent = next(page);
        // The title is the holder's name followed by a fixed suffix.
        assertEquals("张伟的医保卡", intent.getStringExtra("intent_webview_title"));
        MedicalStreamActivity detail = start(MedicalStreamActivity.class, intent);
        // The detail page loads the local medicalConsume page for the card's city folder.
        assertTrue(shadowOf(web(detail)).getLastLoadedUrl().endsWith("/medicalConsume/shanghai/page.html"));

        ((MedicalStreamActivity.MyJavaScriptInterface) bridge(detail)).getValue("{\"callback\":\"list\",\"key\":\"ConsumeList\"}");
        // getValue answers with the card's data: key ConsumeList returns the consumption list, and
        // key all returns the whole card under the callback named in the request.
        assertEquals("瑞金医院", callback(detail, "list").getJSONArray("ConsumeList").getJSONObject(0).getString("place"));
        ((MedicalStreamActivity.MyJavaScriptInterface) bridge(detail)).getValue("{\"callback\":\"card\",\"key\":\"all\"}");
        // The card's AccountName field holds the shortened card number, not the holder's name.
        assertEquals("0012345678", callback(detail, "card").getString("AccountName"));

        // The right image opens a confirm dialog; btn_left confirms, which ends the page and
        // removes the only card from the store.
        detail.findViewById(R.id.right_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        waitFor(detail::isFinishing);
        assertTrue(new Medical().getList().isEmpty());
    }
}
