/*
 * Builds a month-by-month premium schedule on a background thread and shows it as an expandable
 * list, one group per month, with each group expanded. LoadDataThread calls loadData, which asks
 * PaymentCalculateHelper for each person's payment info and totals what falls due in each calendar
 * month. It stores the result in mList and then posts message 1. The handler shows either the
 * empty view or the filled adapter. Tapping an item opens MonthPaymentActivity with the month
 * string as the "date" extra.
 */
package cn.zalsazo.baoxianguanjia.insurance.payment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.BaseFragment;
import cn.zalsazo.baoxianguanjia.bean.InsuranceBean;
import cn.zalsazo.baoxianguanjia.data.Policy;
import cn.zalsazo.baoxianguanjia.home.PaymentCalculateHelper;
import cn.zalsazo.baoxianguanjia.insurance.paymentbean.PaymentBean;
import cn.zalsazo.baoxianguanjia.model.UserDataManager;
import cn.zalsazo.baoxianguanjia.utils.JsonUtil;
import cn.zalsazo.baoxianguanjia.utils.LogUtils;
import cn.zalsazo.baoxianguanjia.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PaymentFragment extends BaseFragment{

    private static final String TAG = "TIME_DEUG";
    private ExpandableListView mPaymentExpanLv;

    private ExpandablePaymentAdapter mPaymentDetailAdapter;
    /**
     * Keyed by month strings such as "…年3月". The loader thread assigns it before sending message
     * 1, so the handler reads the finished map.
     */
    private Map<String, PaymentBean> mList;
    /**
     * Built with no Looper argument, so messages run on the looper of the thread that creates the
     * fragment. Only what == 1 is acted on.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // A null or empty result shows the empty view instead of the list and leaves mList
                // as an empty map.
                if (null == mList || mList.size() == 0) {
                    mList = new HashMap<String, PaymentBean>(1);
                    findViewById(R.id.empty).setVisibility(View.VISIBLE);
                    mPaymentExpanLv.setVisibility(View.GONE);
                } else {
                    findViewById(R.id.empty).setVisibility(View.GONE);
                    mPaymentExpanLv.setVisibility(View.VISIBLE);
                    mPaymentDetailAdapter.setDate(mList);
                    // The adapter is set before the loop because expandGroup works on the groups
                    // the attached adapter reports.
                    mPaymentExpanLv.setAdapter(mPaymentDetailAdapter);
                    int count = mPaymentDetailAdapter.getGroupCount();
                    for (int i = 0; i < count; i++) {
                        mPaymentExpanLv.expandGroup(i);
                    }
                }
            }
        }
    };

    @Override
    public View setContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_payment, null);
    }

    @Override
    public void onInitViews() {
        mPaymentExpanLv = (ExpandableListView) findViewById(R.id.expanlv_payment_detail);
    }

    @Override
    public void onInitData() {

        // The adapter is created before the thread starts because the handler dereferences it as
        // soon as message 1 arrives.
        mPaymentDetailAdapter = new ExpandablePaymentAdapter(getActivity());
        new LoadDataThread().start();
        mPaymentDetailAdapter.setOnItemClickListener(new ExpandablePaymentAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position, String date) {
                Intent intent = new Intent(getActivity(), MonthPaymentActivity.class);
                intent.putExtra("date", date);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onInitListener() {
    }

    /**
     * For each given month string, takes that month's protected policies from UserDataManager and
     * groups them by contact. It sums each policy's CostPrice into a per-person total and a month
     * total. Every grouped policy counts toward policyNumber, including those that cost nothing.
     */
    public Map<String, PaymentBean> loadPaymentData(List<String> monthList) {
        Map<String, PaymentBean> resultMap = new HashMap<String, PaymentBean>();

        List<InsuranceBean> mInsuranceBeanList = new Policy().getProtectedList();

        for (int i = 0; i < monthList.size(); i++) {
            String monthStr = monthList.get(i);
            PaymentBean paymentBean = new PaymentBean();
            LogUtils.d(TAG, "------------------------------month = " + i
                    + "-------------------------------");
            List<InsuranceBean> userInsuranceInfo = UserDataManager.getPayedMonthInsuranceList(mInsuranceBeanList).get(
                    monthList.get(i));
            HashMap<String, List<InsuranceBean>> mInsuranceBeanMap = UserDataManager
                    .getAllContactByInsuranceList(userInsuranceInfo);
            double count = 0d;

            List<PaymentBean.UserPolicyInfo> userPolicyInfos = new ArrayList<>();
            for (Map.Entry<String, List<InsuranceBean>> entry : mInsuranceBeanMap
                    .entrySet()) {
                String name = entry.getKey();
                List<InsuranceBean> list = entry.getValue();
                double userCount = 0d;
                int N = list == null ? 0 : list.size();
                if (N > 0) {
                    for (int k = 0; k < N; k++) {
                        InsuranceBean insuranceBean = list.get(k);
                        // CostPrice is read as text from the "paymentInformation" object in
                        // SpecilInfo and converted with Utils.string2Double.
                        JSONObject object = JsonUtil.getObject(insuranceBean.SpecilInfo, "paymentInformation");
                        String pay = JsonUtil.getValue(object, "CostPrice");
                        double cost = Utils.string2Double(pay);
                        count += cost;
                        userCount += cost;
                    }
                }

                PaymentBean.UserPolicyInfo userPolicyInfo = new PaymentBean.UserPolicyInfo();
                userPolicyInfo.userName = name;
                userPolicyInfo.policyPayment = userCount;
                userPolicyInfo.policyNumber = N;
                userPolicyInfos.add(userPolicyInfo);
            }

            // Only the two-digit month is compared, not the year.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM");
            String currentMonth = dateFormat.format(new Date());
            int month = 0;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
            try {
                // If monthStr does not parse as "yyyy年MM月", month stays 0. Because the current
                // month is at least 1, isCurrentMonthAfter is then false.
                Date date = sdf.parse(monthStr);
                month = Utils.String2Int(dateFormat.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            paymentBean.isCurrentMonthAfter = (Utils.String2Int(currentMonth) <= month);
            paymentBean.userPolicyInfos = userPolicyInfos;
            paymentBean.paymnetOfMonth = count;
            resultMap.put(monthStr, paymentBean);
        }

        return resultMap;
    }

    /**
     * Walks getShowSize() calendar months starting at January of the current year and sums every
     * person's PaymentInfo.calculateMonthPayed for each month. Only months with a positive total
     * are added to the map.
     */
    public Map<String, PaymentBean> loadData() {
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        Map<String, PaymentBean> map = new HashMap<String, PaymentBean>();
        PaymentCalculateHelper helper = new PaymentCalculateHelper();
        Map<String, List<PaymentCalculateHelper.PaymentInfo>> list = helper.getPayInfoList();

        int showSize = getShowSize();
        for (int i = 0; i < showSize; i++) {
            // Example: with showSize 14, i = 12 gives year currentYear + 1 and month 1, and i = 13
            // gives month 2 of next year.
            int year = currentYear + i / 12;
            int month = (i % 12) + 1;
            // The month is not zero-padded, so March is formatted as "…年3月".
            String monthStr = String.format("%s年%s月", year, month);
            double count = 0d;
            PaymentBean paymentBean = new PaymentBean();
            List<PaymentBean.UserPolicyInfo> userPolicyInfos = new ArrayList<>();
            for (Map.Entry<String, List<PaymentCalculateHelper.PaymentInfo>> entry : list
                    .entrySet()) {
                String name = entry.getKey();
                List<PaymentCalculateHelper.PaymentInfo> valueList = entry.getValue();
                if (valueList != null) {
                    double payedCount = 0;
                    int policySize = 0;
                    for (PaymentCalculateHelper.PaymentInfo info : valueList) {
                        double payed = info.calculateMonthPayed(year, month);
                        payedCount += payed;
                        count += payed;
                        // policySize counts only the policies that actually pay something in this
                        // month.
                        if (payed > 0) {
                            policySize++;
                        }
                    }
                    // People whose payment for the month is zero or less are left out of the
                    // month's breakdown.
                    if (payedCount > 0) {
                        PaymentBean.UserPolicyInfo userPolicyInfo = new PaymentBean.UserPolicyInfo();
                        userPolicyInfo.userName = name;
                        userPolicyInfo.policyPayment = payedCount;
                        userPolicyInfo.policyNumber = policySize;
                        userPolicyInfos.add(userPolicyInfo);
                        paymentBean.userPolicyInfos = userPolicyInfos;
                    }
                }
            }
            if (count > 0) {
                // True for the current month, later months this year, and any month of a later
                // year. Example: in month 11 of year Y, Y年11月 and (Y+1)年1月 are true, and Y年10月 is
                // false.
                paymentBean.isCurrentMonthAfter = (currentYear == year && currentMonth <= month) || currentYear < year;
                paymentBean.userPolicyInfos = userPolicyInfos;
                paymentBean.paymnetOfMonth = count;
                map.put(monthStr, paymentBean);
            }
        }
        return map;

    }

    /**
     * Returns 12 unless the current month is 11 or 12. Then it returns 13 or 14, so the list
     * reaches one or two months into next year. Example: month 12 gives 14, which covers January
     * through December plus January and February of next year.
     */
    public int getShowSize() {
        Calendar calendar = Calendar.getInstance();
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        return (currentMonth + 2 > 12) ? (currentMonth + 2) : 12;
    }

    /**
     * Runs loadData off the handler's thread. mList is assigned before message 1 is posted.
     */
    private class LoadDataThread extends Thread {
        @Override
        public void run() {
            mList = loadData();
            mHandler.sendEmptyMessage(1);
        }
    }
}
