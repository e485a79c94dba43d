/*
 * Robolectric tests of the app update flow. publish posts release 1.7.0 with its metadata and a
 * 150 KB apk to the release service. Starting MainActivity or UpdateActivity asks that service for
 * updates and may show a hint dialog. Confirming the hint downloads the apk with a progress
 * dialog, and the installer starts only when the file's package and signature match the installed
 * app. The count_showUpdate and last_show_dialog preferences limit the hint per day unless the
 * release has upType 0. When the check fails, the new-version marks stay hidden.
 */
package cn.zalsazo.baoxianguanjia.updateapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import cn.zalsazo.baoxianguanjia.AppTest;
import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.main.MainActivity;
import cn.zalsazo.baoxianguanjia.test.UpdateActivity;
import cn.zalsazo.baoxianguanjia.user.AboutUsActivity;
import cn.zalsazo.baoxianguanjia.utils.FileUtils;
import cn.zalsazo.baoxianguanjia.utils.SharePreferenceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ShellApi;

public class UpdateTest extends AppTest {

    /** Both tests publish (and so replace) release 1.7.0, so neither sees the other's. */
    private static byte[] publish(String count, String type) throws Exception {
        // The apk is 150 * 1024 bytes of the value 7; the progress dialog later reports this size
        // as 150.00KB.
        byte[] apk = new byte[150 * 1024];
        Arrays.fill(apk, (byte) 7);
        ShellApi.of(server).publish(new JSONObject().put("upVersion", "1.7.0").put("upTitle", "保险管家 1.7.0")
                .put("upContent", "修复已知问题").put("upCount", count).put("upType", type), apk);
        return apk;
    }

    private static AlertDialog awaitHint() throws Exception {
        // The update check runs in the background, so the test polls for the dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("保险管家 1.7.0", ((TextView) hint.findViewById(R.id.update_hint_title_tv)).getText().toString());
        return hint;
    }

    @Test
    public void newerVersionAtStartIsDownloadedAndHandedToTheInstaller() throws Exception {
        byte[] apk = publish("3", "1");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog hint = awaitHint();
        assertEquals("修复已知问题", ((TextView) hint.findViewById(R.id.update_hint_content_tv)).getText().toString());
        // Showing the hint for the first time sets count_showUpdate to 1.
        assertEquals("1", SharePreferenceUtils.readString(app(), "count_showUpdate"));

        // the downloaded file is this app, signed as the installed one
        File file = new File(FileUtils.DOWNLOAD_APK, "YiBaoXian1.7.0.apk");
        // Archive info for the expected download path reports the app's package name and one
        // signature, and the installed package is given the same signature, so the downloaded file
        // matches.
        PackageInfo archive = new PackageInfo();
        archive.packageName = app().getPackageName();
        archive.signatures = new Signature[]{new Signature("0a0b0c")};
        shadowOf(app().getPackageManager()).setPackageArchiveInfo(file.getAbsolutePath(), archive);
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).signatures = archive.signatures;

        // The assertion expects the block's exit status to be 0; the wait that never succeeds only
        // keeps the block running while the download and install steps proceed.
        assertEquals(0, exitStatus(() -> {
            hint.findViewById(R.id.update_hint_ok_btn).performClick();
            waitFor(() -> false);
            return null;
        }));
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        // The progress dialog is left showing its finished state: 100 percent and 150.00KB out of
        // 150.00KB.
        assertEquals("100.0%", ((TextView) progress.findViewById(R.id.update_download_persent_tv)).getText().toString());
        assertEquals("150.00KB / 150.00KB", ((TextView) progress.findViewById(R.id.update_download_total_tv)).getText().toString());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        // The installer is asked to view the file's URI with the Android package archive MIME
        // type.
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(file), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void hintKeepsItsDailyLimitUnlessForcedAndAForeignApkIsNotInstalled() throws Exception {
        publish("1", "1");
        // The preferences say one hint was already shown today, so the start-up check shows none;
        // the wait only makes sure that check was requested.
        SharePreferenceUtils.keepContent(app(), "count_showUpdate", "1");
        SharePreferenceUtils.keepContent(app(), "last_show_dialog", UpdateHelper.getHelper().getToday());
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> server.requests().contains(ShellApi.UPDATES + "/app/index.php"));

        // Republishing with upType 0 replaces the release, and UpdateActivity's check shows the
        // hint despite the daily limit, without a cancel button.
        publish("1", "0");
        UpdateActivity dev = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        AlertDialog hint = awaitHint();
        // Exactly one shown dialog confirms that the start-up check showed none.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(View.GONE, hint.findViewById(R.id.update_hint_cancel_btn).getVisibility());

        hint.findViewById(R.id.update_hint_ok_btn).performClick();
        final AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        // No archive info was registered for this file, so it fails the package check: the
        // progress dialog closes, the file is removed and no installer starts.
        waitFor(() -> !progress.isShowing());
        assertFalse(new File(FileUtils.DOWNLOAD_APK, "YiBaoXian1.7.0.apk").exists());
        assertNull(shadowOf(dev).getNextStartedActivity());
    }

    @Test
    public void versionMarksStayHiddenWhenTheCheckFails() throws Exception {
        String check = ShellApi.UPDATES + "/app/index.php";
        int before = Collections.frequency(server.requests(), check);
        server.route(check, false, r -> {
            throw new IllegalStateException("update service down"); // answered with HTTP 500
        });
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ((RadioButton) main.findViewById(R.id.main_bottom_user_rb)).setChecked(true);
            AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
            // Three more checks are expected than before: at start-up, on selecting the mine tab,
            // and on opening About; counting from the earlier total ignores requests made by other
            // tests.
            waitFor(() -> Collections.frequency(server.requests(), check) == before + 3); // start, mine tab, about
            settle();
            // Using assertNotEquals with VISIBLE accepts either GONE or INVISIBLE.
            assertNotEquals(View.VISIBLE, main.findViewById(R.id.tip_version).getVisibility());
            assertNotEquals(View.VISIBLE, about.findViewById(R.id.new_version).getVisibility());
        } finally {
            new ShellApi(server); // the release service again, for the other tests
        }
    }
}
