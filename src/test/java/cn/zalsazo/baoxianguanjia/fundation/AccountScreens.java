package cn.zalsazo.baoxianguanjia.fundation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.AppTest;
import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.CurrencyActivity;
import cn.zalsazo.baoxianguanjia.main.MainActivity;
import cn.zalsazo.baoxianguanjia.medical.AddOrSearchMedicalActivity;
import cn.zalsazo.baoxianguanjia.model.JavaScriptInterface;
import cn.zalsazo.baoxianguanjia.utils.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Drives the fund and medical screens: pages by op, the H5 pages' bridge, toasts and the verification dialog. */
public abstract class AccountScreens extends AppTest {
    private final List<ActivityController<?>> started = new ArrayList<>();

    /** The add pages keep their opener in statics until they are destroyed. */
    @After
    public void destroyScreens() {
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c.get();
    }

    /** The page MainActivity opens for op 2 (medical) or 3 (fund), in its host activity. */
    protected CurrencyActivity page(int op) throws Exception {
        MainActivity main = start(MainActivity.class, new Intent(app(), MainActivity.class)
                .putExtra("bundle_params_op", op).putExtra("other_operate", true));
        CurrencyActivity page = start(CurrencyActivity.class, next(main));
        ShadowLooper.idleMainLooper();
        return page;
    }

    /** The next screen the activity starts (waits for it). */
    protected static Intent next(Activity activity) throws Exception {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static String nextName(Activity activity) throws Exception {
        return next(activity).getComponent().getClassName();
    }

    protected static StubServer.Account signedIn() {
        StubServer.Account account = server.addUser("1390000" + (1000 + server.requests().size()), "secret");
        signIn(account);
        return account;
    }

    protected static WebView web(Activity page) {
        return find(page.getWindow().getDecorView(), WebView.class);
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static JavaScriptInterface bridge(Activity page) {
        return (JavaScriptInterface) shadowOf(web(page)).getJavascriptInterface("bxdd_android");
    }

    /** Waits for the page to get the JS call of the callback and returns its argument. */
    protected static JSONObject callback(Activity page, String name) throws Exception {
        String prefix = "javascript:" + name + "('";
        waitFor(() -> String.valueOf(shadowOf(web(page)).getLastLoadedUrl()).startsWith(prefix));
        String js = shadowOf(web(page)).getLastLoadedUrl();
        web(page).loadUrl("about:blank");
        return new JSONObject(js.substring(prefix.length(), js.length() - 2));
    }

    /** What an H5 form sends to the bridge: {params:{account, password[, verifyCode, cid]}, callback}. */
    protected static String form(String callback, String account, String password, String... code) throws Exception {
        JSONObject form = new JSONObject().put("account", account).put("password", password);
        if (code.length > 0) {
            form.put("verifyCode", code[0]).put("cid", code[1]);
        }
        return new JSONObject().put("params", form).put("callback", callback).toString();
    }

    /** The add or query page (intent_type fundAdd, fundQuery, medicalAdd, medicalQuery) once its city's H5 page is loaded. */
    protected <T extends Activity> T operatePage(Intent intent) throws Exception {
        Class<? extends Activity> screen = intent.getStringExtra("intent_type").startsWith("fund")
                ? AddOrSearchAccumulationActivity.class : AddOrSearchMedicalActivity.class;
        @SuppressWarnings("unchecked")
        T page = (T) start(screen, intent);
        waitFor(() -> String.valueOf(shadowOf(web(page)).getLastLoadedUrl()).contains("page.html"));
        return page;
    }

    protected <T extends Activity> T operatePage(String type) throws Exception {
        Class<?> screen = type.startsWith("fund") ? AddOrSearchAccumulationActivity.class : AddOrSearchMedicalActivity.class;
        return operatePage(new Intent(app(), screen).putExtra("intent_type", type));
    }

    /** Binds the city's account on the add page (fundAdd or medicalAdd), with the site's picture code if it asks. */
    protected void bind(String type, String city, String account, String password, String pictureCode) throws Exception {
        SharePreferenceUtils.keepContent(app(), "city", city);
        Activity page = operatePage(type);
        String form = form("added", account, password);
        if (pictureCode != null) {
            bridge(page).getVerifyImage("{\"callback\":\"code\"}");
            form = form("added", account, password, pictureCode, callback(page, "code").getString("cid"));
        }
        if (type.startsWith("fund")) {
            bridge(page).addFund(form);
        } else {
            bridge(page).addMedical(form);
        }
        assertEquals(1, callback(page, "added").getInt("status"));
    }

    /** A row of a list that has one header view. */
    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position + 1, null, list);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Runs the action and returns the next toast it shows. */
    protected static String toast(Runnable action) throws Exception {
        ShadowToast.reset();
        action.run();
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Types into the verification dialog and confirms it. */
    protected static Runnable confirm(String code, String password) {
        return () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.et_verifycode)).setText(code);
            ((EditText) dialog.findViewById(R.id.refresh_accumulation_password)).setText(password);
            dialog.findViewById(R.id.btn_left).performClick();
        };
    }

    /** Whether the verification dialog asks for the password too. */
    protected static boolean asksPassword() {
        return ShadowDialog.getLatestDialog().findViewById(R.id.accumulation_refresh_password_layout).getVisibility()
                == View.VISIBLE;
    }
}
