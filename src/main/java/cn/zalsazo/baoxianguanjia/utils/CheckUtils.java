/*
 * Groups unrelated static checks that keep no state: pinyin conversion of Chinese text, size and
 * dimension checks on files, version comparison, DNS lookup and a search of running tasks.
 * checkAppVersion reads the stored versions through SharePreferenceUtils and the current one
 * through AndroidUtils.getVersion. It then compares them with compareVersion to decide whether the
 * update or guide screen should show.
 */
package cn.zalsazo.baoxianguanjia.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class CheckUtils {

    private CheckUtils() {
    }

    public static String getPinYinByPinYin4J(String inputString) {
        // Output is lowercase and has no tones, with ü written as the Unicode character.
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);

        // The input is trimmed first, and null input throws here.
        char[] input = inputString.trim().toCharArray();
        StringBuffer output = new StringBuffer("");

        try {
            for (int i = 0; i < input.length; i++) {
                // Only characters in U+4E00 to U+9FA5 are converted, using the first reading
                // pinyin4j returns. Every other character is copied as is.
                if (java.lang.Character.toString(input[i]).matches("[\\u4E00-\\u9FA5]+")) {
                    String[] temp = PinyinHelper.toHanyuPinyinStringArray(
                            input[i], format);
                    output.append(temp[0]);
                    output.append(" ");
                } else
                    output.append(java.lang.Character.toString(input[i]));
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        // Removing every space joins the syllables and also drops spaces from the original text,
        // e.g. "北京 A" becomes "beijingA".
        return output.toString().replaceAll(" ", "");
    }

    /**
     * @param filePath 图片路径
     * @return 0 错误文件，1 合法，2 文件超过 10M，3 宽高小于 300
     */
    public static int isEnableFile(String filePath) {
        int resId = 0;
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                // 文件不超过 10M，且图片宽高均要不小于 300
                if (file.length() > 10 * 1024 * 1024) {
                    resId = 2;
                } else {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Only the header is read for its size, so no pixels are loaded. If the file
                    // cannot be decoded, outWidth and outHeight are -1 and the result is 3.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(filePath, options);
                    int bm_width = options.outWidth;
                    int bm_height = options.outHeight;
                    if (bm_width >= 300 && bm_height >= 300) {
                        resId = 1;
                    } else {
                        resId = 3;
                    }
                }
            }
        }
        return resId;
    }

    /**
     * @return true 合法 false不合法
     */
    public static boolean isEnableFile(File file) {
        // Only existence and the same 10485760-byte limit are checked here, with no image bounds.
        if (file.exists()) {
            if (file.length() > 10 * 1024 * 1024) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 检查软件更新以及引导图显示
     */
    public static boolean checkAppVersion(Context context) {
        String lastVersion = SharePreferenceUtils.readString(context, "app_version");
        String lastShowYindaoVersion = SharePreferenceUtils.readString(context, "lastShowYindao_version");
        String currentVersion = AndroidUtils.getVersion(context);
        // With no stored version, as on a first run, the method returns true.
        if (!TextUtils.isEmpty(lastVersion)) {
            if (lastVersion.equals(currentVersion)) {
                //不显示更新也不显示引导图
                return false;
            } else if (compareVersion("1.6.0", lastVersion) == -1 && compareVersion("1.6.0", currentVersion) < 0) {
                //不显示更新也不显示引导图
                return false;
            } else if (compareVersion("1.6.0", lastVersion) >= 0 && (compareVersion("1.6.0", currentVersion) >= 0 && compareVersion("1.6.0", lastShowYindaoVersion) == 0)) {
                //不显示更新也不显示引导图
                return false;
            }

        }
        return true;

    }

    /**
     * 比较版本号,结果取决于newVersion版本是否大于oldVersion
     * -1 newVersion 小于  oldVersion
     * 0 newVersion等与 oldVersion
     * 1 newVersion大于 oldVersion
     *
     * @param oldVersion 原版本号
     * @param newVersion 最新版本号
     * @return -1 newVersion小于 oldVersion
     */
    public static int compareVersion(String oldVersion, String newVersion) {
        String[] sVersion1 = oldVersion.split("\\.");
        String[] sVersion2 = newVersion.split("\\.");
        int result = 0;
        // Only the shared leading segments are compared, so "1.6" and "1.6.3" count as equal.
        int idx = sVersion1.length > sVersion2.length ? sVersion2.length : sVersion1.length;
        for (int i = 0; i < idx; i++) {
            // Segments are compared as the ints Utils.String2Int returns, and the first differing
            // segment decides. For example, old "1.6.0" against new "1.5.9" stops at the second
            // segment with -1.
            if (Utils.String2Int(sVersion2[i]) > Utils.String2Int(sVersion1[i])) {
                result = 1;
                break;
            } else if (Utils.String2Int(sVersion2[i]) < Utils.String2Int(sVersion1[i])) {
                result = -1;
                break;
            } else if (Utils.String2Int(sVersion2[i]) == Utils.String2Int(sVersion1[i])) {
                if (i == idx - 1) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 根据HostName获取IP地址
     *
     * @param hostName
     * @return IP
     */
    public static String GetInetAddress(String hostName) {
        String ipaddress = "";
        InetAddress ia = null;
        try {
            // Blocks during the name lookup, and on UnknownHostException the result stays "".
            ia = InetAddress.getByName(hostName);
            ipaddress = ia.getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return ipaddress;
    }

    /**
     * 判断Activity栈中是否存在当前Activity
     *
     * @param cls     要查询的Activity
     */
    public static boolean isExistActivity(Context context, Class cls) {
        boolean isExistActivity = false;// 是否存在的标志位
        Intent intent = new Intent(context, cls);
        // Null when no installed Activity matches the class, and then false is returned without
        // looking at any tasks.
        ComponentName cmpName = intent.resolveActivity(context.getPackageManager()); // 声明组件信息
        if (cmpName != null) { // 说明系统中存在这个activity
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE); // 获取任务栈

            // Only the base Activity of up to 10 running tasks is compared, so an Activity sitting
            // above another in its task is not found. On newer platform levels, getRunningTasks
            // returns only the caller's own tasks.
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10); // 获取从栈顶开始往下查找的10个activity
            Iterator<ActivityManager.RunningTaskInfo> iterator = taskInfoList.iterator();
            while (iterator.hasNext()) {
                ActivityManager.RunningTaskInfo taskInfo = iterator.next();
                if (taskInfo.baseActivity.equals(cmpName)) {// 说明它已经启动了
                    isExistActivity = true;
                    break; // 跳出循环，优化效率
                }
            }
        }
        return isExistActivity;
    }


}
