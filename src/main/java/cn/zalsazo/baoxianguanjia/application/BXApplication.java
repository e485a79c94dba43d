/*
 * Process-wide setup and shared state for the app. onCreate stores the instance in a static field,
 * then initialises preferences, networking, error handling, push, maps and cache folders. It then
 * records the screen size and density and configures the image loader with an LRU disk cache whose
 * network URIs pass through HostConfig.resolve. It also lazily opens one greenDAO database and
 * session for the whole process, keeps a list of open activities for finishAll, and owns a
 * three-thread pool for background work.
 */
package cn.zalsazo.baoxianguanjia.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;
import cn.zalsazo.baoxianguanjia.cache.DiskCacheSingleInstance;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreConfig;
import cn.zalsazo.baoxianguanjia.greendao.database.DaoMaster;
import cn.zalsazo.baoxianguanjia.greendao.database.DaoSession;
import cn.zalsazo.baoxianguanjia.log.CrashHandler;
import cn.zalsazo.baoxianguanjia.model.DataManager;
import cn.zalsazo.baoxianguanjia.rxjava.GlobalRxJavaErrorHandler;
import cn.zalsazo.baoxianguanjia.rxretrofit.host.HostConfig;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.OKHttpManager;
import cn.zalsazo.baoxianguanjia.utils.CacheUtil;
import cn.zalsazo.baoxianguanjia.utils.FragmentFactory;

import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BXApplication extends Application {

    private static final String TAG = "BXDD/BXApplication";
    /**
     * A fixed pool of three threads created in the constructor; callers submit work to it through
     * getExecutorService.
     */
    private ExecutorService executorService;
    public boolean isLogin = false;
    /**
     * Set at the start of onCreate, so getApplication returns null before the Application has been
     * created.
     */
    private static BXApplication mApplication;
    public ImageLoader imageLoader;
    public DisplayImageOptions defaultOption;
    private List<Activity> activityList;
    public Bitmap headerImg;

    /**
     * density, windowHeight and windowWidth are read once by getWindowInfo during onCreate; the
     * upload adapter reads windowWidth from here.
     */
    public float density;

    public boolean isInit = false;//程序是否初始化

    public int windowHeight;// 保存屏幕高
    public int windowWidth;// 保存屏幕宽

    public static Date lastUpdateTime = null;

    public int mActivityCount;

    public String LAST_PAUSE_ACTIVITY;

    /**
     * Both are static and built lazily on first request, then shared by every caller, for example
     * each BaseActivity.
     */
    private static DaoMaster daoMaster; // greenDao数据库管理类
    private static DaoSession daoSession; // greenDao数据库session

    public BXApplication( ) {
        activityList = new LinkedList<Activity>();
        executorService = Executors.newFixedThreadPool(3);
    }

    /**
     * 取得DaoMaster单例静态对象.
     *
     * @param context context
     * @return DaoMaster
     */
    public static DaoMaster getDaoMaster(Context context) {
        // Only the first call uses its context: it opens "YiBaoXian_db" and creates the greenDAO
        // tables, where true means tables that already exist are left alone.
        if (daoMaster == null) {
            DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(context, "YiBaoXian_db",
                    null);
            daoMaster = new DaoMaster(helper.getWritableDatabase());
            DaoMaster.createAllTables(helper.getWritableDatabase(), true);
        }
        return daoMaster;
    }

    /**
     * 取得DaoSession单例对象
     * @param context context
     * @return DaoSession
     */
    public static DaoSession getDaoSession(Context context) {
        // Builds the master first if needed, then makes one session that later calls reuse.
        if (daoSession == null) {
            if (daoMaster == null) {
                daoMaster = getDaoMaster(context);
            }
            daoSession = daoMaster.newSession();
        }
        return daoSession;
    }

    public static BXApplication getApplication(){
        return mApplication;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any initialisation, so getApplication is non-null for the rest of
        // startup and afterwards.
        mApplication = this;
        /****************************************************************************************************************
         * 注意点：
         * 涉及到操作SharedPreferences，ImageLoad，OKHttp的操作，都需要在Application的onCreate方法中进行初始化，
         * 按需进行初始化
         ***************************************************************************************************************/
        DataManager.init(this);//SharedPreference初始化操作
        CoreConfig.init(this);
        OKHttpManager.init(this);//OKHTTP 网络请求框架，初始化
        GlobalRxJavaErrorHandler.init();//RxJava 错误处理初始化
        CrashHandler.getInstance().init(this);//全局异常处理初始化
        DiskCacheSingleInstance.getInstance().init(getApplicationContext());
        JPushInterface.init(this);//极光推送初始化
        SDKInitializer.initialize(getApplicationContext());//百度地图初始化
        CacheUtil.init(getApplicationContext());//文件缓存目录的初始化
        // isInit becomes true after the SDK and cache setup but before the window metrics and the
        // image loader are ready.
        isInit = true;
        // Runs before initImageLoader and before any activity is created, so windowWidth is filled
        // when the adapters read it.
        getWindowInfo();//获取手机窗口大小
        initImageLoader();//图片初始化框架初始化
        FragmentFactory.getFactory().clear();//清空fragmentMap
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
    /*********************************************************************************
     * 获取屏幕的宽、高和密度，密度无效时默认为2.0
     *********************************************************************************/
    private void getWindowInfo(){
        // widthPixels and heightPixels follow the orientation at the moment of this call and are
        // not read again later.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        Display d = wm.getDefaultDisplay();
        d.getMetrics(dm);
        windowWidth = dm.widthPixels;
        windowHeight = dm.heightPixels;
        density = dm.density;
        if (density <= 0) {
            density = 2.0f;
        }
    }


    /**********************************************************
     * 在需要执行异步耗时任务时，可向这里发送任务
     * 请使用getExecutorService().submit(runnable);
     * @return
     **********************************************************/
    public ExecutorService getExecutorService() {
        return this.executorService;
    }

    /*********************************************************************************************************************
     * 初始化图片缓存框架，磁盘缓存目录为应用私有目录broker
     **********************************************************************************************************************/
    private void initImageLoader(){
        // Context.getDir creates the folder, under the name "app_broker", in the app's private
        // data directory if it does not exist yet.
        String cache_path = getDir("broker", Context.MODE_PRIVATE).getAbsolutePath();

        // Makes sure the path ends with one slash whether or not getDir's path already had one.
        cache_path = cache_path.endsWith("/") ? cache_path : cache_path + "/";

        File cacheDir = new File(cache_path);

        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);

        // 配置 “局部初始化”
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()//
                .cacheInMemory(true)//
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(100)).build();

        // 配置 “全局初始化”
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheExtraOptions(480, 800)
                .threadPoolSize(3)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024).diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).diskCacheFileCount(100)
                .diskCache(createDiskCache(cacheDir))
                .defaultDisplayImageOptions(defaultOptions)
                .imageDownloader(new BaseImageDownloader(this, 5 * 1000, 30 * 1000) { // connectTimeout (5 s), readTimeout (30 s)
                    // Overrides only the network case: each remote URI goes through
                    // HostConfig.resolve before the download, while other kinds of URI use the
                    // base class unchanged.
                    @Override
                    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
                        return super.getStreamFromNetwork(HostConfig.resolve(imageUri), extra);
                    }
                })
                .writeDebugLogs()
                .build();
        // 初始化ImageLoader
        imageLoader = ImageLoader.getInstance();
        // The global ImageLoader singleton is set up once here with a 2 MB memory cache, a disk
        // cache of 50 MB and 100 files, and LIFO loading, so the most recently requested images
        // load first.
        imageLoader.init(configuration);

        // A second, public option set that callers must pass in themselves: ARGB_8888 decoding and
        // a 500 ms fade for images from the network or disk but not from memory.
        defaultOption = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(500, true, true, false))
                .build();
    }

    /**
     * Uses an LRU disk cache of 50 MB and 100 files, named by MD5. If building it throws
     * IOException, it falls back to a cache with no limits in the same folder.
     */
    private DiskCache createDiskCache(File cacheDir) {
        try {
            return new LruDiskCache(cacheDir, null, new Md5FileNameGenerator(), 50 * 1024 * 1024, 100);
        } catch (IOException e) {
            return new UnlimitedDiskCache(cacheDir);
        }
    }

    /************************************************************************************
     * Activity堆栈控制
     * 保存打开的所有的activity，以备退出时一起关闭
     ************************************************************************************/

    public List<Activity> getActivityList() {
        // Builds the list again after finishAll has set it to null.
        if (activityList == null) {
            activityList = new LinkedList<Activity>();
        }
        return activityList;
    }

    public void addActivity(Activity activity) {
        // Both add and remove do nothing while the list is null, which is the case after finishAll
        // until getActivityList is called.
        if (activity != null && activityList != null) {
            activityList.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        if (activity != null && activityList != null) {
            activityList.remove(activity);
        }
    }

    /***
     * 关闭程序
     */
    public void finishAll() {
        // With a non-empty list, Runtime.exit(0) runs inside the loop and ends the process; with
        // an empty list the loop does nothing and only the list is set to null.
        for (Iterator<Activity> it = activityList.iterator(); it.hasNext(); ) {
            Activity activity = it.next();
            activity.finish();
            it.remove();
            Runtime.getRuntime().exit(0);
            System.exit(0);
        }
        activityList = null;
    }

}
