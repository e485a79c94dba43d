/*
 * Exercises MainActivity's tabs, its add menu and its intent extras under Robolectric. Tests seed
 * the local tables (Policy, Message) or the stub server before calling start, so the screen reads
 * that state when it is built. start always builds a new activity, so a test that changes login
 * state calls it again instead of reusing the old instance. next pops the class name of the next
 * launched activity, and withText finds a view by its exact label. Both assume the screen has
 * already settled after the idle in start.
 */
package cn.zalsazo.baoxianguanjia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;


import cn.zalsazo.baoxianguanjia.AppTest;
import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.CurrencyActivity;
import cn.zalsazo.baoxianguanjia.bean.UserInfoRequest;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreSwitchBean;
import cn.zalsazo.baoxianguanjia.data.Message;
import cn.zalsazo.baoxianguanjia.data.Policy;
import cn.zalsazo.baoxianguanjia.insurance.AddInsurancePaperActivity;
import cn.zalsazo.baoxianguanjia.insurance.FamilyProtectionFragment;
import cn.zalsazo.baoxianguanjia.insurance.ManualAddInsuranceActivity;
import cn.zalsazo.baoxianguanjia.insurance.manager.InsuranceManagerDetailActivity;
import cn.zalsazo.baoxianguanjia.login.LoginActivity;
import cn.zalsazo.baoxianguanjia.model.DataManager;
import cn.zalsazo.baoxianguanjia.utils.Constants;
import cn.zalsazo.baoxianguanjia.utils.PageDeal;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class MainActivityTest extends AppTest {

    private static MainActivity start(Intent intent) {
        // setup runs create, start and resume. The idle lets work posted during startup, such as
        // loading lists, finish before the caller looks.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return c.get();
    }

    private static MainActivity start() {
        return start(new Intent(app(), MainActivity.class));
    }

    /**
     * Returns null when nothing was launched. Each call consumes one intent, so repeated calls
     * read launches in the order they were made.
     */
    private static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Searches depth first and returns the first TextView whose whole text matches, in child
     * order. It returns null when none matches.
     */
    private static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private StubServer.Account signedIn() {
        // The number varies with the server's request count. With three requests so far it is
        // 13800001003.
        StubServer.Account account = server.addUser("1380000" + (1000 + server.requests().size()), "secret");
        signIn(account);
        return account;
    }

    /** A screen with the status-bar tint (translucent status) lays its action bar below the tint and its header below both: the home tab and a page host. */
    @Test
    public void tintedScreensShowTheirHeaderBelowTheActionBar() throws Exception {
        MainActivity main = start();
        // PageDeal makes main start a page host. The next line builds that CurrencyActivity from
        // the recorded intent.
        new PageDeal(main, 40, "HomePage");
        Activity tools = Robolectric.buildActivity(CurrencyActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        for (Activity screen : new Activity[] {main, tools}) {
            View header = screen.findViewById(R.id.header_title_tv);
            int[] at = new int[2];
            header.getLocationInWindow(at);
            ViewGroup decor = (ViewGroup) screen.getWindow().getDecorView();
            // Here bars starts as the bottom edge of the tint view, taken to be the decor view's
            // last child.
            int bars = decor.getChildAt(decor.getChildCount() - 1).getBottom(); // the status-bar tint
            if (screen.getActionBar() != null) {
                int[] bar = new int[2];
                screen.findViewById(R.id.actionbar_main).getLocationInWindow(bar);
                assertTrue(screen + " action bar at " + bar[1], bar[1] >= bars);
                assertTrue("the action bar leaves its title room", screen.findViewById(R.id.middle_text).getWidth() > 0);
                // After this line bars is the bottom of the action bar, so the header must sit
                // below both the tint and the action bar.
                bars += screen.getActionBar().getHeight();
            }
            // bars > 0 also fails when the tint was never measured.
            assertTrue(screen + " header at " + at[1], bars > 0 && at[1] >= bars);
        }
    }

    @Test
    public void homeTabListsInsuredPeopleAndOpensTheirDetail() throws Exception {
        MainActivity main = start();
        View empty = main.findViewById(R.id.empty_view);
        // Logged out, the home tab shows its empty view, and tapping it leads to login.
        assertEquals(View.VISIBLE, empty.getVisibility());
        empty.performClick();
        assertEquals(LoginActivity.class.getName(), next(main));

        signedIn();
        new Policy().add(new JSONObject().put("id", "1").put("BInsured", "张三").put("BIDCard", "110101199003077777")
                .put("Name", "安心人寿").put("Status", "4"), true);
        main = start();
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) main.findViewById(R.id.recyclerView_list);
        assertEquals(1, list.getAdapter().getItemCount());
        // Robolectric does not lay the list out by itself. Without measure and layout it has no
        // child views and getChildAt(0) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).findViewById(R.id.common_layout).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(InsuranceManagerDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the insured person's name from BInsured.
        assertEquals("张三", detail.getStringExtra("name"));
    }

    @Test
    public void mineTabShowsUserAndRedDotForUnreadMessages() throws Exception {
        StubServer.Account account = signedIn();
        UserInfoRequest.UserInfo info = new UserInfoRequest().new UserInfo();
        info.Uid = account.uid;
        info.CName = "王小明";
        info.Mobile = account.userName;
        // Stored locally, so the mine tab can show the name without a server round trip.
        DataManager.setUserInfo(app(), info);
        new Message().add(new JSONObject().put("msg_id", "1").put("msg_type", "1").put("act_type", "0")
                .put("title", "保单到期提醒"), true);

        MainActivity main = start();
        View dot = main.findViewById(R.id.mine_red_dot);
        // The unread message stored above lights the dot while the home tab is open.
        assertEquals(View.VISIBLE, dot.getVisibility());

        ((RadioButton) main.findViewById(R.id.main_bottom_user_rb)).setChecked(true);
        ShadowLooper.idleMainLooper();
        // Opening the mine tab hides the dot.
        assertEquals(View.GONE, dot.getVisibility());
        assertEquals("王小明", ((TextView) main.findViewById(R.id.wode_name)).getText().toString());
        main.findViewById(R.id.ll_feed_back).performClick();
        assertEquals("cn.zalsazo.baoxianguanjia.user.FeedBackActivity", next(main));
    }

    @Test
    public void addMenuOpensLoginWhenLoggedOutAndEachAddScreenWhenLoggedIn() {
        MainActivity main = start();
        ExpandableMenuOverlay add = (ExpandableMenuOverlay) main.findViewById(R.id.main_bottom_add_rb);
        // Opens the add menu. Logged out, any item leads to login instead of its screen.
        add.performClick();
        withText(add.getButtonMenu(), "拍照加保单").performClick();
        assertEquals(LoginActivity.class.getName(), next(main));

        signedIn();
        main = start();
        add = (ExpandableMenuOverlay) main.findViewById(R.id.main_bottom_add_rb);
        // Parallel arrays: the menu label at index i must open the screen class at index i.
        String[] labels = {"拍照加保单", "手动加保单"};
        String[] screens = {AddInsurancePaperActivity.class.getName(), ManualAddInsuranceActivity.class.getName()};
        for (int i = 0; i < labels.length; i++) {
            add.performClick();
            ShadowLooper.idleMainLooper();
            withText(add.getButtonMenu(), labels[i]).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(screens[i], next(main));
            // The menu collapses after each choice, so the next performClick opens it again.
            assertFalse(add.getButtonMenu().isExpanded());
        }
        add.performClick();
        // The company item opens the generic page host rather than an add screen.
        withText(add.getButtonMenu(), "支持公司").performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(CurrencyActivity.class.getName(), page.getComponent().getClassName());
    }

    @Test
    public void backTwiceLeavesAndIntentExtrasAreHandled() throws Exception {
        MainActivity main = start(new Intent(app(), MainActivity.class).putExtra("openLogin", true).putExtra("bundle_params_op", 17));
        // openLogin together with op 17 starts two activities, a page host first and then login.
        // next returns them in that order.
        assertEquals(CurrencyActivity.class.getName(), next(main));
        assertEquals(LoginActivity.class.getName(), next(main));

        signedIn();
        // The fragment name extra picks the fragment shown at start, and selectedIdcard is passed
        // on as its argument.
        main = start(new Intent(app(), MainActivity.class)
                .putExtra(Constants.BUNDLE_PARAM_MAIN_FRAGMENT_NAME, FamilyProtectionFragment.class.getName())
                .putExtra("selectedIdcard", "张三"));
        Fragment shown = main.getSupportFragmentManager().findFragmentByTag("FamilyProtectionFragment");
        assertNotNull(shown);
        assertEquals("张三", shown.getArguments().getString("selectedIdcard"));
        // a new account has one member and no policy: the family page shows its hint alone
        View unLogin = main.findViewById(R.id.un_login);
        assertEquals(View.VISIBLE, unLogin.getVisibility());
        assertEquals(View.GONE, ((View) unLogin.getParent()).findViewById(R.id.empty).getVisibility());

        ((RadioButton) main.findViewById(R.id.main_bottom_user_rb)).setChecked(true);
        // A new intent with op 19 switches back to the home tab, even though the mine tab was
        // selected.
        main.onNewIntent(new Intent().putExtra("bundle_params_op", 19));
        assertTrue(((RadioButton) main.findViewById(R.id.main_bottom_home_rb)).isChecked());

        main.onBackPressed();
        // The first back press only shows this toast and keeps the activity open.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        MainActivity current = main;
        // exitStatus runs the second back press and captures the process exit status it asks for,
        // which must be 0.
        assertEquals(0, exitStatus(() -> {
            current.onBackPressed();
            return null;
        }));
    }
}
