/*
 * Estimates how much premium a set of insurance policies pays in a given year or month. calculate
 * groups the policies by contact through UserDataManager and skips any whose premium is not
 * positive. For each remaining policy it builds one PaymentInfo holding the premium, a
 * payment-type label, and the first and last payment year and month. Those dates come from
 * StartDate plus the payPeriod or EndDate found under SpecilInfo's paymentInformation. The
 * calculate* methods and getMonthPayList then sum or filter those PaymentInfo entries. The two
 * static helpers also work on a single policy.
 */
package cn.zalsazo.baoxianguanjia.home;

import android.text.TextUtils;

import cn.zalsazo.baoxianguanjia.bean.InsuranceBean;
import cn.zalsazo.baoxianguanjia.data.Policy;
import cn.zalsazo.baoxianguanjia.model.UserDataManager;
import cn.zalsazo.baoxianguanjia.utils.JsonUtil;
import cn.zalsazo.baoxianguanjia.utils.LogUtils;
import cn.zalsazo.baoxianguanjia.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 缴费计算帮助类
 */
public class PaymentCalculateHelper {
    private static final String TAG_DEBUG = "PaymentCalculateHelper/debug";

    /**
     * One policy's payment schedule. Months are 1 to 12, as produced by the "MM" format in
     * calculate, and both ends of the window are inclusive.
     */
    public static class PaymentInfo {
        public InsuranceBean insurance;
        //缴费方式
        public String payType;
        public int payStartYear;
        public int payStartMonth;
        public int payEndYear;
        public int payEndMonth;

        /**
         * Checks the start and end bounds separately, each by year first and then month. For start
         * 2020/3 and end 2022/2: 2020/3 and 2022/2 are inside, while 2020/2 and 2022/3 are
         * outside.
         */
        public boolean isInPayPeriod(int year ,int month) {
            boolean startTime = false,endTime = false;
            if(year == payStartYear) {
                if(month >= payStartMonth) {
                    startTime = true;
                }
            }
            else if(year > payStartYear) {
                startTime = true;
            }

            if(year == payEndYear) {
                if(month <= payEndMonth) {
                    endTime = true;
                }
            }
            else if(year < payEndYear) {
                endTime = true;
            }
            return (startTime && endTime);
        }

        /**
         * Counts the installments that fall inside the window in the given year and multiplies by
         * the per-installment premium. The premium is 0 when insurance is null.
         */
        public double calculateYearPayed(int year) {
            double result = 0;
            double money = 0.0;
            if(insurance != null) {
                money = insurance.getPayed();
            }
            if(!TextUtils.isEmpty(payType)) {
                if(payType.equals("月缴")) {
                    int length = 0;
                    for (int i = 1; i < 13; i ++) {
                        if(isInPayPeriod(year,i))
                            length ++;
                    }
                    result = length * money;
                }
                else if(payType.equals("季缴")) {
                    // Walks the four quarterly due months starting from the start month. Start
                    // month 11 gives 11, 2, 5 and 8.
                    int addMonth = payStartMonth;

                    int length = 0;
                    for (int i = 0; i < 4; i ++) {
                        if(isInPayPeriod(year,addMonth))
                            length ++;
                        addMonth += 3;
                        // Wraps the month back into 1 to 12, so 14 becomes 2 and 12 stays 12.
                        addMonth = (addMonth - 1) % 12 + 1;
                    }
                    result = length * money;
                }
                else if(payType.equals("半年缴")) {
                    // Visits the two half-yearly due months. Start month 9 gives 9 and 3.
                    int addMonth = payStartMonth;

                    int length = 0;
                    for (int i = 0; i < 2; i ++) {
                        if(isInPayPeriod(year,addMonth))
                            length ++;
                        addMonth += 6;
                        addMonth = (addMonth - 1) % 12 + 1;
                    }
                    result = length * money;
                }
                else if(payType.equals("年缴")) {
                    // An annual policy pays once, in its start month, provided that month of the
                    // year is inside the window.
                    if(isInPayPeriod(year, payStartMonth)) {
                        result = money;
                    }
                } else if(payType.equals("趸缴")) {
                    // A single payment counts only in the start year. For 续缴, payments count in
                    // the start year or the end year, and at most once even when these are the
                    // same year.
                    if(payStartYear == year) {
                        result = money;
                    }
                } else if(payType.equals("续缴")) {
                    if(payStartYear == year || payEndYear == year) {
                        result = money;
                    }
                }
            }
            return result;
        }

        /**
         * Returns the premium only when the month is inside the window and is a due month for the
         * pay type; otherwise it returns 0.
         */
        public double calculateMonthPayed(int year, int month) {
            double result = 0;

            double money = 0.0;
            if(insurance != null) {
                money = insurance.getPayed();
            }
            if(isInPayPeriod(year, month)) {
                if(!TextUtils.isEmpty(payType)) {

                    if(payType.equals("月缴")) {
                        result = money;
                    }
                    else if(payType.equals("季缴")) {
                        // Adding 12 keeps the difference non-negative. With start 11 and month 2,
                        // (2 - 11 + 12) % 3 = 0, so the month is due.
                        if((month - payStartMonth + 12) % 3 == 0) {
                            result = money;
                        }
                    }
                    else if(payType.equals("半年缴")) {
                        if((month - payStartMonth + 12) % 6 == 0) {
                            result = money;
                        }
                    }
                    else if(payType.equals("年缴")) {
                        if(month == payStartMonth) {
                            result = money;
                        }
                    } else if (payType.equals("趸缴")) {
                        if(payStartYear == year && month == payStartMonth) {
                            result = money;
                        }
                    } else if (payType.equals("续缴")) {
                        // 续缴 pays in the start month of either the start year or the end year.
                        if((payStartYear == year || payEndYear == year) && month == payStartMonth) {
                            result = money;
                        }
                    }
                }
            }
            return result;
        }

        /**
         * Lets calculateCurrentMonth leave out a policy's very first installment.
         */
        public boolean isPolicyStartMonth(int year, int month) {
            return year == payStartYear && month == payStartMonth;
        }
    }

    public Map<String, List<PaymentInfo>> getPayInfoList() {
        return mPayList;
    }

    /**
     * Keyed by the contact name returned by UserDataManager. Each value lists one PaymentInfo per
     * policy with a positive premium.
     */
    private Map<String, List<PaymentInfo>> mPayList = new HashMap<String, List<PaymentInfo>>();

    public PaymentCalculateHelper() {
        // Uses the list from a new Policy's getProtectedList as the policies.
        this(new Policy().getProtectedList());
    }

    public PaymentCalculateHelper(List<InsuranceBean> list) {
        // A null or empty list leaves the map empty, so every total comes out as 0.
        if(list != null && !list.isEmpty()) {
            calculate(list);
        }
    }

    public void setList(List<InsuranceBean> list) {
        if(mPayList != null) {
            mPayList.clear();
        } else {
            mPayList = new HashMap<String, List<PaymentInfo>>();
        }
        if(list != null && !list.isEmpty()) {
            calculate(list);
        }
    }

    private void calculate(List<InsuranceBean> list) {
        // Assigns a new map, so a map obtained earlier from getPayInfoList no longer reflects
        // later setList calls.
        mPayList = new HashMap<String, List<PaymentInfo>>();
        Map<String, List<InsuranceBean>> map = UserDataManager.getAllContactByInsuranceList(list);
        for (Map.Entry<String, List<InsuranceBean>> entry : map.entrySet()) {
            String rName = entry.getKey();
            List<InsuranceBean> children = entry.getValue();
            if(children != null) {
                List<PaymentInfo> payments = new ArrayList<PaymentInfo>();
                for (int i = 0; i < children.size(); i ++) {
                    InsuranceBean bean = children.get(i);
                    //保费大于0的保单   为当前操作
                    if(bean.getPayed() <= 0) {
                        continue;
                    }

                    LogUtils.d(TAG_DEBUG, "===============================================");
                    LogUtils.d(TAG_DEBUG, bean.Name +",     bName = " + bean.BInsured);
                    LogUtils.d(TAG_DEBUG, "===============================================");

                    String payType = getPayTypeForInsurance(bean);
                    LogUtils.d(TAG_DEBUG,"-- payType  ---------->  " + payType);
                    String[] dates = getPolicyPayDateStarToEnd(bean);
                    long end = Utils.String2Long(dates[1]);
                    // A pay period of N years pays for the last time one month before start plus
                    // N years; 续缴 and getPayTypeForInsurance keep the unshifted end.
                    if (!"续缴".equals(payType) && Utils.String2Int(JsonUtil.getValue(JsonUtil.getObject(bean.SpecilInfo,
                            "paymentInformation"), "payPeriod").replaceAll("[^0-9]", "")) > 0) {
                        Calendar c = Calendar.getInstance();
                        c.setTimeInMillis(end);
                        // Example: start 2020-03 with payPeriod "10年" gives end 2030-03, which is
                        // shifted here to 2030-02.
                        c.add(Calendar.MONTH, -1);
                        end = c.getTimeInMillis();
                    }

                    SimpleDateFormat sdf = new SimpleDateFormat("MM");
                    // StartDate holds seconds, so it is scaled to milliseconds. Month and year are
                    // formatted in the default time zone.
                    long start = Utils.String2Long(bean.StartDate) * 1000;
                    int calculateStartMonth = Integer.parseInt(sdf.format(start));
                    sdf = new SimpleDateFormat("yyyy");
                    int calculateStartYear = Integer.parseInt(sdf.format(start));
                    //计算统计的年月
                    int calculateEndYear = Integer.parseInt(sdf.format(end));
                    sdf = new SimpleDateFormat("MM");
                    int calculateEndMonth = Integer.parseInt(sdf.format(end));

                    LogUtils.d(TAG_DEBUG, "startPayYear = " + calculateStartYear + ",startPayMonth = " +calculateStartMonth);
                    LogUtils.d(TAG_DEBUG, "calculateEndYear = " + calculateEndYear + ",calculateEndMonth = " +calculateEndMonth);

                    //多个保单循环  每个保单生成一个PaymentInfo 对象
                    PaymentInfo info = new PaymentInfo();
                    info.insurance = bean;
                    info.payStartYear = calculateStartYear;
                    info.payStartMonth = calculateStartMonth;
                    info.payEndYear = calculateEndYear;
                    info.payEndMonth = calculateEndMonth;
                    info.payType = payType;
                    payments.add(info);
                }
                mPayList.put(rName, payments);
            }
        }
    }

    /**根据保单的缴费信息获取缴费方式*/
    public static String getPayTypeForInsurance(InsuranceBean bean) {
        // Keeps the stored payType when it is monthly, quarterly, half-yearly or yearly. 趸缴 is
        // kept only when the start and end dates are equal. Otherwise, if the computed payment end
        // falls within one day of EndDate, the type becomes 续缴; failing that, the stored value (or
        // "") is returned.
        String result = "";
        String[] dates = getPolicyPayDateStarToEnd(bean);
        long payEnd = Utils.String2Long(dates[1]);
        // EndDate is in seconds, so it is converted to milliseconds to compare against payEnd.
        long sX = Utils.String2Long(bean.EndDate) * 1000;
        JSONObject prob = JsonUtil.getObject(bean.SpecilInfo, "paymentInformation");
        result = JsonUtil.getValue(prob, "payType");
        LogUtils.d(TAG_DEBUG,"payType  ---------->  " + result);
        if(result == null)
            result = "";
        if(result.equals("季缴") ||
                result.equals("年缴") ||
                result.equals("半年缴") ||
                result.equals("月缴")) {
            result = JsonUtil.getValue(prob, "payType");
        } else {
            // The start and end strings are equal when payPeriod has no year count and the policy
            // spans under 360 days.
            if(result.equals("趸缴") && dates[0].equals(dates[1])) {
                result = JsonUtil.getValue(prob, "payType");
            }
            else if (payEnd == sX || Math.abs(payEnd - sX) <= 1000 * 60 * 60 * 24) {
                // 缴费截止与保障截止基本一致时视为续缴
                result = "续缴";
            }
        }
        return result;
    }

    /**
     * Returns two millisecond timestamps as strings: the start and the end of payments. Appending
     * "000" to the seconds value of StartDate gives the start in milliseconds.
     */
    public static String[] getPolicyPayDateStarToEnd(InsuranceBean bean) {
        String[] result = new String[2];
        JSONObject prob = JsonUtil.getObject(bean.SpecilInfo, "paymentInformation");
        String period = JsonUtil.getValue(prob, "payPeriod");
        JsonUtil.getValue(prob, "payType");
        result[0] = bean.StartDate + "000";
        LogUtils.d("PERSON_PAY_DEBUG","start -------> " + result[0]);
        LogUtils.d("PERSON_PAY_DEBUG","period -------> " + period);
        String number = "0";
        if(!TextUtils.isEmpty(period)) {
            // Removes every non-digit, so "20年" becomes "20". An empty period keeps "0".
            Pattern p = Pattern.compile("[^0-9]");
            Matcher m = p.matcher(period);
            number = m.replaceAll("");
        }
        int year = Utils.String2Int(number);
        // With N years, the end is the start plus N years; for example, 2020-03-15 with "10年"
        // gives 2030-03-15.
        if(year > 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(Utils.String2Long(bean.StartDate) * 1000);
            calendar.add(Calendar.YEAR, year);
            result[1] = calendar.getTime().getTime() + "";
        } else {
            long end = Utils.String2Long(bean.EndDate) * 1000;
            long start = Utils.String2Long(bean.StartDate) * 1000;

            // Whole days between start and EndDate, truncated toward zero.
            long day = (end -start) / (1000 * 3600 * 24);
            // A term under 360 days is treated as one payment, so end equals start.
            if (day < 360) {
                result[1] = result[0];
            } else {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(start);
                int startMonth = c.get(Calendar.MONTH);

                // Moves one day past EndDate. Both months lie in 0 to 11, so delta % 12 == 0 only
                // when delta is 0, meaning the landing month matches the start month; otherwise
                // result[1] stays null. Example: 2020-03-10 to 2021-03-09 is 364 days, and adding
                // 365 lands on 2021-03-10, so the end is set.
                c.add(Calendar.DAY_OF_YEAR, (int) day + 1);

                int delta = c.get(Calendar.MONTH) - startMonth;
                if (delta % 12 == 0) {
                    result[1] = c.getTimeInMillis() + "";
                }
            }
        }

        return result;
    }

    /**
     * Adds calculateYearPayed across every policy of every contact.
     */
    public double calculateYear(int year) {
        double result = 0;

        if(mPayList != null) {
            for(Map.Entry<String, List<PaymentInfo>> entry : mPayList.entrySet()) {
                List<PaymentInfo> list = entry.getValue();
                if(list != null) {
                    for (PaymentInfo info : list) {
                        result += info.calculateYearPayed(year);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Same as calculateMonth, except a policy whose first installment falls in this year and month
     * adds nothing.
     */
    public double calculateCurrentMonth(int year, int month) {
        double result = 0;
        if(mPayList != null) {
            for(Map.Entry<String, List<PaymentInfo>> entry : mPayList.entrySet()) {
                List<PaymentInfo> list = entry.getValue();
                if(list != null) {
                    for (PaymentInfo info : list) {
                        if(!info.isPolicyStartMonth(year,month)) {
                            result += info.calculateMonthPayed(year, month);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Adds calculateMonthPayed across every policy of every contact, including first installments.
     */
    public double calculateMonth(int year, int month) {
        double result = 0;
        if(mPayList != null) {
            for(Map.Entry<String, List<PaymentInfo>> entry : mPayList.entrySet()) {
                List<PaymentInfo> list = entry.getValue();
                if(list != null) {
                    for (PaymentInfo info : list) {
                        result += info.calculateMonthPayed(year, month);
                    }
                }
            }
        }
        return result;
    }

    /*
    获取月交的列表
     */
    public List<InsuranceBean> getMonthPayList(int year, int month) {
        // Collects each policy with a positive amount due in that month. A policy appears at most
        // once, since each has one PaymentInfo.
        List<InsuranceBean> result = new ArrayList<InsuranceBean>();
        if(mPayList != null) {
            for(Map.Entry<String, List<PaymentInfo>> entry : mPayList.entrySet()) {
                List<PaymentInfo> list = entry.getValue();
                if(list != null) {
                    for (PaymentInfo info : list) {
                        if(info.calculateMonthPayed(year, month) > 0) {
                            result.add(info.insurance);
                        }
                    }
                }
            }
        }
        return result;
    }
}
