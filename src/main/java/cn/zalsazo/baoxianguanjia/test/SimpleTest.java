/*
 * Tests that a dotted "yyyy.MM.dd" date string parses into the expected year, month and day. The
 * class also holds helpers for comparing version strings and for formatting Unix timestamps.
 */
package cn.zalsazo.baoxianguanjia.test;

import android.test.AndroidTestCase;
import android.text.TextUtils;
import android.util.Log;

import cn.zalsazo.baoxianguanjia.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SimpleTest extends AndroidTestCase {

    int version = 0;

    @Override
    protected void setUp() throws Exception {
        super.setUp();

    }

    @Override
    public void testAndroidTestCaseSetupProperly() {
        super.testAndroidTestCaseSetupProperly();
        Date date = parseDate("2016.05.20");
        // Date.getYear() counts from 1900 and getMonth() from 0
        assertEquals(2016, date.getYear() + 1900);
        assertEquals(5, date.getMonth() + 1);
        assertEquals(20, date.getDate());
    }

    /**
     * Removes the dots, then pads the shorter digit string by multiplying it by a power of ten
     * before comparing. For "2.0.1" and "2.1", "201" is compared with "21" times 10, which is 210,
     * so the result is false.
     */
    private boolean compareVersionNum(String ver1, String ver2) {
        String versionStr1 = ver1.replace(".", "");
        int verNum1 = Utils.parseInteger(versionStr1);
        String versionStr2 = ver2.replace(".", "");
        int verNum2 = Utils.parseInteger(versionStr2);
        int addZero = versionStr1.length() - versionStr2.length();
        if (addZero > 0) {
            verNum2 *= Math.pow(10, addZero);
        } else {
            verNum1 *= Math.pow(10, Math.abs(addZero));
        }
        return verNum1 > verNum2;
    }

    /**
     * Treats the input as seconds, multiplies by 1000 for Date, and formats in the default time
     * zone. Empty or null input gives ""; non-digit input makes parseLong throw.
     */
    public String timeStamp2String(String timeStam) {
        String s = "";
        if (TextUtils.isEmpty(timeStam))
            return s;
        long time = Long.parseLong(timeStam);
        time = time * 1000;
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
        return sd.format(new Date(time));
    }

    public void v(String msg) {
        Log.v(getClass().getCanonicalName(), msg);
    }

    /**
     * Falls back to the current date when parsing fails or the input is null, so callers always
     * get a non-null Date.
     */
    private Date parseDate(String str) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
        Date date = null;
        try {
            date = simpleDateFormat.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (NullPointerException e2) {
            e2.printStackTrace();
        }
        if (date == null) {
            date = new Date();
        }
        return date;
    }
}
