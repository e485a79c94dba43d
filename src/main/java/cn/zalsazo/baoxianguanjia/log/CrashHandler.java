/*
 * A process-wide singleton that takes over as the default uncaught-exception handler, writes crash
 * reports to a log directory and uploads them on a later start. init saves the previous handler,
 * installs this one and calls uploadErrorLog. On a crash, handleException shows a toast, fills
 * mLogInfo with version and Build fields and appends a report to a file. uncaughtException then
 * pauses and kills the process. The upload makes two requests to one endpoint: a "hello" handshake
 * whose dict and tsid yield an MD5 auth value, then a "bye" request with the file; a reply of "1"
 * empties the log directory.
 */
package cn.zalsazo.baoxianguanjia.log;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.zalsazo.baoxianguanjia.bean.HandShakeBean;
import cn.zalsazo.baoxianguanjia.http.JsonUtil;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.OKHttpManager;
import cn.zalsazo.baoxianguanjia.utils.AndroidUtils;
import cn.zalsazo.baoxianguanjia.utils.FileUtils;
import cn.zalsazo.baoxianguanjia.utils.LogUtils;
import cn.zalsazo.baoxianguanjia.utils.MD5Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashInfo";
    private static final String FORMATE_YYYY_MM_DD = "yyyy-MM-dd";
    private static final String UPLOAD_ERRORLOG = "https://crashlog.example/index.php";
    /** CrashHandler instance **/
    private static CrashHandler mInstance = new CrashHandler();
    /**
     * The handler that was in place before init, kept so that cases handleException declines can
     * be passed on.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    /**
     * Version and device info written into the crash log
     */
    private Map<String, String> mLogInfo = new HashMap<>();
    /**
     * Day-only format used when naming a new log file.
     */
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(FORMATE_YYYY_MM_DD);
    /**
     * Timestamp written into each report, with hyphens between hour, minute and second.
     */
    private SimpleDateFormat mLogSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
    /**
     * Set by init; handleException uses it for the toast and the package lookup.
     */
    private Context mContext;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return mInstance;
    }

    /*
     * 删除文件夹中超过7天的文件
     * @param file
     */
    public static void recursionDeleteFile(File file) {

        // Checks only the directory's direct entries. A file is removed when the date in its name
        // is more than 7 days before today, so at 8 days or more. A name that won't parse yields
        // -1, so that file is kept.
        File[] files = file.listFiles();
        for (int i = 0; i < files.length; i++) {
            File rfile = files[i];
            if (getdeleteday(rfile) > 7) {
                rfile.delete();
            }
        }
    }

    /*
     * get the days between the date in the file name and today
     * @param file
     */
    public static int getdeleteday(File file) {

        String dServer = getTodayData();
        // Strips "error-" and ".log" so that only the date part reaches daysBetween.
        String fname = file.getName().replace("error-", "").replace(".log", "");
        // Stays -1 when the remaining name isn't a yyyy-MM-dd date.
        int day = -1;
        try {
            day = daysBetween(fname, dServer);
        } catch (ParseException e) {
            Log.e(TAG, e.toString());
        }
        return day;
    }

    /*
     * today's date as yyyy-MM-dd
     */
    public static String getTodayData() {
        SimpleDateFormat df = new SimpleDateFormat(FORMATE_YYYY_MM_DD);
        return df.format(new Date());
    }

    /**
     * Turns slash-separated dates into the dash form that FORMATE_YYYY_MM_DD parses.
     */
    public static String setData(String dstr) {
        return dstr.replace("/", "-");
    }

    /**
     * Both dates are parsed as midnight in the default time zone. The result is positive when
     * bdate is later than smdate and negative when it is earlier.
     */
    public static int daysBetween(String smdate, String bdate) throws ParseException {
        String tSmDate = smdate;
        String tBDate = bdate;
        tSmDate = setData(tSmDate);
        tBDate = setData(tBDate);
        SimpleDateFormat sdf = new SimpleDateFormat(FORMATE_YYYY_MM_DD);
        Calendar cal = Calendar.getInstance();
        cal.setTime(sdf.parse(tSmDate));
        long time1 = cal.getTimeInMillis();
        cal.setTime(sdf.parse(tBDate));
        long time2 = cal.getTimeInMillis();
        // Whole days, rounded so a 23- or 25-hour day still counts as one: 8 days apart is
        // 691,200,000 ms / 86,400,000 = 8.
        long betweendays = Math.round((time2 - time1) / (1000d * 3600 * 24));
        return Integer.parseInt(String.valueOf(betweendays));
    }

    public void init(Context context) {

        mContext = context;
        // Captured before replacing it; read after setDefaultUncaughtExceptionHandler(this), it
        // would be this handler itself.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        // A log left by an earlier crash is sent each time init runs.
        uploadErrorLog(context);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {

        // handleException returns false only for a null throwable, so only that case reaches the
        // saved handler. Every real crash, and a null one with no saved handler, goes to the kill
        // branch.
        if (!handleException(throwable) && mDefaultHandler != null) {

            mDefaultHandler.uncaughtException(thread, throwable);
        } else {

            try {
                // The one-second pause gives the toast thread time to show its message before the
                // process ends.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Log.e(TAG, e.toString());
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    /**
     * 自定义错误处理,收集错误信息并保存到文件.
     */
    public boolean handleException(Throwable throwable) {

        if (throwable == null) {
            return false;
        }

        // A toast needs a thread with a prepared Looper. This thread makes one, and loop() keeps
        // it running until the process is killed, while the report is written on the crashing
        // thread.
        new Thread() {
            public void run() {

                Looper.prepare();
                Toast.makeText(mContext, "很抱歉,程序出现异常,即将退出", Toast.LENGTH_SHORT).show();
                Looper.loop();
            }
        }.start();

        // Collected first so the report starts with it; keys persist in the map across calls, and
        // newer values overwrite older ones.
        getDeviceInfo(mContext);
        saveCrashLogToFile(throwable);
        return true;
    }

    public void getDeviceInfo(Context context) {

        try {
            PackageManager mPackageManager = context.getPackageManager();
            PackageInfo mPackageInfo =
                    mPackageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (null != mPackageInfo) {
                // A null versionName is stored as the text "null", so the map holds no null here.
                String s = mPackageInfo.versionName == null ? "null" : mPackageInfo.versionName;
                String versionCode = mPackageInfo.versionCode + "";
                mLogInfo.put("versionName", s);
                mLogInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.toString());
        }
        // Reads every declared field of Build; for static fields the "" argument is ignored, and a
        // field that can't be read is only logged.
        Field[] mFields = Build.class.getDeclaredFields();
        for (Field field : mFields) {
            try {
                field.setAccessible(true);
                mLogInfo.put(field.getName(), field.get("").toString());
                Log.d(TAG, field.getName() + ":" + field.get(""));
            } catch (IllegalArgumentException e) {
                Log.e(TAG, e.toString());
            } catch (IllegalAccessException e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    /**
     * 保存错误信息到文件中
     */
    private String saveCrashLogToFile(Throwable throwable) {

        // Report layout: one key=value line per mLogInfo entry, then a timestamp line, then the
        // stack trace and each cause's trace. Lines end in CRLF.
        StringBuilder tStringBuilder = new StringBuilder();
        for (Map.Entry<String, String> entry : mLogInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            tStringBuilder.append(key + "=" + value + "\r\n");
        }
        Writer mWriter = new StringWriter();
        PrintWriter mPrintWriter = new PrintWriter(mWriter);
        throwable.printStackTrace(mPrintWriter);
        // Also prints the trace to standard error.
        throwable.printStackTrace();
        Throwable mThrowable = throwable.getCause();
        while (mThrowable != null) {
            mThrowable.printStackTrace(mPrintWriter);
            mPrintWriter.append("\r\n");
            mThrowable = mThrowable.getCause();
        }
        mPrintWriter.close();
        String mlogTime = mLogSimpleDateFormat.format(new Date()) + "\r\n";
        tStringBuilder.append(mlogTime);
        String mResult = mWriter.toString() + "\r\n";
        tStringBuilder.append(mResult);
        String mFileName = getLogFileName();
        File mDirectory = new File(FileUtils.LOG_SAVEPATH);
        // Nothing is written unless external storage is mounted; in that case, and on any write
        // failure, the method returns null.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            try {
                Log.v(TAG, mDirectory.toString());
                if (!mDirectory.exists()) { mDirectory.mkdirs(); }
                // Opened in append mode, so several crashes pile up in the same file.
                FileOutputStream mFileOutputStream = new FileOutputStream(mDirectory + "/" + mFileName, true);
                mFileOutputStream.write(tStringBuilder.toString().getBytes());
                mFileOutputStream.close();
                return mFileName;
            } catch (FileNotFoundException e) {
                Log.e(TAG, e.toString());
            } catch (IOException e) {
                Log.e(TAG, e.toString());
            }
        }
        return null;
    }

    private String getLogFileName() {
        String mTime = mSimpleDateFormat.format(new Date());
        // The default name is "error_" + today's date + ".txt". If the log directory already holds
        // a file, that file's name is reused, so new reports are appended to the pending log.
        String fileName = "error_" + mTime + ".txt";
        File file = getErrorFile();
        if (null != file && file.exists()) { fileName = file.getName(); }
        return fileName;
    }

    public static void deleteLogFile() {
        // Deletes each direct entry of the log directory; runs once the server confirms the
        // upload.
        File mDirectory = new File(FileUtils.LOG_SAVEPATH);
        File[] files = mDirectory.listFiles();
        for (int i = 0; i < files.length; i++) {
            File rfile = files[i];
            rfile.delete();
        }

    }

    /**
     * Returns the first entry from listFiles, whose order is unspecified, or null when the
     * directory is missing or empty.
     */
    public static File getErrorFile() {
        File file = null;
        File mDirectory = new File(FileUtils.LOG_SAVEPATH);
        if (mDirectory.exists()) {
            File[] fileList = mDirectory.listFiles();
            if (null != fileList && fileList.length > 0) {
                file = fileList[0];
            }
        }
        return file;
    }

    public static void uploadErrorLog(final Context context) {

        // Nothing is sent when there is no log file.
        File errorLog = getErrorFile();
        if (null != errorLog) {
            String url = UPLOAD_ERRORLOG;
            HashMap<String, Object> map = new HashMap<>();
            // The handshake sends only actionType "hello"; its reply must be JSON carrying dict
            // and tsid.
            map.put("actionType", "hello");
            OKHttpManager.getInstance(context).multipartRequest(url, map, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtils.e(TAG, "第一次握手失败..\n" + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String responseBody = "";
                    if (response.body() != null) {
                        responseBody = response.body().string();
                    }
                    // An empty body ends quietly; a body that isn't a JSON object is dropped
                    // before it is mapped to HandShakeBean.
                    if (!TextUtils.isEmpty(responseBody)) {
                        try {
                            new JSONObject(responseBody);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                        HandShakeBean shakeBean = JsonUtil.instance().fromJson(responseBody, HandShakeBean.class);
                        String authString;
                        // Both dict and tsid must be non-empty. The auth value is the MD5 of dict,
                        // tsid and a fixed suffix, joined in that order.
                        if (!TextUtils.isEmpty(shakeBean.dict) && !TextUtils.isEmpty(shakeBean.tsid)) {
                            authString = "";
                            try {
                                authString = MD5Utils.MD5(shakeBean.dict + shakeBean.tsid + "YOUR_HANDSHAKE_SALT");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // If hashing threw, authString is still empty and the upload goes
                            // ahead with it.
                            realUploadLogFile(context, authString);
                        } else {
                            LogUtils.e(TAG, "握手失败...");
                        }

                    }
                }
            });
        }
    }

    private static void realUploadLogFile(final Context context, String authString) {
        File errorLog = getErrorFile();
        if (null != errorLog) {
            // Strips "error_" and ".txt" from the file name, leaving the date part that is sent as
            // aTime.
            String mTime = errorLog.getName().replace("error_", "").replace(".txt", "");
            // Without the READ_PHONE_STATE permission AndroidUtils falls back to the MAC address
            // or the serial.
            String imei = AndroidUtils.getDeviceId(context);
            String url = UPLOAD_ERRORLOG;
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("dId", imei);
            map.put("dType", "1");
            map.put("aVersion", AndroidUtils.getVersion(context));
            map.put("aProduct", "YiBaoXian");
            map.put("aTime", mTime);
            // The second request is marked "bye" and carries the log File itself as upFile.
            map.put("actionType", "bye");
            map.put("authNum", authString);
            map.put("upFile", errorLog);

            OKHttpManager.getInstance(context).multipartRequest(url, map, new Callback() {
                // Failures are ignored; the log stays on disk and is tried again at the next init.
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String responseBody = "";
                    if (response.body() != null) {
                        responseBody = response.body().string();
                    }
                    // Only a body of exactly "1" counts as success, and it clears the whole log
                    // directory.
                    if ("1".equals(responseBody)) { deleteLogFile(); }

                }
            });
        }
    }
}
