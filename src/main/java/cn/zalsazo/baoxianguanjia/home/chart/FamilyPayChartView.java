/*
 * Builds a bar chart of family payments per month. createData walks up to twelve months from now,
 * summing each month's CostPrice values. It keeps at most six consecutive months, starting at the
 * first month that has a payment, and pads earlier months with zeros. Keys are month offsets from
 * today, kept in numeric order. initChart turns each offset back into a "MM(yyyy)" label, and
 * tapping a bar parses that label to open the monthly payment page.
 */
package cn.zalsazo.baoxianguanjia.home.chart;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.bean.InsuranceBean;
import cn.zalsazo.baoxianguanjia.data.Policy;
import cn.zalsazo.baoxianguanjia.insurance.payment.MonthPaymentActivity;
import cn.zalsazo.baoxianguanjia.insurance.payment.PaymentDetailActivity;
import cn.zalsazo.baoxianguanjia.model.UserDataManager;
import cn.zalsazo.baoxianguanjia.utils.JsonUtil;
import cn.zalsazo.baoxianguanjia.utils.Utils;
import cn.zalsazo.baoxianguanjia.view.CustomerChartView;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FamilyPayChartView extends BaseChartView{

    private Policy mPolicy;
    private static final int MAX_COUNT = 6;
    private CustomerChartView mChart;

    public FamilyPayChartView(Context context) {
        super(context);
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        View contentView = inflater.inflate(R.layout.pay_chart_view, null);
        mChart = (CustomerChartView) contentView.findViewById(R.id.detail_chart);
        View tag = contentView.findViewById(R.id.tag);
        tag.setVisibility(View.GONE);
        return contentView;
    }

    @Override
    protected Map<String, String> createData() {
        mPolicy = new Policy();
        Calendar calendar = Calendar.getInstance();
        List<InsuranceBean> allList = mPolicy.getProtectedList();
        // Orders the offset strings numerically, so "-1" < "0" < "2" < "10"; plain string order
        // would put "10" before "2".
        Map<String, String> tailValue = new TreeMap<String, String>(new Comparator<String>() {
            @Override
            public int compare(String s, String t1) {
                long key1 = 0 ;
                long key2 = 0;
                try {
                    key1 = Utils.String2Long(s);
                    key2 = Utils.String2Long(t1);
                }  catch (Exception e) {
                    key1 = 0;
                }
                return (int) (key1-key2);

            }
        });

        // Offset of the first month with a payment; stays -1 until one is found.
        int start  = -1;
        for (int begin = 0; begin < 12; begin++) {
            //获取对应月份的保单列表
            if (tailValue.size() >= MAX_COUNT) break;
            long timeInMillis = calendar.getTimeInMillis();

            List<InsuranceBean> protectedList =
                    UserDataManager.getPolicyByMonthPayed(
                            allList, timeInMillis + "");

            double payed = getPayed(protectedList);

            // Once a paid month is found, later months are kept even at zero, so the series is
            // contiguous. For example, payments only at offsets 2 and 4 give keys 2 to 7, and the
            // loop stops at six entries.
            if (payed > 0 || start>= 0 ) {
                tailValue.put( begin + "", payed +"");
                if (start < 0){
                   start = begin;
                }
            }
            calendar.add(Calendar.MONTH, 1);
        }

        int size = tailValue.size();
        //补全前面的点
        if (size > 0 && size < MAX_COUNT){
            int num = MAX_COUNT - size;
           int temp =  start;
            while (num > 0){
                temp--;
                tailValue.put(temp + "", "0.0");
                num--;
            }
        }

        // With no payment in twelve months, offsets 0 to 5 are filled with zeros.
        if (tailValue.isEmpty()){
            for (int begin = 0; begin < MAX_COUNT; begin++) {
                tailValue.put( begin + "", "0.0");
            }
        }

        return tailValue;
    }

    private double getPayed(List<InsuranceBean> list) {
        double payed = 0;
        if (list != null && !list.isEmpty()){
            for (InsuranceBean beanContract : list) {
                // Each policy's amount is CostPrice inside the paymentInformation object of its
                // SpecilInfo JSON.
                org.json.JSONObject value = JsonUtil.getObject(beanContract.SpecilInfo, "paymentInformation");
                String costPrice = JsonUtil.getValue(value, "CostPrice");
                payed += Utils.string2Double(costPrice);
            }
        }

        return payed;
    }

    @Override
    protected void initChart() {
        final ArrayList<CustomerChartView.Bar> listData = new ArrayList<CustomerChartView.Bar>();
        double maxValue = 0;
        List<String> list = new ArrayList<String>();

        for (String key : mMap.keySet()) {
            String value = mMap.get(key);
            double doubleValue = Utils.string2Double(value);
            if (maxValue < doubleValue) maxValue = doubleValue;
            list.add(value);
        }

        // An all-zero chart would divide by zero, so it uses 1, giving every bar the minimum
        // height.
        if (maxValue <= 0) {
            maxValue = 1;
        }

        DecimalFormat decimalFormat = new DecimalFormat("###.##");
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);

        int index = 0;
        for (String key : mMap.keySet()) {
            index++;
            double payed = Double.parseDouble(mMap.get(key));
            // Height as a share of the largest month, for example 300 / 1200 = 0.25; anything
            // below 0.01 is raised so the bar stays visible.
            float v = (float) (payed / maxValue);
            if (v < 0.01f) v = 0.01f;
            //数据点：
            // 1.Month  2.yyyy 3.scl 4.payedmMoney

            String  month = key;
            // Turns the offset back into a real month; for example, offset 2 taken in November
            // lands in January of the next year.
            Calendar instance = Calendar.getInstance();
            instance.add(Calendar.MONTH,Utils.String2Int(month));
            int mYear = instance.get(Calendar.YEAR);

            // The label must stay in "MM(yyyy)" form, because the click listener parses it with
            // that exact pattern.
            SimpleDateFormat sdf = new SimpleDateFormat("MM");
            String mMonth = sdf.format(instance.getTimeInMillis());

            CustomerChartView.Bar bar = mChart.new Bar(index, v, Color.parseColor("#c2e0ff"), String.format("%s(%s)", mMonth, mYear), decimalFormat.format(payed));
            listData.add(bar);
        }

         mChart.setBarLists(listData);

        mChart.setOnItemClickListener(new CustomerChartView.OnItemClickListener() {
            @Override
            public void OnCLick(int position) {
                // position indexes listData, whose bars were added in key order.
                CustomerChartView.Bar bar = listData.get(position);
                String monthDate = bar.bootomText;

                SimpleDateFormat mFormat = new SimpleDateFormat("MM(yyyy)");
                Date date = null;
                try {
                    date = mFormat.parse(monthDate);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The tapped month is passed to MonthPaymentActivity as the "date" extra, in
                // year-then-month text form.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
                Intent intent = new Intent(mContext, MonthPaymentActivity.class);
                intent.putExtra("date", sdf.format(date));
                mContext.startActivity(intent);

            }
        });
    }

    @Override
    protected String getEmptyText() {
        return "暂无缴费数据";
    }

    @Override
    protected void goToDetailPage(Context context) {
        Intent intent = new Intent(context, PaymentDetailActivity.class);
        context.startActivity(intent);
    }
}
