/*
 * Tests the message screens: messages are pushed to an alias through the stub server's ShellApi,
 * the app pulls them into its local Message table at start or through updateFromWeb, and
 * MessageActivity lists that table. The alias is 01_ plus the account uid, the one a logged-in
 * start uses. The second test mixes server messages with one message that exists only locally, to
 * show how the server's reply to a delete decides what leaves the list.
 */
package cn.zalsazo.baoxianguanjia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import cn.zalsazo.baoxianguanjia.AppTest;
import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.StartActivity;
import cn.zalsazo.baoxianguanjia.base.BaseActivity;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreSwitchBean;
import cn.zalsazo.baoxianguanjia.data.Message;
import cn.zalsazo.baoxianguanjia.utils.AndroidUtils;
import cn.zalsazo.baoxianguanjia.utils.SharePreferenceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.ShellApi;
import stubserver.StubServer;

public class MessageActivityTest extends AppTest {

    private StubServer.Account signedIn() {
        // The number varies with the server's request count, so accounts created at different
        // points in a run differ.
        StubServer.Account account = server.addUser("1390000" + (1000 + server.requests().size()), "secret");
        signIn(account);
        return account;
    }

    @Test
    public void messagesArriveAtStartAndOpenFromTheMineTab() throws Exception {
        StubServer.Account account = signedIn();
        String alias = "01_" + account.uid;
        ShellApi shell = ShellApi.of(server);
        // The arguments are the alias, the title, a type value and a page address. The second
        // message has type 19 and no address.
        shell.sendMessage(alias, "保单续期提醒", 0, "http://fw.appservice.example/page/renewal.html");
        shell.sendMessage(alias, "新功能上线", 19, "");

        // With the stored version equal to the current one, StartActivity's next launch after one
        // idled second is MainActivity.
        SharePreferenceUtils.keepContent(app(), "app_version", AndroidUtils.getVersion(app()));
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        // The red dot turning on shows that the start fetched the pushed messages.
        waitFor(() -> main.findViewById(R.id.mine_red_dot).getVisibility() == View.VISIBLE);

        ((RadioButton) main.findViewById(R.id.main_bottom_user_rb)).setChecked(true);
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.header_right_iv).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class, next).setup().get();
        ListView list = (ListView) messages.findViewById(R.id.message_list);
        assertEquals(2, list.getAdapter().getCount());
        // Position 0 holds the message sent second, so the list puts the newest first. It is still
        // shown as unread.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("新功能上线", ((TextView) first.findViewById(R.id.message_title)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.lable_unread).getVisibility());

        // Clicking the older message makes the server mark it read (act_type 1) and opens its page
        // address in a page host.
        list.getAdapter().getView(1, null, list).performClick();
        waitFor(() -> "1".equals(shell.messages(alias).get(0).getString("act_type")));
        waitFor(() -> shadowOf(messages).peekNextStartedActivity() != null);
        CoreSwitchBean page = shadowOf(messages).getNextStartedActivity().getParcelableExtra(BaseActivity.EXTRA_SWITCH_BEAN);
        assertEquals("http://fw.appservice.example/page/renewal.html", page.getBundle().getString("intent_url"));
    }

    @Test
    public void editModeDeletesSelectedOnTheServerAndSearchShowsFromFifteen() throws Exception {
        StubServer.Account account = signedIn();
        String alias = "01_" + account.uid;
        ShellApi shell = ShellApi.of(server);
        for (int i = 1; i <= 15; i++) {
            shell.sendMessage(alias, "消息" + i, 0, "");
        }
        // Pulls the fifteen server messages into the local table, which the next line waits for.
        new Message().updateFromWeb();
        waitFor(() -> new Message().getList().size() == 15);
        // a message the server no longer has
        new Message().add(new JSONObject().put("msg_id", "999").put("msg_type", "1").put("act_type", "1")
                .put("add_time", "1").put("title", "旧消息"), true);

        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ListView list = (ListView) messages.findViewById(R.id.message_list);
        messages.findViewById(R.id.search_container1).performClick();
        assertEquals(View.GONE, messages.findViewById(R.id.header_layout).getVisibility());
        ((EditText) messages.findViewById(R.id.message_search_edit)).setText("消息1");
        // The query 消息1 matches the titles 消息1 and 消息10 to 消息15, which makes seven. 旧消息 does not
        // contain it.
        assertEquals(7, ((ListView) messages.findViewById(R.id.message_search_result_listview)).getAdapter().getCount());
        messages.findViewById(R.id.button_cancel).performClick();
        assertEquals(View.VISIBLE, messages.findViewById(R.id.header_layout).getVisibility());

        TextView edit = (TextView) messages.findViewById(R.id.header_right_text);
        edit.performClick();
        assertEquals("取消", edit.getText().toString());
        // Select all includes the local-only message. The server rejects the whole delete with a
        // toast, so nothing goes on either side: the server keeps 15 and the list keeps 16.
        messages.findViewById(R.id.selectall).performClick();
        messages.findViewById(R.id.delete_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        waitFor(() -> "消息不存在或已删除".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(15, shell.messages(alias).size());
        assertEquals(16, list.getAdapter().getCount());

        // In edit mode, clicking position 15 deselects the local-only message, and that unchecks
        // select all.
        list.getAdapter().getView(15, null, list).performClick();
        assertFalse(((CheckBox) messages.findViewById(R.id.selectall)).isChecked());
        messages.findViewById(R.id.delete_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        // Only the fifteen server messages go this time, which empties the server's list for this
        // alias and leaves the local-only message alone in the table.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertTrue(shell.messages(alias).isEmpty());
        assertEquals(1, new Message().getList().size());
        // A successful delete leaves edit mode. With one message left, the search bar that was
        // visible earlier is hidden.
        assertEquals("编辑", edit.getText().toString());
        assertEquals(View.GONE, messages.findViewById(R.id.search_container1).getVisibility());
    }
}
