/*
 * Checks push handling through JPushInterface. A returning user gets a push alias registered on
 * the server and on the client. A received notification raises a dialog and the mine red dot. A
 * tapped notification opens its page after a delay. Deliveries are injected with
 * JPushInterface.deliver, and the timed steps are moved forward by idling the main looper for set
 * durations.
 */
package cn.zalsazo.baoxianguanjia.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import cn.jpush.android.api.JPushInterface;
import cn.zalsazo.baoxianguanjia.AppTest;
import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.WebViewActivity;
import cn.zalsazo.baoxianguanjia.main.MainActivity;
import cn.zalsazo.baoxianguanjia.main.MessageActivity;
import cn.zalsazo.baoxianguanjia.model.UserDataManager;
import cn.zalsazo.baoxianguanjia.utils.SharePreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.ShellApi;
import stubserver.StubServer;

public class PushTest extends AppTest {

    @Test
    public void aliasIsRegisteredAndPushesOpenTheirPages() throws Exception {
        // a user who logged in before: MainActivity logs in again and registers the push alias
        StubServer.Account account = server.addUser("13700001111", "secret");
        // The uid, key and login flags are stored directly, as a past login would have left them.
        UserDataManager.saveUserID(app(), account.uid);
        UserDataManager.saveSkey(app(), account.sKey);
        SharePreferenceUtils.keepContent(app(), "isLogined", true);
        SharePreferenceUtils.keepContent(app(), "login_type", 1);
        // setup() runs the activity lifecycle, which is where MainActivity logs in again.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The alias is 01_ followed by the uid; the wait needs both the server and the push client
        // to hold it.
        final String alias = "01_" + account.uid;
        waitFor(() -> server.aliases().contains(alias) && alias.equals(JPushInterface.getAlias()));

        ShellApi.of(server).sendMessage(alias, "保单到期提醒", 0, "");
        JPushInterface.deliver(app(), JPushInterface.ACTION_NOTIFICATION_RECEIVED, "您的保单即将到期", "{\"op\":0}");
        waitFor(() -> main.findViewById(R.id.mine_red_dot).getVisibility() == View.VISIBLE);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("消息通知", ((TextView) dialog.findViewById(R.id.alert_title)).getText().toString());
        assertEquals("您的保单即将到期", ((TextView) dialog.findViewById(R.id.alert_content)).getText().toString());
        // A received notification only shows the dialog; nothing is started until OK is tapped,
        // and then MessageActivity opens.
        assertTrue("the dialog keeps its width", dialog.getWindow().getDecorView().getWidth() > 200);
        assertNull(shadowOf(main).peekNextStartedActivity());
        dialog.findViewById(R.id.tv_ok).performClick();
        assertEquals(MessageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // a tapped notification opens its page a second later, without asking
        JPushInterface.deliver(app(), JPushInterface.ACTION_NOTIFICATION_OPENED, "理赔指南", "{\"op\":100,\"pageid\":1}");
        // The first idle handles the delivery, and the one-second idle lets the delayed open run;
        // op 100 with pageid 1 opens a WebViewActivity at the claims guide url.
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://fw.appservice.example/page/claims-guide.html", page.getStringExtra("intent_url"));
    }

    @Test
    public void notificationTappedBeforeAnyScreenIsUpOpensItsPageOnceMainIs() throws Exception {
        // the tap opens the home screen, which is not up yet when the page is first due
        JPushInterface.deliver(app(), JPushInterface.ACTION_NOTIFICATION_OPENED, "您的保单即将到期", "{\"op\":0}");
        // The timed idles carry the delayed open past its due time; with no activity up,
        // MainActivity is started from the application.
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Intent home = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());

        // Building MainActivity from that intent and idling another 500 ms lets op 0 open
        // MessageActivity from it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(MessageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
