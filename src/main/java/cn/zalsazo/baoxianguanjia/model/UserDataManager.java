/*
 * Keeps the signed-in user's local identity and derives insurance views from lists of
 * InsuranceBean. The saved UID and session key live in shared preferences. The UID chooses which
 * User row getUserDataVersion loads or creates and caches in a volatile static, and it also salts
 * the MD5 names of the per-user policy-author cache files. Grouping helpers split beans by insured
 * person, car number, status or liability category, while the payment-schedule helpers work from
 * the pay window and schedule type given by getPolicyPayDateStarToEnd and getPayTypeForInsurance,
 * testing candidate dates of a year or month against that window. Message version numbers are kept
 * as one JSON object in a cache file.
 */
package cn.zalsazo.baoxianguanjia.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.zalsazo.baoxianguanjia.application.BXApplication;
import cn.zalsazo.baoxianguanjia.bean.InsuranceBean;
import cn.zalsazo.baoxianguanjia.bean.PolicyAuthorBean;
import cn.zalsazo.baoxianguanjia.bean.RegisterBean;
import cn.zalsazo.baoxianguanjia.bean.UserInfoRequest;
import cn.zalsazo.baoxianguanjia.data.Policy;
import cn.zalsazo.baoxianguanjia.greendao.database.DBHelper;
import cn.zalsazo.baoxianguanjia.greendao.database.User;
import cn.zalsazo.baoxianguanjia.rxjava.rxbus.RxBus;
import cn.zalsazo.baoxianguanjia.rxjava.rxbus.event.HeaderChangedEvent;
import cn.zalsazo.baoxianguanjia.utils.AndroidUtils;
import cn.zalsazo.baoxianguanjia.utils.Constants;
import cn.zalsazo.baoxianguanjia.utils.FileUtils;
import cn.zalsazo.baoxianguanjia.utils.JsonUtil;
import cn.zalsazo.baoxianguanjia.utils.LogUtils;
import cn.zalsazo.baoxianguanjia.utils.MD5Utils;
import cn.zalsazo.baoxianguanjia.utils.SharePreferenceUtils;
import cn.zalsazo.baoxianguanjia.utils.Utils;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, and the private constructor blocks instances, so every call shares
 * the one cached User and the same preference keys.
 */
public class UserDataManager {

    private static final String TAG = "BXDD/UserDataManager";

    private UserDataManager(){}

    /**
     * Last User handed out by getUserDataVersion; volatile so a reader outside the lock sees a
     * fully assigned reference. Each read compares its uid with the saved UID, so a changed UID
     * forces a reload instead of returning the previous account's row.
     */
    private static volatile User mUser;
    /**
     * Log tag shared by the monthly schedule tracing in getPolicyByMonthPayed and
     * getPayTypeForInsurance.
     */
    private static final String TAG_DEBUG = "PAY_DEBUG";
    /**
     * Double-checked locking: the fast path returns the cache without locking when its uid
     * matches; otherwise the class lock is taken, the check is repeated, and the row is read from
     * the DB or inserted with defaults. With no saved UID, getUserID yields 0, so the row for uid
     * 0 is the one loaded or created.
     */
    public static User getUserDataVersion(Context context){
        int uid = getUserID(context);
        // Copies the volatile field once so the null test, the uid test and the return all see the
        // same object.
        User cached = mUser;
        if(cached != null && cached.getUid() == uid){
            return cached;
        }
        else {
            synchronized (UserDataManager.class){
                // Re-read under the lock: another thread may have loaded the same uid while this
                // one waited, and skipping the reload avoids inserting the default row twice.
                cached = mUser;
                if(cached == null || cached.getUid() != uid){
                    cached = DBHelper.getUserByUid(BXApplication.getDaoSession(context), uid);
                    if(cached == null){
                        //save to database
                        cached = new User(new Long(uid), uid, 1, 1, 1, 0,  1, 1, 1);
                        // The new row uses the uid both as its Long key and as its uid value;
                        // inserting it means the next cache miss finds it in the DB instead of
                        // building another default.
                        DBHelper.insertUser(BXApplication.getDaoSession(context), cached);
                    }
                    // Published only after the row is loaded or inserted, so fast-path readers
                    // never see an object that is still being set up.
                    mUser = cached;
                }
            }
        }
        return cached;
    }

    /**
     * cache the user and write it to the database
     * @param user
     */
    public static void updateUserVersion(Context context, User user){
        // Replaces the cache before the DB write and without taking the class lock that
        // getUserDataVersion uses. The cached object is only reused while user.getUid() matches
        // the saved UID; otherwise the next getUserDataVersion reloads from the DB.
        mUser = user;
        DBHelper.insertUser(BXApplication.getDaoSession(context), user);
    }

    /**
     * get user UID
     * @param context
     * @return
     */
    public static int getUserID(Context context){
        // Returns 0 when "user_uid" was never saved, and every UID-keyed helper here then uses 0
        // as a real id.
        return SharePreferenceUtils.readInt(context, "user_uid", 0);
    }

    public static void saveUserID(Context context, int uid){
        // Writes the same key getUserID reads; a new value invalidates mUser on the next
        // getUserDataVersion because the uid check fails.
        SharePreferenceUtils.keepContent(context, "user_uid", uid);
    }

    public static String generalizeUniqeLoginUserID(){
        int UserId = getUserID(BXApplication.getApplication());
        // MD5 of "userId_" plus the saved UID, so the result is stable for one account and differs
        // between accounts; without a saved UID it hashes "userId_0".
        return MD5Utils.MD5("userId_"+UserId);
    }

    /**
     * 获取用户头像
     * @param context
     */
    public static void getHeaderBitmap(Context context) {
        // Reads HeadImg from DataManager's user info and hands it to the URL overload; info is
        // dereferenced with no null check.
        UserInfoRequest.UserInfo info = DataManager.getUserInfo(context);
        String url = info.HeadImg;
        getHeaderBitmap(context, url);
    }

    /**
     * Loads synchronously through the application's Universal Image Loader instance, so the
     * calling thread blocks until the image is fetched and decoded. An empty or null URL, or a
     * failed load, leaves the current header untouched and posts no event.
     */
    public static void getHeaderBitmap(Context context, String url){
        if (!TextUtils.isEmpty(url)) {
            // RGB_565 stores two bytes per pixel instead of four, and disk caching lets a repeat
            // call skip the network.
            DisplayImageOptions options = new DisplayImageOptions.Builder().
                    cacheOnDisc(true).
                    bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            // The loader decodes toward 120×120 rather than the full image size.
            ImageSize targetSize = new ImageSize(120, 120);

            // 加载图片
            Bitmap bitmap = BXApplication.getApplication().imageLoader.loadImageSync(url,targetSize, options);
            if (bitmap != null) {
                // The bitmap is stored on the application before the event goes out, so
                // HeaderChangedEvent subscribers that read headerImg get the new image;
                // DataManager.setImageHeader then keeps its own copy.
                BXApplication.getApplication().headerImg = bitmap;
                RxBus.get().post(new HeaderChangedEvent());
                DataManager.setImageHeader(context, bitmap);
            }
        }
    }

    public static String getUserName(Context context){
        String userName;
        // A null CName becomes "", so callers can compare or concatenate the name without a null
        // check; info itself is dereferenced unchecked.
        UserInfoRequest.UserInfo info = DataManager.getUserInfo(context);

        if (info.CName == null){
            userName = "";
        }else{
            userName = info.CName;
        }

        return userName;
    }

    public static String getSKey(Context context){
        String skey = SharePreferenceUtils.readString(context, "user_skey");
        // Maps a missing "user_skey" to "" so request code always gets a string.
        if(skey == null){
            skey = "";
        }

        return skey;
    }

    public static void saveSkey(Context context, String skey){
        SharePreferenceUtils.keepContent(context, "user_skey", skey);
    }

    /**
     * 根据保单列表获取联系人
     * @param list
     * @return
     */
    public static HashMap<String, List<InsuranceBean>> getAllContactByInsuranceList(List<InsuranceBean> list){
        // Groups by the BInsured name, keeping input order inside each group; beans whose name is
        // empty or the text "null" go under 其他. Example: names A, B, A, "" give {A: [first,
        // third], B: [second], 其他: [fourth]}. A null or empty list gives an empty map, and HashMap
        // gives no key order.
        HashMap<String, List<InsuranceBean>> result = new HashMap<String, List<InsuranceBean>>();

        if (list != null && !list.isEmpty()){
            // The first pass collects distinct names; the second pass rescans the whole list for
            // each name, so cost grows as names × beans.
            Set<String> mSet = new HashSet<String>();
            List<InsuranceBean> unKnownList = new ArrayList<InsuranceBean>();
            for (int i = 0; i < list.size();i++){
                String bInsuranceName = list.get(i).BInsured;
                if (TextUtils.isEmpty(bInsuranceName) || "null".equals(bInsuranceName)){
                    unKnownList.add(list.get(i));
                }else {
                    mSet.add(bInsuranceName);
                }
            }

            Iterator iterator = mSet.iterator();
            while (iterator.hasNext()){
                List<InsuranceBean> valueItem = new ArrayList<InsuranceBean>();
                String key = (String)iterator.next();
                for (int j = 0; j < list.size();j++){
                    if (key.equals(list.get(j).BInsured)){
                        valueItem.add(list.get(j));
                    }
                }
                result.put(key, valueItem);
            }

            if (unKnownList.size() > 0){
                // The 其他 key is added only when at least one bean had no usable name.
                result.put("其他",unKnownList);
            }
        }

        return result;
    }

    /**
     * 根据保单列表获取所有车辆
     * @param list
     * @return
     */
    public static List<InsuranceBean> getAllCarListByInsuranceList(List<InsuranceBean> list){
        // Keeps beans whose SpecilType, parsed with Utils.String2Int, is 1, 2, 4 or 5, in input
        // order; for example "2" is kept and "3" dropped. A null or empty list gives an empty
        // list.
        List<InsuranceBean> result = new ArrayList<InsuranceBean>();
        if (list != null && !list.isEmpty()){
            for (int i = 0; i < list.size();i++){
                int specilType = Utils.String2Int(list.get(i).SpecilType);
                if (specilType == 2 || specilType == 1 || specilType == 4 || specilType == 5){
                    result.add(list.get(i));
                }
            }
        }

        return result;
    }

    /**
     * 根据车辆列表处理车辆
     * @param list
     * @return
     */
    public static HashMap<String, List<InsuranceBean>> getSameCarListByCarList(List<InsuranceBean> list){
        // Groups beans by SpecilInfo.vehicleInformation.carNumber. Unlike the contact grouping,
        // beans with an empty or "null" number are dropped rather than put under 其他, so the values
        // can hold fewer beans than the input.
        HashMap<String, List<InsuranceBean>> result = new HashMap<String, List<InsuranceBean>>();
        if (list != null && !list.isEmpty()){
            Set<String> mSet = new HashSet<String>();
            for (int i = 0; i < list.size();i++){
              String carNumber = getSpecilInfo(list.get(i),"vehicleInformation","carNumber");
                if (!TextUtils.isEmpty(carNumber) && !"null".equals(carNumber)){
                    mSet.add(carNumber);
                }
            }

            Iterator iterator = mSet.iterator();
            while (iterator.hasNext()){
                List<InsuranceBean> valueItem = new ArrayList<InsuranceBean>();
                String key = (String)iterator.next();
                for (int j = 0; j < list.size();j++){
                    // The car number is re-read from JSON for every comparison instead of being
                    // kept from the first pass.
                    if (key.equals(getSpecilInfo(list.get(j),"vehicleInformation","carNumber"))){
                        valueItem.add(list.get(j));
                    }
                }
                result.put(key, valueItem);
            }
        }

        return result;
    }

    /**
     * Two-level lookup SpecilInfo[objectKey][valueKey] through JsonUtil; what comes back for a
     * missing object or key is decided by JsonUtil.
     */
    private static String getSpecilInfo(InsuranceBean bean,String objectKey,String valueKey){
        JSONObject info = bean.SpecilInfo;
        JSONObject object = JsonUtil.getObject(info, objectKey);
        String number = JsonUtil.getValue(object, valueKey);

        return number;
    }

    /**
     * Same grouping as getAllContactByInsuranceList, but only beans with Status "4" take part;
     * beans with other statuses appear in no group, not even 其他.
     */
    public static HashMap<String, List<InsuranceBean>> getAllContactByInsuranceListAndStatus(List<InsuranceBean> list){
        HashMap<String, List<InsuranceBean>> result = new HashMap<String, List<InsuranceBean>>();
        if (list != null && !list.isEmpty()){
            Set<String> mSet = new HashSet<String>();
            List<InsuranceBean> unKnownList = new ArrayList<InsuranceBean>();
            for (int i = 0; i < list.size();i++){
                String status = list.get(i).Status;
                if ("4".equals(status)){
                    String bInsuranceName = list.get(i).BInsured;
                    if (TextUtils.isEmpty(bInsuranceName) || "null".equals(bInsuranceName)){
                        unKnownList.add(list.get(i));
                    }else {
                        mSet.add(bInsuranceName);
                    }
                }
            }

            Iterator iterator = mSet.iterator();
            while (iterator.hasNext()){
                List<InsuranceBean> valueItem = new ArrayList<InsuranceBean>();
                String key = (String)iterator.next();
                for (int j = 0; j < list.size();j++){
                    String status = list.get(j).Status;
                        // Status is checked again because a bean with another status can share a
                        // name that a status-4 bean put into the set.
                        if ("4".equals(status) && key.equals(list.get(j).BInsured)){
                            valueItem.add(list.get(j));
                        }
                }
                result.put(key, valueItem);
            }

            if (unKnownList.size() > 0){
                result.put("其他", unKnownList);
            }
        }

        return result;
    }

    public static String getYearPolicyPayed(){
        // Uses a fresh Policy's protected list as the input for the year total.
        Policy mPolicy = new Policy();
        List<InsuranceBean> mList = mPolicy.getProtectedList();
        return getYearPolicyPayed(mList);
    }

    /**
     * Sums getPayed() (CostPrice plus a car's travel tax, as the rows of getUserPolicyForYear
     * show it) of every payment that falls in the current calendar year. The result goes
     * through string concatenation, so no payment gives "0.0" and three payments of 100 give
     * "300.0".
     */
    public static String getYearPolicyPayed(List<InsuranceBean> list){
        double policyPayAmount = 0;
        if (list != null && !list.isEmpty()){
            for (int i = 0; i < list.size();i++){
                InsuranceBean bean = list.get(i);
                String payType = getPayTypeForInsurance(bean);
                double amount = bean.getPayed();

                // Beans with a non-positive getPayed() are skipped before any date work.
                if (amount <= 0){
                    continue;
                }

                // Index 0 is the policy start and index 1 the end of the pay period, both as
                // millisecond strings.
                String[] dateArry = getPolicyPayDateStarToEnd(bean);
                long policyStartData = Utils.String2Long(dateArry[0]);
                long policyPayEndDate = Utils.String2Long(dateArry[1]);
                Date mStartDate = Utils.getCurrYearFirst();
                long startTime = mStartDate.getTime();


                Calendar calender = Calendar.getInstance();
                int currentYear = calender.get(Calendar.YEAR);
                //按缴费结束日期的月、日定位到今年
                Calendar mCalender = Calendar.getInstance();
                // The schedule is anchored on the pay-end date: its month and day, moved into the
                // current year, seed the candidate payment dates, and its time of day is kept.
                mCalender.setTimeInMillis(policyPayEndDate);
                int month = mCalender.get(Calendar.MONTH);
                int day = mCalender.get(Calendar.DAY_OF_MONTH);

                mCalender.set(Calendar.YEAR, currentYear);
                mCalender.set(Calendar.DAY_OF_MONTH, day);

                if (payType == null){
                    payType = "";
                }

                // Monthly: one candidate per month of this year at the anchor day, each counted
                // when it lies within [start, pay end]. Example: a start this year in month index
                // 3 on day 10 with a 20-year pay period leaves candidates for months 3 to 11
                // inside the window, so 9 × amount is added.
                if (payType.equals("月缴")){
                    for (int j = 0;j < 12;j++){
                        long time = getPayDayTime(mCalender, j, day);
                        if (time >= policyStartData && time <= policyPayEndDate ){
                            policyPayAmount += amount;
                        }
                    }
                }else if (payType.equals("季缴")){
                    for (int j = 0;j < 4;j++){
                        // Quarterly months are the anchor month plus 0, 3, 6 and 9, wrapped by %
                        // 12 into the same year; anchor month 10 gives 10, 1, 4 and 7.
                        int curMonth = (month + j*3) % 12;
                        long time = getPayDayTime(mCalender, curMonth, day);
                        if (time >= policyStartData && time <= policyPayEndDate ){
                            policyPayAmount += amount;
                        }
                    }
                }else if (payType.equals("半年缴")){
                    for (int j = 0;j < 2;j++){
                        // Half-yearly months are the anchor month and the month six later, again
                        // wrapped into the current year.
                        int curMonth = (month + j*6) % 12;
                        long time = getPayDayTime(mCalender, curMonth, day);
                        if (time >= policyStartData && time <= policyPayEndDate ){
                            policyPayAmount += amount;
                        }
                    }
                }else if (payType.equals("趸缴")){
                    // Single-payment here and annual below both count one payment when the pay end
                    // is at or after the first instant of this year from Utils.getCurrYearFirst;
                    // the start date is not compared.
                    if (policyPayEndDate>=startTime){
                        policyPayAmount += amount;
                    }
                }
                else if (payType.equals("年缴")){
                    if (policyPayEndDate>=startTime){
                        policyPayAmount += amount;
                    }
                }
                else if (payType.equals("续缴")){
                    // For 续缴 one payment counts when the calendar year of the start or of the pay
                    // end, formatted in the default time zone, equals the Calendar year; any other
                    // type, including "", adds nothing.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy");//获取保单开始、结束时间年份
                    String currentDateYear = sdf.format(policyPayEndDate);
                    String startDateYear = sdf.format(policyStartData);
                    if (Integer.parseInt(currentDateYear) == currentYear || Integer.parseInt(startDateYear) == currentYear){
                        policyPayAmount += amount;
                    }
                }
            }
        }
        String payed = policyPayAmount+"";

        return payed;
    }

    /**
     * Mutates the given calendar and keeps its year. The day is set to 1 before the month changes
     * so a day such as 31 cannot roll a lenient calendar into the next month; the day is then
     * clamped to that month's length. Example: day 31 with month 3 (April) gives April 30, and
     * with month 1 gives February 28 or 29.
     */
    private static long getPayDayTime(Calendar calendar, int month, int day){
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return calendar.getTimeInMillis();
    }

    /**
     * 获取当前月的总缴费
     */
    private static String getCurrentMonthPayed(List<InsuranceBean> list){
        // Sums paymentInformation.CostPrice rather than getPayed(). A null or empty list returns
        // "0", while a non-empty list returns a double string, so a zero total there reads "0.0".
        String count = "0";

        if (list != null && !list.isEmpty()){
            double policyPayAmount = 0;
            for (InsuranceBean bean : list){
                JSONObject payInfo = bean.SpecilInfo;
                JSONObject object = JsonUtil.getObject(payInfo, "paymentInformation");
                String payAmount = JsonUtil.getValue(object, "CostPrice");
                double amount = Utils.string2Double(payAmount);
                policyPayAmount += amount;
            }

            count = policyPayAmount + "";
        }

        return count;
    }

    public static String getCurrentMonthFamilyPayed(){
        Policy mPolicy = new Policy();
        Calendar mCalender = Calendar.getInstance();
        // Current time in milliseconds, passed as text because getPolicyByMonthPayed parses its
        // time argument from a string.
        long time = mCalender.getTimeInMillis();

        List<InsuranceBean> allList = mPolicy.getProtectedList();

        List<InsuranceBean> mMonthList = getPolicyByMonthPayed(allList, time+"");

        return getCurrentMonthPayed(mMonthList);
    }

    /**
     * Returns the beans with a payment due in the calendar month of time, a millisecond string. A
     * bean qualifies when getPayed() is positive, the queried year-month lies between the start's
     * and the pay end's year-months inclusive, the pay end parsed to more than 0, the pay type is
     * non-empty, and that type's month rule matches. A null or empty input gives an empty list.
     */
    public static List<InsuranceBean> getPolicyByMonthPayed(List<InsuranceBean> policies, String time){
        List<InsuranceBean> monthList = new ArrayList<InsuranceBean>();
        if (policies != null && !policies.isEmpty()){
            for (int i = 0; i < policies.size(); i++) {
                InsuranceBean bean = policies.get(i);
                double amount = bean.getPayed();
                if (amount <= 0){
                    continue;
                }
                LogUtils.d(TAG_DEBUG,"===============================================");
                LogUtils.d(TAG_DEBUG,bean.Name + ",     bName = " + bean.BInsured);
                LogUtils.d(TAG_DEBUG,"===============================================");
                String payType = getPayTypeForInsurance(bean);
                LogUtils.d(TAG_DEBUG,"-- payType  ---------->  " + payType);
                String[] dataArray = getPolicyPayDateStarToEnd(bean);
                long mPayEndDate = Utils.String2Long(dataArray[1]);
                long mPayStartDate = Utils.String2Long(dataArray[0]);
                long currentDate = Utils.String2Long(time);

                //按月取出保单开始、当前日期
                SimpleDateFormat sdf = new SimpleDateFormat("MM");//获取保单开始时间月份

                int currentMonth = Integer.parseInt(sdf.format(currentDate));
                // StartDate is stored in seconds, hence the ×1000.
                long mStartTime = Utils.String2Long(bean.StartDate) * 1000;
                int startMonth = Integer.parseInt(sdf.format(mStartTime));

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy");
                int startYear = Integer.parseInt(dateFormat.format(mStartTime));
                int currentYear = Integer.parseInt(dateFormat.format(currentDate));

                int mEndYear = Integer.parseInt(dateFormat.format(mPayEndDate));
                int mEndMonth = Integer.parseInt(sdf.format(mPayEndDate));

                LogUtils.d(TAG_DEBUG,"currentYear = " + currentYear + ",currentMonth = " + currentMonth);
                LogUtils.d(TAG_DEBUG,"startPayYear = " + startYear + ",startPayMonth = " + startMonth);
                LogUtils.d(TAG_DEBUG,"calculateEndYear = " + mEndYear + ",calculateEndMonth = " + mEndMonth);

                // True when the queried year-month is not before the start's, compared year first
                // and then month.
                boolean isAfterCurrentStart = false;
                if (currentYear == startYear){
                    if (currentMonth >= startMonth){
                        isAfterCurrentStart = true;
                    }
                }else if (currentYear > startYear){
                    isAfterCurrentStart = true;
                }

                // True when the queried year-month is not after the pay end's; a policy whose pay
                // end equals its start passes in that one month only.
                boolean isBeforeEndTime = false;
                if (currentYear == mEndYear){
                    if (currentMonth <= mEndMonth){
                        isBeforeEndTime = true;
                    }
                }else if (currentYear < mEndYear){
                    isBeforeEndTime = true;
                }

                if (isAfterCurrentStart && isBeforeEndTime && mPayEndDate>0 && !TextUtils.isEmpty(payType)){
                    if (payType.equals("月缴")){
                        LogUtils.d(TAG_DEBUG, "---------- PAY_TYPE_MONTH  ----------");
                        monthList.add(bean);
                    }else if (payType.equals("季缴")){
                        // Quarterly payments fall every third month counted from the start month,
                        // and the +12 keeps the difference non-negative before %. Example: start
                        // month 11 and queried month 2 give (2 − 11 + 12) % 3 = 0, so the bean is
                        // included. This anchors on the start month, while the year total anchors
                        // on the pay-end month.
                        if ((currentMonth - startMonth + 12)%3 == 0){
                            LogUtils.d(TAG_DEBUG, "---------- PAY_TYPE_QUARTER  ----------");
                            monthList.add(bean);
                        }
                    }else if (payType.equals("半年缴")){
                        if ((currentMonth - startMonth + 12)%6 == 0){
                            LogUtils.d(TAG_DEBUG, "---------- PAY_TYPE_HALF_YEAR  ----------");
                            monthList.add(bean);
                        }
                    }else if (payType.equals("年缴")){
                        // Annual policies pay only in the start month.
                        if (currentMonth == startMonth){
                            LogUtils.d(TAG_DEBUG, "---------- PAY_TYPE_YEAR  ----------");
                            monthList.add(bean);
                        }
                    }else if (payType.equals("趸缴")){ //缴费类型为趸缴，开始缴费日期=开始保障日期
                        String current = startYear+"";//获得用的是保单开始的年份
                        // The start year is compared with Constants.currentYear, not with the year
                        // of time, so a query for a month of next year applies this year's test.
                        if (current.equals(Constants.currentYear)){
                            if (currentMonth == startMonth){
                                LogUtils.d(TAG_DEBUG, "---------- PAY_TYPE_HALF_DISPOSABLE  ----------");
                                monthList.add(bean);
                            }
                        }
                    }else if (payType.equals("续缴")){
                        // 续缴 pays in the start month of any year that holds either the start or
                        // the pay end.
                        if (mEndYear == currentYear || startYear == currentYear){
                            if (currentMonth == startMonth){
                                LogUtils.d(TAG_DEBUG, "---------- PAY_TYPE_MULTI_YEAR  ----------");
                                monthList.add(bean);
                            }
                        }
                    }
                }
            }
        }

        return monthList;
    }

    /**
     * 计算保单缴费周期的开始、结束时间（毫秒）
     * @param insuranceBean
     * @return 开始时间为起保时间；
     *              缴费期间含年数时，结束时间为起保时间加上该年数
     *              否则保障不足360天时，结束时间等于开始时间
     *              保障满整年时，结束时间为起保时间加上保障天数再加1天
     */
    public static String[] getPolicyPayDateStarToEnd(InsuranceBean insuranceBean){
        String[] arry = new String[2];
        JSONObject object = JsonUtil.getObject(insuranceBean.SpecilInfo, "paymentInformation");
        String payPeriod = JsonUtil.getValue(object, "payPeriod");
        String payType = JsonUtil.getValue(object,"payType");
        // Appending "000" turns the seconds string into milliseconds without parsing it, so a null
        // StartDate becomes "null000".
        arry[0] = insuranceBean.StartDate + "000";//开始时间使用已经存在的起始时间
        LogUtils.d("PERSON_PAY_DEBUG","start -------> " + arry[0]);
        LogUtils.d("PERSON_PAY_DEBUG","period -------> " + payPeriod);

        String str = "0";
        if (!TextUtils.isEmpty(payPeriod)){
            // Drops every non-digit from payPeriod, so "20年" becomes "20" and text holding two
            // numbers joins them into one; an empty period leaves "0".
            String regEx="[^0-9]";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(payPeriod);
            str = m.replaceAll("");
        }


        // A positive number is read as years added to the start with Calendar.add, so "20年" puts
        // the end twenty years after the start.
        if (Utils.String2Int(str) > 0){

            int period = Utils.String2Int(str);

            Calendar mCalendar = Calendar.getInstance();
            mCalendar.setTimeInMillis(Utils.String2Long(insuranceBean.StartDate) * 1000);
            mCalendar.add(Calendar.YEAR, period);
            arry[1] = mCalendar.getTime().getTime() + "";
        }else {
            //结束保障日期
            long mEndDate = Utils.String2Long(insuranceBean.EndDate) * 1000;
            //开始保障日期
            long mStartDate = Utils.String2Long(insuranceBean.StartDate) * 1000;
            //计算两个时间相差的天数
            long day = (mEndDate-mStartDate)/(24*60*60*1000);
            // Coverage shorter than 360 days gives an end string equal to the start string, which
            // getPayTypeForInsurance needs in order to keep 趸缴.
            if (day < 360){
                arry[1] = arry[0];
            }else {
                Calendar mCalendar = Calendar.getInstance();
                mCalendar.setTimeInMillis(mStartDate);
                int startMonth = mCalendar.get(Calendar.MONTH);
                mCalendar.add(Calendar.DAY_OF_YEAR, (int)day+1);
                int endMonth = mCalendar.get(Calendar.MONTH);
                int cha = endMonth - startMonth;
                // endMonth − startMonth lies in −11..11, so this holds only when adding day+1 days
                // lands in the start's month; a 365-day span adds 366 days, one day past the
                // anniversary. Otherwise arry[1] stays null.
                if (cha % 12 == 0){
                    arry[1] = mCalendar.getTimeInMillis() + "";
                }
            }
        }
        return arry;
    }

    /**
     * 获取每个保单项目年缴费
     * @param list
     */
    public static List<InsuranceBean> getUserPolicyForYear(List<InsuranceBean> list){
        // Builds one entry per payment date in the current year, each a fresh bean carrying only
        // StartDate (seconds of that date), Name and SpecilInfo. 趸缴 and unknown types produce
        // nothing.
        List<InsuranceBean> mList = new ArrayList<InsuranceBean>();
        // A null or empty list gives an empty list.
        if (list != null && !list.isEmpty()){
            for (int i = 0;i < list.size();i++){
                InsuranceBean bean = list.get(i);
                double amount = bean.getPayed();
                // Same positive-getPayed filter as the year total, so both views start from the
                // same beans.
                if (amount <= 0){
                    continue;
                }

                LogUtils.d("PERSON_PAY_DEBUG","===========================保险=========================");
                LogUtils.d("PERSON_PAY_DEBUG",bean.Name);
                LogUtils.d("PERSON_PAY_DEBUG","===========================保险=========================");
                String payType = getPayTypeForInsurance(bean);
                String[] dateArry = getPolicyPayDateStarToEnd(bean);
                long policyStartData = Utils.String2Long(dateArry[0]);
                long policyPayEndDate = Utils.String2Long(dateArry[1]);
                Date mStartDate = Utils.getCurrYearFirst();
                Date mEndDate = Utils.getCurrYearLast();
                long startTime = mStartDate.getTime();
                long endTime = mEndDate.getTime();
                Calendar calender = Calendar.getInstance();
                int currentYear = calender.get(Calendar.YEAR);
                //按缴费结束日期的月、日定位到今年
                Calendar mCalender = Calendar.getInstance();
                // Anchored on the pay-end month and day exactly as in getYearPolicyPayed, so the
                // dates listed here line up with the payments that method counts for the same
                // types.
                mCalender.setTimeInMillis(policyPayEndDate);
                int month = mCalender.get(Calendar.MONTH);
                int day = mCalender.get(Calendar.DAY_OF_MONTH);

                mCalender.set(Calendar.YEAR, currentYear);
                mCalender.set(Calendar.DAY_OF_MONTH, day);

                if (payType == null){
                    payType = "";
                }

                LogUtils.d("PERSON_PAY_DEBUG","保障起始 " + Utils.parseDate(Utils.String2Long(dateArry[0]),"yyyy-MM-dd"));
                LogUtils.d("PERSON_PAY_DEBUG","保障结束 " + Utils.parseDate(Utils.String2Long(dateArry[1]),"yyyy-MM-dd"));
                LogUtils.d("PERSON_PAY_DEBUG","payType -------> " + payType);
                LogUtils.d("PERSON_PAY_DEBUG","currentStartTime---->" + Utils.parseDate(startTime,"yyyy-MM-dd"));
                LogUtils.d("PERSON_PAY_DEBUG","policyStartData---->" + Utils.parseDate(policyStartData,"yyyy-MM-dd"));

                if (payType.equals("半年缴")){
                    for (int j = 0; j < 2;j++){
                        InsuranceBean single = new InsuranceBean();
                        int curMonth = (month + j*6) % 12;
                        long time = getPayDayTime(mCalender, curMonth, day);
                        if ( time >= policyStartData && time <= policyPayEndDate ){
                            // Each entry's StartDate holds the payment date in seconds, the unit
                            // the source beans use.
                            single.StartDate = time / 1000 +"";
                            single.Name = bean.Name;
                            single.SpecilInfo = bean.SpecilInfo;
                            mList.add(single);
                            LogUtils.d("PERSON_PAY_DEBUG","--------PAY_TYPE_HALF_YEAR----------");
                        }
                    }
                }else if (payType.equals("季缴")){
                    for (int j = 0; j < 4;j++){
                        InsuranceBean single = new InsuranceBean();
                        int curMonth = (month + j*3) % 12;
                        long time = getPayDayTime(mCalender, curMonth, day);
                        if (time >= policyStartData && time <= policyPayEndDate){
                            single.StartDate = time / 1000 + "";
                            single.Name = bean.Name;
                            single.SpecilInfo = bean.SpecilInfo;
                            mList.add(single);
                            LogUtils.d("PERSON_PAY_DEBUG","--------PAY_TYPE_QUARTER----------");
                        }

                    }
                }else if (payType.equals("月缴")){
                    for (int j = 0; j < 12;j++){
                        InsuranceBean single = new InsuranceBean();
                        long time = getPayDayTime(mCalender, j, day);
                        if (time >= policyStartData && time <= policyPayEndDate){
                            single.StartDate = time / 1000 + "";
                            single.Name = bean.Name;
                            single.SpecilInfo = bean.SpecilInfo;
                            mList.add(single);
                            LogUtils.d("PERSON_PAY_DEBUG","--------PAY_TYPE_MONTH----------");
                        }
                    }
                }else if (payType.equals("年缴")){
                    // Annual: one entry at the anchor month and day of this year when the pay end
                    // is not before this year's start; the anchor is not compared with the policy
                    // start.
                    if (policyPayEndDate>=startTime){
                        LogUtils.d("PERSON_PAY_DEBUG","--------PAY_TYPE_YEAR----------");
                        mCalender.set(Calendar.MONTH, month);
                        InsuranceBean single = new InsuranceBean();
                        single.StartDate = (mCalender.getTimeInMillis() / 1000) + "";
                        single.Name = bean.Name;
                        single.SpecilInfo = bean.SpecilInfo;
                        mList.add(single);
                    }
                }else if (payType.equals("续缴")){
                    if (policyPayEndDate>=startTime){
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");//获取保单开始、结束时间年份
                        String currentDateYear = sdf.format(policyPayEndDate);
                        String startDateYear = sdf.format(policyStartData);
                        // Unlike getYearPolicyPayed, which uses the Calendar year, the years here
                        // are compared as strings with Constants.currentYear.
                        if (currentDateYear.equals(Constants.currentYear) || startDateYear.equals(Constants.currentYear)){
                            mCalender.set(Calendar.MONTH, month);
                            InsuranceBean single = new InsuranceBean();
                            single.StartDate = (mCalender.getTimeInMillis() / 1000) + "";
                            single.Name = bean.Name;
                            single.SpecilInfo = bean.SpecilInfo;
                            mList.add(single);
                            LogUtils.d("PERSON_PAY_DEBUG","--------PAY_TYPE_MULTI_YEAR----------");
                        }
                    }
                }
            }
        }

        return mList;
    }

    /**
     * 根据保单状态获取保单业务项目
     * @param list
     * @return
     */
    public static List<InsuranceBean> getInsuraceListByStatus(List<InsuranceBean> list,String status){
        // Keeps beans whose Status equals status; status must be non-null because equals is called
        // on it. When status is "4", beans whose id starts with "xx_" are kept whatever their own
        // Status. A null list gives an empty list.
        List<InsuranceBean> mList = new ArrayList<InsuranceBean>();
        if (list != null){
            for (int i = 0;i < list.size();i++){
                InsuranceBean itemBean = list.get(i);
                if (status.equals(list.get(i).Status)){
                    mList.add(itemBean);
                }else if ("4".equals(status)
                        && !TextUtils.isEmpty(itemBean.id)
                        && itemBean.id.startsWith("xx_")){
                    mList.add(itemBean);
                }

            }
        }
        return mList;
    }

    /**
     * 根据保单的保险类型获取保险项目
     * @param list
     * @param category
     * @return
     */
    public static List<InsuranceBean> getInsuranceByTypeAndStatus(Context context,List<InsuranceBean> list,String category,boolean justPassed){
        List<InsuranceBean> mList = new ArrayList<InsuranceBean>();
        if (list != null){
            try {
                // DataManager.parseCategory maps the category to the liability tag ids it covers;
                // a bean matches when any of its LiabilityTagInfo ids is in that list.
                List<String> relateListId = DataManager.parseCategory(context, category);
                for (int i = 0; i < list.size(); i++) {
                    InsuranceBean itemBean = list.get(i);
                    //justPassed 时只取状态为 4 的保单
                    boolean flag = false;
                    // With justPassed only Status "4" beans are examined; otherwise every bean is.
                    if(justPassed){
                        if("4".equals(itemBean.Status))
                            flag = true;
                    }
                    else
                        flag = true;

                    if(flag) {
                        JSONArray Liabilities = itemBean.Liabilitys;
                        if (Liabilities != null) {
                            liabilityLoop:
                            for (int j = 0; j < Liabilities.length(); j++) {
                                JSONObject object = Liabilities.getJSONObject(j);
                                // getJSONArray throws JSONException when a liability lacks
                                // "LiabilityTagInfo"; the catch sits outside the bean loop, so the
                                // beans matched so far are returned and the rest go unchecked.
                                JSONArray Items = object.getJSONArray("LiabilityTagInfo");
                                for (int k = 0; k < Items.length(); k++) {
                                    JSONObject thisObject = Items.getJSONObject(k);
                                    String id = JsonUtil.getValue(thisObject, "id");
                                    if (relateListId.contains(id)) {
                                        mList.add(itemBean);
                                        // The labelled break leaves both inner loops at the first
                                        // match, so each bean is added at most once.
                                        break liabilityLoop;
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return mList;
    }

    public static Map<String,List<InsuranceBean>> getFamilyState(Context context,List<InsuranceBean> policyList){
        // Each status-4 bean is tested against these five categories and goes into every category
        // it matches; a bean matching none, or with null Liabilitys, goes under 其他. Beans with
        // other statuses are left out entirely.
        String[] keys = {"重疾","意外","医疗","养老","身价"};
        // Capacity 6 fits the five categories plus 其他.
        Map<String,List<InsuranceBean>> mList = new HashMap<String, List<InsuranceBean>>(6);

        if (policyList != null && !policyList.isEmpty()){
            try {
                for (int index = 0; index < policyList.size(); index++) {
                    InsuranceBean itemBean = policyList.get(index);
                    boolean flag = false;
                    if("4".equals(itemBean.Status))
                        flag = true;

                    if(flag) {
                        JSONArray Liabilities = itemBean.Liabilitys;
                        boolean isOther = true;
                        if (Liabilities != null) {
                            for (int keyIndex = 0; keyIndex < keys.length; keyIndex++) {
                                String key = keys[keyIndex];
                                // Tag ids are looked up again for every key of every bean, so five
                                // parseCategory calls per status-4 bean.
                                List<String> relateListId = DataManager.parseCategory(context, key);
                                for (int j = 0; j < Liabilities.length(); j++) {
                                    JSONObject object = Liabilities.getJSONObject(j);
                                    JSONArray Items = object.getJSONArray("LiabilityTagInfo");
                                    for (int k = 0; k < Items.length(); k++) {
                                        JSONObject thisObject = Items.getJSONObject(k);
                                        String id = JsonUtil.getValue(thisObject, "id");
                                        if (relateListId.contains(id)) {
                                            // There is no break after a match, so a bean with two
                                            // matching tags in one category is added to that list
                                            // twice.
                                            List<InsuranceBean> itemList = mList.get(key);
                                            if (itemList == null) {
                                                itemList = new ArrayList<>();
                                            }
                                            // A match in any category keeps the bean out of 其他.
                                            isOther = false;
                                            itemList.add(itemBean);
                                            mList.put(key, itemList);
                                        }
                                    }
                                }
                            }
                        }
                        // 其他 collects only beans with no match across all five keys. A
                        // JSONException ends the whole scan through the outer catch, returning the
                        // map built so far.
                        if (isOther) {
                            List<InsuranceBean> itemList = mList.get("其他");
                            if (itemList == null) {
                                itemList = new ArrayList<>();
                            }
                            itemList.add(itemBean);
                            mList.put("其他", itemList);
                        }

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return mList;
    }

    /**
     * 首次登陆数据
     * @param data
     */
    public static void saveFirstLoginData(RegisterBean.FirstLoginData data){
        Context mContext = BXApplication.getApplication();
        // A null argument removes "firstLoginData"; otherwise Gson's JSON form of the data is
        // stored under that key.
        if (data == null){
            SharePreferenceUtils.remove(mContext, "firstLoginData");
        }else {
            Gson gson = new Gson();
            String dataJson = gson.toJson(data);
            SharePreferenceUtils.keepContent(mContext, "firstLoginData", dataJson);
        }
    }

    /**
     * Reads the whole file CACHE_ROOT/message/config as JSON text; a missing file returns "".
     */
    public static String getMessageVersionStr(){
        String filePath = DataManager.CACHE_ROOT + "/message";
        String fileAlias = "config";
        File file = new File(filePath,fileAlias);
        if (!file.exists()){
            return "";
        }else {
           return FileUtils.File2String(file);
        }
    }

    //建立 alias ： version 配置文件
    public static void insertMessageVersion(String alias,int version){
        // Read-modify-write: the whole JSON object is loaded, one alias set, and the whole file
        // rewritten, so other aliases survive. If the stored text is not valid JSON the
        // constructor throws, the exception is printed and nothing is written.
        String config = getMessageVersionStr();
        JSONObject json = null;
        try {
            if (TextUtils.isEmpty(config)){
                json = new JSONObject();
            }else {
                json = new JSONObject(config);
            }
            json.put(alias,version);
            FileUtils.writeToSDCard(DataManager.CACHE_ROOT + "/message", "config",json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static int getMessageVersion(String alias){
        // Falls back to 1 when the file is missing or empty, when the alias is absent (getInt
        // throws and the catch keeps 1), or when the text is not JSON. Example: with {"a":3}
        // stored, "a" gives 3 and "b" gives 1.
        int version = 1;
        String config = getMessageVersionStr();
        try {
            if (!TextUtils.isEmpty(config)){
                JSONObject json = new JSONObject(config);
                version = json.getInt(alias);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 个人中心：获取已交费月
     * @param list
     * @return
     */
    public static List<String> getPayedMonthList(List<InsuranceBean> list){
        // Labels each month of this year, plus early next year near year end, whose due CostPrice
        // total is positive, as year + "年" + month + "月", in month order.
        List<String> mList = new ArrayList<String>(1);
        Calendar calender = Calendar.getInstance();
        int year = calender.get(Calendar.YEAR);
        int month = calender.get(Calendar.MONTH);

        Calendar mCalender = Calendar.getInstance();
        mCalender.set(Calendar.YEAR, year);
        // Day 1 is set before the month loop so setting a month while today is, say, the 31st
        // cannot roll a lenient calendar into the following month; the time of day stays that of
        // now.
        mCalender.set(Calendar.DAY_OF_MONTH,1);

        //本年内
        for (int i = 0; i < 12; i++) {
            mCalender.set(Calendar.MONTH, i);
            // Each month is queried by its first day; getPolicyByMonthPayed uses only the year and
            // month of that instant.
            List<InsuranceBean> mMonthList = getPolicyByMonthPayed(list, mCalender.getTime().getTime() + "");
            double policyPayAmount = 0;
            for (int j = 0; j < mMonthList.size(); j++){
                InsuranceBean bean = mMonthList.get(j);
                JSONObject payInfo = bean.SpecilInfo;
                JSONObject object = JsonUtil.getObject(payInfo,"paymentInformation");
                String payAmount = JsonUtil.getValue(object, "CostPrice");
                double amount = Utils.string2Double(payAmount);
                policyPayAmount += amount;
            }

            // A month whose due beans sum to a non-positive CostPrice gets no label, even though
            // getPolicyByMonthPayed accepted those beans by getPayed().
            if (policyPayAmount > 0){
                String monthStr = year + "年" + (i+1) + "月";
                mList.add(monthStr);
            }
        }

        // Calendar.MONTH is 0-based, so 10 and 11 are November and December; then January and
        // February of next year are scanned too. Example: in November the list can end with next
        // year's "1月" and "2月".
        if (month >= 10) {//年底延一年年初
            // The year moves forward once; the loop below only sets months, so both extra months
            // stay in next year.
            mCalender.add(Calendar.YEAR, 1);
            for (int i = 0; i < 2; i++) {
                mCalender.set(Calendar.MONTH, i);
                List<InsuranceBean> mMonthList = getPolicyByMonthPayed(list, mCalender.getTime().getTime() + "");
                double policyPayAmount = 0;
                for (int j = 0; j < mMonthList.size(); j++) {
                    InsuranceBean bean = mMonthList.get(j);
                    JSONObject payInfo = bean.SpecilInfo;
                    JSONObject object = JsonUtil.getObject(payInfo, "paymentInformation");
                    String payAmount = JsonUtil.getValue(object, "CostPrice");
                    double amount = Utils.string2Double(payAmount);
                    policyPayAmount += amount;
                }

                if (policyPayAmount > 0) {
                    int currentYear = mCalender.get(Calendar.YEAR);
                    String monthStr = currentYear + "年" + (i + 1) + "月";
                    mList.add(monthStr);
                }
            }
        }

        return mList;
    }

    /**
     * 个人中心：获取每月交费保单
     * @param list
     * @return
     */
    public static Map<String,List<InsuranceBean>> getPayedMonthInsuranceList(List<InsuranceBean> list){
        // Same month walk as getPayedMonthList, but each label maps to the beans due that month;
        // HashMap keeps no label order.
        Map<String,List<InsuranceBean>> mMap = new HashMap<String,List<InsuranceBean>>(1);

        //获取当前时间年份和月份
        Calendar calender = Calendar.getInstance();
        int year = calender.get(Calendar.YEAR);
        int month = calender.get(Calendar.MONTH);
        Calendar mCalender = Calendar.getInstance();
        mCalender.set(Calendar.YEAR, year);
        mCalender.set(Calendar.DAY_OF_MONTH,1);

        //本年内 , 遍历12个月， 判断该月是否有交费项目
        for (int i = 0; i < 12; i++) {
            mCalender.set(Calendar.MONTH, i);
            List<InsuranceBean> mMonthList = getPolicyByMonthPayed(list, mCalender.getTime().getTime() + "");
            double policyPayAmount = 0;
            //筛选出每个月的缴费保单列表
            for (int j = 0; j < mMonthList.size(); j++) {
                InsuranceBean bean = mMonthList.get(j);
                JSONObject payInfo = bean.SpecilInfo;
                JSONObject object = JsonUtil.getObject(payInfo, "paymentInformation");
                String payAmount = JsonUtil.getValue(object, "CostPrice");
                double amount = Utils.string2Double(payAmount);
                policyPayAmount += amount;
            }

            if (policyPayAmount > 0){
                String monthStr = year + "年" + (i+1) + "月";
                mMap.put(monthStr,mMonthList);

            }
        }
        if (month >= 10) {//年底延一年年初
            mCalender.add(Calendar.YEAR, 1);
            for (int i = 0; i < 2; i++) {
                mCalender.set(Calendar.MONTH, i);
                List<InsuranceBean> mMonthList = getPolicyByMonthPayed(list, mCalender.getTime().getTime() + "");
                double policyPayAmount = 0;
                for (int j = 0; j < mMonthList.size(); j++) {
                    InsuranceBean bean = mMonthList.get(j);
                    JSONObject payInfo = bean.SpecilInfo;
                    JSONObject object = JsonUtil.getObject(payInfo, "paymentInformation");
                    String payAmount = JsonUtil.getValue(object, "CostPrice");
                    double amount = Utils.string2Double(payAmount);
                    policyPayAmount += amount;
                }

                if (policyPayAmount > 0) {
                    int currentYear = mCalender.get(Calendar.YEAR);
                    String monthStr = currentYear + "年" + (i + 1) + "月";
                    mMap.put(monthStr,mMonthList);

                }
            }
        }

        return mMap;
    }

    /**
     * 个人中心：获取每月交费总金额
     * @param list
     * @return
     */
    public static Map<String,String> getPayedMonthPaymentList(List<InsuranceBean> list){
        // Same month walk again, mapping each label to its summed CostPrice via
        // String.valueOf(double); dues of 100 and 200.5 give "300.5".
        Map<String, String> mMap = new HashMap<>(1);
        //获取当前时间年份和月份
        Calendar calender = Calendar.getInstance();
        int year = calender.get(Calendar.YEAR);
        int month = calender.get(Calendar.MONTH);
        Calendar mCalender = Calendar.getInstance();
        mCalender.set(Calendar.YEAR, year);
        mCalender.set(Calendar.DAY_OF_MONTH,1);

        //本年内 , 遍历12个月， 判断该月是否有交费项目
        for (int i = 0; i < 12; i++) {
            mCalender.set(Calendar.MONTH, i);
            List<InsuranceBean> mMonthList = getPolicyByMonthPayed(list, mCalender.getTime().getTime() + "");
            double policyPayAmount = 0;
            //筛选出每个月的缴费保单列表
            for (int j = 0; j < mMonthList.size(); j++) {
                InsuranceBean bean = mMonthList.get(j);
                JSONObject payInfo = bean.SpecilInfo;
                JSONObject object = JsonUtil.getObject(payInfo, "paymentInformation");
                String payAmount = JsonUtil.getValue(object, "CostPrice");
                double amount = Utils.string2Double(payAmount);
                policyPayAmount += amount;
            }

            if (policyPayAmount > 0){
                String monthStr = year + "年" + (i+1) + "月";
                mMap.put(monthStr,String.valueOf(policyPayAmount));

            }
        }
        if (month >= 10) {//年底延一年年初
            mCalender.add(Calendar.YEAR, 1);
            for (int i = 0; i < 2; i++) {
                mCalender.set(Calendar.MONTH, i);
                List<InsuranceBean> mMonthList = getPolicyByMonthPayed(list, mCalender.getTime().getTime() + "");
                double policyPayAmount = 0;
                for (int j = 0; j < mMonthList.size(); j++) {
                    InsuranceBean bean = mMonthList.get(j);
                    JSONObject payInfo = bean.SpecilInfo;
                    JSONObject object = JsonUtil.getObject(payInfo, "paymentInformation");
                    String payAmount = JsonUtil.getValue(object, "CostPrice");
                    double amount = Utils.string2Double(payAmount);
                    policyPayAmount += amount;
                }

                if (policyPayAmount > 0) {
                    int currentYear = mCalender.get(Calendar.YEAR);
                    String monthStr = currentYear + "年" + (i + 1) + "月";
                    mMap.put(monthStr,String.valueOf(policyPayAmount));

                }
            }
        }

        return mMap;
    }

    /**
     * 获取保单的交费周期
     * @param insuranceBean
     * @return
     */
    public static String getPayTypeForInsurance(InsuranceBean insuranceBean){
        // Monthly, quarterly, half-year and annual types are returned as stored. 趸缴 is kept only
        // when the start and end strings are equal. Anything else, including a missing type,
        // becomes 续缴 when the computed pay end is within one day of EndDate. Otherwise
        // the stored value is returned, or "" when it is missing.
        String[] dateArry = getPolicyPayDateStarToEnd(insuranceBean);
        long policyPayEndDate = Utils.String2Long(dateArry[1]);
        // EndDate is in seconds, moved to milliseconds to compare with the computed pay end.
        long mEndDate = Utils.String2Long(insuranceBean.EndDate) * 1000;
        JSONObject object = JsonUtil.getObject(insuranceBean.SpecilInfo,"paymentInformation");
        String payType = JsonUtil.getValue(object, "payType");

        LogUtils.d(TAG_DEBUG,"payType  ---------->  " + payType);

        if (payType == null){
            payType = "";
        }

        if (payType.equals("季缴") || payType.equals("年缴")||payType.equals("半年缴") || payType.equals("月缴")){
            payType = JsonUtil.getValue(object,"payType");
        }else if (payType.equals("趸缴") && dateArry[0].equals(dateArry[1])){
            payType = JsonUtil.getValue(object,"payType");
        }
        else {
            // 24*3600*1000 is 86,400,000 and fits in an int.
            if (policyPayEndDate == mEndDate || Math.abs(policyPayEndDate-mEndDate) <= 24*3600*1000){
                // Example: an empty payType on a policy whose computed pay end matches EndDate
                // becomes 续缴, which the schedule methods then treat as one payment in each
                // matching year.
                payType = "续缴";
            }
        }

        return payType;
    }

    public static PolicyAuthorBean getPolicyAuthor(String aid){
        String rootPath = DataManager.CACHE_ROOT +"/policyAuthor" ;
        String alias = getPolicyAuthorKey(aid);
        File file = new File(rootPath,alias);
        // The file name is an MD5 of the saved UID and aid, so each account reads only its own
        // copy; the contents pass through AndroidUtils.decodeString before PolicyAuthorBean parses
        // them.
        String json = AndroidUtils.decodeString(FileUtils.File2String(file));
        return new PolicyAuthorBean(json);
    }

    public static void putPolicyAuthor(String data,String aid){
        String rootPath = DataManager.CACHE_ROOT + "/policyAuthor";
        String alias = getPolicyAuthorKey(aid);
        // Encoded with AndroidUtils.encodeString, the counterpart of the decode in
        // getPolicyAuthor, and written to the same directory and name.
        FileUtils.writeToSDCard(rootPath, alias, AndroidUtils.encodeString(data));
    }

    public static void removePolicyAuthor(String aid){
        String rootPath = DataManager.CACHE_ROOT + "/policyAuthor";
        String alias = getPolicyAuthorKey(aid);
        // Deletes the same path that put and get use; since the name depends on the saved UID, it
        // only finds the file while that UID is still saved.
        FileUtils.delFile(rootPath+"/"+alias);
    }

    private static String getPolicyAuthorKey(String aid){
        int uid = UserDataManager.getUserID(BXApplication.getApplication());
        // The "policyAuthor_" prefix plus uid and aid joined by "_" gives one name per account and
        // policy; changing this format leaves files already written unreachable.
        return MD5Utils.MD5("policyAuthor_" + uid + "_" + aid);
    }
}
