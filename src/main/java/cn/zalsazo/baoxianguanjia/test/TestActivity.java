/*
 * Provides a manual test screen. Each click runs upload, which passes this activity to
 * CrashHandler to send the error log. The remaining methods build string and file requests against
 * the update, image and SMS endpoints, and either log the replies or leave their success listeners
 * empty.
 */
package cn.zalsazo.baoxianguanjia.test;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.http.BaseRequest;
import cn.zalsazo.baoxianguanjia.http.FileRequest;
import cn.zalsazo.baoxianguanjia.http.StringRequest;
import cn.zalsazo.baoxianguanjia.log.CrashHandler;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class TestActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_view);
    }

    public void onClick(View view) {
        upload();
    }

    private void testUnicode() {
        String s = "{\"upTitle\":\"android\\u7248\\u672c\\u5347\\u7ea7\\u6807\\u9898\",\"upContent\":\"\\u7248\\u672c\\u5347\\u7ea7\\u5185\\u5bb9\",\"upVersion\":\"2.0.0\",\"upCount\":\"3\",\"upUrl\":\"http:\\/\\/down.shouji.kuwo.cn\\/star\\/mobile\\/KuwoPlayerV3_6.9.8.0_kw.apk\",\"upType\":1}";
        String temp = BaseRequest.convertUnicode(s);
        v(temp);
    }

    public void upload() {
        CrashHandler.uploadErrorLog(this);
    }

    /**
     * Downloads the update endpoint's response into test.apk under ybx/test on external storage;
     * success needs no handling.
     */
    private void testUpdate() {
        // Joins the external storage directory with the ybx/test/ subfolder, so setFile receives a
        // folder path ending in a slash.
        final String ROOT_STORAGE = Environment.getExternalStorageDirectory() + "/ybx/test/";
        FileRequest fileRequest = new FileRequest("http://up.app-host.example/ybx/index.php");
        fileRequest.setFile(ROOT_STORAGE, "test.apk");
        fileRequest.setOnSuccessedListener(new BaseRequest.OnRequestSuccessedListener() {
            @Override
            public void onRequestSuccessed(Object obj) {
            }
        });
        fileRequest.execute();
    }

    /**
     * Same flow as testUpdate, but the source is an image URL and the target file is snow.jpg.
     */
    private void testFile() {
        final String ROOT_STORAGE = Environment.getExternalStorageDirectory() + "/ybx/test/";
        String imageUrl = "http://pic4.nipic.com/20091126/2952801_104536915347_2.jpg";
        FileRequest fileRequest = new FileRequest(imageUrl);
        fileRequest.setFile(ROOT_STORAGE, "snow.jpg");
        fileRequest.setOnSuccessedListener(new BaseRequest.OnRequestSuccessedListener() {
            @Override
            public void onRequestSuccessed(Object obj) {
            }
        });
        fileRequest.execute();
    }

    public void testString() {
        String url2 = "http://up.app-host.example/ybx/index.php";
        Map<String, String> map = new HashMap<String, String>();
        map.put("upVersion", getLocalVersionName());
        map.put("dType", "1");
        // Uses the three-argument constructor with false, unlike the other requests here.
        StringRequest stringRequest = new StringRequest(url2, map, false);
        stringRequest.setOnSuccessedListener(new BaseRequest.OnRequestSuccessedListener() {
            @Override
            public void onRequestSuccessed(Object obj) {
                String temp = null;
                try {
                    // Re-encodes the reply with the platform default charset and decodes those
                    // bytes as UTF-8. If the encoding is unsupported, temp stays null and v skips
                    // logging.
                    temp = new String(((String) obj).getBytes(), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                v(temp);
            }
        });
        stringRequest.execute();
    }

    /**
     * Posts a single phone parameter to the SMS endpoint and logs the reply string.
     */
    public void testSms() {

        String url = "http://www.app-host.example/util/sms";
        Map<String, String> map = new HashMap<String, String>();
        map.put("phone", "13800000001");
        StringRequest stringRequest = new StringRequest(url, map);
        stringRequest.setOnSuccessedListener(new BaseRequest.OnRequestSuccessedListener() {
            @Override
            public void onRequestSuccessed(Object obj) {
                v((String) obj);
            }
        });
        stringRequest.execute();

    }

    /**
     * Returns "0" when the installed version name is null or empty. It returns "" when the package
     * lookup throws, since that initial value is never replaced.
     */
    public String getLocalVersionName() {
        String versionName = "";
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "0";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    /**
     * Skips null, so callers can pass a failed conversion result without a check.
     */
    public void v(String s) {
        if (s != null) {
            Log.e(getClass().getSimpleName(), s);
        }
    }

}
