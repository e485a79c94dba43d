/*
 * Drives the contact list, add form, detail and modify pages through Robolectric against a stub
 * server, and checks what the screens show, what the local Contact store holds and what the server
 * account records. Each test first builds a signed-in account whose contacts are already synced,
 * then opens the list through MainActivity, which forwards to a CurrencyActivity host. Rows are
 * read straight from the list adapter, offset by one for the header. Steps that go through the
 * server are waited for with waitFor, while steps that only touch the UI idle the main looper.
 */
package cn.zalsazo.baoxianguanjia.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.AppTest;
import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.CurrencyActivity;
import cn.zalsazo.baoxianguanjia.data.Contact;
import cn.zalsazo.baoxianguanjia.data.Policy;
import cn.zalsazo.baoxianguanjia.main.MainActivity;
import cn.zalsazo.baoxianguanjia.model.AppLifecycle;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class ContactsTest extends AppTest {
    private static final String WOMAN_1990 = "11010119900307002X";
    private static final String MAN_1960 = "110101196005150011";
    private static final String BOY_2015 = "110101201506010037";

    /** A signed-in user whose contacts the app has fetched after login. */
    private StubServer.Account userWithContacts(JSONObject... contacts) throws Exception {
        // The phone number depends on how many requests the server has seen so far, so a later
        // call gets a different number; with no requests yet it is "13700001000".
        StubServer.Account account = server.addUser("1370000" + (1000 + server.requests().size()), "secret");
        for (JSONObject contact : contacts) {
            // put returns the same object, so each given contact is stamped with this account's
            // uid and then stored under the account.
            account.contacts.put(contact.put("Uid", String.valueOf(account.uid)));
        }
        server.bumpVersion(account, "I");
        signIn(account);
        AppLifecycle.get().checkVersion();
        // Blocks until the local store holds exactly one entry per given contact; with no contacts
        // the condition holds at once.
        waitFor(() -> new Contact().getList().size() == contacts.length);
        return account;
    }

    private static JSONObject contact(String id, String name, String phone, String idCard, String sex, String birth) throws Exception {
        return new JSONObject().put("id", id).put("Name", name).put("Phone", phone).put("IDCard", idCard)
                .put("sex", sex).put("BirthDate", birth);
    }

    /** The contact list as the start-page op 20 opens it. */
    private static CurrencyActivity openContacts() {
        Intent intent = new Intent(app(), MainActivity.class).putExtra("bundle_params_op", 20);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs the posted work so that MainActivity has recorded the forwarding intent before it
        // is read.
        ShadowLooper.idleMainLooper();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(CurrencyActivity.class.getName(), page.getComponent().getClassName());
        return Robolectric.buildActivity(CurrencyActivity.class, page).setup().get();
    }

    /** Row i of the list (the list has an empty header above the rows). */
    private static View row(Activity host, int i) {
        ListView list = (ListView) host.findViewById(R.id.insurancer_list);
        // Position i + 1 skips the header. Passing a null convertView makes the adapter build a
        // fresh row rather than reuse one.
        return list.getAdapter().getView(i + 1, null, list);
    }

    private static int rows(Activity host) {
        ListView list = (ListView) host.findViewById(R.id.insurancer_list);
        // Returns -1 when the page has no list at all, so that case can't be confused with an
        // empty list, which gives 0 once the header is subtracted.
        return list == null ? -1 : list.getAdapter().getCount() - 1;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int avatar(View row) {
        // Robolectric's shadow remembers which resource a drawable was loaded from, so the result
        // can be compared with R.drawable ids.
        return shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId();
    }

    private static void layOut(ListView list, int height) {
        // Exact specs force a 480 px width and the given height, so the list creates only as many
        // row views as fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, height);
    }

    private static void type(Activity host, int id, String value) {
        ((EditText) host.findViewById(id)).setText(value);
    }

    @Test
    public void listShowsStoredContactsAndAddsOne() throws Exception {
        // The third contact has no phone, ID card or sex, and the count of 2 below shows it gets
        // no row.
        StubServer.Account account = userWithContacts(contact("1", "王芳", "13911112222", WOMAN_1990, "女", "1990-03-07"),
                contact("2", "李建国", "13911113333", MAN_1960, "男", "1960-05-15"),
                contact("3", "无号码", "", "", "", ""));
        // The policy names 王芳 as insured, which is what turns her row's count into 1.
        new Policy().add(new JSONObject().put("id", "p1").put("BInsured", "王芳").put("Status", "4"), true);

        CurrencyActivity host = openContacts();
        assertEquals(2, rows(host));
        View first = row(host, 0);
        assertEquals("王芳", text(first, R.id.name));
        // The 18-character card keeps its first 4 and last 4 characters, with 10 stars between
        // them.
        assertEquals("1101**********002X", text(first, R.id.idcard));
        assertEquals("13911112222", text(first, R.id.phone));
        assertEquals("保单:1张", text(first, R.id.baodan_num));
        // The avatar follows sex and birth year: the 1990 woman gets the young-woman picture and
        // the 1960 man the old-man one.
        assertEquals(R.drawable.number_touxiang_woman_young, avatar(first));
        assertEquals(R.drawable.number_touxiang_man_old, avatar(row(host, 1)));

        host.findViewById(R.id.header_right_iv).performClick();
        ShadowLooper.idleMainLooper();
        type(host, R.id.add_contact_name, "李小宝");
        type(host, R.id.add_contact_phone, "13911114444");
        type(host, R.id.add_contact_idcard, BOY_2015);
        host.findViewById(R.id.tv_contact).performClick();
        // The add goes through the server, so the third row only appears after the reply comes
        // back.
        waitFor(() -> rows(host) == 3);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.number_touxiang_man_kid, avatar(row(host, 2)));
        // Index 3 because the server also keeps the phone-less contact. The form has no sex field,
        // yet the stored entry has one, matching the boy's card.
        assertEquals("男", account.contacts.getJSONObject(3).getString("sex"));
        assertEquals(3, new Contact().getVersion());
    }

    @Test
    public void addChecksEachFieldBeforeSending() throws Exception {
        userWithContacts();
        CurrencyActivity host = openContacts();
        host.findViewById(R.id.header_right_iv).performClick();
        ShadowLooper.idleMainLooper();
        // Each case leaves exactly one field wrong. The toast is read right after the click with
        // no waiting, so every check must answer on the main thread before anything is sent.
        String[][] cases = {
                {"", "13911114444", BOY_2015, "请输入被保人姓名"},
                {"李小宝", "", BOY_2015, "请输入被保人手机号"},
                {"李小宝", "13911114444", "", "请输入被保人身份证"},
                {"Li", "13911114444", BOY_2015, "姓名格式不正确,请输入中文"},
                {"李小宝", "12911114444", BOY_2015, "手机格式不正确"},
                {"李小宝", "13911114444", "110101201506010038", "身份证格式不正确"}};
        for (String[] c : cases) {
            type(host, R.id.add_contact_name, c[0]);
            type(host, R.id.add_contact_phone, c[1]);
            type(host, R.id.add_contact_idcard, c[2]);
            host.findViewById(R.id.tv_contact).performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void detailEditsFieldsThroughModifyPageAndDeletes() throws Exception {
        StubServer.Account account = userWithContacts(contact("1", "王芳", "13911112222", WOMAN_1990, "女", "1990-03-07"),
                contact("2", "李建国", "13911113333", MAN_1960, "男", "1960-05-15"));
        CurrencyActivity host = openContacts();
        // The detail opens inside the same host, which is why its views are then found on host.
        row(host, 0).performClick();
        ShadowLooper.idleMainLooper();

        // name: the modify page sends it, and the detail, the store and the list take the new one
        host.findViewById(R.id.contactinfo_layout1).performClick();
        Intent edit = shadowOf(host).getNextStartedActivity();
        BaseModifyActivity modify = Robolectric.buildActivity(BaseModifyActivity.class, edit).setup().get();
        assertEquals("王芳", text(modify.getWindow().getDecorView(), R.id.et_modify));
        type(modify, R.id.et_modify, "");
        modify.findViewById(R.id.update_contact).performClick();
        assertEquals("不能为空哦~", ShadowToast.getTextOfLatestToast());
        type(modify, R.id.et_modify, "王芳芳");
        modify.findViewById(R.id.update_contact).performClick();
        waitFor(modify::isFinishing);
        // Robolectric does not pass results between activities built separately, so the modify
        // page's result is handed back to the host here.
        shadowOf(host).receiveResult(edit, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
        assertEquals("王芳芳", text(host.getWindow().getDecorView(), R.id.contactinfo_name));
        // In the local store, 王芳 sits second here.
        assertEquals("王芳芳", new Contact().getList().get(1).Name);
        assertEquals("王芳芳", account.contacts.getJSONObject(0).getString("Name"));
        assertEquals(3, new Contact().getVersion());

        // an ID card the server refuses leaves the page open and nothing changed
        host.findViewById(R.id.contactinfo_layout3).performClick();
        modify = Robolectric.buildActivity(BaseModifyActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // This card differs from WOMAN_1990 only in its last character. The server rejects it, so
        // the page stays open and the server keeps the old card.
        type(modify, R.id.et_modify, "110101199003070021");
        modify.findViewById(R.id.update_contact).performClick();
        waitFor(() -> "修改的内容不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(modify.isFinishing());
        assertEquals(WOMAN_1990, account.contacts.getJSONObject(0).getString("IDCard"));

        host.findViewById(R.id.delete_contact).performClick();
        // btn_left confirms the delete.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_left).performClick();
        waitFor(() -> rows(host) == 1);
        assertEquals("李建国", text(row(host, 0), R.id.name));
        assertEquals(1, account.contacts.length());
    }

    @Test
    public void aContactWithoutSexGetsNoAvatarOnARowScrolledIntoView() throws Exception {
        userWithContacts(contact("1", "王芳", "13911112222", WOMAN_1990, "女", "1990-03-07"),
                contact("2", "李建国", "13911113333", MAN_1960, "男", "1960-05-15"),
                contact("3", "赵六", "13911115555", "", "", ""));
        ListView list = (ListView) openContacts().findViewById(R.id.insurancer_list);
        layOut(list, 4000);
        // Child 0 is the header and child 1 the first row. The 4000 px layout gives every row a
        // view so its height can be measured.
        int rowHeight = list.getChildAt(1).getHeight();

        // a list one row high: 赵六 gets the row view 王芳 scrolled away from
        layOut(list, rowHeight);
        list.scrollListBy(rowHeight);
        list.scrollListBy(rowHeight);
        View shown = list.getChildAt(list.getChildCount() - 1);
        assertEquals("赵六", text(shown, R.id.name));
        // A contact with empty sex must show no drawable at all, rather than keep the one the
        // reused view already had.
        assertNull("王芳's avatar left on 赵六's row", ((ImageView) shown.findViewById(R.id.icon)).getDrawable());
    }
}
