/*
 * Downloads an APK while showing a progress dialog, and can install it afterwards. Callers chain
 * the setters and then call run(). run() fills in a default name and path and does nothing without
 * a URL. It then builds a FileRequest whose progress drives UpdateDownloadDialog and whose success
 * closes the dialog and passes the file to autoInstall. Installation goes ahead only when the
 * file's package name and signing certificates match the running app; otherwise the file is
 * deleted.
 */
package cn.zalsazo.baoxianguanjia.updateapp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.text.TextUtils;

import cn.zalsazo.baoxianguanjia.application.BXApplication;
import cn.zalsazo.baoxianguanjia.http.BaseRequest;
import cn.zalsazo.baoxianguanjia.http.FileRequest;
import cn.zalsazo.baoxianguanjia.utils.FileUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

/**
 * 下载Apk任务
 *
 */
public class DownloadApkTask {
    /**
     * Rebuilt on each run() from the current settings.
     */
    private FileRequest mFileRequest;
    private UpdateDownloadDialog mUpdateDownloadDialog;
    private String mSaveName;
    private String mSavePath;
    private String mDownloadUrl;
    private boolean mAutoInstall = true;//默认自动打开APK
    private Context mContext;

    public DownloadApkTask(Context context) {
        mContext = context;
        mUpdateDownloadDialog = new UpdateDownloadDialog(context);
    }

    /**
     * 设置Apk文件名称
     *
     * @param name Apk名称
     * @return this
     */
    public DownloadApkTask setName(String name) {
        mSaveName = name;
        return this;
    }

    /**
     * 设置APK保存路径
     *
     * @param path APK路径
     * @return this
     */
    public DownloadApkTask setPath(String path) {
        mSavePath = path;
        return this;
    }

    /**
     * APK下载链接
     *
     * @param url 下载链接
     * @return this
     */
    public DownloadApkTask setUrl(String url) {
        mDownloadUrl = url;
        return this;
    }

    /**
     * 是否下载完APK即安装
     *
     * @param autoOpen 默认下载完即安装
     * @return this
     */
    public DownloadApkTask setAutoInstall(boolean autoOpen) {
        mAutoInstall = autoOpen;
        return this;
    }

    /**
     * 运行下载Apk请求
     */
    public void run() {
        // Without a URL there is no dialog, no request and no callback to the caller.
        if (checkRequestParams()) {
            initRequest();
            // The dialog must be shown before the request runs, because show() creates the views
            // that the progress callback writes to.
            mUpdateDownloadDialog.show();
            mFileRequest.execute();
        }
    }

    private void initRequest() {
        mFileRequest = new FileRequest(mDownloadUrl);
        mFileRequest.setFile(mSavePath, mSaveName, true);
        mFileRequest.setOnProgressUpdateListener(new FileRequest.OnProgressUpdateListener() {
            @Override
            public void onProgressUpdate(int progress, int totalSize) {
                mUpdateDownloadDialog.updateProgress(progress, totalSize);
            }
        });
        mFileRequest.setOnSuccessedListener(new BaseRequest.OnRequestSuccessedListener() {
            @Override
            public void onRequestSuccessed(Object result) {
                mUpdateDownloadDialog.dismiss();
                // The success result of this FileRequest is cast to File.
                File apkFile = (File) result;
                //安装应用
                if (mAutoInstall) {
                    autoInstall(apkFile);
                }
            }
        });
    }

    /**
     * Only the URL is required. Blank name and path are replaced with defaults in the fields
     * themselves, so the check also changes state.
     */
    private boolean checkRequestParams() {
        boolean isValid = true;
        if (TextUtils.isEmpty(mDownloadUrl)) {
            isValid = false;
        }
        if (TextUtils.isEmpty(mSaveName)) {
            mSaveName = "YiBaoXian.apk";
        }
        if (TextUtils.isEmpty(mSavePath)) {
            mSavePath = FileUtils.DOWNLOAD_APK;
        }
        return isValid;
    }

    /**
     * 打开系统安装界面安装下载好的APK，并关闭所有页面
     *
     * @param apk
     * @return
     */
    private boolean autoInstall(File apk) {
        // A file that fails the match is deleted, and false is returned before any install screen
        // opens. A null file skips both branches and returns true.
        if (apk != null && !matchesInstalledPackage(apk)) {
            apk.delete();
            return false;
        }
        if (apk != null) {
            Intent intent = new Intent();
            // Needed because mContext may not be an Activity, and Android requires a new task to
            // start an activity from such a context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setDataAndType(Uri.fromFile(apk),
                    "application/vnd.android.package-archive");
            mContext.startActivity(intent);
            // Once the installer opens, every page is closed through finishAll. The application
            // context must be a BXApplication, or the cast throws.
            BXApplication application = (BXApplication) mContext.getApplicationContext();
            application.finishAll();
        }
        return true;
    }

    /**
     * 校验APK的包名和签名与当前应用一致
     */
    private boolean matchesInstalledPackage(File apk) {
        PackageManager pm = mContext.getPackageManager();
        // Reads the package name and signatures from the file without installing it.
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        // A file that cannot be parsed, is unsigned or declares a different package fails at once.
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !mContext.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null) {
                return false;
            }
            // Compared as sets, so order and repeats don't matter, but the certificates must be
            // exactly the same. Example: archive {A} against installed {A, B} fails.
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
