package cn.zalsazo.baoxianguanjia.data;

import android.content.Context;
import android.text.TextUtils;

import cn.zalsazo.baoxianguanjia.application.BXApplication;
import cn.zalsazo.baoxianguanjia.bean.FundCitiesBean;
import cn.zalsazo.baoxianguanjia.bean.InsuranceCompany;
import cn.zalsazo.baoxianguanjia.model.DataManager;
import cn.zalsazo.baoxianguanjia.rxretrofit.api.ApiModel;
import cn.zalsazo.baoxianguanjia.rxretrofit.api.DownloadAPI;
import cn.zalsazo.baoxianguanjia.rxretrofit.subscriber.ResponseSubscriber;
import cn.zalsazo.baoxianguanjia.utils.Constants;
import cn.zalsazo.baoxianguanjia.utils.FileUtils;
import cn.zalsazo.baoxianguanjia.utils.JsonUtil;
import cn.zalsazo.baoxianguanjia.utils.SharePreferenceUtils;
import cn.zalsazo.baoxianguanjia.utils.Utils;
import cn.zalsazo.baoxianguanjia.utils.ZipUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Start-up packages: small data/html bundles shipped in assets/<pkg>/ that the server can replace
 * with newer zips. A newer package is unzipped into FileUtils.DOWNLOAD_LOCDATA/<pkg> and its
 * version written to version.config and pref <pkg>_version; DataManager then prefers the
 * downloaded copy (isGetFileFromSDCard). JSON packages keep their content in <pkg>/data.json.
 */
public class StartUpDataManager {

    /** Every package the app reads. */
    private static final List<String> PACKAGES = Arrays.asList(
            Constants.LOCATION_COMPANIES_NAME, Constants.LOCATION_COMPANYICONS_NAME,
            Constants.LOCATION_FUNDLOANS_NAME, Constants.LOCATION_TIPS_NAME,
            Constants.LOCATION_ONLINEPREFS_NAME, Constants.LOCATION_GENERALIZE_NAME,
            Constants.LOCATION_MEDICALCITIES_NAME, Constants.LOCATION_FUNDSCITIES_NAME,
            Constants.LOCATION_SINGLECARD_NAME, Constants.LOCATION_POLICYDETAIL_NAME,
            "supportCompanies");

    /** How the data.json of each JSON package is read. */
    private static final Map<String, Type> TYPES = new HashMap<>();

    static {
        Type cities = new TypeToken<List<FundCitiesBean>>() {}.getType();
        TYPES.put(Constants.LOCATION_COMPANIES_NAME, InsuranceCompany.class);
        TYPES.put(Constants.LOCATION_FUNDLOANS_NAME, cities);
        TYPES.put(Constants.LOCATION_MEDICALCITIES_NAME, cities);
        TYPES.put(Constants.LOCATION_FUNDSCITIES_NAME, cities);
        TYPES.put("supportCompanies", new TypeToken<List<String>>() {}.getType());
    }

    private static StartUpDataManager mInstance;

    /** Parsed packages, dropped when a newer copy is unzipped. */
    private final Map<String, Object> mCache = new HashMap<>();

    private StartUpDataManager() {
    }

    public static synchronized StartUpDataManager getInstance() {
        if (mInstance == null) {
            mInstance = new StartUpDataManager();
        }
        return mInstance;
    }

    private Context getContext() {
        return BXApplication.getApplication();
    }

    /**
     * The list kept in the package named key, e.g. "fundCities" -> List<FundCitiesBean>,
     * "supportCompanies" -> List<String>.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> get(String key) {
        return (List<T>) getObject(key);
    }

    /**
     * The parsed data.json of the package named key ("companies" -> InsuranceCompany), or null
     * when the key is unknown or the file cannot be read.
     */
    public synchronized Object getObject(String key) {
        Object object = mCache.get(key);
        if (object == null && TYPES.containsKey(key)) {
            String json = DataManager.getJsonString(getContext(), key, "data.json");
            try {
                object = new Gson().fromJson(json, TYPES.get(key));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (object != null) {
                mCache.put(key, object);
            }
        }
        return object;
    }

    /**
     * Folder holding the files of a package: the downloaded folder when that copy is in use,
     * otherwise the package name itself, i.e. the folder inside assets.
     */
    public String getSourcePath(String pkg) {
        String sdCardPath = DataManager.getSDCardDataFolderPath(pkg);
        if (DataManager.isGetFileFromSDCard(getContext(), pkg, sdCardPath)) {
            return sdCardPath;
        }
        return pkg;
    }

    /**
     * Url of the page.html of the html package named name.
     */
    public String getHtmlUrl(String name) {
        return DataManager.getStartCheckPackageUrl(getContext(), name);
    }

    /**
     * Version of the package in use: the downloaded one when newer than the bundled one.
     */
    private int getLocalVersion(String pkg) {
        String remote = SharePreferenceUtils.readString(getContext(), pkg + "_version");
        int downloaded = TextUtils.isEmpty(remote) ? DataManager.getSDCardVersion(pkg) : Utils.String2Int(remote);
        return Math.max(DataManager.getInitVersion(getContext(), pkg), downloaded);
    }

    /**
     * Sends the local version of every package to startup/check. The reply's
     * data{pkg:{Version,url}} lists the packages on the server; each one newer than the local copy
     * is downloaded to DOWNLOAD_LOCDATA/<pkg>.zip and unzipped into DOWNLOAD_LOCDATA/<pkg>, then
     * its version is recorded. last_update_time is written once the whole check succeeded.
     */
    public void checkVersion() {
        JSONObject value = new JSONObject();
        for (String pkg : PACKAGES) {
            JsonUtil.putValue(value, pkg, getLocalVersion(pkg));
        }
        Map<String, Object> map = new HashMap<>();
        map.put("cKey", "5ZC05Yas");
        map.put("deviceType", "1");
        map.put("Value", value);
        ApiModel.create().startUpCheck(map)
                .observeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<PackageInfo>>() {
                    @Override
                    public Observable<PackageInfo> call(String s) {
                        return Observable.from(parse(s));
                    }
                })
                .flatMap(new Func1<PackageInfo, Observable<PackageInfo>>() {
                    @Override
                    public Observable<PackageInfo> call(final PackageInfo info) {
                        return new DownloadAPI.Builder()
                                .url(info.url)
                                .folderPath(FileUtils.DOWNLOAD_LOCDATA)
                                .fileName(info.name + ".zip")
                                .build()
                                .download()
                                .map(new Func1<File, PackageInfo>() {
                                    @Override
                                    public PackageInfo call(File file) {
                                        info.zipFile = file;
                                        return info;
                                    }
                                });
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<PackageInfo, String>() {
                    @Override
                    public String call(PackageInfo info) {
                        install(info);
                        return info.name;
                    }
                })
                .subscribe(new ResponseSubscriber<String>() {
                    @Override
                    public void onNext(String s) {
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        SharePreferenceUtils.keepContent(getContext(), "last_update_time",
                                String.valueOf(System.currentTimeMillis()));
                    }
                });
    }

    /**
     * Known packages whose server version is above the local one.
     */
    private List<PackageInfo> parse(String s) {
        List<PackageInfo> list = new ArrayList<>();
        JSONObject data = JsonUtil.getObject(JsonUtil.generateObject(s), "data");
        if (data == null) {
            return list;
        }
        Iterator<String> it = data.keys();
        while (it.hasNext()) {
            String pkg = it.next();
            JSONObject item = JsonUtil.getObject(data, pkg);
            // Only packages the app knows, so a server key never becomes an arbitrary path.
            if (!PACKAGES.contains(pkg) || item == null) {
                continue;
            }
            PackageInfo info = new PackageInfo();
            info.name = pkg;
            info.version = JsonUtil.getInt(item, "Version");
            info.url = JsonUtil.getValue(item, "url");
            if (info.version > getLocalVersion(pkg) && !TextUtils.isEmpty(info.url)) {
                list.add(info);
            }
        }
        return list;
    }

    /**
     * Replaces DOWNLOAD_LOCDATA/<pkg> with the zip's content and records the new version. A
     * failed unzip records nothing, so the next check downloads it again.
     */
    private void install(PackageInfo info) {
        String folder = FileUtils.DOWNLOAD_LOCDATA + "/" + info.name;
        FileUtils.deleteAll(folder);
        if (ZipUtils.upZipFile(info.zipFile.getPath(), folder)) {
            String version = String.valueOf(info.version);
            DataManager.writeStartUpVersionToSDCard(FileUtils.DOWNLOAD_LOCDATA, "version.config",
                    info.name, version);
            SharePreferenceUtils.keepContent(getContext(), info.name + "_version", version);
            synchronized (this) {
                mCache.remove(info.name);
            }
        }
    }

    private static class PackageInfo {
        String name;
        int version;
        String url;
        File zipFile;
    }
}
