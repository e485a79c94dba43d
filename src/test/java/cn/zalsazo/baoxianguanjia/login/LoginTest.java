/*
 * Drives the login screens end to end under Robolectric against the stub server from AppTest. Each
 * test starts MainActivity, reaches LoginActivity from the mine tab through openLogin, fills
 * fields by view id, and then checks toasts, stored preferences and what the server recorded.
 * Every helper follows the same pattern: act on the main thread, then idle the main looper so
 * posted work and dialogs settle. Where the reply comes back later, the helpers poll with waitFor.
 * The MainActivity controller is kept in a field so a test can pause and resume the tab after
 * login, and tap sleeps before each click, so tests take real time.
 */
package cn.zalsazo.baoxianguanjia.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.zalsazo.baoxianguanjia.AppTest;
import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.corepage.base.BaseCoreActivity;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreSwitchBean;
import cn.zalsazo.baoxianguanjia.login.presenter.LoginMainPresenter;
import cn.zalsazo.baoxianguanjia.main.MainActivity;
import cn.zalsazo.baoxianguanjia.model.DataManager;
import cn.zalsazo.baoxianguanjia.user.UserInfoActivity;
import cn.zalsazo.baoxianguanjia.user.UserProtocolActivity;
import cn.zalsazo.baoxianguanjia.utils.SharePreferenceUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.soexample.shareutils.UMShareHelper;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.UserApi;

public class LoginTest extends AppTest {

    /**
     * Set by openLogin and by the restart test. A later pause().resume() on it makes the mine tab
     * reread stored user data.
     */
    private ActivityController<MainActivity> main;

    /** The started app on its mine tab; a tap on the user row opens the login screen. */
    private LoginActivity openLogin() {
        // setup runs create, start and resume. The idle that follows lets work posted during
        // startup finish before the tab is switched.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        ((RadioButton) main.get().findViewById(R.id.main_bottom_user_rb)).setChecked(true);
        // Lets the tab change settle so user_info is present before it is clicked.
        ShadowLooper.idleMainLooper();
        main.get().findViewById(R.id.user_info).performClick();
        // The click only records an intent in Robolectric. follow turns that intent into a running
        // LoginActivity.
        return (LoginActivity) follow(main.get(), LoginActivity.class);
    }

    /**
     * Pops the next intent started by from, asserts that it names the expected class, then builds
     * and resumes that class with the same intent so its extras arrive. getNextStartedActivity
     * consumes the intent, so each launch can be followed once.
     */
    private static Activity follow(Activity from, Class<? extends Activity> to) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), intent.getComponent().getClassName());
        Activity next = Robolectric.buildActivity(to, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return next;
    }

    private static void type(Object in, int id, String text) {
        // Dialog and Activity both have findViewById but share no type, so the object is cast by
        // kind. The target view must be a TextView, for example an EditText.
        View view = in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((Activity) in).findViewById(id);
        ((TextView) view).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps once the fast double-click guard (500 ms) has passed. */
    private static void tap(Activity a, int id) throws Exception {
        // 550 ms clears the guard with a 50 ms margin. Two taps in a row are then both handled
        // instead of the second being dropped.
        Thread.sleep(550);
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void waitForToast(String text) throws Exception {
        // Polls until the latest toast has exactly this text. It then resets the toasts so the
        // next wait cannot match this same toast again.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /** The picture-code dialog once it shows, with its picture loaded from the server. */
    private static Dialog pictureDialog(String phone) throws Exception {
        // Waits for all of these together: a dialog exists, it is showing, it holds et_verifycode
        // (so it is the picture-code dialog), and the server has issued a picture code for the
        // phone. The caller can then read the right answer from the server.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.et_verifycode) != null
                && server.users.pictureCode(phone) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static void answer(Dialog dialog, String code) {
        type(dialog, R.id.et_verifycode, code);
        // btn_left submits the typed code. The idle lets the resulting request and the dismissal
        // run.
        dialog.findViewById(R.id.btn_left).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String wrong(String code) {
        // Gives a code that differs from the real one: 0000, or 1111 when the real code is 0000.
        return code.equals("0000") ? "1111" : "0000";
    }

    private static void openSmsPage(LoginActivity login, String phone) {
        ((RadioButton) login.findViewById(R.id.item_msg_rb)).setChecked(true);
        ShadowLooper.idleMainLooper();
        type(login, R.id.et_name, phone);
    }

    private static void openRegister(LoginActivity login, String phone, String password) throws Exception {
        // On the login screen this header button leads to the register form, where et_phone and
        // et_password live.
        tap(login, R.id.header_right_text);
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_password, password);
    }

    @Test
    public void passwordLoginStoresTheLoginAndMineTabShowsTheUser() throws Exception {
        // Registers an account on the stub server. Its profile map is what the app receives as
        // user info, so CName set here should later show on the tab.
        StubServer.Account account = server.addUser("13911110001", "secret1");
        server.users.profile(account).put("CName", "李雷");
        LoginActivity login = openLogin();
        // The password page is the one selected when the login screen opens.
        assertTrue(((RadioButton) login.findViewById(R.id.item_password_rb)).isChecked());
        type(login, R.id.et_username, account.userName);
        type(login, R.id.et_userpassword, "secret1");
        tap(login, R.id.login);
        waitFor(login::isFinishing);
        // Login finishes the screen with RESULT_OK for the activity that opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(account.sKey, SharePreferenceUtils.readString(app(), "user_skey"));
        // login_type 1 marks password login. The SMS test expects 3 and the third-party test
        // expects 2.
        assertEquals(1, SharePreferenceUtils.readInt(app(), "login_type", 0));
        // the profile is stored once the reply is in; the tab reads it when it comes back
        waitFor(() -> "李雷".equals(DataManager.getUserInfo(app()).CName));
        main.pause().resume();
        waitFor(() -> "李雷".equals(text(main.get(), R.id.wode_name)));
        // The account line shows the user name the login used.
        assertEquals(account.userName, text(main.get(), R.id.wode_accountnum));
    }

    @Test
    public void passwordLoginChecksFieldsAndAnswersServerCodesUpToThePictureCode() throws Exception {
        StubServer.Account account = server.addUser("13911110002", "secret2");
        LoginActivity login = openLogin();
        View button = login.findViewById(R.id.login);
        // Both fields are empty, so this toast comes from a local check. That is why it is
        // asserted at once instead of waited for.
        tap(login, R.id.login);
        assertEquals("请填写登录信息", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_username, "13911119999");
        // A number alone keeps the button disabled. performClick still reaches the handler, which
        // then reports the missing password.
        assertFalse(button.isEnabled());
        tap(login, R.id.login);
        assertEquals("请填写密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_userpassword, "secret2");
        assertTrue(button.isEnabled());
        // With ten digits instead of eleven the button turns disabled again, so its state depends
        // on the number's length as well as the password.
        type(login, R.id.et_username, "1391111999");
        assertFalse(button.isEnabled());
        // A well-formed number the server does not know gets its "no such user" reply.
        type(login, R.id.et_username, "13911119999");
        tap(login, R.id.login);
        waitForToast("用户不存在");

        type(login, R.id.et_username, account.userName);
        type(login, R.id.et_userpassword, "wrong2");
        // Each of the server's free failures only brings the wrong-password toast. The failure
        // after them makes the server ask for a picture code.
        for (int i = 0; i < UserApi.FREE_FAILURES; i++) {
            tap(login, R.id.login);
            waitForToast("密码错误");
        }
        tap(login, R.id.login);
        // The picture-code row appears and the server has a code for this user.
        waitFor(() -> login.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE
                && server.users.pictureCode(account.userName) != null);
        tap(login, R.id.login);
        // While that row is showing, an empty picture code is refused locally.
        assertEquals("请填写验证码", ShadowToast.getTextOfLatestToast());
        String code = server.users.pictureCode(account.userName);
        type(login, R.id.error_code_et, wrong(code));
        type(login, R.id.et_userpassword, "secret2");
        // The request count proves the attempt with a wrong picture code reached the server. The
        // checks after it then show that the reply did not log in.
        int asked = server.requests().size();
        tap(login, R.id.login);
        waitFor(() -> server.requests().size() > asked);
        // Runs the reply's main-thread work before asserting that the screen is still open.
        ShadowLooper.idleMainLooper();
        assertFalse(login.isFinishing());
        type(login, R.id.error_code_et, code);
        tap(login, R.id.login);
        waitFor(login::isFinishing);
    }

    @Test
    public void smsLoginCountsDownAndLogsANewNumberInWithTheSentCode() throws Exception {
        String phone = "13911110003";
        LoginActivity login = openLogin();
        openSmsPage(login, phone);
        // tv_re_check asks the server to send a login SMS code.
        tap(login, R.id.tv_re_check);
        waitForToast("发送成功");
        // The countdown starts at 60 s and the button stops taking clicks while it runs.
        assertEquals("重新发送(60s)", text(login, R.id.tv_re_check));
        assertFalse(login.findViewById(R.id.tv_re_check).isClickable());
        // Advancing the looper clock by one second ticks the label from 60 to 59.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("重新发送(59s)", text(login, R.id.tv_re_check));
        // Sixty more seconds is past the end, so the label goes back to the plain button text and
        // the button is clickable again.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(login.getString(R.string.btn_check_card), text(login, R.id.tv_re_check));
        assertTrue(login.findViewById(R.id.tv_re_check).isClickable());

        // The code is stored under the loginMsg type for this phone.
        String code = server.users.smsCode(phone, "loginMsg");
        type(login, R.id.et_check_card, code.equals("000000") ? "111111" : "000000");
        tap(login, R.id.tv_login);
        waitForToast("登录失败");
        type(login, R.id.et_check_card, code);
        tap(login, R.id.tv_login);
        waitFor(login::isFinishing);
        assertEquals(3, SharePreferenceUtils.readInt(app(), "login_type", 0));
        // SMS login of an unknown number creates an account whose profile has emptyPSW 1, since no
        // password was ever set.
        assertEquals(1, server.users.profile(server.account(phone)).getInt("emptyPSW"));
    }

    @Test
    public void smsCodeWantsThePictureCodeAfterTheFirstSendAndStopsAtTheDailyLimit() throws Exception {
        String phone = "13911110004";
        LoginActivity login = openLogin();
        openSmsPage(login, phone);
        // The first send needs no picture code.
        tap(login, R.id.tv_re_check);
        waitForToast("发送成功");
        // From the second send on, a picture-code dialog must be answered first.
        tap(login, R.id.tv_re_check);
        Dialog dialog = pictureDialog(phone);
        String picture = server.users.pictureCode(phone);
        answer(dialog, wrong(picture));
        // A wrong answer closes the dialog without sending. The next line waits for the fresh
        // dialog that follows.
        assertFalse(dialog.isShowing());
        answer(pictureDialog(phone), picture);
        waitForToast("发送成功");
        // sent counts the codes already delivered, which is two at this point. With SMS_PER_DAY 5,
        // for example, the loop runs for 2, 3 and 4, bringing the total to 5, and the tap after it
        // hits the daily limit.
        for (int sent = 2; sent < UserApi.SMS_PER_DAY; sent++) {
            tap(login, R.id.tv_re_check);
            answer(pictureDialog(phone), picture);
            waitForToast("发送成功");
        }
        tap(login, R.id.tv_re_check);
        waitForToast("今日短信验证码已达上线");
    }

    @Test
    public void registerSendsTheCodeAgainOnResendAndLogsTheNewUserIn() throws Exception {
        String phone = "13911110005";
        LoginActivity login = openLogin();
        openRegister(login, phone, "secret5");
        View next = login.findViewById(R.id.tv_next);
        // Next stays disabled until the protocol box is ticked.
        assertFalse(next.isEnabled());
        ((CheckBox) login.findViewById(R.id.protocol_cb)).setChecked(true);
        assertTrue(next.isEnabled());
        // A five-character password disables Next again, so passwords must be longer than that.
        type(login, R.id.et_password, "short");
        assertFalse(next.isEnabled());
        type(login, R.id.et_password, "secret5");
        tap(login, R.id.tv_next);
        // Next sends a register code and swaps in the code page, so the wait is for et_code to
        // exist.
        waitFor(() -> login.findViewById(R.id.et_code) != null);
        // The page masks the number, keeping the first three and the last four digits.
        assertEquals("139****0005", text(login, R.id.phone_tv));

        String first = server.users.smsCode(phone, "registerMsg");
        tap(login, R.id.tv_re_check);
        answer(pictureDialog(phone), server.users.pictureCode(phone));
        // The resend, gated by the picture code, replaces the registerMsg code with a new one. No
        // login code is issued along the way.
        waitFor(() -> !first.equals(server.users.smsCode(phone, "registerMsg")));
        assertNull(server.users.smsCode(phone, "loginMsg"));
        type(login, R.id.et_code, server.users.smsCode(phone, "registerMsg"));
        // The value typed into the broker field ends up in the profile's source entry.
        type(login, R.id.et_broker_name, "13800001234");
        tap(login, R.id.tv_submit);
        waitFor(login::isFinishing);
        // The password from the first step is the one stored for the new account.
        assertEquals("secret5", server.account(phone).password);
        assertEquals("13800001234", server.users.profile(server.account(phone)).getString("source"));
        assertEquals(1, SharePreferenceUtils.readInt(app(), "login_type", 0));
    }

    @Test
    public void registerRefusesAnEmptyOrWrongCodeAndATakenNumber() throws Exception {
        StubServer.Account taken = server.addUser("13911110006", "secret6");
        LoginActivity login = openLogin();
        openRegister(login, taken.userName, "secret6");
        ((CheckBox) login.findViewById(R.id.protocol_cb)).setChecked(true);
        tap(login, R.id.tv_next);
        waitFor(() -> login.findViewById(R.id.et_code) != null);
        // An empty code is refused locally, before any request.
        tap(login, R.id.tv_submit);
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        String code = server.users.smsCode(taken.userName, "registerMsg");
        type(login, R.id.et_code, code.equals("000000") ? "111111" : "000000");
        tap(login, R.id.tv_submit);
        // The server rejects the wrong code before it looks at the number.
        waitForToast("短信验证码错误");
        type(login, R.id.et_code, code);
        tap(login, R.id.tv_submit);
        // With the right code, the server refuses the number because it is already registered, and
        // the existing password stays as it was.
        waitForToast("用户名被占用");
        assertEquals("secret6", taken.password);
    }

    @Test
    public void forgotPasswordOpensItsWebPageAndTheProtocolLinkTheAgreement() throws Exception {
        LoginActivity login = openLogin();
        tap(login, R.id.find_pwd);
        // Forgot-password opens a page host whose CoreSwitchBean carries the help page address
        // under intent_url.
        CoreSwitchBean page = shadowOf(login).getNextStartedActivity().getParcelableExtra(BaseCoreActivity.EXTRA_SWITCH_BEAN);
        assertEquals("http://help.policy-helper.example/help/index", page.getBundle().getString("intent_url"));

        // Empty values are enough, since this only opens the register form, where the protocol
        // link is.
        openRegister(login, "", "");
        tap(login, R.id.user_protocol);
        Activity protocol = follow(login, UserProtocolActivity.class);
        WebView web = (WebView) protocol.findViewById(R.id.webView1);
        assertEquals("file:///android_asset/agreement.html", shadowOf(web).getLastLoadedUrl());
        // Checks that the bundled agreement asset exists and that its first byte is nonzero.
        assertTrue(protocol.getAssets().open("agreement.html").read() > 0);
    }

    @Test
    public void thirdPartyLoginMakesAnAccountWithThePlatformAvatar() throws Exception {
        LoginActivity login = openLogin();
        // A cancelled result is delivered first. The isFinishing check below shows that neither it
        // nor the failed sign-in closes the screen.
        login.onActivityResult(1, Activity.RESULT_CANCELED, null);
        // A fresh presenter attached to the login view drives third-party sign-in directly,
        // without the login buttons.
        LoginMainPresenter presenter = new LoginMainPresenter();
        presenter.attachView(login);
        View button = new View(login);
        presenter.doOauthVerify(SHARE_MEDIA.QQ, button);
        ShadowLooper.idleMainLooper();
        // With no platform user signed in the attempt fails, and the passed button is enabled
        // again afterwards.
        assertTrue(button.isEnabled());
        assertFalse(login.isFinishing());

        String avatar = "http://q.qlogo.example/openid-7/100";
        // Makes the share helper report a signed-in platform user. The finally block clears it so
        // later tests see none.
        UMShareHelper.setSignedInUser("openid-7", "韩梅梅", avatar);
        try {
            presenter.doOauthVerify(SHARE_MEDIA.QQ, button);
            waitFor(login::isFinishing);
        } finally {
            UMShareHelper.setSignedInUser(null, null, null);
        }
        // Looks up the account the server made for platform type 2 and this openid. Its uid is the
        // one stored as user_uid.
        StubServer.Account account = server.users.other(2, "openid-7");
        assertEquals(account.uid, SharePreferenceUtils.readInt(app(), "user_uid", 0));
        assertEquals(2, SharePreferenceUtils.readInt(app(), "login_type", 0));
        // The platform avatar is uploaded as the profile's HeadImg.
        waitFor(() -> avatar.equals(server.users.profile(account).getString("HeadImg")));
    }

    @Test
    public void nextStartLogsInAgainUnlessThirdPartyAndLogoutSignsOut() throws Exception {
        StubServer.Account account = server.addUser("13911110008", "secret8");
        signIn(account);
        // Stored state says logged in through a third party. With the in-memory flag cleared,
        // starting MainActivity must not log in again.
        SharePreferenceUtils.keepContent(app(), "isLogined", true);
        SharePreferenceUtils.keepContent(app(), "login_type", 2);
        app().isLogin = false;
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(app().isLogin);

        // With password login stored, startup logs in again and sets the push alias to 01_ plus
        // the uid.
        SharePreferenceUtils.keepContent(app(), "login_type", 1);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        assertTrue(app().isLogin);
        waitFor(() -> ("01_" + account.uid).equals(JPushInterface.getAlias()));

        ((RadioButton) main.get().findViewById(R.id.main_bottom_user_rb)).setChecked(true);
        ShadowLooper.idleMainLooper();
        main.get().findViewById(R.id.user_info).performClick();
        UserInfoActivity info = (UserInfoActivity) follow(main.get(), UserInfoActivity.class);
        info.findViewById(R.id.logout).performClick();
        // The logout button opens a confirm dialog. btn_left confirms it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定要退出吗？", ((TextView) dialog.findViewById(R.id.tv1)).getText().toString());
        dialog.findViewById(R.id.btn_left).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(info.isFinishing());
        // Logout finishes the user screen and starts MainActivity again.
        assertEquals(MainActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        assertFalse(app().isLogin);
        assertFalse(SharePreferenceUtils.readBoolean(app(), "isLogined", true));
        // Logout writes an empty skey instead of removing the entry, and the push alias switches
        // to the 02_ prefix.
        assertEquals("", SharePreferenceUtils.readString(app(), "user_skey"));
        waitFor(() -> JPushInterface.getAlias().startsWith("02_"));
        main.pause().resume();
        // After resume the tab shows the logged-out text and hides the name.
        assertEquals("未登录", text(main.get(), R.id.wode_accountnum));
        assertNotEquals(View.VISIBLE, main.get().findViewById(R.id.wode_name).getVisibility());
    }
}
