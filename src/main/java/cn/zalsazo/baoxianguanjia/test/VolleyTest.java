/*
 * Runs the base setup check, then calls the search helper with a one-character key.
 */
package cn.zalsazo.baoxianguanjia.test;

import android.test.AndroidTestCase;

public class VolleyTest extends AndroidTestCase {
    @Override
    public void testAndroidTestCaseSetupProperly() {
        super.testAndroidTestCaseSetupProperly();
        searchByDrugsName("阿");
    }

    private void searchByDrugsName(final String key) {
    }

}
