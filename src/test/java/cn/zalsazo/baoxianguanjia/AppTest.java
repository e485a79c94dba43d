package cn.zalsazo.baoxianguanjia;

import cn.zalsazo.baoxianguanjia.application.BXApplication;
import cn.zalsazo.baoxianguanjia.model.UserDataManager;
import cn.zalsazo.baoxianguanjia.rxretrofit.host.HostConfig;
import cn.zalsazo.baoxianguanjia.utils.SharePreferenceUtils;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import rx.plugins.RxJavaPlugins;
import stubserver.StubServer;

/** The app as the manifest starts it (BXApplication), with its hosts pointed at the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = StubServer.start();
            System.setProperty(HostConfig.SERVER_SETTING, server.url());
        }
    }

    /** The app's preferences helper keeps the first test's context for the whole run: start clean. */
    @Before
    public void clearPreferences() {
        SharePreferenceUtils.getDefaultSharedPreferences(null).edit().clear().commit();
    }

    /** RxJava 1 takes one error handler per process; each test's BXApplication registers one. */
    @After
    public void resetRxJava() {
        RxJavaPlugins.getInstance().reset();
    }

    protected static BXApplication app() {
        return BXApplication.getApplication();
    }

    /** Saves the account's session as the app does after a login. */
    protected static void signIn(StubServer.Account account) {
        UserDataManager.saveUserID(app(), account.uid);
        UserDataManager.saveSkey(app(), account.sKey);
        app().isLogin = true;
    }

    /** Runs the main looper until the condition holds (work on other threads included), 10 s at most. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
