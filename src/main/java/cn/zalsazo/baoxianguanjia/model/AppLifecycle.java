/*
 * Coordinates app-wide reactions to app start, foreground and background switches, login and
 * logout through a lazily created singleton bound to the application object. Each hook writes
 * timestamps and flags to shared preferences, then starts asynchronous refreshes: statistics
 * uploads, local HTML and startup data updates, the data version check, the user-info fetch and a
 * two-hour-throttled anti-hijack config download. The anti-hijack config is parsed into a static
 * map that getHijackMap fills lazily from the cached preference string. Results arrive in
 * subscriber callbacks that update stored data and notify listeners by broadcast or RxBus.
 */
package cn.zalsazo.baoxianguanjia.model;

import android.content.Intent;
import android.text.TextUtils;

import cn.zalsazo.baoxianguanjia.application.BXApplication;
import cn.zalsazo.baoxianguanjia.bean.RegisterBean;
import cn.zalsazo.baoxianguanjia.bean.UpdateVersionBean;
import cn.zalsazo.baoxianguanjia.bean.UserInfoRequest;
import cn.zalsazo.baoxianguanjia.data.Broker;
import cn.zalsazo.baoxianguanjia.data.Cards;
import cn.zalsazo.baoxianguanjia.data.Contact;
import cn.zalsazo.baoxianguanjia.data.Fund;
import cn.zalsazo.baoxianguanjia.data.Medical;
import cn.zalsazo.baoxianguanjia.data.Message;
import cn.zalsazo.baoxianguanjia.data.Policy;
import cn.zalsazo.baoxianguanjia.data.StartUpDataManager;
import cn.zalsazo.baoxianguanjia.greendao.database.User;
import cn.zalsazo.baoxianguanjia.rxjava.rxbus.RxBus;
import cn.zalsazo.baoxianguanjia.rxjava.rxbus.event.FromBackgroundEvent;
import cn.zalsazo.baoxianguanjia.rxjava.rxbus.event.LoginEvent;
import cn.zalsazo.baoxianguanjia.rxretrofit.api.ApiModel;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.OKHttpManager;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.exception.APIException;
import cn.zalsazo.baoxianguanjia.rxretrofit.subscriber.ResponseSubscriber;
import cn.zalsazo.baoxianguanjia.utils.AndroidUtils;
import cn.zalsazo.baoxianguanjia.utils.ClickStatisticsUtils;
import cn.zalsazo.baoxianguanjia.utils.JpushUtils;
import cn.zalsazo.baoxianguanjia.utils.SharePreferenceUtils;
import cn.zalsazo.baoxianguanjia.utils.Utils;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class AppLifecycle {

    /**
     * Volatile so the double-checked locking in get() publishes a fully constructed instance to
     * other threads.
     */
    private static volatile AppLifecycle instance;

    /**
     * 是否运行在后台
     */
    private boolean mRunInBackground = false;

    /**
     * 防劫持信息
     */
    private static Map<String, Object> mHijackMap;

    /**
     * 最后一次请求时间
     */
    private static long lastGetInfoTime = 0L;

    /**
     * Application captured once at construction; every preference access and broadcast in this
     * class goes through it.
     */
    private BXApplication context;

    /**
     * Private so get() is the only way in; it stores whatever BXApplication.getApplication()
     * returns at the first get() call.
     */
    private AppLifecycle() {
        context = BXApplication.getApplication();
    }

    public static AppLifecycle get() {
        // The unsynchronized check avoids locking once created; the second check, inside the lock,
        // stops two racing threads from both constructing.
        if (instance == null) {
            synchronized (AppLifecycle.class) {
                if (instance == null) {
                    instance = new AppLifecycle();
                }
            }
        }
        return instance;
    }

    /**
     * Set true by onAppBackground and back to false by onAppForeground; false until the first
     * background switch.
     */
    public boolean getRunInBackground() {
        return mRunInBackground;
    }

    /**
     * 获取防劫持信息
     *
     * @return Map
     */
    public Map<String, Object> getHijackMap() {
        // Lazy load from the cached "hijack_info" preference; if that is empty, parse does
        // nothing, so this returns null and retries the read on the next call.
        if (mHijackMap == null) {
            parse(SharePreferenceUtils.readString(context, "hijack_info"));
        }
        return mHijackMap;
    }

    /**
     * 解析防劫持json信息
     *
     * @param json 返回的json数据
     */
    private void parse(String json) {
        // Empty input leaves any existing map untouched rather than clearing it.
        if (!TextUtils.isEmpty(json)) {
            // Reuses and clears the existing map, so callers already holding the reference see the
            // new values.
            if (mHijackMap == null) {
                mHijackMap = new HashMap<>(4);
            } else {
                mHijackMap.clear();
            }
            // Entries are put one at a time, so a JSONException part-way leaves the keys stored
            // before it in the map without the later ones.
            try {
                JSONObject jsonObject = new JSONObject(json);
                mHijackMap.put("checkKey", jsonObject.getString("checkKey"));
                mHijackMap.put("checkValue", jsonObject.getString("checkValue"));

                JSONObject ipJson = jsonObject.getJSONObject("hostIPs");
                if (ipJson != null) {
                    Iterator<String> it = ipJson.keys();
                    // Each host-to-IP pair is copied as strings into a separate map stored under
                    // "hostIPs".
                    Map<String, String> ipMap = new HashMap<>();
                    while (it.hasNext()) { // 遍历JSONObject
                        String key = it.next();
                        String value = ipJson.getString(key);
                        ipMap.put(key, value);
                    }
                    mHijackMap.put("hostIPs", ipMap);
                }
                mHijackMap.put("loadIPScript", jsonObject.getString("loadIPScript"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * app开始
     */
    public void onAppStart() {

        // 保存app启动的开始时间
        SharePreferenceUtils.keepContent(context, "use_start_time", new Date().getTime());

        // 检查是否更新设备信息
        String lastAppVersion = SharePreferenceUtils.readString(context, "app_version");
        // Device info is uploaded again when the installed version differs from the stored
        // "app_version" or the last upload was not flagged successful.
        boolean isUploadSuccess = SharePreferenceUtils.readBoolean(context, "is_deviceID_uploadSuccess", false);
        if (!AndroidUtils.getVersion(context).equals(lastAppVersion) || !isUploadSuccess) {
            ClickStatisticsUtils.uploadDeviceInfo(context);
        }

        // 上传点击事件
        ClickStatisticsUtils.uploadClickHistory(context);

        // 更新local文件
        HtmlManager.updateLocal();

        // 获取升级数据
        StartUpDataManager.getInstance().checkVersion();

        // 是否有登陆，更新用户信息
        String sKey = SharePreferenceUtils.readString(context, "user_skey");
        // A stored session key is the precondition; without it the login flags are not consulted
        // and no user refresh starts.
        if (!TextUtils.isEmpty(sKey)) {

            // 是否已登陆
            boolean isLogin = SharePreferenceUtils.readBoolean(context, "isLogined", false);
            // 上次登陆方式
            int lastLoginType = SharePreferenceUtils.readInt(context, "login_type", 0);

            // Refreshes when the in-memory flag is already set, or when the stored flag is true
            // and the last login type is not 2; e.g. isLogined true with login_type 2 skips it
            // unless context.isLogin was already true.
            if (context.isLogin || (isLogin && lastLoginType != 2)) {
                context.isLogin = true;
                updateUserInfo();
            }
        }

        // 注册Jpush
        JpushUtils.registerJpushAlias(context.getApplicationContext(), JpushUtils.getAlias(context));

        // Unlike onAppForeground, start runs StartUpDataManager and HtmlManager above without the
        // 30-minute gate.
        checkVersion();

        checkHijackInfo();
    }

    public void onApplicationStart() {
    }

    /**
     * app切到后台
     */
    public void onAppBackground() {
        // Only the flag changes here; timestamps and refreshes happen when the app returns to the
        // foreground.
        mRunInBackground = true;
    }

    /**
     * 请求防劫持信息
     */
    private void checkHijackInfo() {
        // 1000*60*60*2 = 7,200,000 ms, two hours. lastGetInfoTime starts at 0, so the first call
        // in a process always requests; being static, it resets only with the process.
        if (new Date().getTime() - lastGetInfoTime >= 1000 * 60 * 60 * 2) {
            ApiModel.create().checkHijack().subscribe(new Subscriber<String>() {
                @Override
                public void onCompleted() {
                }

                // Errors leave lastGetInfoTime unchanged, so the next start or foreground switch
                // requests again.
                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onNext(String s) {
                    // Only a non-empty body is applied: parsed into the live map, cached for
                    // getHijackMap after a restart, and only then recorded as the throttle time.
                    if (!TextUtils.isEmpty(s)) {
                        parse(s);
                        SharePreferenceUtils.keepContent(context, "hijack_info", s);
                        lastGetInfoTime = new Date().getTime();
                    }
                }
            });
        }
    }

    /**
     * app切到前台
     */
    public void onAppForeground() {
        mRunInBackground = false;

        // Posted on every return to the foreground, before any refresh starts.
        RxBus.get().post(new FromBackgroundEvent("background"));

        // 保存app启动的开始时间
        SharePreferenceUtils.keepContent(context, "use_start_time", new Date().getTime());

        // 检查数据更新
        checkStartUp();

        Long lastUploadTime = SharePreferenceUtils.readLong(context, "click_upload_date", 0L);
        Long nowTime = new Date().getTime();
        String nowStr = Utils.parseCalendarToString(nowTime / 1000);
        String lastTimeStr = Utils.parseCalendarToString(lastUploadTime / 1000);
        // Click history is uploaded when the stored upload time and now, both in seconds and
        // formatted by Utils.parseCalendarToString, give different strings; an empty formatted
        // last time skips it.
        if (!TextUtils.isEmpty(lastTimeStr) && !lastTimeStr.equals(nowStr)) {
            ClickStatisticsUtils.uploadClickHistory(context);
        }

        checkHijackInfo();
    }

    /**
     * 用户登陆后
     *
     * @param account 用户信息
     */
    public void onUserLogin(RegisterBean.AccountInfo account) {
        // Name, session key and user id are stored ahead of the push registration and user-info
        // refresh that follow.
        SharePreferenceUtils.keepContent(context, "user_name", account.UserName);
        UserDataManager.saveSkey(context, account.sKey);
        // 保存userid
        UserDataManager.saveUserID(context, account.Uid);
        // firstLoginData is optional; when absent nothing is written for it.
        if (account.firstLoginData != null) {
            UserDataManager.saveFirstLoginData(account.firstLoginData);
        }
        // 注册推送
        JpushUtils.registerJpushAlias(context, JpushUtils.getAlias(context));
        // 更新用户信息
        updateUserInfo();
        // 更新资讯
        checkVersion();

        // Posted right after the refreshes are started, not after they finish, since those
        // requests are asynchronous.
        RxBus.get().post(new LoginEvent());
    }

    /**
     * 用户退出登陆
     */
    public void onUserLogout() {
        // Clearing the session key makes the next onAppStart skip updateUserInfo; login type is
        // reset to 0 before the push alias is re-registered.
        SharePreferenceUtils.keepContent(context, "isLogined", false);
        UserDataManager.saveSkey(context, "");
        SharePreferenceUtils.keepContent(context, "login_type", 0);
        // 注册推送
        JpushUtils.registerJpushAlias(context, JpushUtils.getAlias(context));
    }

    /**
     * 数据升级检查
     */
    public void checkVersion() {
        // The message refresh starts regardless of the version response; every other refresh waits
        // for the server's version numbers.
        new Message().updateFromWeb();
        ApiModel.create().checkVersion().subscribe(new ResponseSubscriber<UpdateVersionBean>() {
            @Override
            public void onNext(UpdateVersionBean bean) {
                // Local version record for the current user, compared below with the server's card
                // and avatar versions.
                User loginUser = UserDataManager.getUserDataVersion(context);
                // Fund, medical, policy and contact data each receive the server's version and
                // decide themselves whether to refresh; brokers refresh unconditionally.
                new Fund().checkVersion(bean.data.getF_version());
                new Medical().checkVersion(bean.data.getM_version());
                new Policy().checkVersion(bean.data.getP_version());
                new Contact().checkVersion(bean.data.getI_version());
                new Broker().updateFromWeb();
                // 更新保单图片
                ApiModel.create().getFamilyPolicyImage(OKHttpManager.generalizeBaseParams(context))
                        .subscribe(new ResponseSubscriber<Object>() {
                            // The policy image response is discarded here.
                            @Override
                            public void onNext(Object o) {
                            }
                        });
                //更新卡劵
                if (bean.data.getC_version() != loginUser.getC_version()) {
                    Cards.updateCard(context, loginUser.getC_version());
                }

                // 更新头像
                if (bean.data.getH_version() != loginUser.getH_version() || DataManager.getUserInfo(context) == null) {
                    // Runs when the H version changed or no user info is cached; saving the new H
                    // version means a later check with matching versions and cached info skips the
                    // fetch.
                    UserDataManager.getHeaderBitmap(context);
                    loginUser.setH_version(bean.data.getH_version());
                    UserDataManager.updateUserVersion(context, loginUser);
                }
            }
        });
    }

    /**
     * 检查各个文件更新情况
     */
    private void checkStartUp() {
        //检查版本升级
        checkVersion();

        // A missing "last_update_time" skips the startup and HTML refresh; otherwise they run once
        // the stored time is at least 30 minutes old (1000*60*30 = 1,800,000 ms).
        String lastTimeStr = SharePreferenceUtils.readString(context, "last_update_time");
        if (!TextUtils.isEmpty(lastTimeStr)) {
            Long lastTime = Utils.String2Long(lastTimeStr);
            if (new Date().getTime() - lastTime >= 1000 * 60 * 30) {
                StartUpDataManager.getInstance().checkVersion();
                HtmlManager.updateLocal();
            }
        }
    }

    /**
     * 更新用户信息
     */
    public void updateUserInfo() {
        // The avatar saved for this uid (by an upload or a fetch): checkVersion fetches one only
        // when the server's H version changes, and logout clears headerImg.
        BXApplication.getApplication().headerImg = DataManager.getImageHeader(context);
        // Success and API error both broadcast "broadcast_login", so receivers hear back either
        // way; on success the user info is stored first.
        ApiModel.create().getUserInfo().subscribe(new ResponseSubscriber<UserInfoRequest>() {
            @Override
            public void onNext(UserInfoRequest userInfoRequest) {
                DataManager.setUserInfo(context, userInfoRequest.data);
                Intent loginIntent = new Intent("broadcast_login");
                context.sendBroadcast(loginIntent);
            }

            @Override
            public void apiError(APIException e) {
                Intent loginIntent = new Intent("broadcast_login");
                context.sendBroadcast(loginIntent);
            }
        });
    }
}
