/*
 * Holds the download listener contract and an empty implementation of it. Callers can subclass
 * DownloadListenerImp and override only the callbacks they need, instead of implementing all
 * three.
 */
package cn.zalsazo.baoxianguanjia.control.listener;

/**
 * 下载回调
 */
public class DownloadCallback {


    public static class DownloadListenerImp implements DownloadListener {

        @Override
        public void onSuccess(String savePath) {

        }

        @Override
        public void onFailed(String msg) {

        }

        /**
         * Empty by default, so progress updates, given as downBytes out of totalBytes, are ignored
         * unless overridden.
         */
        @Override
        public void onLoading(long totalBytes, long downBytes) {

        }

    }

    public interface DownloadListener {

        /**
         * 文件下载结束回调
         *
         * @param savePath 返回下载的存储路径
         */
        void onSuccess(String savePath);

        /**
         * 错误回调
         *
         * @param msg 返回错误信息
         */
        void onFailed(String msg);

        /**
         * 下载过程中回调
         *
         * @param totalBytes 返回文件总大小
         * @param downBytes  返回已经下载的进度
         */
        void onLoading(long totalBytes, long downBytes);


    }

}
