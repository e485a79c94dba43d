/*
 * Shows the policies paid in one month and their total. onCreate sets the layout, and initViews
 * then finds the list and the total label before initData fills them, an order initData depends
 * on. initData parses the month from the "date" extra and asks
 * UserDataManager.getPolicyByMonthPayed for the matching protected policies. It hands them, with
 * the month and year, to MonthPaymentAdapter, and sums each policy's cost for the total shown
 * beside the title.
 */
package cn.zalsazo.baoxianguanjia.insurance.payment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.BaseActivity;
import cn.zalsazo.baoxianguanjia.bean.InsuranceBean;
import cn.zalsazo.baoxianguanjia.data.Policy;
import cn.zalsazo.baoxianguanjia.model.UserDataManager;
import cn.zalsazo.baoxianguanjia.utils.JsonUtil;
import cn.zalsazo.baoxianguanjia.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class MonthPaymentActivity extends BaseActivity {
    private RecyclerView mMonthPaymentView;
    private TextView mTotalPayment;
    private MonthPaymentAdapter mMonthPaymentAdapter;
    /**
     * Policies paid in the displayed month; they are also the source for the total.
     */
    private List<InsuranceBean> mInsuranceList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_month_payment);

        enableSystemBarTint();

        initViews();
        initListener();
        initData();
    }

    public void initViews() {
        mMonthPaymentView = (RecyclerView) findViewById(R.id.recycleview_month_payment);
        mTotalPayment = (TextView) findViewById(R.id.tv_total_payment);
    }

    public void initListener() {

    }

    public void initData() {
        mMonthPaymentView.setLayoutManager(new LinearLayoutManager(this));
        mMonthPaymentAdapter = new MonthPaymentAdapter();
        mMonthPaymentView.setAdapter(mMonthPaymentAdapter);

        List<InsuranceBean> lstInsuranceBean = new Policy().getProtectedList();

        Date date = null;

        String dateInfo = getIntent().getStringExtra("date");

        // The extra must match the year年MM月 pattern. The fields this pattern does not set keep
        // their defaults, so the parsed date is the first day of that month at midnight.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
        try {
            date = sdf.parse(dateInfo);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // The month's start is passed as a millisecond count in text form.
        mInsuranceList = UserDataManager.getPolicyByMonthPayed(lstInsuranceBean, calendar.getTime().getTime() + "");

        // Calendar.MONTH is zero-based, so a March extra gives 2 here. The adapter receives this
        // value, and the title below adds 1.
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);

        mMonthPaymentAdapter.setData(mInsuranceList,month,year);

        double totalMonthPayment = 0;

        for (int i = 0; i <mInsuranceList.size() ; i++) {
            // Each cost is read from CostPrice inside the paymentInformation object of the
            // policy's SpecilInfo and converted by Utils.string2Double before it is summed.
            JSONObject jsonObject = JsonUtil.getObject(mInsuranceList.get(i).SpecilInfo,"paymentInformation");
            double money = Utils.string2Double(JsonUtil.getValue(jsonObject,"CostPrice"));
            totalMonthPayment = totalMonthPayment + money;
        }
        mTotalPayment.setText("总计：" + Utils.moneyFormat(String.valueOf(totalMonthPayment)) + "元");

        setLeft(true,true,month + 1 + "月缴费详情");

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }
}
