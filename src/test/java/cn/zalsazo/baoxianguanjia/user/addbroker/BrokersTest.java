/*
 * Drives the broker screens end to end under Robolectric against the StubServer. Each test seeds
 * an account, opens the broker hub the way start-page op 21 does, then clicks through the add
 * page, the recommendation detail, the broker list or the broker detail. It checks toasts, dialogs
 * and started intents, and it checks both the server's account record and the locally stored
 * Broker list. The helpers read started intents in order through getNextStartedActivity, which
 * removes each intent it returns, so every page() call or intent read must match the next activity
 * the code under test launched. Asynchronous results are awaited with waitFor rather than asserted
 * at once.
 */
package cn.zalsazo.baoxianguanjia.user.addbroker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.AppTest;
import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.CurrencyActivity;
import cn.zalsazo.baoxianguanjia.corepage.base.BaseCoreActivity;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreSwitchBean;
import cn.zalsazo.baoxianguanjia.data.Broker;
import cn.zalsazo.baoxianguanjia.data.Policy;
import cn.zalsazo.baoxianguanjia.main.MainActivity;
import cn.zalsazo.baoxianguanjia.model.AppLifecycle;
import cn.zalsazo.baoxianguanjia.model.UserDataManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class BrokersTest extends AppTest {

    /** A signed-in user whose brokers the app has fetched after login. */
    private StubServer.Account userWithBrokers(JSONObject... brokers) throws Exception {
        // The mobile number's suffix is 1000 plus the number of requests the server has logged so
        // far, e.g. 13600001000 on a fresh server, so accounts made later in a run get different
        // numbers.
        StubServer.Account account = server.addUser("1360000" + (1000 + server.requests().size()), "secret");
        for (JSONObject broker : brokers) {
            // Each broker record is tagged with the owner's uid as a string; put changes the
            // caller's JSONObject in place too.
            account.brokers.put(broker.put("Uid", String.valueOf(account.uid)));
        }
        signIn(account);
        AppLifecycle.get().checkVersion();
        // Blocks until the server has logged a /broker/getInfo request and the local Broker list
        // holds exactly as many entries as were passed, so with no arguments it waits for an empty
        // list.
        waitFor(() -> server.requests().contains(StubServer.MAIN + "/broker/getInfo")
                && new Broker().getList().size() == brokers.length);
        return account;
    }

    /**
     * Builds a broker record in the server's field names: the mobile also fills showTel, vip and
     * level are fixed, and revise, rank and defaultBroker vary per test.
     */
    private static JSONObject broker(String aid, String name, String mobile, String revise, int rank, String dflt) throws Exception {
        return new JSONObject().put("Aid", aid).put("CName", name).put("Mobile", mobile).put("showTel", mobile)
                .put("revise", revise).put("rank", rank).put("defaultBroker", dflt).put("vip", "1").put("level", "2");
    }

    /** What start-page op 21 opens: BrokerActivity, which picks its page by the brokers stored. */
    private static BrokerActivity hub() {
        Intent intent = new Intent(app(), MainActivity.class).putExtra("bundle_params_op", 21);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs work posted to the main looper so the start made by MainActivity has happened
        // before its intent is read.
        ShadowLooper.idleMainLooper();
        // The hub is built from the intent MainActivity started, which getNextStartedActivity also
        // removes from the queue.
        return Robolectric.buildActivity(BrokerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static CurrencyActivity page(Activity from, String pageName) {
        // Consumes the next started intent; the page name in its CoreSwitchBean must equal
        // pageName before a CurrencyActivity is built to host it.
        Intent next = shadowOf(from).getNextStartedActivity();
        CoreSwitchBean bean = next.getParcelableExtra(BaseCoreActivity.EXTRA_SWITCH_BEAN);
        assertEquals(pageName, bean.getPageName());
        return Robolectric.buildActivity(CurrencyActivity.class, next).setup().get();
    }

    /** The on-screen row at an adapter position (headers included). */
    private static View item(Activity host, int listId, int position) {
        RecyclerView list = (RecyclerView) host.findViewById(listId);
        // Scrolling first brings a row beyond the first screen into the laid-out range.
        list.scrollToPosition(position);
        // A fixed 480x800 measure and layout makes the RecyclerView bind view holders under
        // Robolectric; without a layout pass findViewHolderForAdapterPosition returns null and
        // itemView would throw.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static CheckBox policy(Activity detail, int position) {
        return (CheckBox) item(detail, R.id.policy_permission_list, position).findViewById(R.id.toggbtn_policy_permission);
    }

    private static int count(Activity host, int listId) {
        // Counts adapter items, header rows included, not only the rows on screen.
        return ((RecyclerView) host.findViewById(listId)).getAdapter().getItemCount();
    }

    private static void addBroker(Activity host, String name, String phone) {
        ((EditText) host.findViewById(R.id.broker_name_et)).setText(name);
        ((EditText) host.findViewById(R.id.broker_phone_et)).setText(phone);
        host.findViewById(R.id.add_btn).performClick();
    }

    private static Dialog dialog() throws Exception {
        // Waits for the most recent AlertDialog to be showing, since it appears only after the
        // asynchronous lookup.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void toast(String text) throws Exception {
        // Matches only the latest toast's exact text.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void emptyHubOpensAddPageWithRecommendationsAndAddsACertifiedBroker() throws Exception {
        StubServer.Account account = userWithBrokers();
        BrokerActivity hub = hub();
        // With no brokers the hub finishes itself and starts the add page instead of showing a
        // list.
        assertTrue(hub.isFinishing());
        CurrencyActivity add = page(hub, BrokerActivity.PAGE_NAME_BROKERADD);
        // The expected first recommended name on each successive page; the fourth refresh must
        // show the same first name as the second.
        String[] firstOfPage = {"王芳", "陈晨", "周杰", "陈晨"};
        for (int i = 0; i < firstOfPage.length; i++) {
            // The first page loads when the page opens; each later page needs a refresh click.
            if (i > 0) {
                add.findViewById(R.id.tv_refresh_data).performClick();
            }
            String name = firstOfPage[i];
            // startsWith allows further text after the name in the name view.
            waitFor(() -> ((TextView) item(add, R.id.recycle_list_agent, 0).findViewById(R.id.tv_agent_name))
                    .getText().toString().startsWith(name));
        }

        addBroker(add, "王芳", "13911110001");
        Dialog certified = dialog();
        // For this number the confirm dialog shows img_rank; confirming adds the broker and opens
        // the authorization page.
        assertEquals(View.VISIBLE, certified.findViewById(R.id.img_rank).getVisibility());
        certified.findViewById(R.id.tv_add_agent_ok).performClick();
        toast("添加成功");
        Intent authorize = shadowOf(add).getNextStartedActivity();
        assertEquals("9001", account.brokers.getJSONObject(0).getString("Aid"));
        // The server stored broker 9001 for the account, and the first local broker is flagged as
        // default ("1").
        assertEquals("1", new Broker().getList().get(0).defaultBroker);

        // Returning RESULT_OK from authorization makes the add page reopen BrokerActivity and
        // finish.
        shadowOf(add).receiveResult(authorize, Activity.RESULT_OK, null);
        assertEquals(BrokerActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        assertTrue(add.isFinishing());
    }

    @Test
    public void addChecksInputAndHandlesEachLookupAnswer() throws Exception {
        StubServer.Account account = userWithBrokers();
        CurrencyActivity add = page(hub(), BrokerActivity.PAGE_NAME_BROKERADD);
        // Each case is name, phone and expected toast: an empty name, an empty phone, then a
        // ten-digit phone.
        String[][] cases = {{"", "13800009999", "代理人姓名不能为空"}, {"张三", "", "代理人手机号不能为空"},
                {"张三", "1380000999", "手机号格式不正确"}};
        for (String[] c : cases) {
            addBroker(add, c[0], c[1]);
            // Asserted without waiting, so these checks must toast synchronously on the click.
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }

        // 1002, no registered broker: added at once, uncertified
        addBroker(add, "张三", "13800009999");
        toast("添加成功");
        // The server record is stored with revise 3, and no dialog was shown on the way.
        assertEquals("3", account.brokers.getJSONObject(0).getString("revise"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // registered but in review: the uncertified dialog names the broker typed; cancel adds nothing
        addBroker(add, "吴静", "13911110008");
        Dialog review = dialog();
        assertEquals("吴静未经过认证", ((TextView) review.findViewById(R.id.tv_agent_name)).getText().toString());
        review.findViewById(R.id.tv_add_agent_cancle).performClick();
        // Cancel left only the broker added above on the server.
        assertEquals(1, account.brokers.length());

        // After server.newSession(account) the same lookup must end in the toast saying the
        // broker's certification info could not be obtained.
        server.newSession(account);
        addBroker(add, "吴静", "13911110008");
        toast("无法获取经纪人认证信息");
    }

    @Test
    public void recommendationDetailTextsCallsAddsAndReportsTheView() throws Exception {
        StubServer.Account account = userWithBrokers();
        CurrencyActivity add = page(hub(), BrokerActivity.PAGE_NAME_BROKERADD);
        // Three recommendations are expected; the number in row 2 is a landline.
        waitFor(() -> count(add, R.id.recycle_list_agent) == 3);

        item(add, R.id.recycle_list_agent, 2).findViewById(R.id.root_layout).performClick();
        AgentOfRecommendDetailActivity landline = Robolectric.buildActivity(AgentOfRecommendDetailActivity.class,
                shadowOf(add).getNextStartedActivity()).setup().get();
        // The call button opens the dialer with the number as given, without placing the call.
        landline.findViewById(R.id.ll_call_phone).performClick();
        Intent dial = shadowOf(landline).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:010-65550123", dial.getAction() + " " + dial.getDataString());
        landline.findViewById(R.id.tv_add_agent).performClick();
        // Adding this broker ends in the toast that the phone format is wrong, since the number is
        // not a mobile.
        toast("手机号格式错误");
        landline.findViewById(R.id.btn_back).performClick();
        assertTrue(landline.isFinishing());
        // Leaving the detail page must make the app report the view to the server.
        waitFor(() -> server.requests().contains(StubServer.MAIN + "/Broker/noticeAfterView"));

        item(add, R.id.recycle_list_agent, 0).findViewById(R.id.root_layout).performClick();
        AgentOfRecommendDetailActivity detail = Robolectric.buildActivity(AgentOfRecommendDetailActivity.class,
                shadowOf(add).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.tv_add_agent).performClick();
        toast("添加成功");
        Intent authorize = shadowOf(detail).getNextStartedActivity();
        // The authorization page is opened with fromAdd=true in its switch-bean bundle.
        assertTrue(((CoreSwitchBean) authorize.getParcelableExtra(BaseCoreActivity.EXTRA_SWITCH_BEAN)).getBundle().getBoolean("fromAdd"));
        shadowOf(detail).receiveResult(authorize, Activity.RESULT_OK, null);
        assertTrue(detail.isFinishing());

        // With a fresh server session the add from row 1 must end in the add-failed toast.
        server.newSession(account);
        item(add, R.id.recycle_list_agent, 1).findViewById(R.id.root_layout).performClick();
        Robolectric.buildActivity(AgentOfRecommendDetailActivity.class, shadowOf(add).getNextStartedActivity())
                .setup().get().findViewById(R.id.tv_add_agent).performClick();
        toast("添加失败");
    }

    @Test
    public void listShowsDefaultCardAboveRowsWhoseButtonsTextCallAndDelete() throws Exception {
        // Broker 20001 is the default, 9001 has rank 1 and revise 0, and 9007 has rank 0 and
        // revise 2.
        StubServer.Account account = userWithBrokers(broker("20001", "张三", "13800001111", "3", 0, "1"),
                broker("9001", "王芳", "13911110001", "0", 1, "0"), broker("9007", "周杰", "13911110007", "2", 0, "0"));
        BrokerActivity hub = hub();
        // The default card is row 0 and the other two brokers follow, three items in all.
        assertEquals(3, count(hub, R.id.broker_recycler));
        assertEquals("张三", ((TextView) item(hub, R.id.broker_recycler, 0).findViewById(R.id.tv_agent_name)).getText().toString());
        View ranked = item(hub, R.id.broker_recycler, 1);
        assertEquals(View.VISIBLE, ranked.findViewById(R.id.v_rank).getVisibility());
        View uncertified = item(hub, R.id.broker_recycler, 2);
        // Broker 9007 shows unrevise_tag and hides v_rank.
        assertEquals(View.VISIBLE, uncertified.findViewById(R.id.unrevise_tag).getVisibility());
        assertEquals(View.GONE, uncertified.findViewById(R.id.v_rank).getVisibility());
        assertNotNull(((ImageView) uncertified.findViewById(R.id.delete_img)).getDrawable());

        ranked.findViewById(R.id.item_broker_msg).performClick();
        // The message and phone buttons send smsto: and tel: intents for the broker's mobile.
        assertEquals("smsto:13911110001", shadowOf(hub).getNextStartedActivity().getDataString());
        ranked.findViewById(R.id.item_broker_phone).performClick();
        assertEquals("tel:13911110001", shadowOf(hub).getNextStartedActivity().getDataString());

        uncertified.findViewById(R.id.delete_img).performClick();
        // btn_left confirms deletion; the list then drops to two rows and the server record to two
        // brokers.
        dialog().findViewById(R.id.btn_left).performClick();
        waitFor(() -> count(hub, R.id.broker_recycler) == 2);
        assertEquals(2, account.brokers.length());

        item(hub, R.id.broker_recycler, 1).findViewById(R.id.delete_img).performClick();
        dialog().findViewById(R.id.btn_left).performClick();
        // With only the default broker left the hub switches to BrokerAuthorFragment, and the
        // broker left in local storage is 20001.
        waitFor(() -> hub.getTopFragment() instanceof BrokerAuthorFragment);
        assertEquals("20001", new Broker().getList().get(0).Aid);
    }

    @Test
    public void detailAuthorizesPoliciesRevertsRefusalsAndManagesTheBroker() throws Exception {
        StubServer.Account account = userWithBrokers(broker("20001", "张三", "13800001111", "3", 0, "1"),
                broker("9001", "王芳", "13911110001", "0", 0, "0"));
        for (String id : new String[]{"qr_1", "qr_2", "p_3"}) {
            // Three policies with Status 4 are stored locally before the hub opens, so the detail
            // page has policies to list.
            new Policy().add(new JSONObject().put("id", id).put("Name", "保单" + id).put("Status", "4"), true);
        }
        BrokerActivity hub = hub();
        // Row 1 is broker 9001, the broker that is not the default.
        item(hub, R.id.broker_recycler, 1).findViewById(R.id.root_view).performClick();
        CurrencyActivity detail = page(hub, BrokerActivity.PAGE_NAME_BROKERDETAIL);
        // Four adapter items: position 1 is the all-policies switch, and positions 2 and 3 are the
        // policy rows used below.
        assertEquals(4, count(detail, R.id.policy_permission_list));
        // the broker's card and the all-policies switch leave room on the screen for the policies
        assertNotNull(((RecyclerView) detail.findViewById(R.id.policy_permission_list)).findViewHolderForAdapterPosition(2));
        CheckBox all = (CheckBox) item(detail, R.id.policy_permission_list, 1).findViewById(R.id.toggbtn_switch_permission);

        policy(detail, 2).performClick();
        // Toggling the policy at position 2 grants qr_1 in the locally stored authorization for
        // 9001.
        waitFor(() -> UserDataManager.getPolicyAuthor("9001").toString().contains("qr_1"));
        all.performClick();
        toast("已全部授权");
        // While everything is authorized, the individual policy switches are disabled.
        assertFalse(policy(detail, 3).isEnabled());
        all.performClick();
        toast("取消全部授权");
        // Turning the all switch off restores each row's own state, so the single grant at
        // position 2 stays checked.
        waitFor(() -> !policy(detail, 3).isChecked() && policy(detail, 2).isChecked());

        // the broker is gone on the server: both switches go back
        account.brokers.remove(1);
        policy(detail, 3).performClick();
        toast("代理人不存在");
        assertFalse(policy(detail, 3).isChecked());
        // Clears the last toast so the next toast() waits for a new one rather than matching the
        // earlier identical text.
        ShadowToast.reset();
        all.performClick();
        toast("代理人不存在");
        assertFalse(all.isChecked());
        // Put back so the menu actions below are expected to succeed.
        account.brokers.put(broker("9001", "王芳", "13911110001", "0", 0, "0"));

        detail.findViewById(R.id.header_right_text).performClick();
        // line_1 of the header popup makes this broker the default once the dialog is confirmed.
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.line_1).performClick();
        dialog().findViewById(R.id.tv_default_broker_ok).performClick();
        toast("设置成功");
        // Locally 9001 at index 1 becomes default, and the server's former default 20001 is
        // cleared; after that the all-policies switch is disabled.
        waitFor(() -> "1".equals(new Broker().getList().get(1).defaultBroker));
        assertEquals("0", account.brokers.getJSONObject(0).getString("defaultBroker"));
        assertFalse(all.isEnabled());

        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.line_2).performClick();
        // line_2 opens the add page.
        page(detail, BrokerActivity.PAGE_NAME_BROKERADD);
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.line_3).performClick();
        // line_3 deletes the broker once btn_left confirms; the detail page then finishes with
        // RESULT_OK and one broker stays local.
        dialog().findViewById(R.id.btn_left).performClick();
        waitFor(detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals(1, new Broker().getList().size());
    }
}
