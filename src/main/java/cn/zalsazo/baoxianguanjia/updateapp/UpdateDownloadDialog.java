/*
 * Non-cancelable dialog that shows download progress as a bar, a percentage and transferred and
 * total sizes. show() builds the dialog once and finds its three views. updateProgress and dismiss
 * both use what show() creates, so they need show() to have run first.
 */
package cn.zalsazo.baoxianguanjia.updateapp;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;

import java.text.DecimalFormat;

/**
 * 更新对话框
 */
public class UpdateDownloadDialog {
    private Context mContext;
    private AlertDialog mDialog;
    private ProgressBar mProgressBar;//进度条
    private TextView mProgressTv;//进度
    private TextView mTotalTv;//总进度

    public UpdateDownloadDialog(Context context) {
        mContext = context;
    }

    /**
     * 创建对话框
     */
    public void show() {
        // Only the first call builds and shows the dialog; later calls, even after dismiss, do
        // nothing.
        if (mDialog == null) {
            initDialog();
        }

    }

    /**
     * 构建对话框
     */
    private void initDialog() {
        mDialog = new AlertDialog.Builder(mContext).create();
        // The layout goes into the dialog's window after show(), and the views are then found in
        // that window's decor view.
        mDialog.show();
        mDialog.getWindow().setContentView(R.layout.update_download_dialog);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        View decorView = mDialog.getWindow().getDecorView();
        mProgressBar = (ProgressBar) decorView.findViewById(R.id.update_download_progress_pb);
        mProgressTv = (TextView) decorView.findViewById(R.id.update_download_persent_tv);
        mTotalTv = (TextView) decorView.findViewById(R.id.update_download_total_tv);
    }

    /**
     * 更新进度
     *
     * @param progress 当前已下载进度
     * @param totalSize 文件总大小
     */
    public void updateProgress(int progress, int totalSize) {
        // The max is replaced only while it is still 100, so normally the first update sets it to
        // totalSize and later updates keep it.
        if (mProgressBar.getMax() == 100) {
            mProgressBar.setMax(totalSize);
        }
        mProgressBar.setProgress(progress);
        //进度
        float persent = (float)progress / (float)totalSize * 100f;
        mProgressTv.setText(String.format("%.1f%%", persent));
        //已下载文件大小
        mTotalTv.setText(String.format("%s / %s", getDataSize(progress), getDataSize(totalSize)));
    }

    /**
     * 关闭对话框
     */
    public void dismiss() {
        mDialog.dismiss();
    }

    /**
     * 将byte转化为单位KB,或MB等
     *
     * @param size byte值
     * @return 转化为单位
     */
    private String getDataSize(long size) {
        // Two decimals are always printed. Example: 1536 bytes is 1.5 KB, shown as "1.50KB".
        DecimalFormat formater = new DecimalFormat("####.00");
        String dataSize;
        // Each bound is 1024 times the one before. The last bound uses a long literal so 1024^4
        // does not overflow int. Sizes of 1024^4 bytes or more give "size: error".
        if (size < 1024) {
            dataSize = size + "bytes";
        } else if (size < 1024 * 1024) {
            float kbsize = size / 1024f;
            dataSize = formater.format(kbsize) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            // Example: 3145728 bytes is 3 MB, shown as "3.00MB".
            float mbsize = size / 1024f / 1024f;
            dataSize = formater.format(mbsize) + "MB";
        } else if (size < 1024L * 1024 * 1024 * 1024) {
            float gbsize = size / 1024f / 1024f / 1024f;
            dataSize = formater.format(gbsize) + "GB";
        } else {
            dataSize = "size: error";
        }
        return dataSize;
    }
}
