/*
 * Lists one person's policies by start date, sorted by InsuranceBean.mCompareTimeAsc. Each row
 * shows the start date, product name and payment, and rows whose start time has already passed are
 * greyed. setData takes the list and sorts it in place before refreshing, and onBindViewHolder
 * formats each bean into its row. An empty StartDate leaves the time at 0, so that row is always
 * drawn grey.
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
import cn.zalsazo.baoxianguanjia.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class UserPremiumAdapter extends RecyclerView.Adapter<UserPremiumAdapter.ViewHolder> {

    private List<InsuranceBean> mInsuranceList;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_recycleview_user_premium, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        InsuranceBean insuranceBean = mInsuranceList.get(position);
        long date = 0;
        // StartDate is a count of seconds in text form. It is multiplied by 1000 to get
        // milliseconds for the formatter. Example: "86400" becomes 86400000 ms, one day after the
        // epoch.
        if (!TextUtils.isEmpty(insuranceBean.StartDate)) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
            date = Utils.String2Long(insuranceBean.StartDate) * 1000;
            holder.mTvDate.setText(simpleDateFormat.format(date));
        } else {
            holder.mTvDate.setText("");
        }
        Calendar calendar = Calendar.getInstance();
        // Start times earlier than now are drawn in #999999, and later ones in #333333.
        if (date < calendar.getTimeInMillis()) {
            holder.mTvDate.setTextColor(Color.parseColor("#999999"));
            holder.mTvProduct.setTextColor(Color.parseColor("#999999"));
            holder.mTvPremium.setTextColor(Color.parseColor("#999999"));
        } else {
            holder.mTvDate.setTextColor(Color.parseColor("#333333"));
            holder.mTvProduct.setTextColor(Color.parseColor("#333333"));
            holder.mTvPremium.setTextColor(Color.parseColor("#333333"));
        }
        if (!TextUtils.isEmpty(insuranceBean.Name)) {
            holder.mTvProduct.setText(insuranceBean.Name);
        } else {
            holder.mTvProduct.setText("");
        }

        // The payment from getPayed() is turned into text and formatted with Utils.moneyFormat. No
        // currency suffix is added here.
        String pay = insuranceBean.getPayed() + "";
        if (!TextUtils.isEmpty(pay)) {
            holder.mTvPremium.setText(Utils.moneyFormat(pay)+"");
        } else {
            holder.mTvPremium.setText("0");
        }
        // Even rows get #f8f8f8 and odd rows get white.
        if (position % 2 == 0) {
            holder.mLayoutView.setBackgroundColor(Color.parseColor("#f8f8f8"));
        } else {
            holder.mLayoutView.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        // The bean is stored as the row's tag so it can be read from the view.
        holder.itemView.setTag(insuranceBean);
    }

    @Override
    public int getItemCount() {
        return null == mInsuranceList ? 0 : mInsuranceList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvDate;
        private TextView mTvProduct;
        private TextView mTvPremium;
        private LinearLayout mLayoutView;

        public ViewHolder(View itemView) {
            super(itemView);
            mTvDate = (TextView) itemView.findViewById(R.id.tv_policy_date);
            mTvProduct = (TextView) itemView.findViewById(R.id.tv_policy_product_name);
            mTvPremium = (TextView) itemView.findViewById(R.id.tv_policy_pay);
            mLayoutView = (LinearLayout) itemView.findViewById(R.id.user_premium_detail_layout);

        }
    }


    /**
     * Sorts the caller's list in place, so the caller sees the new order. A null list gives zero
     * rows.
     */
    public void setData(List<InsuranceBean> list) {
        mInsuranceList = list;
        if (mInsuranceList != null) {
            Collections.sort(mInsuranceList, InsuranceBean.mCompareTimeAsc);
        }
        notifyDataSetChanged();
    }
}
