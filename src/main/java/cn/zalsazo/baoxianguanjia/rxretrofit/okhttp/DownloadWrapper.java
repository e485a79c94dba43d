/*
 * Turns a stream of downloaded archive files into a stream of folder paths where each archive was
 * unpacked. applyZipFile hands out one shared transformer that subscribes upstream on the IO
 * scheduler and flat-maps each file into zipFile. zipFile runs on JobExecutor.eventExecutor,
 * extracts the archive into its own parent folder and emits that folder's path, or an error when
 * the file is absent or extraction fails.
 */
package cn.zalsazo.baoxianguanjia.rxretrofit.okhttp;

import cn.zalsazo.baoxianguanjia.rxjava.JobExecutor;
import cn.zalsazo.baoxianguanjia.utils.ZipUtils;

import java.io.File;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DownloadWrapper {


    /**
     * Built once at class load and reused by every caller of applyZipFile.
     */
    private static Observable.Transformer zipFileFlat = createZipFileFlat();

    private static Observable.Transformer<File, String> createZipFileFlat() {
        return new Observable.Transformer<File, String>() {
            @Override
            public Observable<String> call(Observable<File> tObservable) {
                // subscribeOn here affects only the upstream file source; each inner unzip has its
                // own scheduler.
                return tObservable.subscribeOn(Schedulers.io())
                        .flatMap(new Func1<File, Observable<String>>() {
                            @Override
                            public Observable<String> call(File file) {
                                return zipFile(file);
                            }
                        });
            }
        };
    }

    /**
     * 解压资源文件
     */
    private static Observable<String> zipFile(final File file) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                String upZipFolderPath = "";
                Exception error = null;
                // A null or missing file skips extraction and ends in an IllegalStateException.
                if (file == null || !file.exists()) {
                    error = new IllegalStateException("file not exist!!!");
                } else {
                    String filePath = file.getPath();
                    // Extraction goes beside the archive: "/d/res.zip" unpacks into "/d", and "/d"
                    // is the emitted value.
                    upZipFolderPath = file.getParentFile().getPath();
                    boolean isSuccess = ZipUtils.upZipFile(file.getPath(), upZipFolderPath);
                    if (!isSuccess) {
                        error = new RuntimeException("file zip error!  filePath = " + filePath + ",upZipPath = " + upZipFolderPath);
                    }
                }

                //收集结果
                if (!subscriber.isUnsubscribed()) {
                    // Nothing is emitted if the subscriber left while unzipping ran.
                    if (error == null) {
                        subscriber.onNext(upZipFolderPath);
                    } else {
                        subscriber.onError(error);
                    }
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(Schedulers.from(JobExecutor.eventExecutor));
    }

    public static Observable.Transformer<File, String> applyZipFile() {
        return zipFileFlat;
    }

}
