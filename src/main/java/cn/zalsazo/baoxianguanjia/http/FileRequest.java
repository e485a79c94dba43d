/*
 * Downloads a URL by GET into the file dir/name through BaseRequest, delivering the saved File (or
 * null on failure) to the result listener. setFile must be called before execute, and execute
 * skips the network entirely when the file already exists and override is off. handleResponse
 * streams the body to disk on the worker thread and posts progress to the main thread each time
 * the whole percentage changes.
 */
package cn.zalsazo.baoxianguanjia.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 下载文件到 dir/name，结果为保存的文件(失败为 null)，下载进度在主线程回调
 */
public class FileRequest extends BaseRequest<File> {
    private String mDir;
    private String mName;
    private boolean mOverride;
    private OnProgressUpdateListener mProgressListener;

    public FileRequest(String requestUrl) {
        // No parameters and a fixed GET; parseRequestParams returns an empty string, so nothing is
        // appended to the URL.
        super(requestUrl, null, GET);
    }

    /**
     * 已有同名文件时直接用它，不再下载
     */
    public void setFile(String dir, String name) {
        setFile(dir, name, false);
    }

    /**
     * @param override 已有同名文件时是否重新下载覆盖
     */
    public void setFile(String dir, String name, boolean override) {
        mDir = dir;
        mName = name;
        mOverride = override;
    }

    public void setOnProgressUpdateListener(OnProgressUpdateListener listener) {
        mProgressListener = listener;
    }

    @Override
    public void execute() {
        File file = new File(mDir, mName);
        // An existing file is delivered as the result without any request, still through the
        // main-thread handler.
        if (!mOverride && file.exists()) {
            postResult(file);
            return;
        }
        super.execute();
    }

    @Override
    protected String parseRequestParams() {
        return "";
    }

    @Override
    public File handleResponse(InputStream inputStream, final int contentLength) {
        File dir = new File(mDir);
        if (!dir.exists()) {
            // Missing parent directories are created before the output file is opened.
            dir.mkdirs();
        }
        File file = new File(dir, mName);
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            int progress = 0;
            int lastPercent = -1;
            while ((len = inputStream.read(buffer)) != -1) {
                os.write(buffer, 0, len);
                progress += len;
                // 每变化 1% 回调一次
                int percent = contentLength > 0 ? (int) (progress * 100L / contentLength) : 0;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    postProgress(progress, contentLength);
                }
            }
            os.flush();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            // The partial download is deleted so that a later execute without override does not
            // take it for a finished file.
            file.delete();
            return null;
        } finally {
            // Both streams are closed whether the copy succeeded or failed.
            try {
                if (os != null) {
                    os.close();
                }
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void postProgress(final int progress, final int totalSize) {
        // With no progress listener set, nothing is posted.
        if (mProgressListener == null) {
            return;
        }
        // Each post carries the byte count of its own chunk, and the listener runs later on the
        // main thread.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mProgressListener.onProgressUpdate(progress, totalSize);
            }
        });
    }

    public interface OnProgressUpdateListener {
        void onProgressUpdate(int progress, int totalSize);
    }
}
