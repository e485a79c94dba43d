package cn.zalsazo.baoxianguanjia.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.model.JavaScriptInterface;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 常用静态工具: 数字/日期/金额转换, 输入校验, 常用Intent
 */
public class Utils {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern CHINESE = Pattern.compile("^[\\u4e00-\\u9fa5]+$");

    /** Default gap for isFastDoubleClick(), in milliseconds. */
    private static final long DOUBLE_CLICK_TIME = 500;
    private static long lastClickTime;

    /**
     * Newest first for month keys such as "2016年3月"; keys that do not parse sort last.
     */
    public static final Comparator<String> comparableTimeDesc = new Comparator<String>() {
        @Override
        public int compare(String lhs, String rhs) {
            return Long.compare(monthTime(rhs), monthTime(lhs));
        }
    };

    private Utils() {
    }

    /********** 数字转换: null, empty or bad text gives 0 **********/

    public static int String2Int(String str) {
        try {
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static long String2Long(String str) {
        try {
            return Long.parseLong(str.trim());
        } catch (Exception e) {
            return 0L;
        }
    }

    public static double string2Double(String str) {
        try {
            return Double.parseDouble(str.trim());
        } catch (Exception e) {
            return 0d;
        }
    }

    public static float string2Float(String str) {
        try {
            return Float.parseFloat(str.trim());
        } catch (Exception e) {
            return 0f;
        }
    }

    public static int parseInteger(String str) {
        return String2Int(str);
    }

    /**
     * Never null, so callers can compareTo the result.
     */
    public static Float parseFloat(String str) {
        return string2Float(str);
    }

    /********** 字符串 **********/

    /**
     * null gives "".
     */
    public static String getString(String str) {
        return str == null ? "" : str;
    }

    /**
     * Shows the "|" separators of a detail line in light grey.
     */
    public static SpannableString getStr(String str) {
        String text = getString(str);
        SpannableString span = new SpannableString(text);
        for (int i = text.indexOf('|'); i >= 0; i = text.indexOf('|', i + 1)) {
            span.setSpan(new ForegroundColorSpan(Color.parseColor("#cccccc")), i, i + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /**
     * Escapes text for a single-quoted JS argument, as in javascript:cb('...'). Backslashes are
     * doubled first so JSON escapes such as \" survive, then ' and line breaks are escaped.
     */
    public static String moveSingleQuotes(String str) {
        if (str == null) {
            return "";
        }
        return str.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\r", "\\r").replace("\n", "\\n");
    }

    /**
     * True when any argument is null or only blanks.
     */
    public static boolean isEmpty(String... strs) {
        if (strs == null) {
            return true;
        }
        for (String s : strs) {
            if (s == null || s.trim().length() == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Two decimals with grouping, e.g. "1234.5" gives "1,234.50"; text that is not a number
     * gives "".
     */
    public static String moneyFormat(String money) {
        try {
            DecimalFormat df = new DecimalFormat("#,##0.00");
            df.setRoundingMode(RoundingMode.HALF_UP);
            return df.format(Double.parseDouble(money.trim()));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Whole number with grouping, e.g. "12345" gives "12,345"; text that is not a number gives "".
     */
    public static String moneyFormatInt(String money) {
        try {
            DecimalFormat df = new DecimalFormat("#,##0");
            df.setRoundingMode(RoundingMode.HALF_UP);
            return df.format(Double.parseDouble(money.trim()));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Keeps the first and last four characters, e.g. "1101**********1234".
     */
    public static String hideIdCard(String idCard) {
        if (idCard == null || idCard.length() <= 8) {
            return getString(idCard);
        }
        StringBuilder sb = new StringBuilder(idCard.substring(0, 4));
        for (int i = 4; i < idCard.length() - 4; i++) {
            sb.append('*');
        }
        return sb.append(idCard.substring(idCard.length() - 4)).toString();
    }

    /********** 校验 **********/

    public static boolean isMobileNO(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * True only when every character is a Chinese character.
     */
    public static boolean isChineseChar(String str) {
        return str != null && CHINESE.matcher(str).matches();
    }

    public static boolean isFastDoubleClick() {
        return isFastDoubleClick(DOUBLE_CLICK_TIME);
    }

    /**
     * True when the previous call was less than ms ago. Every call counts as a click.
     */
    public static synchronized boolean isFastDoubleClick(long ms) {
        long now = System.currentTimeMillis();
        long gap = now - lastClickTime;
        lastClickTime = now;
        return gap >= 0 && gap < ms;
    }

    /********** 日期 **********/

    /**
     * Formats a time in milliseconds.
     */
    public static String parseDate(long ms, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(ms));
    }

    /**
     * Formats a time in seconds as yyyy-MM-dd.
     */
    public static String parseCalendarToString(long seconds) {
        return parseCalendarToString(seconds, "yyyy-MM-dd");
    }

    public static String parseCalendarToString(long seconds, String pattern) {
        return parseDate(seconds * 1000, pattern);
    }

    /**
     * Message time: seconds text as yyyy-MM-dd HH:mm; empty text gives "".
     */
    public static String parseTime(String seconds) {
        if (TextUtils.isEmpty(seconds)) {
            return "";
        }
        return parseCalendarToString(String2Long(seconds), "yyyy-MM-dd HH:mm");
    }

    /**
     * Last refresh time: seconds text as yyyy-MM-dd; empty text gives "".
     */
    public static String getRefreshDate(String seconds) {
        if (TextUtils.isEmpty(seconds)) {
            return "";
        }
        return parseCalendarToString(String2Long(seconds));
    }

    /**
     * True when more than the given number of seconds have passed since time (seconds text).
     */
    public static boolean isLonger(String time, long seconds) {
        return System.currentTimeMillis() / 1000 - String2Long(time) > seconds;
    }

    /**
     * Fund dates. type 1 gives yyyy-MM-dd, type 2 gives MM-dd. Accepts seconds (10 digits) or a
     * date whose first eight digits are yyyyMMdd ("20160520", "2016-05-20"); anything else is
     * returned unchanged.
     */
    public static String dateFormat(String date, int type) {
        if (date == null) {
            return "";
        }
        String pattern = type == 2 ? "MM-dd" : "yyyy-MM-dd";
        String digits = date.replaceAll("\\D", "");
        if (digits.length() == 10 && digits.equals(date.trim())) {
            return parseCalendarToString(String2Long(digits), pattern);
        }
        if (digits.length() < 8) {
            return date;
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            sdf.setLenient(false);
            return new SimpleDateFormat(pattern).format(sdf.parse(digits.substring(0, 8)));
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * 00:00:00.000 on January 1 of the current year.
     */
    public static Date getCurrYearFirst() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
        return calendar.getTime();
    }

    /**
     * 23:59:59.999 on December 31 of the current year.
     */
    public static Date getCurrYearLast() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR) + 1);
        calendar.add(Calendar.MILLISECOND, -1);
        return calendar.getTime();
    }

    /**
     * The current year plus offset, e.g. "2016" for offset 0.
     */
    public static String getCurrentYear(int offset) {
        return String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + offset);
    }

    private static long monthTime(String month) {
        try {
            return new SimpleDateFormat("yyyy年MM月").parse(month).getTime();
        } catch (Exception e) {
            return Long.MIN_VALUE;
        }
    }

    /********** 界面/系统 **********/

    public static int dip2px(Context context, float dp) {
        return WindowUtils.dip2px(context, dp);
    }

    public static void hideInputMethodManager(Context context, View view) {
        WindowUtils.hideInputMethod(context, view);
    }

    /**
     * Default avatar by gender and age from the ID card: under 18 kid, 18 to 49 young, 50 and up
     * old. An empty card gives the unknown avatar; an unknown gender gives the young male one.
     */
    public static int getDefaultContactIcon(String idCard) {
        if (TextUtils.isEmpty(idCard)) {
            return R.drawable.home_touxiang_unknow;
        }
        String gender = IDCardUtils.getGenderByIdCard(idCard);
        int age = IDCardUtils.getAgeByIdCard(idCard);
        if ("女".equals(gender)) {
            if (age < 18) {
                return R.drawable.number_touxiang_woman_kid;
            } else if (age < 50) {
                return R.drawable.number_touxiang_woman_young;
            }
            return R.drawable.number_touxiang_woman_old;
        } else if ("男".equals(gender)) {
            if (age < 18) {
                return R.drawable.number_touxiang_man_kid;
            } else if (age < 50) {
                return R.drawable.number_touxiang_man_young;
            }
            return R.drawable.number_touxiang_man_old;
        }
        return R.drawable.number_touxiang_man_young;
    }

    /**
     * Camera capture that writes the photo to output.
     */
    public static Intent openCamera(Uri output) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        return intent;
    }

    public static Intent openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    public static Intent startChooseFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        return Intent.createChooser(intent, "选择文件");
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        return !context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /**
     * The app's versionCode (at least 1), so it can serve as a database version.
     */
    public static int getAppVersionName(Context context) {
        return Math.max(1, AndroidUtils.getVersionCode(context));
    }

    /**
     * Whether the package is installed; APP_DO_NOT_NEED_CHECK always counts as available.
     */
    public static boolean checkAppAvailable(Context context, String packageName) {
        if (JavaScriptInterface.APP_DO_NOT_NEED_CHECK.equals(packageName)) {
            return true;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
