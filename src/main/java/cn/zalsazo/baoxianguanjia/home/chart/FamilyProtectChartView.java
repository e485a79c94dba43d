/*
 * Draws a coverage bar chart in units of ten thousand, one bar per category from
 * POLICY.Premium.getArray(). Data comes from PremiumCalculateHelper, either for one named member
 * or for the whole family. Tapping a bar opens SecurityDetailActivity only on the family-wide
 * chart and only when the bar's amount is positive.
 */
package cn.zalsazo.baoxianguanjia.home.chart;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.POLICY;
import cn.zalsazo.baoxianguanjia.home.PremiumCalculateHelper;
import cn.zalsazo.baoxianguanjia.insurance.security.SecurityDetailActivity;
import cn.zalsazo.baoxianguanjia.utils.Utils;
import cn.zalsazo.baoxianguanjia.view.CustomerChartView;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FamilyProtectChartView extends BaseChartView{

    private CustomerChartView mChart;
    private  static final int MAX_COUNT = 6;

    public FamilyProtectChartView(Context context){
       // An empty name means the family-wide chart, which keeps the detail link visible.
       this(context, "");
    }
    public FamilyProtectChartView(Context context ,String name) {
       super(context, name);
    }

    @Override
    protected View createView(LayoutInflater inflater) {

        View contentView = inflater.inflate(R.layout.pay_chart_view, null);
        mChart = (CustomerChartView) contentView.findViewById(R.id.detail_chart);
        TextView moneyTag = (TextView) contentView.findViewById(R.id.money_tag);
        moneyTag.setText("单位：万元");
        contentView.findViewById(R.id.tag).setVisibility(View.VISIBLE);
        return contentView;
    }

    @Override
    protected Map<String, String> createData() {
        PremiumCalculateHelper pch = new PremiumCalculateHelper();
        Map<String, String> keyValue = null;
        if(!TextUtils.isEmpty(mName)){
           keyValue  = pch.toKeyValue(mName);
        }
        else {
            keyValue =pch.toKeyValue();
        }

        // If no data is returned, every category is filled with "0"; this needs the map returned
        // by toKeyValue to accept put.
        if (keyValue.isEmpty()){
            String[] array = POLICY.Premium.getArray();
            for (String a: array){
                keyValue.put(a,"0");
            }
        }

        return keyValue;
    }

    @Override
    protected void initChart() {

        final ArrayList<CustomerChartView.Bar> listData = new ArrayList<CustomerChartView.Bar>();
        double maxValue = 0;
        int index = 0;
        List<String> list = new ArrayList<String>();

        for (String key : mMap  .keySet()) {
            String value = mMap.get(key);
            double doubleValue = Utils.string2Double(value);
            if ( maxValue < doubleValue)  maxValue = doubleValue;
            list.add(value);
        }

        // Prevents division by zero when every category is zero.
        if (maxValue <= 0) { maxValue = 1; }

        DecimalFormat decimalFormat = new DecimalFormat("###.##");
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);

        String[] array = POLICY.Premium.getArray();
        // Bars follow the category array order, not map order, so every category gets a bar even
        // when it is missing from the map.
        for (String key:array){
            index++;
            double payed = Utils.string2Double(mMap.get(key));
            float v = (float) (payed / maxValue);
            if (v < 0.01f) v = 0.01f;
            //数据点：
            // 1.Month  2.yyyy 3.scl 4.payedmMoney
            CustomerChartView.Bar bar = mChart.new Bar(index, v, Color.parseColor("#FFCB98"), key ,decimalFormat.format(payed/10000));
            listData.add(bar);
        }

        mChart.setBarLists(listData);
        mChart.setOnItemClickListener(new CustomerChartView.OnItemClickListener() {
            @Override
            public void OnCLick(int position) {

                /**
                 * 没有保障数据时，不允许进入详情页
                 */

                if (TextUtils.isEmpty(mName)){
                    CustomerChartView.Bar bar = listData.get(position);
                    // topText is the scaled label, but any positive amount still parses as
                    // positive, so only zero-coverage bars are blocked.
                    if (Utils.string2Double(bar.topText) <=0 ) {
                        return;
                    }

                    Intent intent = new Intent(mContext, SecurityDetailActivity.class);
                    intent.putExtra("type", bar.bootomText);
                    mContext.startActivity(intent);
                }
            }
        });
    }

    @Override
    protected String getEmptyText() {
        return "暂无保障数据";
    }

    @Override
    protected void goToDetailPage(Context context) {
        Intent intent = new Intent(context, SecurityDetailActivity.class);
        context.startActivity(intent);
    }
}
