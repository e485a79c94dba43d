/*
 * Links the device to JPush under an alias and turns notification extras into navigation.
 * registerJpushAlias registers the alias with the app server once per alias and sets it on JPush.
 * mAliasCallback stores the alias JPush confirms in shared preferences, so later calls can skip a
 * repeat. handleOps reads the extras JSON and picks the activity to launch from, waiting for
 * MainActivity to appear when none is on top. gotoDetail then maps the "op" code to the message
 * list, a server-provided web page, or a PageDeal entry.
 */
package cn.zalsazo.baoxianguanjia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.zalsazo.baoxianguanjia.application.BXApplication;
import cn.zalsazo.baoxianguanjia.base.WebViewActivity;
import cn.zalsazo.baoxianguanjia.corepage.base.BaseCoreActivity;
import cn.zalsazo.baoxianguanjia.main.MainActivity;
import cn.zalsazo.baoxianguanjia.main.MessageActivity;
import cn.zalsazo.baoxianguanjia.model.UserDataManager;
import cn.zalsazo.baoxianguanjia.rxretrofit.api.ApiModel;
import cn.zalsazo.baoxianguanjia.rxretrofit.subscriber.ResponseSubscriber;
import cn.zalsazo.baoxianguanjia.view.CommonDialogView;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class JpushUtils {
    private final static String TAG = "BXDD/JpushUtils";

    /**
     * Two preference keys drive the choice: "alias_<alias>" is set only after the server accepts
     * the alias, and "alias" holds the last alias JPush confirmed. Example: with "alias_01_7" true
     * and "alias" equal to "01_7", nothing is called; if "alias" still holds "02_x", only JPush is
     * updated.
     */
    public static void registerJpushAlias(final Context context, final String alias) {
        boolean hasRegister = SharePreferenceUtils.readBoolean(context, "alias_" + alias, false);
        String registedAlias = SharePreferenceUtils.readString(BXApplication.getApplication(), "alias");
        if (hasRegister) {
            if (!alias.equals(registedAlias)) {
                JPushInterface.setAlias(context, alias, mAliasCallback);
            }
        } else {
            //进行registerAlias接口
            HashMap<String, Object> registerMap = new HashMap<>();
            registerMap.put("alias", alias);
            // The flag is written only on success, so a failed server call is tried again on the
            // next invocation; setAlias below runs at once without waiting for this result.
            ApiModel.create().registerAlias(registerMap).subscribe(new ResponseSubscriber<String>() {
                @Override public void onNext(String result) {
                    SharePreferenceUtils.keepContent(context, "alias_" + alias, true);
                }
            });
            JPushInterface.setAlias(context, alias, mAliasCallback);
        }
    }

    /**
     * Shared by every setAlias call in this class, including its own retries, so a success on any
     * path stores the confirmed alias.
     */
    private static final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set alias success";
                    LogUtils.i(TAG, logs);
                    SharePreferenceUtils.keepContent(BXApplication.getApplication(), "alias", alias);
                    break;
                // The retry reuses this callback, so timeouts keep being retried immediately as
                // long as a network is reported connected.
                case 6002:
                    logs = "Failed to set alias due to timeout. Try again after 60s.";
                    LogUtils.i(TAG, logs);
                    // 有网络时立即重新设置别名
                    if (isConnected(BXApplication.getApplication())) {
                        JPushInterface.setAlias(BXApplication.getApplication(), alias, mAliasCallback);
                    } else {
                        LogUtils.i(TAG, "No network");
                    }
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
                    LogUtils.e(TAG, logs);
            }
        }
    };

    /**
     * Gives false both when there is no active network and when one exists but is not connected.
     */
    public static boolean isConnected(final Context context) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conn.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 获取Alias，采用“01_”“02_”作为前缀标识：01—已登录，02—未登录
     */
    public static String getAlias(Context context) {
        // The login flag on the application chooses between user ID and device ID, so the alias
        // changes after login or logout; e.g. user ID 42 gives "01_42".
        boolean isLogin = BXApplication.getApplication().isLogin;
        String alias;
        if (isLogin) {
            alias = "01_" + UserDataManager.getUserID(context);
        } else {
            alias = "02_" + AndroidUtils.getDeviceId(context);
        }
        return alias;
    }

    /**
     * extras must be a non-empty JSON object; unparseable or empty input is dropped silently. With
     * no activity on top, MainActivity is started first; with a message, a dialog asks before
     * navigating; otherwise the detail opens from the top activity at once.
     */
    public static void handleOps(final Context context, String extras, String message) {
        JSONObject info;
        try {
            info = new JSONObject(extras);
        } catch (Exception e) {
            return;
        }
        if (info == null || info.length() == 0) return;
        final JSONObject temp = info;
        final Activity top = BaseCoreActivity.getTopActivity();
        if (top == null) {
            //跳转进入首页，延时后再打开详情
            Intent i = new Intent(context, MainActivity.class);
            // NEW_TASK is needed because context may not be an activity, and CLEAR_TOP clears any
            // activities above an existing MainActivity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(i);
            // new Handler() binds to the calling thread's Looper, so this path must be entered on
            // a thread that has one, normally the main thread.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                // The counter lives in this Runnable, which reposts itself, so it persists between
                // attempts.
                private int tries;
                @Override public void run() {
                    // After 500 ms the top activity is read again and used to launch the detail.
                    // While there is still none, the check is repeated every 500 ms, for up to 5 s.
                    Activity main = BaseCoreActivity.getTopActivity();
                    if (main == null) {
                        if (++tries < 10) {
                            handler.postDelayed(this, 500);
                        }
                        return;
                    }
                    gotoDetail(temp, main);
                }
            }, 500);
        } else if (message != null) {
            final CommonDialogView tipsDialog = new CommonDialogView(top);
            tipsDialog.setCallback(new CommonDialogView.OnCallback() {
                @Override public void onDone() {
                    tipsDialog.dismiss();
                    gotoDetail(temp, top);
                }

                // Cancel does not open the detail.
                @Override public void onCancel() {
                }
            });
            tipsDialog.show();
            tipsDialog.setTitleText("消息通知");
            tipsDialog.setContentText(message);
            tipsDialog.setOkTitle("去看看");
        } else {
            gotoDetail(temp, top);
        }
    }

    /**
     * A missing or non-integer "op" leaves op at -1 and nothing opens; a missing "pageid" after a
     * valid op leaves pageid at -1. 0 opens the message list, 100 a server-resolved detail page,
     * and 1 to 99 a startPage.json entry via PageDeal; other codes are ignored. Example: {"op":5}
     * becomes new PageDeal(activity, 5, "MainActivity").
     */
    private static void gotoDetail(JSONObject info, final Activity activity) {
        int op = -1;
        int pageid = -1;
        try {
            op = info.getInt("op");
            pageid = info.getInt("pageid");
        } catch (Exception e) {
        }
        if (op == 0) {
            //进入消息列表
            Intent intent = new Intent(activity, MessageActivity.class);
            activity.startActivity(intent);
        } else if (op == 100) {
            //进入消息详情
            ApiModel.create().getPageIdURL(pageid).subscribe(new ResponseSubscriber<String>() {
                @Override public void onNext(String jsonString) {
                    try {
                        JSONObject object = new JSONObject(jsonString);
                        String url = object.getString("url");
                        // An empty URL and a reply lacking a "url" string both end in the same
                        // error toast.
                        if (Utils.isEmpty(url)) {
                            Toast.makeText(activity.getApplicationContext(), "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(activity, WebViewActivity.class);
                            intent.putExtra("intent_url", url);
                            intent.putExtra("intent_webview_title", "消息详情");
                            activity.startActivity(intent);
                        }
                    } catch (JSONException e) {
                        Toast.makeText(activity.getApplicationContext(), "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else if (op > 0 && op < 100) {
            new PageDeal(activity, op,"MainActivity");
        }

    }
}
