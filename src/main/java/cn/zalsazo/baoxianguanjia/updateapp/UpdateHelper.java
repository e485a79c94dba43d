/*
 * Checks the server for a newer app version, then either reports the result or prompts the user.
 * requestVersionInfo sends the local version name and dType "1", then parses the JSON reply into
 * UpdateInfoBean. With a listener, it reports the bean and whether the remote version is newer.
 * Without one, it compares versions and may show UpdateHintDialog, whose "update now" starts
 * DownloadApkTask. How often the dialog appears is limited through two stored preference values: a
 * show count and the date of the last showing.
 */
package cn.zalsazo.baoxianguanjia.updateapp;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import cn.zalsazo.baoxianguanjia.http.BaseRequest;
import cn.zalsazo.baoxianguanjia.http.StringRequest;
import cn.zalsazo.baoxianguanjia.utils.CheckUtils;
import cn.zalsazo.baoxianguanjia.utils.SharePreferenceUtils;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UpdateHelper {
    public static final String GETUPDATE_INFO = "http://updates.example/app/index.php";
    /**
     * Set by each parsed response and read later by the version checks and the download listener,
     * so those run only after a response.
     */
    private UpdateInfoBean mUpdateInfo;
    private Context mContext;
    /**
     * When true, need2ShowHintDialog skips the show-count and daily limits.
     */
    private boolean isForce = false;
    private UpdateHintDialog mUpdateHintDialog;
    private UpdateHintDialog.OnUpdateActionListener mOnUpdateActionListener;
    private Gson mGson;
    private OnRequestVersionResultListener mRequestVersionListener;


    private UpdateHelper(boolean isForce) {
        this.isForce = isForce;
        mGson = new Gson();
        // doUpdate reads mUpdateInfo and mContext when the button is pressed, so it uses the
        // latest response. The version goes into the file name: upVersion "2.1.0" gives
        // "YiBaoXian2.1.0.apk". cancelUpdate does nothing.
        mOnUpdateActionListener = new UpdateHintDialog.OnUpdateActionListener() {
            @Override
            public void doUpdate() {//立即更新
                new DownloadApkTask(mContext)
                        .setUrl(mUpdateInfo.upUrl)
                        .setName("YiBaoXian" + mUpdateInfo.upVersion + ".apk")
                        .run();

            }

            @Override
            public void cancelUpdate() {
            }
        };
    }

    private UpdateHelper() {
        this(false);
    }

    /**
     * Each call returns a new helper; helpers share nothing except the stored preferences.
     */
    public static UpdateHelper getHelper() {
        return new UpdateHelper();
    }

    /**
     * @param isForce 是否启动强制更新
     * @return
     */
    public static UpdateHelper getHelper(boolean isForce) {
        return new UpdateHelper(isForce);
    }

    /**
     * Null or empty gives 0. Text that doesn't parse, such as "3a", is logged and also gives 0.
     * Example: "5" gives 5.
     */
    public int string2Int(String number) {
        if (TextUtils.isEmpty(number)) {
            return 0;
        }
        int num = 0;
        try {
            num = Integer.parseInt(number);
        } catch (Exception e) {
            v("parse error: " + number);
        }
        return num;
    }

    /**
     * Matches only a string in the exact "yyyy-MM-dd" form of the current date in the device's
     * default time zone.
     */
    public boolean isToday(String data) {
        if (TextUtils.isEmpty(data)) {
            return false;
        }
        String today = getToday();
        return today.equals(data);

    }

    public String getToday() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(new Date());
    }

    /**
     * 请求更新信息
     */
    public void tryUpdateApk(Context context) {
        // A null listener leads to the dialog path in update().
        requestVersionInfo(context, null);
    }

    public void requestVersionInfo(Context context, OnRequestVersionResultListener versionListener) {
        // Both are kept in fields, so a later call on the same helper also changes the context and
        // listener that an earlier pending response will use.
        mContext = context;
        mRequestVersionListener = versionListener;

        Map<String, String> params = new HashMap<>();
        params.put("upVersion", getLocalVersionName(mContext));
        params.put("dType", "1");
        StringRequest request = new StringRequest(GETUPDATE_INFO, params, false);
        request.setOnSuccessedListener(new BaseRequest.OnRequestSuccessedListener() {
            @Override
            public void onRequestSuccessed(Object result) {
                String resultString = (String) result;
                // On a parse error, the trace is printed and there is no callback and no dialog.
                // No failure listener is set, so a failed request also produces nothing.
                try {
                    mUpdateInfo = mGson.fromJson(resultString, UpdateInfoBean.class);

                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                if (mUpdateInfo != null) {
                    if (mRequestVersionListener != null) {
                        mRequestVersionListener.onRequestResult(mUpdateInfo,
                                isNeed2Update());
                    } else {
                        update();
                    }
                }
            }
        });
        request.execute();
    }

    private void update() {
        String oldVersion = getLocalVersionName(mContext);
        // Only a positive CheckUtils.compareVersion(local, remote) result leads to a prompt;
        // isNeed2Update uses the same test.
        int compareResult = CheckUtils.compareVersion(oldVersion, mUpdateInfo.upVersion);
        if (compareResult > 0) {
            //要弹窗
            if (need2ShowHintDialog()) {
                showHintDialog(mContext);
            }
        }
    }

    private boolean isNeed2Update() {
        int result = CheckUtils.compareVersion(getLocalVersionName(mContext), mUpdateInfo.upVersion);
        return result > 0;
    }

    /**
     * 是否需要弹对话框
     *
     * @return
     */
    private boolean need2ShowHintDialog() {
        // If either the server or this helper forces the update, the dialog always shows and no
        // preferences are written. Otherwise, with upCount "3": the first three checks show it
        // (count 1, 2, 3), and a fourth on the same day is skipped. On a later day the count
        // resets to 1 and showing goes on. A missing or unparsable upCount counts as 0, which
        // allows at most one showing per day.
        boolean need = true;
        if (!mUpdateInfo.isForceUpdate()) {
            if (!isForce) {//强制更新时不用判断弹窗次数
                int haveShowedTimes = string2Int(
                        SharePreferenceUtils.readString(mContext, "count_showUpdate"));
                boolean isToday = isToday(SharePreferenceUtils.readString(mContext, "last_show_dialog"));

                if (haveShowedTimes < string2Int(mUpdateInfo.upCount)) {
                    String count = SharePreferenceUtils.readString(mContext, "count_showUpdate");
                    SharePreferenceUtils.keepContent(mContext, "count_showUpdate",
                            (string2Int(count) + 1) + "");

                    SharePreferenceUtils.keepContent(mContext, "last_show_dialog", getToday());

                } else if (!isToday) {//达到弹窗次数后，一天只弹一次
                    SharePreferenceUtils.keepContent(mContext, "count_showUpdate", "1");
                    SharePreferenceUtils.keepContent(mContext, "last_show_dialog", getToday());
                } else {
                    need = false;
                }
            }
        }

        return need;
    }

    private void showHintDialog(Context context) {
        mUpdateHintDialog = new UpdateHintDialog(context, mUpdateInfo);
        mUpdateHintDialog.setListener(mOnUpdateActionListener);
        mUpdateHintDialog.show();
    }

    /**
     * 获取当前应用版本号
     *
     * @param context 上下文
     * @return 版本号
     */
    private String getLocalVersionName(Context context) {
        // An empty or null versionName becomes "0". If the lookup throws, "" is returned after
        // logging and sent as upVersion.
        String localVersion = "";
        try {
            PackageManager packageManager = context.getPackageManager();

            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            localVersion = packageInfo.versionName;
            if (localVersion == null || localVersion.length() <= 0) {
                localVersion = "0";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return localVersion;
    }

    /**
     * 调试日志
     */

    public void v(String msg) {
        // Null messages are skipped; the log tag is this class's canonical name.
        if (msg != null) {
            Log.v(this.getClass().getCanonicalName(), msg);
        }
    }


    /**
     * 请求返回的结果的回调，通过比较，是否当前版本需要更新
     */
    public interface OnRequestVersionResultListener {
        /**
         * isNeedUpdate uses the same test as the dialog path. On this path no dialog is shown and
         * the show counters are not touched.
         */
        void onRequestResult(UpdateInfoBean resultBean, boolean isNeedUpdate);
    }


}
