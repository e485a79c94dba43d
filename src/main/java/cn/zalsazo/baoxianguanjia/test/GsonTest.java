/*
 * Checks that Gson parses the JSON object {"data":[]} into a Bean whose data array is empty. The
 * parsing runs in setUp and the length check runs in the test method.
 */
package cn.zalsazo.baoxianguanjia.test;

import android.test.AndroidTestCase;

import com.google.gson.Gson;

public class GsonTest extends AndroidTestCase {
    private Gson mGson;
    private String mEmptyJson;
    private Bean mBean;

    public GsonTest() {
        mGson = new Gson();
        mEmptyJson = "{\"data\":[]}";
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        mBean = mGson.fromJson(mEmptyJson, Bean.class);
    }

    @Override
    public void testAndroidTestCaseSetupProperly() {
        super.testAndroidTestCaseSetupProperly();
        assertEquals(mBean.data.length, 0);
    }

    /**
     * Gson fills the data field by its name, matching the "data" key in the JSON.
     */
    class Bean {
        Object[] data;
    }
}
