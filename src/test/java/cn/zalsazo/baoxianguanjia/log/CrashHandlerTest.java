/*
 * Checks that an uncaught exception is written to a dated log file and that TestActivity's click
 * uploads stored logs to the stub server and empties the log directory. crash hands an exception
 * straight to the default handler inside exitStatus, so the handler's exit is caught and its
 * status checked. The second test denies phone-state permission and still requires a non-empty
 * device id in the upload.
 */
package cn.zalsazo.baoxianguanjia.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import cn.zalsazo.baoxianguanjia.AppTest;
import cn.zalsazo.baoxianguanjia.test.TestActivity;
import cn.zalsazo.baoxianguanjia.utils.FileUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.ShellApi;

public class CrashHandlerTest extends AppTest {

    @Test
    public void crashIsLoggedAndTheDevScreenUploadsIt() throws Exception {
        // Storage must read as mounted for the log to be written under LOG_SAVEPATH.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");

        crash("保单解析失败");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Logs are named error_ plus today's yyyy-MM-dd date.
        File log = new File(FileUtils.LOG_SAVEPATH, "error_" + today + ".txt");
        assertTrue(FileUtils.File2String(log).contains("保单解析失败"));

        Robolectric.buildActivity(TestActivity.class).setup().get().onClick(null);
        // Done once the server holds a log and the log directory is empty, the upload having
        // removed the files it sent.
        waitFor(() -> !ShellApi.of(server).crashLogs().isEmpty() && new File(FileUtils.LOG_SAVEPATH).list().length == 0);
        JSONObject upload = ShellApi.of(server).crashLogs().get(0);
        assertEquals(today, upload.getString("aTime"));
        assertEquals("860000000000001", upload.getString("dId"));
        assertEquals("1.6.0", upload.getString("aVersion"));
        assertTrue(upload.getString("log").contains("versionName=1.6.0"));
    }

    @Test
    public void storedLogIsUploadedWithAFallbackIdWhenPhoneStateIsDenied() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        crash("保单解析失败");

        // Counting first, so only the log sent by this test is checked.
        int before = ShellApi.of(server).crashLogs().size();
        Robolectric.buildActivity(TestActivity.class).setup().get().onClick(null);
        waitFor(() -> ShellApi.of(server).crashLogs().size() > before && new File(FileUtils.LOG_SAVEPATH).list().length == 0);
        assertFalse(ShellApi.of(server).crashLogs().get(before).getString("dId").isEmpty());
    }

    /** Throws an uncaught exception at the app's handler, which stores the log and ends the app. */
    private static void crash(String message) throws Exception {
        // exitStatus must report 0 as the code the handler ends the app with.
        assertEquals(0, exitStatus(() -> {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException(message));
            return null;
        }));
    }
}
