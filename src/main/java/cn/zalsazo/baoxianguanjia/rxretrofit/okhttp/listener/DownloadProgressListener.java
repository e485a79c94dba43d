/*
 * Callback for download progress, given two byte counts and a completion flag.
 */
package cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.listener;

public interface DownloadProgressListener {

	void update(long totalBytes, long remainingBytes, boolean done);

}
