/*
 * Holds a sample ID-card number and phone number along with a verbose log helper. Its test only
 * runs the base setup check.
 */
package cn.zalsazo.baoxianguanjia.test;

import android.test.AndroidTestCase;
import android.util.Log;

public class UtilsTest extends AndroidTestCase {

    public static final String ID_CARD = "000000200001010000";
    public static final String PHONE = "13800000002";

    @Override
    public void testAndroidTestCaseSetupProperly() {
        super.testAndroidTestCaseSetupProperly();
    }

    public void v(String msg) {
        Log.v(getClass().getCanonicalName(), msg);
    }
}
