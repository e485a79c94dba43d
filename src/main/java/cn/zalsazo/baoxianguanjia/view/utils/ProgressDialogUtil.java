package cn.zalsazo.baoxianguanjia.view.utils;

import android.content.Context;

import cn.zalsazo.baoxianguanjia.rxretrofit.view.Progress;
import cn.zalsazo.baoxianguanjia.rxretrofit.view.ProgressDialog;

/**
 * One app-wide loading dialog (rxretrofit.view.Progress). show replaces any dialog still open;
 * close may be called from any thread (Dialog.dismiss posts to the dialog's thread).
 */
public class ProgressDialogUtil {

    private static ProgressDialog sDialog;

    private ProgressDialogUtil() {
    }

    /**
     * Shows msg (the default text when empty); nothing shows unless context is a live Activity.
     */
    public static synchronized void show(Context context, String msg) {
        close();
        sDialog = Progress.create(context, msg);
        sDialog.show();
    }

    public static synchronized void close() {
        if (sDialog != null) {
            sDialog.dismiss();
            sDialog = null;
        }
    }
}
