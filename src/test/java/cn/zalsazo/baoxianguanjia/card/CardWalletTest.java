/*
 * Robolectric tests of the card wallet screen. wallet() builds the state the tests need: it gives
 * a new stub-server account cards dated relative to now, signs in, and runs a version check so the
 * cards reach the local database. It then opens the wallet through MainActivity and returns the
 * InsuranceTicketsActivity that MainActivity starts. The tests read tab labels, rows of the
 * visible tab's RecyclerView and the intents that taps on a row start. The server-side card array
 * in account is checked after each action.
 */
package cn.zalsazo.baoxianguanjia.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.AppTest;
import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.corepage.base.BaseCoreActivity;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreSwitchBean;
import cn.zalsazo.baoxianguanjia.greendao.database.DBHelper;
import cn.zalsazo.baoxianguanjia.insurance.InsuranceTicketsActivity;
import cn.zalsazo.baoxianguanjia.main.MainActivity;
import cn.zalsazo.baoxianguanjia.model.AppLifecycle;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class CardWalletTest extends AppTest {
    /**
     * Milliseconds in one day, 86,400,000. The 24L literal makes the product a long, so day
     * offsets multiplied by it cannot overflow int.
     */
    private static final long DAY = 24L * 3600 * 1000;
    /**
     * Set by wallet() so a test can inspect or change the server's copy of the cards after acting
     * on the screen.
     */
    private StubServer.Account account;

    /**
     * Builds card JSON with dates offset in whole days from now. For example, card("C01", -10, 30)
     * started ten days ago and ends thirty days from now.
     */
    private static JSONObject card(String cid, int startInDays, int endInDays) throws Exception {
        // Only the date is kept, so an end offset of -1 means yesterday regardless of the time of
        // day.
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
        long now = System.currentTimeMillis();
        return new JSONObject().put("Cid", cid).put("StartDate", format.format(new Date(now + startInDays * DAY)))
                .put("EndDate", format.format(new Date(now + endInDays * DAY)));
    }

    /** A signed-in user holding these cards, fetched after login, with the wallet open (op 22). */
    private InsuranceTicketsActivity wallet(JSONObject... cards) throws Exception {
        // The phone number varies with how many requests the stub has logged. With zero requests
        // it is "1350000" + 1000, which gives "13500001000".
        account = server.addUser("1350000" + (1000 + server.requests().size()), "secret");
        for (JSONObject card : cards) {
            account.cards.put(card);
        }
        // Raises the account's "C" version so the check below has newer cards to fetch. The
        // waitFor then blocks until they are stored locally, before any screen reads them.
        server.bumpVersion(account, "C");
        signIn(account);
        AppLifecycle.get().checkVersion();
        waitFor(() -> !DBHelper.getCard(app()).isEmpty());
        // Op 22 under bundle_params_op is what sends MainActivity to the wallet.
        Intent intent = new Intent(app(), MainActivity.class).putExtra("bundle_params_op", 22);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs posted main-thread work so MainActivity's start of the wallet is recorded before it
        // is read.
        ShadowLooper.idleMainLooper();
        return Robolectric.buildActivity(InsuranceTicketsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** The card list of the tab shown. */
    private static RecyclerView list(InsuranceTicketsActivity host) {
        // Keeps the last visible BaseCardFragment inside a CardFragmentNew. If no tab is visible,
        // shown stays null and measure throws a NullPointerException, which fails the test.
        RecyclerView shown = null;
        for (Fragment page : host.getSupportFragmentManager().getFragments()) {
            if (page instanceof CardFragmentNew) {
                for (Fragment tab : page.getChildFragmentManager().getFragments()) {
                    if (tab instanceof BaseCardFragment && tab.isVisible()) {
                        shown = (RecyclerView) tab.getView().findViewById(R.id.card_recycler);
                    }
                }
            }
        }
        // A RecyclerView creates view holders only when it is laid out. The 4000-pixel height lets
        // every row of these short lists get one, so findViewHolderForAdapterPosition does not
        // return null.
        shown.measure(0, 0);
        shown.layout(0, 0, 480, 4000);
        return shown;
    }

    private static View row(InsuranceTicketsActivity host, int position) {
        // Lays the list out again on each call, so rows reflect the latest adapter data.
        return list(host).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String label(Activity host, int id) {
        return ((RadioButton) host.findViewById(id)).getText().toString();
    }

    private static Bundle web(Intent page) {
        // The web page's arguments travel inside the CoreSwitchBean parcelable rather than as
        // plain extras.
        return ((CoreSwitchBean) page.getParcelableExtra(BaseCoreActivity.EXTRA_SWITCH_BEAN)).getBundle();
    }

    @Test
    public void walletSortsCardsIntoTabsAndOpensDetailAndUse() throws Exception {
        // Five cards: two current, one starting in three days, one that ended yesterday and one
        // marked used. The expected tab counts are 3 available, 1 used and 1 expired.
        InsuranceTicketsActivity host = wallet(card("C01", -10, 30), card("C02", -5, 30),
                card("C01", 3, 30), card("C02", -30, -1), card("C01", -30, 30).put("used", true));
        assertEquals("可用(3)", label(host, R.id.card_available_rb));
        assertEquals("已用(1)", label(host, R.id.card_already_used_rb));
        assertEquals("过期(1)", label(host, R.id.card_out_of_date_rb));
        // The available tab holds four items for three cards. Position 2 has view type 1.
        assertEquals(4, list(host).getAdapter().getItemCount());
        assertEquals(1, list(host).getAdapter().getItemViewType(2));
        assertFalse(row(host, 3).findViewById(R.id.item_card_immediately_use_tv).isEnabled());
        View first = row(host, 0);
        assertTrue(first.findViewById(R.id.item_card_immediately_use_tv).isEnabled());
        assertEquals(View.VISIBLE, first.findViewById(R.id.item_card_share_tv).getVisibility());
        assertEquals(View.GONE, row(host, 1).findViewById(R.id.item_card_share_tv).getVisibility());

        row(host, 0).findViewById(R.id.item_card_detail_tv).performClick();
        Bundle detail = web(shadowOf(host).getNextStartedActivity());
        assertEquals("https://www.insurance-app.example/card/notice/C01.html", detail.getString("intent_url"));
        assertEquals("投保须知", detail.getString("intent_webview_title"));

        row(host, 0).findViewById(R.id.item_card_immediately_use_tv).performClick();
        // Using a card goes through the server before any page opens, so the test waits for the
        // start. The URL then carries the tableid the stub stored on the first card, and that card
        // is marked used.
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Bundle use = web(shadowOf(host).getNextStartedActivity());
        String tableid = account.cards.getJSONObject(0).getString("tableid");
        assertEquals("https://www.insurance-app.example/card/insure/P100.html?tableid=" + tableid, use.getString("intent_url"));
        assertTrue(account.cards.getJSONObject(0).getBoolean("used"));

        ((RadioButton) host.findViewById(R.id.card_out_of_date_rb)).setChecked(true);
        // Checking the radio button switches tabs through a listener. Idling lets the fragment
        // change finish before list() looks for the visible tab.
        ShadowLooper.idleMainLooper();
        assertEquals("重疾险保费抵用券", ((TextView) row(host, 0).findViewById(R.id.item_card_title_tv)).getText().toString());
    }

    @Test
    public void deleteAsksFirstAndRefusedUseOpensNothing() throws Exception {
        InsuranceTicketsActivity host = wallet(card("C01", -10, 30), card("C02", -5, 30));
        // Only the server's copy is marked used, so the screen still offers the card. The tap
        // should then bring a toast and start nothing.
        account.cards.getJSONObject(1).put("used", true);
        row(host, 1).findViewById(R.id.item_card_immediately_use_tv).performClick();
        waitFor(() -> "没有可用的保险券".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(host).getNextStartedActivity());

        row(host, 0).findViewById(R.id.item_card_delete_iv).performClick();
        // Cancelling the confirmation must leave both cards on the server.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_custom_cancel_tv).performClick();
        assertEquals(2, account.cards.length());
        row(host, 0).findViewById(R.id.item_card_delete_iv).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_custom_confirm_tv).performClick();
        // Deletion completes asynchronously, so the test waits for the list to empty. The server
        // should then keep only C02.
        waitFor(() -> list(host).getAdapter().getItemCount() == 0);
        assertEquals("可用(0)", label(host, R.id.card_available_rb));
        assertEquals("C02", account.cards.getJSONObject(0).getString("Cid"));
    }
}
