/*
 * Exercises the user area of the app in Robolectric against a stub server: the profile page and
 * its edits, the avatar pipeline from camera or gallery through crop to upload, phone binding for
 * third-party accounts, setting a first password before logout, the security centre, family cloud
 * photos, feedback and the about page. Most tests sign an account in by writing the login flags
 * directly, fetch its profile, then open MainActivity on its mine tab and walk from there. Each
 * next page is built by hand from the intent the previous one started. Results from pages started
 * for a result are handed back explicitly. Server-side effects are checked on the stub server's
 * records, and local effects in DataManager and the app object.
 */
package cn.zalsazo.baoxianguanjia.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.AppTest;
import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.StartActivity;
import cn.zalsazo.baoxianguanjia.base.CurrencyActivity;
import cn.zalsazo.baoxianguanjia.corepage.base.BaseCoreActivity;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreSwitchBean;
import cn.zalsazo.baoxianguanjia.login.LoginActivity;
import cn.zalsazo.baoxianguanjia.main.MainActivity;
import cn.zalsazo.baoxianguanjia.model.AppLifecycle;
import cn.zalsazo.baoxianguanjia.model.DataManager;
import cn.zalsazo.baoxianguanjia.user.presenter.UserInfoPresenter;
import cn.zalsazo.baoxianguanjia.utils.AndroidUtils;
import cn.zalsazo.baoxianguanjia.utils.SharePreferenceUtils;
import cn.zalsazo.baoxianguanjia.view.crop.CropActivtiy;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.Scanner;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class UserTest extends AppTest {

    /**
     * Kept so later steps can pause and resume the same MainActivity, which refreshes what the
     * mine tab shows.
     */
    private ActivityController<MainActivity> main;

    /** The account signed in as after a login of the type (its profile fetched), the app on its mine tab. */
    private MainActivity mineTab(StubServer.Account account, int loginType) throws Exception {
        signIn(account);
        // The login is faked by writing the flags the app reads. Tests pass 2 for accounts made by
        // addOther, 3 for the account with no password, and 0 or 1 for ordinary phone accounts.
        SharePreferenceUtils.keepContent(app(), "isLogined", true);
        SharePreferenceUtils.keepContent(app(), "login_type", loginType);
        AppLifecycle.get().updateUserInfo();
        // Waits until the cached profile belongs to this account, so pages opened next read its
        // data and not a previous user's.
        waitFor(() -> DataManager.getUserInfo(app()).Uid == account.uid);
        return mineTab();
    }

    private MainActivity mineTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        ((RadioButton) main.get().findViewById(R.id.main_bottom_user_rb)).setChecked(true);
        ShadowLooper.idleMainLooper();
        return main.get();
    }

    /** Taps the view and builds the activity it starts. */
    private static <T extends Activity> T open(Activity from, int id, Class<T> to) {
        from.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        return follow(from, to);
    }

    private static <T extends Activity> T follow(Activity from, Class<T> to) {
        // Peeks rather than takes, so the intent stays queued. This is why the logout test clears
        // the queue before the next open.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertEquals(to.getName(), intent.getComponent().getClassName());
        T next = Robolectric.buildActivity(to, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return next;
    }

    /** Hands the result of the activity last started for a result back to from. */
    private static void answer(Activity from, int result, Intent data) {
        // Takes the pending start-for-result. If the page started nothing for a result, this is
        // null and the next line fails.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).receiveResult(started.intent, result, data);
        ShadowLooper.idleMainLooper();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void waitForToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the toast lets a later wait for the same text, such as a second "发送成功", match
        // only a new toast.
        ShadowToast.reset();
    }

    private static byte[] jpeg(int size) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Writes a blank size-by-size image as JPEG, so different sizes give different byte
        // arrays.
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    private static StubServer.Account user(String phone) {
        // Every user here gets the password "secret", which the login test types back in.
        return server.addUser(phone, "secret");
    }

    @Test
    public void userInfoShowsTheProfileFromTheServer() throws Exception {
        StubServer.Account account = user("13922220001");
        server.users.profile(account).put("CName", "王芳").put("Email", "wf@example.cn")
                .put("IDCard", "110101199003077774").put("Address", "北京市东城区");
        UserInfoActivity info = open(mineTab(account, 1), R.id.user_info, UserInfoActivity.class);
        assertEquals("王芳", text(info, R.id.user_name));
        assertEquals(account.userName, text(info, R.id.phone));
        assertEquals("wf@example.cn", text(info, R.id.email));
        // The 18-character card keeps its first and last 4 characters, with 10 stars between them.
        assertEquals("1101**********7774", text(info, R.id.user_idcard));
        assertEquals("北京市东城区", text(info, R.id.user_location));
    }

    @Test
    public void cameraPictureIsCroppedUploadedAndShownOnInfoAndMineTab() throws Exception {
        StubServer.Account account = user("13922220002");
        MainActivity mine = mineTab(account, 1);
        UserInfoActivity info = open(mine, R.id.user_info, UserInfoActivity.class);
        tap(info, R.id.user_header_layout);
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_take_photo).performClick();
        Intent camera = shadowOf(info).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent names the file it should write to. The test fills that file with a
        // JPEG, taking the camera's place.
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        FileOutputStream out = new FileOutputStream(shot);
        out.write(jpeg(400));
        out.close();
        // The result carries no data, so the picture has to be read from the output file written
        // above.
        answer(info, Activity.RESULT_OK, new Intent());

        // Handling the camera result makes the info page start the crop page, which is built here
        // from that intent.
        CropActivtiy crop = follow(info, CropActivtiy.class);
        tap(crop, R.id.b22);
        Intent cropped = shadowOf(crop).getResultIntent();
        answer(info, Activity.RESULT_OK, cropped);
        waitFor(() -> app().headerImg != null);
        String headImg = server.users.profile(account).getString("HeadImg");
        // The bytes the crop page returned under "bitmap" are exactly what the server stored as
        // the new head image.
        assertArrayEquals(cropped.getByteArrayExtra("bitmap"), server.users.image(headImg));
        assertEquals(headImg, DataManager.getUserInfo(app()).HeadImg);
        assertSame(app().headerImg, ((BitmapDrawable) ((ImageView) info.findViewById(R.id.user_header)).getDrawable()).getBitmap());
        // The mine tab shows the new avatar only after a pause and resume.
        main.pause().resume();
        ImageView mineAvatar = (ImageView) mine.findViewById(R.id.wode_header_img);
        assertSame(app().headerImg, ((BitmapDrawable) mineAvatar.getDrawable()).getBitmap());
    }

    private static void assertAvatar(Activity a, int id) {
        assertNotNull(app().headerImg);
        assertSame(app().headerImg, ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap());
    }

    @Test
    public void savedAvatarShowsAfterARestartAndANewLogin() throws Exception {
        StubServer.Account account = user("13922220011");
        signIn(account);
        // A bitmap is saved as the header before the app is restarted through StartActivity, which
        // must load it back into app().headerImg.
        DataManager.setImageHeader(app(), Bitmap.createBitmap(120, 120, Bitmap.Config.RGB_565));
        Robolectric.buildActivity(StartActivity.class).setup();
        assertAvatar(mineTab(), R.id.wode_header_img);
        UserInfoActivity info = open(main.get(), R.id.user_info, UserInfoActivity.class);
        assertAvatar(info, R.id.user_header);
        tap(info, R.id.logout);
        // btn_left confirms the logout.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        // Drops whatever the logout started, so that the peek in open sees the login page the next
        // tap starts.
        shadowOf(info).clearNextStartedActivities();
        // Once logged out, the same user_info entry opens the login page instead of the profile.
        LoginActivity login = open(main.get(), R.id.user_info, LoginActivity.class);
        type(login, R.id.et_username, account.userName);
        type(login, R.id.et_userpassword, "secret");
        Thread.sleep(550);
        tap(login, R.id.login);
        waitFor(login::isFinishing);
        main.pause().resume();
        assertAvatar(main.get(), R.id.wode_header_img);
    }

    @Test
    public void avatarRefusesAMissingOrTooLargeFile() throws Exception {
        StubServer.Account account = user("13922220003");
        UserInfoActivity info = open(mineTab(account, 1), R.id.user_info, UserInfoActivity.class);
        tap(info, R.id.user_header_layout);
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_choose_photo).performClick();
        // This file is never created.
        File missing = new File(app().getCacheDir(), "missing.jpg");
        answer(info, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(missing)));
        follow(info, CropActivtiy.class);
        // The crop page reports the missing file.
        assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());

        // Calling the presenter directly reaches the checks in updateHeader without going through
        // the crop page.
        UserInfoPresenter presenter = new UserInfoPresenter();
        presenter.attachView(info);
        presenter.updateHeader(missing);
        assertEquals("图片不存在", ShadowToast.getTextOfLatestToast());
        File big = new File(app().getCacheDir(), "big.jpg");
        RandomAccessFile file = new RandomAccessFile(big, "rw");
        // One byte over the limit: 10 × 1024 × 1024 + 1 = 10485761 bytes.
        file.setLength(10 * 1024 * 1024 + 1);
        file.close();
        presenter.updateHeader(big);
        assertEquals("文件大于10M，请重新选择", ShadowToast.getTextOfLatestToast());
        // Neither refused file led to an upload, so the server's HeadImg is still empty.
        assertEquals("", server.users.profile(account).getString("HeadImg"));
    }

    @Test
    public void nameAndIdCardAreCheckedAndSaved() throws Exception {
        StubServer.Account account = user("13922220004");
        server.users.profile(account).put("CName", "王芳");
        UserInfoActivity info = open(mineTab(account, 1), R.id.user_info, UserInfoActivity.class);
        BaseModifyActivity modify = open(info, R.id.user_name_layout, BaseModifyActivity.class);
        type(modify, R.id.et_modify, "");
        // The empty name, and then the unchanged one, are both refused on the spot by reading the
        // toast right after the tap.
        tap(modify, R.id.update_contact);
        assertEquals("请输入新用户名", ShadowToast.getTextOfLatestToast());
        type(modify, R.id.et_modify, "王芳");
        tap(modify, R.id.update_contact);
        assertEquals("用户名相同", ShadowToast.getTextOfLatestToast());
        type(modify, R.id.et_modify, "王小芳");
        tap(modify, R.id.update_contact);
        waitFor(modify::isFinishing);
        answer(info, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
        assertEquals("王小芳", text(info, R.id.user_name));
        assertEquals("王小芳", DataManager.getUserInfo(app()).CName);
        assertEquals("王小芳", server.users.profile(account).getString("CName"));

        modify = open(info, R.id.user_idcard_layout, BaseModifyActivity.class);
        // This differs in its last character from a card the app shows elsewhere, and it is
        // refused before any reply is waited for.
        type(modify, R.id.et_modify, "110101199003077775");
        tap(modify, R.id.update_contact);
        assertEquals("身份证格式不正确", ShadowToast.getTextOfLatestToast());
        type(modify, R.id.et_modify, "320502198512011231");
        tap(modify, R.id.update_contact);
        waitFor(modify::isFinishing);
        answer(info, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
        // The saved card is shown masked to 4 + 10 stars + 4 characters.
        assertEquals("3205**********1231", text(info, R.id.user_idcard));
        assertEquals("320502198512011231", server.users.profile(account).getString("IDCard"));
    }

    /** The bind-phone page the mine tab opens, in its host activity. */
    private CurrencyActivity bindPage(MainActivity mine) {
        return open(mine, R.id.ll_bind_mobile, CurrencyActivity.class);
    }

    private static void sendCode(CurrencyActivity page) throws Exception {
        tap(page, R.id.get_code_tv);
        waitForToast("发送成功");
    }

    @Test
    public void thirdPartyAccountBindsAPhoneAndChangesIt() throws Exception {
        // A third-party account with no phone, signed in with login type 2, which is what makes
        // the bind entry visible.
        StubServer.Account account = server.users.addOther(1, "wx-openid-5");
        MainActivity mine = mineTab(account, 2);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.ll_bind_mobile).getVisibility());
        CurrencyActivity page = bindPage(mine);
        assertEquals("绑定手机号", text(page, R.id.header_title_tv));
        type(page, R.id.phone_et, "13922220005");
        sendCode(page);
        // The stub server records each SMS code by number and purpose, so the test reads the code
        // it would have sent.
        type(page, R.id.code_et, server.users.smsCode("13922220005", "bindMobileMsg"));
        tap(page, R.id.button_tv);
        waitForToast("绑定成功");
        assertTrue(page.isFinishing());
        assertEquals("13922220005", server.users.profile(account).getString("bindMobile"));
        assertEquals("13922220005", DataManager.getUserInfo(app()).bindMobile);

        page = bindPage(mine);
        assertEquals("更换绑定手机号", text(page, R.id.header_title_tv));
        // The bound number is shown masked as 3 digits, 4 stars and 4 digits.
        assertEquals("139****0005", text(page, R.id.phone_et));
        tap(page, R.id.get_code_tv);
        // Sending to an already bound number first asks for a picture code, so the test waits for
        // both the dialog and the code the server generated for that number.
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && server.users.pictureCode("13922220005") != null);
        Dialog picture = ShadowDialog.getLatestDialog();
        ((TextView) picture.findViewById(R.id.et_verifycode)).setText(server.users.pictureCode("13922220005"));
        picture.findViewById(R.id.btn_left).performClick();
        waitForToast("发送成功");
        assertFalse(picture.isShowing());
        type(page, R.id.code_et, server.users.smsCode("13922220005", "bindMobileMsg"));
        tap(page, R.id.button_tv);
        // page is reassigned later, so an effectively final copy is needed for the lambda.
        CurrencyActivity rebind = page;
        // Passing the old-number check changes the same page into the form for the new number.
        waitFor(() -> "绑定新手机号".equals(text(rebind, R.id.header_title_tv)));
        type(page, R.id.phone_et, "13922220055");
        sendCode(page);
        type(page, R.id.code_et, server.users.smsCode("13922220055", "bindMobileMsg"));
        tap(page, R.id.button_tv);
        waitForToast("绑定成功");
        assertEquals("13922220055", server.users.profile(account).getString("bindMobile"));
    }

    @Test
    public void bindingRefusesOwnAccountsTakenNumbersAndWrongCodes() throws Exception {
        StubServer.Account taken = user("13922220006");
        StubServer.Account account = server.users.addOther(2, "qq-openid-6");
        server.users.profile(account).put("bindMobile", "13922220066");
        CurrencyActivity page = bindPage(mineTab(account, 2));
        sendCode(page);
        // Picks a code guaranteed to differ from the one sent: "111111" if the real code happens
        // to be "000000", otherwise "000000".
        type(page, R.id.code_et, "000000".equals(server.users.smsCode("13922220066", "bindMobileMsg")) ? "111111" : "000000");
        tap(page, R.id.button_tv);
        waitForToast("验证不通过");
        assertFalse(page.isFinishing());

        server.users.profile(account).put("bindMobile", "");
        page = bindPage(mineTab(account, 2));
        // The number of another registered user, which the server refuses as already bound.
        type(page, R.id.phone_et, taken.userName);
        type(page, R.id.code_et, "123456");
        tap(page, R.id.button_tv);
        waitForToast("该账号已被其他用户绑定了");
        // A free number, but no code was ever sent to it, so the bind fails.
        type(page, R.id.phone_et, "13922220067");
        tap(page, R.id.button_tv);
        waitForToast("绑定失败");

        // An ordinary phone account, so the server refuses to bind for it.
        page = bindPage(mineTab(taken, 0));
        type(page, R.id.phone_et, "13922220068");
        type(page, R.id.code_et, "123456");
        tap(page, R.id.button_tv);
        waitForToast("该账号不是第三方登录的账号");
    }

    @Test
    public void accountWithoutPasswordSetsOneBeforeLoggingOut() throws Exception {
        StubServer.Account account = server.addUser("13922220007", null);
        UserInfoActivity info = open(mineTab(account, 3), R.id.user_info, UserInfoActivity.class);
        // With no password on the account, the logout entry opens the set-password page instead of
        // the logout dialog.
        InitPasswordActivity init = open(info, R.id.logout, InitPasswordActivity.class);
        // In order: mismatched entries, empty entries, and a 5-character password.
        String[][] wrong = {{"secret7", "secret8", "两次密码输入不相同"}, {"", "", "密码不可为空"}, {"12345", "12345", "密码长度不能少于6位"}};
        for (String[] entry : wrong) {
            type(init, R.id.first_tv, entry[0]);
            type(init, R.id.second_tv, entry[1]);
            tap(init, R.id.submit_button);
            assertEquals(entry[2], ShadowToast.getTextOfLatestToast());
        }
        type(init, R.id.first_tv, "secret7");
        type(init, R.id.second_tv, "secret7");
        tap(init, R.id.submit_button);
        waitFor(init::isFinishing);
        assertEquals("secret7", account.password);
        // The session key the app kept is the one the server holds for the account.
        assertEquals(account.sKey, SharePreferenceUtils.readString(app(), "user_skey"));
        // Returning from the set-password page finishes the info page, ends the login and goes
        // back to MainActivity.
        answer(info, shadowOf(init).getResultCode(), null);
        assertTrue(info.isFinishing());
        assertFalse(app().isLogin);
        assertEquals(MainActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void securityCentreOpensTheAccountsPage() throws Exception {
        StubServer.Account account = user("13922220008");
        MainActivity mine = mineTab(account, 1);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.ll_security_center).getVisibility());
        tap(mine, R.id.ll_security_center);
        waitFor(() -> shadowOf(mine).peekNextStartedActivity() != null);
        CoreSwitchBean page = shadowOf(mine).getNextStartedActivity().getParcelableExtra(BaseCoreActivity.EXTRA_SWITCH_BEAN);
        assertEquals("SafeCenterPage", page.getPageName());
        // The "\A" delimiter makes Scanner return the whole stream as one token, so this reads the
        // entire page at the given URL.
        String html = new Scanner(new URL(page.getBundle().getString("intent_url")).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(html, html.contains("安全中心") && html.contains(account.userName));
    }

    @Test
    public void familyCloudPhotosShowSwipeSaveAndDelete() throws Exception {
        StubServer.Account account = user("13922220009");
        server.policies.addPhoto(account, jpeg(60));
        server.policies.addPhoto(account, jpeg(80));
        FamilyCloudPolicyActivity cloud = open(mineTab(account, 1), R.id.user_jiatingyunbaodan, FamilyCloudPolicyActivity.class);
        GridView grid = (GridView) cloud.findViewById(R.id.family_cloud_policy_gv);
        waitFor(() -> grid.getAdapter().getCount() == 2);
        grid.getAdapter().getView(0, null, grid).performClick();
        NetworkImageViewActivity viewer = follow(cloud, NetworkImageViewActivity.class);
        assertEquals("1/2", text(viewer, R.id.index));
        ViewPager pages = (ViewPager) viewer.findViewById(R.id.single_image_viewpager);
        pages.setCurrentItem(1);
        assertEquals("2/2", text(viewer, R.id.index));
        // Waits until both pages of the pager exist and show their clip_layout, before the save is
        // tried.
        waitFor(() -> pages.getChildCount() == 2 && pages.getChildAt(0).findViewById(R.id.clip_layout).getVisibility() == View.VISIBLE
                && pages.getChildAt(1).findViewById(R.id.clip_layout).getVisibility() == View.VISIBLE);
        tap(viewer, R.id.saveto);
        // String.valueOf turns a missing toast into "null", so the poll doesn't throw before a
        // toast appears.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("已保存在SD卡下/YiBaoXian/Image/SAVE/img_"));
        tap(viewer, R.id.saveto);
        assertEquals("图片已经保存过", ShadowToast.getTextOfLatestToast());

        // left is how many photos the server should hold after each delete: 1, then 0.
        for (int left = 1; left >= 0; left--) {
            tap(viewer, R.id.header_right_iv);
            Dialog confirm = ShadowDialog.getLatestDialog();
            assertEquals("确定要删除该保单图片吗？", ((TextView) confirm.findViewById(R.id.tv1)).getText().toString());
            confirm.findViewById(R.id.btn_left).performClick();
            waitForToast("已删除");
            assertEquals(left, server.policies.photos(account).length());
        }
        // Deleting the last photo closes the viewer with RESULT_OK.
        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
    }

    @Test
    public void feedbackIsRequiredThenSentAndConfirmed() throws Exception {
        StubServer.Account account = user("13922220010");
        FeedBackActivity feedback = open(mineTab(account, 1), R.id.ll_feed_back, FeedBackActivity.class);
        tap(feedback, R.id.send_idea);
        assertEquals("请输入反馈意见", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.et_contents, "希望增加保单到期提醒");
        tap(feedback, R.id.send_idea);
        // Waits for a dialog that has the tv1 view, not just for any dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv1) != null);
        Dialog sent = ShadowDialog.getLatestDialog();
        assertEquals("发送成功", ((TextView) sent.findViewById(R.id.tv1)).getText().toString());
        sent.findViewById(R.id.btn_left).performClick();
        assertTrue(feedback.isFinishing());
        assertEquals("希望增加保单到期提醒", server.users.feedback(account).get(0));
    }

    @Test
    public void aboutShowsTheVersionAndTheAgreementWhenLoggedOut() throws Exception {
        // mineTab() without an account leaves the app logged out.
        AboutUsActivity about = open(mineTab(), R.id.ll_about_daidai, AboutUsActivity.class);
        assertEquals(AndroidUtils.getVersion(about), text(about, R.id.bxdd_version));
        assertNotNull(open(about, R.id.user_protocol, UserProtocolActivity.class));
    }
}
