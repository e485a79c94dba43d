/*
 * Shows one row per policy for a chosen month and year: the row shows the payment date in that
 * month, worked out from the policy's start date, plus the BInsured value, the product name and a
 * premium read from the policy's JSON. setData must run first. It stores the list, month and year,
 * sorts the list and refreshes the view. Until then getItemCount reports 0. onBindViewHolder then
 * reads those three fields for each row. Rows alternate between two grey shades, and each row view
 * carries its bean as a tag.
 */
package cn.zalsazo.baoxianguanjia.insurance.payment;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.bean.InsuranceBean;
import cn.zalsazo.baoxianguanjia.utils.JsonUtil;
import cn.zalsazo.baoxianguanjia.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class MonthPaymentAdapter extends RecyclerView.Adapter<MonthPaymentAdapter.ViewHolder> {

     /**
      * Null until setData is given a non-null list, and the same list object the caller passed in.
      */
     private List<InsuranceBean> mList;
     /**
      * Compared against Calendar.MONTH, which is zero-based, so the caller must pass a zero-based
      * month for the date to land in that month.
      */
     private int currentMonth;
     private int currentYear;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycleview_month_payment, parent,false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Fields that are empty fall back to an empty string (or "0" for the premium), so a
        // recycled row never shows stale text from another policy.
        InsuranceBean insuranceBean = mList.get(position);
        if (!TextUtils.isEmpty(insuranceBean.StartDate)){
            //保单生效日期
            SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
            // StartDate is treated as seconds since the epoch and scaled to milliseconds, e.g.
            // "1500000000" becomes 1500000000000.
            long date = Utils.String2Long(insuranceBean.StartDate) * 1000;
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(date);
            //移到当前年份和月份的缴费日
            int startMonth = calendar.get(Calendar.MONTH);
            // Month offset from the start month to the target month; the day of month comes from
            // the start date. Example: start in March (2) and currentMonth 5 gives value 3.
            // Setting the year and adding 3 months moves the date to June of currentYear.
            int value = currentMonth - startMonth;
            calendar.set(Calendar.YEAR, currentYear);
            // Calendar.add keeps the day where it can and clamps it otherwise, so a start on the
            // 31st shown for February gives the last day of February.
            calendar.add(Calendar.MONTH,value);
            holder.mPolicyPayDateTv.setText(mSimpleDateFormat.format(calendar.getTime()));
        }else{
            holder.mPolicyPayDateTv.setText("");
        }

        if (!TextUtils.isEmpty(insuranceBean.BInsured)){
            //下单人
            holder.mPolicyHolderTv.setText(insuranceBean.BInsured);
        }else{
            holder.mPolicyHolderTv.setText("");
        }
        if (!TextUtils.isEmpty(insuranceBean.Name)){
            //产品名字
            holder.mPolicyProductTv.setText(insuranceBean.Name);
        }else{
            holder.mPolicyProductTv.setText("");
        }
        // Takes CostPrice from the "paymentInformation" object inside SpecilInfo; an empty or null
        // result shows "0".
        String pay = JsonUtil.getValue(JsonUtil.getObject(insuranceBean.SpecilInfo, "paymentInformation"), "CostPrice");
        if (!TextUtils.isEmpty(pay)){
            //保费
            holder.mPolicyPayTv.setText(""+ Utils.moneyFormat(pay));
        }else{
            holder.mPolicyPayTv.setText("0");
        }
        // Even positions get the lighter shade and odd ones the darker, which gives the striped
        // look.
        if (position % 2 == 0){
            holder.mLayoutView.setBackgroundColor(Color.parseColor("#f8f8f8"));
        }else{
            holder.mLayoutView.setBackgroundColor(Color.parseColor("#f2f2f2"));
        }
        holder.itemView.setTag(insuranceBean);
    }

    @Override
    public int getItemCount() {
        // Guards against binding before setData has supplied a list.
        return mList == null ? 0 : mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mPolicyPayDateTv;
        private TextView mPolicyHolderTv;
        private TextView mPolicyProductTv;
        private TextView mPolicyPayTv;
        private LinearLayout mLayoutView;
        public ViewHolder(View itemView) {
            super(itemView);
            mPolicyPayDateTv = (TextView) itemView.findViewById(R.id.tv_policy_date);
            mPolicyHolderTv = (TextView) itemView.findViewById(R.id.tv_policy_holder);
            mPolicyProductTv = (TextView) itemView.findViewById(R.id.tv_policy_product_name);
            mPolicyPayTv = (TextView) itemView.findViewById(R.id.tv_policy_pay);
            mLayoutView = (LinearLayout) itemView.findViewById(R.id.month_payment_detail_layout);
        }
    }


    public void setData(List<InsuranceBean> mInsuranceBeanList, int currentMonth, int currentYear){
        // A null list is ignored, so the previous data and month stay on screen.
        if (mInsuranceBeanList == null) return;
        mList = mInsuranceBeanList;
        this.currentMonth = currentMonth;
        this.currentYear = currentYear;
        // Sorts the caller's list in place, because mList is the same object, using
        // InsuranceBean.mCompareTimeAscByDay.
        Collections.sort(mList, InsuranceBean.mCompareTimeAscByDay);
        notifyDataSetChanged();
    }
}
