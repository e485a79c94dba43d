package cn.zalsazo.baoxianguanjia;

import cn.zalsazo.baoxianguanjia.application.BXApplication;
import cn.zalsazo.baoxianguanjia.model.UserDataManager;
import cn.zalsazo.baoxianguanjia.rxretrofit.host.HostConfig;
import cn.zalsazo.baoxianguanjia.utils.SharePreferenceUtils;

import java.security.Permission;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import rx.plugins.RxJavaPlugins;
import stubserver.StubServer;

/** The app as the manifest starts it (BXApplication), with its hosts pointed at the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTest.App.class)
public abstract class AppTest {
    protected static StubServer server;

    /**
     * BXApplication, with RxJava's plugins reset first: RxJava 1 takes one error handler per
     * process and each test's BXApplication registers one. An error in any call puts RxJava's
     * default one in place when none is registered, so the reset comes as late as it can, and
     * each test lets its calls end first (settle).
     */
    public static class App extends BXApplication {
        @Override
        public void onCreate() {
            RxJavaPlugins.getInstance().reset();
            super.onCreate();
        }
    }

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

    /** Waits for the calls still under way: until the server has had no request for 300 ms. */
    @After
    public void settle() throws Exception {
        for (int seen = -1; seen != server.requests().size(); ) {
            seen = server.requests().size();
            ShadowLooper.idleMainLooper();
            Thread.sleep(300);
        }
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

    /** Runs an action that must end the app, trapping System.exit; returns the exit status. */
    protected static int exitStatus(Callable<?> action) throws Exception {
        SecurityManager system = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException(String.valueOf(status));
            }
        });
        try {
            action.call();
        } catch (SecurityException e) {
            return Integer.parseInt(e.getMessage());
        } finally {
            System.setSecurityManager(system);
        }
        throw new AssertionError("the app did not end");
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
