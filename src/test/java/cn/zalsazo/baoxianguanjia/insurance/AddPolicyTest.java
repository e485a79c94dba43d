/*
 * Drives the add-a-policy screens under Robolectric against the StubServer. It covers photo upload
 * with its local refusals and the server's refusals, manual entry with its field checks in order,
 * and insurer-account queries through the insurer page's JavaScript bridge, each followed into the
 * progress centre. The file helpers build pictures in the app's cache dir. add feeds one through
 * the picker popup and the activity-result path, submit taps and waits for either a toast or the
 * success dialog, and answer calls a bridge method and parses the javascript: URL loaded back. The
 * tests use FamilyTest's open, next, lay, dialog and text helpers, and the static calls counter
 * keeps bridge callback names unique.
 */
package cn.zalsazo.baoxianguanjia.insurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.bean.InsuranceBean;
import cn.zalsazo.baoxianguanjia.data.Policy;
import cn.zalsazo.baoxianguanjia.greendao.database.DBHelper;
import cn.zalsazo.baoxianguanjia.login.LoginActivity;
import cn.zalsazo.baoxianguanjia.main.ExpandableMenuOverlay;
import cn.zalsazo.baoxianguanjia.main.MainActivity;
import cn.zalsazo.baoxianguanjia.model.DataManager;
import cn.zalsazo.baoxianguanjia.model.UserDataManager;
import cn.zalsazo.baoxianguanjia.utils.Constants;
import cn.zalsazo.baoxianguanjia.view.utils.SelectPicPopupWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class AddPolicyTest extends FamilyTest {
    /**
     * The bx.stubdata system property moves this root; otherwise it is stubs/data relative to the
     * working directory, with the photos in its policy/photos subfolder.
     */
    private static final File PHOTOS = new File(System.getProperty("bx.stubdata", "stubs/data"), "policy/photos");
    /**
     * Text of the success dialog; submit returns it as the outcome when no toast appears.
     */
    private static final String UPLOADED = "保单已成功上传！\n我们将尽快进行处理！";

    /** A picture on the device: one of the photos the stand-in knows, or a blank one of the given size and colour. */
    private static File picture(String name) throws Exception {
        // The copy goes into the app's cache dir under the same name. REPLACE_EXISTING lets a
        // photo be copied again for a later upload, as new-policy.png is at the first add and
        // again when it is uploaded a second time.
        File file = new File(app().getCacheDir(), name);
        Files.copy(new File(PHOTOS, name).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return file;
    }

    private static File blank(int width, int height, int color) throws Exception {
        // The name carries size and colour, so blanks of different colours never share a file; for
        // example blank(100, 100, Color.RED) writes 100x100--65536.png, since Color.RED is the int
        // 0xFFFF0000.
        File file = new File(app().getCacheDir(), width + "x" + height + "-" + color + ".png");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A single-colour image: blanks of the same size but another colour have other pixels, so
        // the green and yellow uploads near the end are different pictures.
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Adds a picture to the photo page through its picker: from the gallery, or taken by the camera. */
    private static void add(AddInsurancePaperActivity paper, File picture, boolean camera) throws Exception {
        // Tapping the bottom bar makes the page show its picture menu in menuWindow, whose
        // PopupWindow is private to SelectPicPopupWindow.
        paper.findViewById(R.id.upload_bottom_layout).performClick();
        // Reflection reaches the private mPopup so the camera or gallery entry inside its content
        // view can be clicked.
        Field popup = SelectPicPopupWindow.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        ((PopupWindow) popup.get(paper.menuWindow)).getContentView()
                .findViewById(camera ? R.id.tv_take_photo : R.id.tv_choose_photo).performClick();
        // The picker entry starts an activity; its intent is taken off the page's queue so it can
        // be answered.
        Intent pick = next(paper);
        if (camera) {
            // For the camera, the page chose where the photo goes through EXTRA_OUTPUT, so the
            // picture is written to that path first and the result then carries no data intent.
            File out = new File(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
            Files.copy(picture.toPath(), out.toPath());
        }
        // A gallery pick answers with the file's Uri as data. Idling the looper lets the page's
        // result handling, and any toast it shows, run before the caller checks.
        shadowOf(paper).receiveResult(pick, Activity.RESULT_OK, camera ? null : new Intent().setData(Uri.fromFile(picture)));
        ShadowLooper.idleMainLooper();
    }

    /** Submits the page's pictures; returns what the user is told: the success dialog's text or the toast. */
    private static String submit(AddInsurancePaperActivity paper) throws Exception {
        Thread.sleep(600); // the page ignores a tap within 500 ms of the previous one
        // Clearing old toasts makes any toast seen afterwards come from this submit.
        ShadowToast.reset();
        paper.findViewById(R.id.submit_btn2).performClick();
        // Waits until the page either toasts or shows a dialog holding the success text.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null || withText(dialog(), UPLOADED) != null);
        // A toast wins over the dialog: if both were shown, the toast's text is returned.
        return ShadowToast.getTextOfLatestToast() != null ? ShadowToast.getTextOfLatestToast() : UPLOADED;
    }

    /**
     * Each upload uses a fresh photo page with a single gallery picture, opened directly rather
     * than through the chooser.
     */
    private static String upload(File picture) throws Exception {
        AddInsurancePaperActivity paper = open(new Intent(app(), AddInsurancePaperActivity.class));
        add(paper, picture, false);
        return submit(paper);
    }

    /** Opens what MainActivity opens for a push op. */
    private static <T extends Activity> T byOp(int op) throws Exception {
        // MainActivity reads the op extra and starts another activity, and that started intent is
        // opened in turn. In these tests op 17 leads to the chooser with camera, manual and
        // account buttons, and op 42 leads to the progress centre.
        return open(next(open(new Intent(app(), MainActivity.class).putExtra("bundle_params_op", op))));
    }

    /**
     * Static, so it keeps counting across calls and across tests; each answer call takes the next
     * value.
     */
    private static int calls;

    /** Calls an insurer-page bridge method with the page's params; returns the JSON it calls the page back with. */
    private static JSONObject answer(WebView web, String method, JSONObject params) throws Exception {
        // Pre-increment makes the first callback cb1 and the next cb2, so an older answer still
        // sitting in the WebView never satisfies the wait below.
        String callback = "cb" + ++calls;
        Object js = shadowOf(web).getJavascriptInterface("bxdd_android");
        // The bridge method takes one JSON string holding the params object and the callback name.
        js.getClass().getMethod(method, String.class).invoke(js, new JSONObject().put("params", params).put("callback", callback).toString());
        // String.valueOf turns a missing URL into "null", so the check is false rather than
        // throwing until the page is called back.
        waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:" + callback + "("));
        String url = shadowOf(web).getLastLoadedUrl();
        // The answer arrives as javascript:cbN('...'). The text between the opening (' and the
        // closing ') is taken and each backslash escape is dropped, so
        // javascript:cb3('{\"status\":50012}') gives {"status":50012}.
        return new JSONObject(url.substring(url.indexOf("('") + 2, url.length() - 2).replaceAll("\\\\(.)", "$1"));
    }

    private static void addMenu(MainActivity main, String label) {
        // The add button is the overlay; its click unfolds the button menu, and the looper is
        // idled so the menu exists before the label is looked up.
        ExpandableMenuOverlay menu = (ExpandableMenuOverlay) main.findViewById(R.id.main_bottom_add_rb);
        menu.performClick();
        ShadowLooper.idleMainLooper();
        // The menu entry is found by its exact text.
        withText(menu.getButtonMenu(), label).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void photosAreCheckedUploadedAndFollowedInTheProgressCentre() throws Exception {
        // Signs in the family whose seven policies FamilyTest waits for, so uploads here are
        // checked against that family.
        startFamily();
        // Op 17 gives the chooser, and its camera button opens the photo page.
        Activity choice = byOp(17);
        choice.findViewById(R.id.bt_camera).performClick();
        AddInsurancePaperActivity paper = open(next(choice));
        // With no pictures yet, submitting is disabled.
        assertFalse(paper.findViewById(R.id.submit_btn2).isEnabled());
        File big = new File(app().getCacheDir(), "big.png");
        // 10485761 bytes of zeros, one byte over 10 MiB: the size refused by the third message
        // below.
        Files.write(big.toPath(), new byte[10 * 1024 * 1024 + 1]);
        // Refused in order: a path that does not exist, a 100 x 100 blank and the oversized file.
        // The messages at the same indexes are the path error, the too-small-image error and the
        // over-10M error.
        File[] refused = {new File("/nowhere/policy.png"), blank(100, 100, Color.RED), big};
        for (int i = 0; i < refused.length; i++) {
            add(paper, refused[i], false);
            assertEquals(new String[]{"文件路径错误，请重新选择", "文件过小，无法读取图片信息", "文件大于10M，请重新选择"}[i],
                    ShadowToast.getTextOfLatestToast());
        }
        // One gallery photo and one camera photo are accepted, giving the two thumbnails counted
        // below.
        add(paper, picture("new-policy.png"), false);
        add(paper, blank(320, 400, Color.BLUE), true);
        RecyclerView thumbs = (RecyclerView) paper.findViewById(R.id.add_paper_recycler_view);
        // Laying the page out makes the RecyclerView create its item views, which getChildAt below
        // needs.
        lay(paper);
        assertEquals(2, thumbs.getAdapter().getItemCount());
        assertTrue(paper.findViewById(R.id.submit_btn2).isEnabled());
        // Once two pictures are in, the add bar is hidden and submit is enabled.
        assertEquals(View.GONE, paper.findViewById(R.id.upload_bottom_layout).getVisibility());
        // Tapping a thumbnail opens the single-image viewer.
        thumbs.getChildAt(0).findViewById(R.id.item_image).performClick();
        assertEquals(SingleImageShowActivity.class.getName(), next(paper).getComponent().getClassName());
        // Back with pictures pending asks whether to give up; that dialog is left open and the
        // submit goes ahead.
        paper.findViewById(R.id.btn_back).performClick();
        assertEquals("是否放弃提交？", text(dialog(), R.id.tv1));
        assertEquals(UPLOADED, submit(paper));
        // OK on the success dialog finishes both the photo page and the chooser that opened it.
        dialog().findViewById(R.id.tv_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(paper.isFinishing() && choice.isFinishing());

        // what the stand-in answers: the same picture, a photo of a policy the family has, the day's limit
        assertEquals("图片已经上传过", upload(picture("new-policy.png")));
        assertEquals("该保单已存在", upload(picture("known-policy.png")));
        // The detail page's bridge can also open the photo page, passing a callback name the page
        // is later answered on.
        NewInsuranceDetailActivity detail = open(new Intent(app(), NewInsuranceDetailActivity.class)
                .putExtra("InsuranceId", new Policy().getList().get(0).id));
        WebView web = (WebView) detail.findViewById(R.id.insurance_detail_webview);
        PolicyDetailTest.bridge(web, "openAppPage", "{\"type\":2,\"callback\":\"added\"}");
        paper = open(next(detail));
        add(paper, picture("blurred.png"), false);
        assertEquals(UPLOADED, submit(paper));
        dialog().findViewById(R.id.tv_ok).performClick();
        // After the upload from the detail page and OK, the page is called back on added with type
        // 2 and result 0.
        assertEquals("javascript:added('{\"type\":2,\"result\":0}')", shadowOf(web).getLastLoadedUrl());
        // A new green blank is accepted, but the yellow one after it is refused as too many
        // uploads.
        assertEquals(UPLOADED, upload(blank(320, 400, Color.GREEN)));
        assertEquals("图片上传次数过多", upload(blank(320, 400, Color.YELLOW)));
        // Waits until the family-picture JSON kept by DBHelper holds three entries before the
        // progress centre is opened.
        waitFor(() -> new JSONObject(DBHelper.getInsuranceFamilyPic(app())).length() == 3);

        // the progress centre on its first visit: one photo read into a policy, one unreadable, one still being read
        Activity progress = byOp(42);
        // Reading the photos is asynchronous, so the wait ends only once a row shows the parsed
        // policy number.
        waitFor(() -> texts(progress.getWindow().getDecorView(), R.id.tag).contains("保险单号：P2019070166008"));
        View rows = progress.findViewById(R.id.schedule_recycler_list);
        // There is one visible title, the still-being-read message, and there are two visible
        // tags: the parsed policy number and the failure text.
        assertEquals(Arrays.asList("正在解析保单照片，请稍后"), texts(rows, R.id.title));
        assertEquals(Arrays.asList("保险单号：P2019070166008", progress.getString(R.string.photo_policy_parsing_failed)), texts(rows, R.id.tag));
        ((RecyclerView) rows).getChildAt(1).performClick();
        // The row's intent carries the policy id, and the stored policy read back under it has the
        // parsed number and insured name.
        InsuranceBean parsed = new InsuranceBean(new Policy().query(new String[]{"id"}, new Object[]{next(progress).getStringExtra("InsuranceId")}));
        assertEquals("P2019070166008 李娜", parsed.BXGSid + " " + parsed.BInsured);
        ((RecyclerView) rows).getChildAt(2).performClick();
        // The row at index 2 starts a page whose extras hold core_switch_bean, as the chooser's
        // account button does in the next test.
        assertTrue(next(progress).getExtras().toString().contains("core_switch_bean"));
    }

    @Test
    public void addMethodsNeedALoginAndManualEntryChecksItsFieldsInOrder() throws Exception {
        // Without a login, the chooser's manual-entry button sends the user to LoginActivity.
        Activity choice = byOp(17);
        choice.findViewById(R.id.bt_manual).performClick();
        assertEquals(LoginActivity.class.getName(), next(choice).getComponent().getClassName());

        // Once a new account is signed in, the account button leads to the core_switch_bean page
        // instead.
        StubServer.Account account = server.addUser("13800000002", "secret");
        signIn(account);
        choice = byOp(17);
        choice.findViewById(R.id.bt_account).performClick();
        assertTrue(next(choice).getExtras().toString().contains("core_switch_bean"));
        // The controller is kept so the family intent can later be handed to this same
        // MainActivity through newIntent.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        main.findViewById(R.id.main_bottom_home_rb).performClick();
        addMenu(main, "手动加保单");
        ManualAddInsuranceActivity manual = open(next(main));
        View confirm = manual.findViewById(R.id.manual_confirm);
        CheckBox save = (CheckBox) manual.findViewById(R.id.cb_save);
        // Toggling and then unchecking ends unchecked from either start: from unchecked it changes
        // twice, from checked once. The confirm button stays disabled while unchecked.
        save.setChecked(!save.isChecked());
        save.setChecked(false);
        assertFalse(confirm.isEnabled());
        save.setChecked(true);

        // The company field opens a list, started with type 65539, whose picked item comes back as
        // this page's activity result.
        manual.findViewById(R.id.et_company).performClick();
        Intent companies = next(manual);
        assertEquals(65539, companies.getIntExtra("type", 0));
        Activity list = open(companies);
        ListView sorted = (ListView) list.findViewById(R.id.country_lvcountry);
        // Picks position 1; the test accepts any of the three names it may land on.
        sorted.performItemClick(null, 1, 1);
        shadowOf(manual).receiveResult(companies, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        String company = text(manual.getWindow().getDecorView(), R.id.et_company);
        assertTrue(Arrays.asList("中国人寿", "平安保险", "太平洋保险").contains(company));

        // Each confirm names the first field still empty or wrong, and then that field is filled,
        // so the messages come in field order. et_idcard appears twice: at i=5 the number set at
        // i=3 is refused as badly formed, and it is then replaced by one that passes.
        int[] fields = {R.id.et_iid, R.id.et_amount, R.id.et_produce, R.id.et_idcard, R.id.et_name, R.id.et_idcard};
        String[] values = {"PA2026000123", "200000", "平安福", "110101199001011230", "王芳", "110101199001011237"};
        String[] told = {"保单号不能为空", "保额不能为空", "保险产品不能为空", "被保人身份证号不能为空", "被保人姓名不能为空", "身份证格式不正确"};
        for (int i = 0; i < fields.length; i++) {
            confirm.performClick();
            assertEquals(told[i], ShadowToast.getTextOfLatestToast());
            ((EditText) manual.findViewById(fields[i])).setText(values[i]);
        }
        confirm.performClick();
        // Submitting is a server round trip, so the success toast is awaited.
        waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        // The page hands over to the main screen's family fragment, passing the entered name in
        // selectedIdcard, and then finishes.
        Intent family = next(manual);
        assertEquals(FamilyProtectionFragment.class.getName(), family.getStringExtra(Constants.BUNDLE_PARAM_MAIN_FRAGMENT_NAME));
        assertEquals("王芳", family.getStringExtra("selectedIdcard"));
        assertTrue(manual.isFinishing());
        // The new row from getList(2) has status -3 and the entered number, company and product.
        InsuranceBean added = new Policy().getList(2).get(0);
        assertEquals("-3 PA2026000123 " + company + " 平安福", added.Status + " " + added.BXGSid + " " + added.Company + " " + added.Name);
        // After the add, the local policy data version matches the server's P version.
        assertEquals((int) account.versions.get("P"), UserDataManager.getUserDataVersion(app()).getP_version());
        // Delivering the intent to the running main screen shows the family fragment with the new
        // policy's row laid out; switching to home hides it again.
        home.newIntent(family);
        ShadowLooper.idleMainLooper();
        Fragment shown = main.getSupportFragmentManager().findFragmentByTag("FamilyProtectionFragment");
        assertFalse(shown.isHidden());
        RecyclerView rows = (RecyclerView) main.findViewById(R.id.family_insurance_lv);
        assertTrue("the added policy is on the screen, below the member page and the grid",
                rows.getChildCount() > 0 && rows.getHeight() > 0);
        main.findViewById(R.id.main_bottom_home_rb).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown.isHidden());

        // Entering the same policy again on a fresh page fails with the retry toast, and the page
        // stays open.
        manual = open(new Intent(app(), ManualAddInsuranceActivity.class));
        int[] all = {R.id.et_company, R.id.et_iid, R.id.et_amount, R.id.et_produce, R.id.et_idcard, R.id.et_name};
        String[] same = {company, "PA2026000123", "200000", "平安福", "110101199001011237", "王芳"};
        for (int i = 0; i < all.length; i++) {
            ((EditText) manual.findViewById(all[i])).setText(same[i]);
        }
        ((CheckBox) manual.findViewById(R.id.cb_save)).setChecked(true);
        manual.findViewById(R.id.manual_confirm).performClick();
        waitFor(() -> "提交失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(manual.isFinishing());
    }

    @Test
    public void companyAccountIsQueriedThroughTheInsurersPageAndFollowedInTheProgressCentre() throws Exception {
        // A freshly signed-in account; the add menu's company entry opens the list of supported
        // companies.
        signIn(server.addUser("13800000003", "secret"));
        MainActivity main = open(new Intent(app(), MainActivity.class));
        addMenu(main, "支持公司");
        Activity companies = open(next(main));
        ListView all = (ListView) companies.findViewById(R.id.company_list);
        // The first two list items are fixed, and the position chosen further down relies on that
        // order.
        assertEquals(Arrays.asList("中国人寿", "平安保险"), Arrays.asList(all.getItemAtPosition(0), all.getItemAtPosition(1)));
        // Search shows one hit for a partial company name and none once the query is cleared.
        companies.findViewById(R.id.search_tv).performClick();
        ListView found = (ListView) companies.findViewById(R.id.search_list);
        ((EditText) companies.findViewById(R.id.search_et)).setText("平安");
        assertEquals(1, found.getCount());
        ((EditText) companies.findViewById(R.id.search_et)).setText("");
        assertEquals(0, found.getCount());

        String[][] accounts = {{"平安保险", "zhangwei", "pa123456"}, {"中国人寿", "lina", "gs123456"}};
        for (String[] account : accounts) {
            // Cancelling the search brings the full list back before each pick.
            companies.findViewById(R.id.search_cancel).performClick();
            all.performItemClick(null, "平安保险".equals(account[0]) ? 1 : 0, 0);
            // The insurer page is started asynchronously, so its intent is awaited.
            waitFor(() -> shadowOf(companies).peekNextStartedActivity() != null);
            Activity site = open(next(companies));
            WebView web = (WebView) site.findViewById(R.id.webview);
            JSONObject params = new JSONObject().put("companyName", account[0]).put("username", account[1]);
            // Asking for a verify code yields data.cid and data.image; the code used is the first
            // token of what the image URL serves.
            JSONObject code = answer(web, "getCompanyVerifyCode", params);
            params.put("cid", code.getJSONObject("data").getString("cid")).put("password", "wrong")
                    .put("verifyCode", new Scanner(new URL(code.getJSONObject("data").getString("image")).openStream()).next());
            // A right code with a wrong password answers status 50012.
            assertEquals(50012, answer(web, "queryInsurance", params).getInt("status"));
            // A new cid is fetched and the right password set, and then the wrong code 0000
            // answers 50013.
            params.put("password", account[2]).put("cid", answer(web, "getCompanyVerifyCode", params).getJSONObject("data").getString("cid"));
            params.put("verifyCode", "0000");
            assertEquals(50013, answer(web, "queryInsurance", params).getInt("status"));
            // With another new cid and the code read from its image, the query succeeds and
            // returns a psId.
            code = answer(web, "getCompanyVerifyCode", params);
            params.put("cid", code.getJSONObject("data").getString("cid"))
                    .put("verifyCode", new Scanner(new URL(code.getJSONObject("data").getString("image")).openStream()).next());
            String psId = answer(web, "queryInsurance", params).getString("psId");
            // The query record kept by DataManager is keyed by psId and stores the user name.
            assertEquals(account[1], DataManager.getInsuranceQueryRecord().getJSONObject(psId).getString("userName"));
            Object js = shadowOf(web).getJavascriptInterface("bxdd_android");
            // Telling the app the query is complete shows the login-success dialog, and OK on it
            // finishes the insurer page.
            js.getClass().getMethod("onQueryInsuranceComplete").invoke(js);
            ShadowLooper.idleMainLooper();
            assertEquals("登录成功！\n我们正在努力为您解析保单！", text(dialog(), R.id.alert_content));
            dialog().findViewById(R.id.tv_ok).performClick();
            assertTrue(site.isFinishing());
        }

        // A first progress-centre visit is opened and left; the wait that follows sees one policy,
        // whose id begins with qr_.
        byOp(42);
        waitFor(() -> new Policy().getList().size() == 1);
        assertTrue(new Policy().getList().get(0).id.startsWith("qr_"));
        // A second visit shows the first company as done and the second still fetching.
        Activity progress = byOp(42);
        waitFor(() -> texts(progress.getWindow().getDecorView(), R.id.tag).size() == 1);
        assertEquals(Arrays.asList("成功获取平安保险公司数据"), texts(progress.getWindow().getDecorView(), R.id.tag));
        assertEquals(Arrays.asList("正在从中国人寿公司获取保单数据，请稍后"), texts(progress.getWindow().getDecorView(), R.id.title));
    }
}
