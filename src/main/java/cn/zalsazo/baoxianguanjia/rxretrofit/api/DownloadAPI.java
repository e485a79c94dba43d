/*
 * Downloads one URL, writes the body to folderPath/fileName, and emits the written File. The
 * Builder collects the three settings, and build copies them. download fetches the body through a
 * DynamicService obtained from RetroUtils on the io scheduler, and writeFile streams it to disk in
 * the map step. An IOException during writing reaches the subscriber as onError.
 */
package cn.zalsazo.baoxianguanjia.rxretrofit.api;

import cn.zalsazo.baoxianguanjia.rxretrofit.RetroUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.exceptions.Exceptions;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 下载文件到 folderPath/fileName，成功后发出该文件
 */
public class DownloadAPI {
    private String url;
    private String folderPath;
    private String fileName;

    private DownloadAPI(Builder builder) {
        url = builder.url;
        folderPath = builder.folderPath;
        fileName = builder.fileName;
    }

    public Observable<File> download() {
        // subscribeOn(io) keeps the request and the map that writes the file off the subscribing
        // thread; no observeOn is set here, so callers choose the delivery thread.
        return RetroUtils.getApi(DynamicService.class).download(url)
                .subscribeOn(Schedulers.io())
                .map(new Func1<ResponseBody, File>() {
                    @Override
                    public File call(ResponseBody body) {
                        try {
                            return writeFile(body);
                        } catch (IOException e) {
                            // Exceptions.propagate wraps the checked IOException so it can leave
                            // call and turn into onError.
                            throw Exceptions.propagate(e);
                        }
                    }
                });
    }

    private File writeFile(ResponseBody body) throws IOException {
        File folder = new File(folderPath);
        // Missing parent folders are created first; if they still cannot be made, the
        // FileOutputStream constructor throws and the error reaches onError.
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(folder, fileName);
        InputStream in = body.byteStream();
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Copies at most 8192 bytes per read until read returns -1; e.g. a 20000-byte body can
            // take reads of 8192, 8192 and 3616 bytes.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } finally {
            // The finally block closes the file and the response body even when copying fails part
            // way.
            if (out != null) {
                out.close();
            }
            body.close();
        }
        return file;
    }

    public static class Builder {
        private String url;
        private String folderPath;
        private String fileName;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder folderPath(String folderPath) {
            this.folderPath = folderPath;
            return this;
        }

        public Builder fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public DownloadAPI build() {
            return new DownloadAPI(this);
        }
    }
}
