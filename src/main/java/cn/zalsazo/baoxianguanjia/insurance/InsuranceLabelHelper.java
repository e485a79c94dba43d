/*
 * Translates between the Chinese labels shown in the UI and the status codes of insurance records,
 * and holds the fixed lists of status and type labels that the adapter iterates over. getHelper
 * creates one shared instance lazily; its constructor fills the name-to-code map first and then
 * caches each status label's code list, which depends on that map. getLabelValuesByName turns a
 * label into the codes it covers, several where a label groups statuses, and isContainsValues
 * tests one code against that list.
 */
package cn.zalsazo.baoxianguanjia.insurance;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName InsuranceLabelHelper
 * @Description 保险状态和显示的汉字之间的转换。
 */

public class InsuranceLabelHelper {


    private static InsuranceLabelHelper mLabelHelper;
    /**
     * This order is the display order of status labels, since the adapter leaves them unsorted;
     * entries are matched by text in getLabelValuesByName, so any constant with equal text would
     * match the same branch.
     */
    private String[] mStatusLabelNames = { STATUS_BAO_ZHANG_ZHONG , LABEL_DAI_XU_BAO ,
            STATUS_TOU_BAO_ZHONG, STATUS_ALL, LABEL_YI_SHI_XIAO, STATUS_TOU_BAO_SHI_BAI,};
    /**
     * The first entry, 全部, is counted specially by the adapter; this order only settles ties,
     * because the adapter sorts type labels by count.
     */
    private String[] mTypeLabelNames = { STATUS_ALL,"养老", "教育", "寿险", "车险", "重疾", "意外", "理财", "医疗", "家财",
            "其他", };


    // 状态名和状态码的对应
    private Map<String, String> mStatusMap;
    /**
     * Filled once in the constructor with each status label's code list.
     */
    private Map<String,List<String>> mStatusLabelValues;


    public  static final String STATUS_YI_GUO_QI = "已过期";
    public  static final String STATUS_YI_ZUO_FEI = "已作废";

    public  static final String STATUS_WEI_WAN_CHENG_ZHU_CE = "未完成注册用户提交";
    public  static final String STATUS_TOU_BAO_ZHONG = "待生效";
    public  static final String STATUS_DAI_FU_KUAN = "待付款";
    public  static final String STATUS_YI_ZHI_FU = "已支付";
    public  static final String STATUS_DAI_XU_FEI = "待续费";
    public  static final String STATUS_XU_XU_BAO = "需续保";
    public  static final String STATUS_DAI_TI_SHEN = "待提审";
    public static final String STATUS_CHU_DAN_WEI_SHENG_XIAO = "出单未生效";
    public static final String STATUS_SHEN_QING = "申请";
    public static final String STATUS_BAO_ZHANG_ZHONG = "保障中";
    public static final String STATUS_TOU_BAO_SHI_BAI = "投保失败";
    public static final String STATUS_ALL = "全部";

    public static final String LABEL_ALL = STATUS_ALL;
    public static final String LABEL_BAO_ZHANG_ZHONG = "保障中";
    public static final String LABEL_DAI_XU_BAO = "待续保";
    public static final String LABEL_DAI_SHENG_XIAO = "待生效";
    public static final String LABEL_YI_SHI_XIAO = "已失效";
    public static final String LABEL_TOU_BAO_SHI_BAI = "投保失败";

    /**
     * initStatusMap must run first: initLabelValues calls getLabelValuesByName, which reads
     * mStatusMap.
     */
    private InsuranceLabelHelper() {
        initStatusMap();
        initLabelValues();
    }

    public static InsuranceLabelHelper getHelper() {
        if (mLabelHelper == null) {
            // The lock is taken only while the instance is still null, and the second check stops
            // two threads that both passed the first from each creating an instance.
            synchronized (InsuranceLabelHelper.class) {
                if (mLabelHelper == null) {
                    mLabelHelper = new InsuranceLabelHelper();
                }
            }
        }
        return mLabelHelper;
    }

    public String[] getStatusLabelNames() {
        // The array itself is returned, so a caller that writes into it changes the labels for
        // every user of the helper.
        return mStatusLabelNames;
    }
    public String[] getTypeLabelNames() {
        return mTypeLabelNames;
    }

    private void initLabelValues() {
        this.mStatusLabelValues = new HashMap<>();
        for (int i = 0; i < this.mStatusLabelNames.length; i++) {
            String statusLabelName = this.mStatusLabelNames[i];

            this.mStatusLabelValues.put(statusLabelName, getLabelValuesByName(statusLabelName));
        }
    }


    /**
     * Builds a new list on every call from mStatusMap instead of reading mStatusLabelValues. A
     * name matching no branch yields an empty list, and 全部 yields only the code "x".
     */
    public List<String> getLabelValuesByName(String statusLabelName) {
        List<String> values = new ArrayList<>();

        if (TextUtils.equals(statusLabelName, STATUS_BAO_ZHANG_ZHONG)) {
            values.add(this.mStatusMap.get(STATUS_BAO_ZHANG_ZHONG));
        } else if (TextUtils.equals(statusLabelName, LABEL_DAI_XU_BAO)) {

            // 待续保 groups two statuses, so both codes are returned: "7" for 待续费 and "8" for 需续保.
            values.add(this.mStatusMap.get(STATUS_DAI_XU_FEI));
            values.add(this.mStatusMap.get(STATUS_XU_XU_BAO));
        } else if (TextUtils.equals(statusLabelName, STATUS_TOU_BAO_ZHONG)) {
            values.add(this.mStatusMap.get(STATUS_TOU_BAO_ZHONG));
        } else if (TextUtils.equals(statusLabelName, LABEL_YI_SHI_XIAO)) {
            // 已失效 covers both 已过期 and 已作废, codes "5" and "6".
            values.add(this.mStatusMap.get(STATUS_YI_GUO_QI));
            values.add(this.mStatusMap.get(STATUS_YI_ZUO_FEI));
        } else if (TextUtils.equals(statusLabelName,STATUS_TOU_BAO_SHI_BAI)) {
            values.add(this.mStatusMap.get(STATUS_TOU_BAO_SHI_BAI));

        }else if (TextUtils.equals(statusLabelName, STATUS_ALL)) {
            values.add(this.mStatusMap.get(STATUS_ALL));
        }
        return values;
    }

    public boolean isContainsValues(String statusLabelName, String status) {

        // Example: for 待续保 and status "8", the list ["7", "8"] contains "8", so the result is
        // true; any status under an unknown label gives false.
        List<String> labelValuesByName = getLabelValuesByName(statusLabelName);
        for (String value : labelValuesByName) {
            if (TextUtils.equals(value, status)) {
                return true;
            }
        }
        return false;
    }


    private void initStatusMap() {
        this.mStatusMap = new HashMap<>();
        // Codes are strings compared by text, so "4" and "04" would not match. Keys are the
        // STATUS_ constants, and a lookup with any string of equal text finds the same entry.
        this.mStatusMap.put(STATUS_TOU_BAO_SHI_BAI, "-2");
        this.mStatusMap.put(STATUS_WEI_WAN_CHENG_ZHU_CE, "-1");
        this.mStatusMap.put(STATUS_SHEN_QING, "0");
        this.mStatusMap.put(STATUS_DAI_FU_KUAN, "1");
        this.mStatusMap.put(STATUS_YI_ZHI_FU, "2");
        this.mStatusMap.put(STATUS_TOU_BAO_ZHONG, "3");
        this.mStatusMap.put(STATUS_BAO_ZHANG_ZHONG, "4");
        this.mStatusMap.put(STATUS_YI_GUO_QI, "5");
        this.mStatusMap.put(STATUS_YI_ZUO_FEI, "6");
        this.mStatusMap.put(STATUS_DAI_XU_FEI, "7");
        this.mStatusMap.put(STATUS_XU_XU_BAO, "8");
        this.mStatusMap.put(STATUS_DAI_TI_SHEN, "9");
        this.mStatusMap.put(STATUS_CHU_DAN_WEI_SHENG_XIAO, "10");
        this.mStatusMap.put(STATUS_ALL, "x");
    }
}
