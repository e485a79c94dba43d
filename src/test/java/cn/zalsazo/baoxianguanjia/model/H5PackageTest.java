/*
 * Checks the H5 web packages: they are fetched and unpacked locally when a page first asks for
 * one, and replaced when the server publishes newer ones. The test opens a WebViewActivity and
 * asks its bridge for a fundAdd page. It compares the unpacked file with the server's copy. It
 * then publishes new files, runs StartActivity again and waits for both package kinds to update.
 * Startup packages are served through a content: url, read back here with the content resolver.
 */
package cn.zalsazo.baoxianguanjia.model;

import static cn.zalsazo.baoxianguanjia.base.WebPagesTest.bridge;
import static cn.zalsazo.baoxianguanjia.base.WebPagesTest.next;
import static cn.zalsazo.baoxianguanjia.base.WebPagesTest.open;
import static cn.zalsazo.baoxianguanjia.base.WebPagesTest.web;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import cn.zalsazo.baoxianguanjia.AppTest;
import cn.zalsazo.baoxianguanjia.StartActivity;
import cn.zalsazo.baoxianguanjia.base.WebViewActivity;
import cn.zalsazo.baoxianguanjia.utils.FileUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class H5PackageTest extends AppTest {

    private static String read(File file) throws Exception {
        // A missing file reads as an empty string, so the polling in waitFor can compare contents
        // before the unzip has written anything.
        return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    @Test
    public void packagesAreDownloadedAndNewerOnesReplaceThem() throws Exception {
        WebViewActivity host = open(WebViewActivity.class, new Intent(app(), WebViewActivity.class)
                .putExtra("intent_url", "http://fw.example/index.php/find/index"));
        // pageType 2 asks for a package by kind and city; the city 北京 ends up under the beijing
        // folder.
        bridge(host).openH5Page("{\"pageType\":2,\"type\":\"fundAdd\",\"name\":\"北京\",\"title\":\"公积金登记\"}");
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        File page = new File(FileUtils.LOCAL_HTML_ROOT + "/fundAdd/beijing/page.html");
        assertEquals("file:///" + page.getPath(), web(next(host)).getLastLoadedUrl());
        // The unpacked page must match the server's source file byte for byte.
        assertEquals(read(new File("stubs/data/h5/fundAdd/北京/page.html")), read(page));

        // a newer package on the server replaces both kinds on the next start
        server.putH5File("fundAdd", "北京", "page.html", "<h1>新版登记</h1>".getBytes(StandardCharsets.UTF_8));
        // putStartupFile returns the version it published, which the app is expected to record
        // once it has unpacked the file.
        int version = server.putStartupFile("singleCard", "page.html", "<h1>新卡券</h1>".getBytes(StandardCharsets.UTF_8));
        open(StartActivity.class, new Intent());
        // the version is recorded after the unzip that the url already shows, so wait for it too
        waitFor(() -> read(page).equals("<h1>新版登记</h1>")
                && DataManager.getStartCheckPackageUrl(app(), "singleCard").startsWith("content:")
                && DataManager.getSDCardVersion("singleCard") == version);
        assertEquals(version, DataManager.getSDCardVersion("singleCard"));

        // pageType 1 asks for a startup package by name alone.
        bridge(host).openH5Page("{\"pageType\":1,\"name\":\"singleCard\",\"title\":\"卡券\"}");
        String url = web(next(host)).getLastLoadedUrl();
        assertEquals(DataManager.HTML_DATA + "/singleCard/page.html", url);
        // 100 bytes is enough for this short page; the count returned by the single read trims the
        // buffer to what was served.
        byte[] served = new byte[100];
        int n = app().getContentResolver().openInputStream(Uri.parse(url)).read(served);
        assertEquals("<h1>新卡券</h1>", new String(served, 0, n, StandardCharsets.UTF_8));
    }
}
