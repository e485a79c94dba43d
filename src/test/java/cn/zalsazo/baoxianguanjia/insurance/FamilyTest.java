package cn.zalsazo.baoxianguanjia.insurance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.AppTest;
import cn.zalsazo.baoxianguanjia.StartActivity;
import cn.zalsazo.baoxianguanjia.data.Policy;
import cn.zalsazo.baoxianguanjia.main.MainActivity;
import cn.zalsazo.baoxianguanjia.utils.AndroidUtils;
import cn.zalsazo.baoxianguanjia.utils.SharePreferenceUtils;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/**
 * The family the stand-in server has on file for 13912345678 (stubs/data/policy/policies.json):
 * 张伟 (4 policies: 年缴 6000 for 20 years, 月缴 100, and the car 京A12345's 交强险 950 + tax 300
 * and 商业险 3200, both yearly), 李娜 (季缴 300, one expired), 张小宝 (半年缴 1000).
 */
public abstract class FamilyTest extends AppTest {
    static final String FAMILY = "13912345678";

    /** Signs the family's account in, starts the app and waits for its policies; returns the main screen. */
    static MainActivity startFamily() throws Exception {
        return startFamily(server.addUser(FAMILY, "secret"));
    }

    static MainActivity startFamily(StubServer.Account account) throws Exception {
        signIn(account);
        SharePreferenceUtils.keepContent(app(), "app_version", AndroidUtils.getVersion(app()));
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitFor(() -> new Policy().getList().size() == 7);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return open(shadowOf(start).getNextStartedActivity());
    }

    /** Starts the activity an intent names and lays it out on a 480 x 4000 screen. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws Exception {
        T activity = (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().get();
        ShadowLooper.idleMainLooper();
        lay(activity);
        return activity;
    }

    static void lay(Activity activity) {
        View root = activity.getWindow().getDecorView();
        ShadowLooper.idleMainLooper();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 4000);
        ShadowLooper.idleMainLooper();
    }

    /** The dialog shown last. */
    static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString().trim();
    }

    /** Texts of the shown views with this id, in layout order. */
    static List<String> texts(View root, int id) {
        List<String> found = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (root.getId() == id) {
            found.add(((TextView) root).getText().toString().trim());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return found;
    }

    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Full years since the birthday (yyyy-MM-dd). */
    static int age(String birthday) {
        return Period.between(LocalDate.parse(birthday), LocalDate.now()).getYears();
    }
}
