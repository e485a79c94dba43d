/*
 * Builds an update-check request carrying the app version name and a device type of "1", then
 * registers a listener that logs the response string. No assertion is made on the reply.
 */
package cn.zalsazo.baoxianguanjia.test;

import android.test.AndroidTestCase;
import android.util.Log;

import cn.zalsazo.baoxianguanjia.http.BaseRequest;
import cn.zalsazo.baoxianguanjia.http.StringRequest;
import cn.zalsazo.baoxianguanjia.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class HttpTest extends AndroidTestCase {
    @Override
    protected void setUp() throws Exception {
        super.setUp();

    }

    @Override
    public void testAndroidTestCaseSetupProperly() {
        super.testAndroidTestCaseSetupProperly();
        String url = "http://up.app-host.example/index.php";
        Map<String, String> params = new HashMap<>();
        // Appending "" makes the value a String; a null version name becomes the text "null".
        params.put("upVersion", Utils.getAppVersionName(mContext) + "");
        params.put("dType", "1");
        StringRequest stringRequest = new StringRequest(url, params);
        stringRequest.setOnSuccessedListener(new BaseRequest.OnRequestSuccessedListener() {
            @Override
            public void onRequestSuccessed(Object obj) {
                v((String) obj);
            }
        });
    }

    /**
     * Logs at error level under the simple class name.
     */
    public void v(String msg) {
        Log.e(getClass().getSimpleName(), msg);
    }
}
