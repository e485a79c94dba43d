/*
 * A modal loading dialog that enforces a minimum time on screen. show() builds the AlertDialog on
 * first use and records the show time, and dismiss() posts the closing runnable on the Handler so
 * the dialog stays up at least LOADING_TIME_MIN ms. That runnable then calls the completion
 * listener after dismissing. Exceptions in these steps are logged, not thrown.
 */
package cn.zalsazo.baoxianguanjia.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;

import cn.zalsazo.baoxianguanjia.R;

public class LoadingDialog {
    public static final long LOADING_TIME_MIN = 500;
    private AlertDialog mAlertDialog;
    private long mLastShowTime;
    private DialogInterface.OnDismissListener mOnDismissListener;
    private Activity mActivity;
    private OnLoadingCompletedListener mLoadingCompletedListener;
    private Handler mHandler;
    /**
     * Runs on the Handler's thread and closes the dialog before telling the listener.
     */
    private Runnable mLoadingCompleted = new Runnable() {
        @Override
        public void run() {
            try {
                mAlertDialog.dismiss();
                if (mLoadingCompletedListener != null) {
                    mLoadingCompletedListener.onLoadingCompleted();
                }
            } catch (Exception e) {
                Log.e(getClass().getCanonicalName(), e.toString());
            }
        }
    };


    public LoadingDialog(Activity activity) {
        mActivity = activity;
        // Handler bound to the constructing thread's Looper, so the delayed close runs on that
        // thread.
        mHandler = new Handler();
    }

    private void init() {
        mAlertDialog = new AlertDialog
                .Builder(mActivity)
                .create();
        mAlertDialog.setCanceledOnTouchOutside(false);
        // The dismiss listener is read only here, so setOnDismissListener() takes effect only if
        // called before the first show().
        mAlertDialog.setOnDismissListener(mOnDismissListener);
        mAlertDialog.show();
        // Content is set on the window after show(), once the dialog window exists.
        mAlertDialog.getWindow().setContentView(R.layout.loading_dialog);
        mAlertDialog.getWindow().getDecorView();
    }

    public void dismiss(OnLoadingCompletedListener onLoadingCompletedListener) {
        try {
            // Each call replaces the listener that the pending runnable will call.
            mLoadingCompletedListener = onLoadingCompletedListener;
            // Remaining minimum display time: shown 200 ms ago gives 500 - 200 = 300 ms delay;
            // shown 800 ms ago gives -300, clamped to 0.
            long sleepTime = LOADING_TIME_MIN - (System.currentTimeMillis() - mLastShowTime);
            if (sleepTime < 0) {
                sleepTime = 0;
            }
            mHandler.postDelayed(mLoadingCompleted, sleepTime);
        } catch (Exception e) {
            Log.e(getClass().getCanonicalName(), e.toString());
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    public void setPaused(boolean paramBoolean) {
    }

    public void show() {
        try {
            if (mAlertDialog == null) {
                init();
                mLastShowTime = System.currentTimeMillis();
            } else {
                // Re-showing an existing dialog restarts the minimum-time clock only when it was
                // hidden.
                if (!mAlertDialog.isShowing()) {
                    mAlertDialog.show();
                    mLastShowTime = System.currentTimeMillis();
                }
            }
        } catch (Exception e) {
            Log.e(getClass().getCanonicalName(), e.toString());
        }
    }

    public interface OnLoadingCompletedListener {
        public void onLoadingCompleted();
    }
}
