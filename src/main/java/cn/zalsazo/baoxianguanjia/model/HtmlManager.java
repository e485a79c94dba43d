/*
 * Keeps locally stored H5 pages in step with the versions the server reports, and hands out paths
 * to those pages. getHtml returns the local page URL when LocalManager reports one; otherwise it
 * asks the server about that one type and name. updateLocal asks about every type and name listed
 * in the local array file. Both go through getRemoteH5Version, which parses the reply into
 * HtmlGetInfo items, keeps those newer than the local version, downloads and unzips each one under
 * the HTML root, and records the new version and array entry before emitting the page path.
 * Per-type version files are keyed by the raw name, while folders use the pinyin form of the name.
 */
package cn.zalsazo.baoxianguanjia.model;

import android.text.TextUtils;

import cn.zalsazo.baoxianguanjia.rxjava.SchedulersCompat;
import cn.zalsazo.baoxianguanjia.rxretrofit.api.ApiModel;
import cn.zalsazo.baoxianguanjia.rxretrofit.api.DownloadAPI;
import cn.zalsazo.baoxianguanjia.rxretrofit.subscriber.ResponseSubscriber;
import cn.zalsazo.baoxianguanjia.utils.CheckUtils;
import cn.zalsazo.baoxianguanjia.utils.FileUtils;
import cn.zalsazo.baoxianguanjia.utils.Utils;
import cn.zalsazo.baoxianguanjia.utils.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 自动根据版本管理H5的更新逻辑
 */
public class HtmlManager {
    /**
     * Only the type-to-names map already stored in the array file is sent, so pages never
     * downloaded before are not requested here, and an empty map skips the network call entirely.
     */
    public static void updateLocal() {
        JSONObject jsonObject = new JSONObject(LocalManager.getHtmlVersion(null, null));
        if (jsonObject.length() > 0) {
            Observable<String> observable = getRemoteH5Version(new JSONObject(LocalManager.getHtmlVersion(null, null)), false)
                    .observeOn(AndroidSchedulers.mainThread());

            // The chain does nothing until subscribed, so this call is what starts the request;
            // emitted paths are ignored because the useful work is the files written along the
            // way.
            observable.subscribe(new ResponseSubscriber<String>() {
                @Override
                public void onNext(String s) {
                }
            });
        }
    }

    /**
     * The local lookup runs when getHtml is called, not at subscription. A null result (no
     * page.html) or an empty one (no recorded version above zero) triggers a remote request
     * limited to this type and name. If the server reports nothing newer than the local version,
     * the stream completes without emitting anything.
     */
    public static Observable<String> getHtml(final String type, final String name) {
        Observable<String> observable = Observable
                .just(LocalManager.getHtmlPath(type, name))
                .flatMap(new Func1<String, Observable<String>>() {
                    @Override
                    public Observable<String> call(final String s) {
                        Observable<String> observable;
                        if (TextUtils.isEmpty(s)) {
                            // The request value takes the same shape as the array file: {type:
                            // [name]}.
                            Map<String, JSONArray> mm = new HashMap<>();
                            List<String> list = new ArrayList<>();
                            list.add(name);
                            mm.put(type, new JSONArray(list));
                            observable = getRemoteH5Version(new JSONObject(mm), false);
                        } else {
                            observable = Observable.create(
                                    new Observable.OnSubscribe<String>() {
                                        @Override
                                        public void call(Subscriber<? super String> subscriber) {
                                            if (!subscriber.isUnsubscribed()) {
                                                subscriber.onNext(s);
                                                subscriber.onCompleted();
                                            }
                                        }
                                    });
                        }
                        return observable;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }

    /**
     * A null value requests "all"; otherwise the type-to-names JSON is sent. With isForce true,
     * every parsed entry is downloaded regardless of version. Each entry that passes emits one
     * string: the result of LocalManager.getHtmlPath after a successful unzip, or null when
     * unzipping fails.
     */
    private static Observable<String> getRemoteH5Version(JSONObject value, final boolean isForce) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("cKey", "5ZC05Yas");
        map.put("deviceType", "1");
        if (value == null) {
            map.put("Value", "all");
        } else {
            map.put("Value", value);
        }
        Observable<String> observable = ApiModel.create()
                .getH5Version(map)
                .observeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<HtmlGetInfo>>() {
                    @Override
                    public Observable<HtmlGetInfo> call(String s) {
                        // parseGetInfo throws a RuntimeException on malformed JSON, and flatMap
                        // delivers that to subscribers as onError.
                        return Observable.from(parseGetInfo(s));
                    }
                })
                .filter(new Func1<HtmlGetInfo, Boolean>() {
                    @Override
                    public Boolean call(HtmlGetInfo htmlGetInfo) {
                        // Example: localVersion -1 (no entry in the version file) and
                        // remoteVersion "3" give -1 < 3, so the entry is downloaded; local 3 with
                        // remote "3" is dropped unless isForce is set.
                        return htmlGetInfo.localVersion < Utils.String2Int(htmlGetInfo.remoteVersion) || isForce;
                    }
                })
                .flatMap(new Func1<HtmlGetInfo, Observable<DownloadFileWrapper<HtmlGetInfo>>>() {
                    @Override
                    public Observable<DownloadFileWrapper<HtmlGetInfo>> call(final HtmlGetInfo htmlGetInfo) {
                        // getSaveFile deletes any existing zip at this path first, so a stale
                        // archive from an earlier run is removed before the new download is saved
                        // there.
                        File saveFile = getSaveFile(htmlGetInfo.type, htmlGetInfo.name);
                        DownloadAPI downloadAPI = new DownloadAPI.Builder()
                                .folderPath(saveFile.getParent())
                                .fileName(saveFile.getName())
                                .url(htmlGetInfo.url)
                                .build();
                        return downloadAPI.download()
                                .map(new Func1<File, DownloadFileWrapper<HtmlGetInfo>>() {
                                    @Override
                                    public DownloadFileWrapper<HtmlGetInfo> call(File file) {
                                        // The metadata travels with the file so the unzip step
                                        // knows which type and name to record.
                                        return new DownloadFileWrapper<>(file, htmlGetInfo);
                                    }
                                });
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<DownloadFileWrapper<HtmlGetInfo>, String>() {
                    @Override
                    public String call(DownloadFileWrapper<HtmlGetInfo> fileWrapper) {
                        String zipFilePath = fileWrapper.downloadFile.getPath();
                        String fileFolder = fileWrapper.downloadFile.getParent();
                        // Unzips beside the zip into a folder named by the pinyin of the name,
                        // which is the folder getHtmlPath later checks for page.html.
                        boolean isSuccess = ZipUtils.upZipFile(zipFilePath, fileFolder +
                                "/" + CheckUtils.getPinYinByPinYin4J(fileWrapper.info.name));
                        String htmlPath = null;
                        if (isSuccess) {
                            // Version and array entry are written only after a successful unzip,
                            // and before getHtmlPath is called, because getHtmlPath returns an
                            // empty string while the recorded version is missing or at most zero.
                            writeVersion2SDCard(fileWrapper.info.type, fileWrapper.info.name,
                                    Utils.String2Int(fileWrapper.info.remoteVersion));
                            LocalManager.updateLocalHtmlArray(fileWrapper.info.type, fileWrapper.info.name);
                            htmlPath = LocalManager.getHtmlPath(fileWrapper.info.type, fileWrapper.info.name);
                        }
                        return htmlPath;
                    }
                })
                .compose(SchedulersCompat.<String>applyExecutorSchedulers());
        return observable;
    }

    /**
     * Expects {"data": {type: {name: {"Version": ..., "url": ...}}}}; a reply without "data"
     * yields an empty list. Local versions are read once per type from that type's version file.
     * Types or names whose path would resolve outside the HTML root, or to the root itself, are
     * skipped.
     */
    private static List<HtmlGetInfo> parseGetInfo(String s) {
        List<HtmlGetInfo> list = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(s);
            JSONObject jsonObject1 = jsonObject.has("data") ? jsonObject.getJSONObject("data") : new JSONObject();
            Iterator<String> it = jsonObject1.keys();
            while (it.hasNext()) {
                String type = it.next();
                if (!isInHtmlRoot(type)) {
                    continue;
                }
                JSONObject object = jsonObject1.getJSONObject(type);
                JSONObject versionJson = getVersionByType(type);
                Iterator<String> iterator = object.keys();
                while (iterator.hasNext()) {
                    String cityName = iterator.next();
                    if (!isInHtmlRoot(type + "/" + CheckUtils.getPinYinByPinYin4J(cityName))) {
                        continue;
                    }
                    HtmlGetInfo info = new HtmlGetInfo();
                    info.type = type;
                    JSONObject oo = object.getJSONObject(cityName);
                    String version = oo.get("Version").toString();
                    String url = oo.get("url").toString();
                    info.name = cityName;
                    info.remoteVersion = version;
                    info.url = url;
                    info.localVersion = getVersionByCity(versionJson, cityName);
                    list.add(info);
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return list;
    }

    /**
     * Compares canonical paths so that ".." segments are resolved before the prefix test. The
     * trailing separator stops a sibling folder such as root2 from counting as inside root. The
     * length check rejects a relative path that resolves to the root itself, such as ".". An
     * IOException counts as outside.
     */
    private static boolean isInHtmlRoot(String relativePath) {
        try {
            String rootPath = new File(FileUtils.LOCAL_HTML_ROOT + "/").getCanonicalPath();
            if (!rootPath.endsWith(File.separator)) {
                rootPath = rootPath + File.separator;
            }
            String targetPath = new File(FileUtils.LOCAL_HTML_ROOT + "/" + relativePath).getCanonicalPath();
            return targetPath.startsWith(rootPath) && targetPath.length() > rootPath.length();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns null when the version file text is empty or is not valid JSON; callers treat null as
     * having no recorded versions.
     */
    private static JSONObject getVersionByType(String type) {
        JSONObject versionJson = null;
        try {
            String versionFilePath = FileUtils.LOCAL_HTML_ROOT + "/" + type + "/version";
            String versionStr = FileUtils.File2String(new File(versionFilePath));
            if (!TextUtils.isEmpty(versionStr)) {
                versionJson = new JSONObject(versionStr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return versionJson;
    }

    /**
     * -1 means unknown: no JSON, no entry for the name, or a value that is not an int. Because it
     * is below any remote version of 0 or more, such an entry passes the version filter.
     */
    private static int getVersionByCity(JSONObject jsonObject, String cityName) {
        int version = -1;
        if (jsonObject != null) {
            try {
                if (jsonObject.has(cityName)) {
                    version = jsonObject.getInt(cityName);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return version;
    }

    /**
     * Deletes any existing zip at the returned path as a side effect, so call it only right before
     * writing a new download.
     */
    public static File getSaveFile(String folderName, String name) {
        String cityNamePinYin = CheckUtils.getPinYinByPinYin4J(name);
        String filePath = FileUtils.LOCAL_HTML_ROOT + "/" + folderName + "/" + cityNamePinYin + ".zip";
        FileUtils.delFile(filePath);
        return new File(filePath);
    }

    /**
     * Reads, modifies and writes the type's version file: entries for other names are kept, and
     * this name's entry is added or replaced. If the file cannot be read, it starts from an empty
     * object and earlier entries are lost on write.
     */
    private static void writeVersion2SDCard(String type, String cityName, int version) {
        JSONObject jsonObject = getVersionByType(type);
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        try {
            jsonObject.put(cityName, version);
            String filePath = FileUtils.LOCAL_HTML_ROOT + "/" + type;
            FileUtils.writeToSDCard(filePath, "version", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pairs a downloaded file with the metadata it was fetched for.
     */
    public static class DownloadFileWrapper<T> {
        public File downloadFile;
        public T info;

        public DownloadFileWrapper(File downloadFile, T info) {
            this.downloadFile = downloadFile;
            this.info = info;
        }
    }

    /**
     * One server entry: remoteVersion stays a string until the filter converts it, and
     * localVersion is -1 when unknown.
     */
    public static class HtmlGetInfo {
        String type;
        String name;
        String remoteVersion;
        int localVersion;
        String url;
    }
}
