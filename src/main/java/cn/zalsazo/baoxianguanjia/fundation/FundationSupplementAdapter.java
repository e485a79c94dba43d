/*
 * Adapter for back-payment records; each row shows date, purpose, company and amount through a
 * ViewHolder stored in the view tag. setData replaces the list, and addData appends to it,
 * creating it on first use, so the fragment can fill it year by year.
 */
package cn.zalsazo.baoxianguanjia.fundation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.bean.FundBean;
import cn.zalsazo.baoxianguanjia.utils.Utils;

import java.util.ArrayList;
import java.util.List;

class FundationSupplementAdapter extends BaseAdapter {
    private Context mContext;
    private List<FundBean.SupplementChargeBean> mList;

    public FundationSupplementAdapter(Context context) {
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fundation_detail_supplement_item, null);
            viewHolder = new ViewHolder();
            viewHolder.date = (TextView) convertView.findViewById(R.id.fundation_detail_supplement_date);
            viewHolder.use = (TextView) convertView.findViewById(R.id.fundation_detail_supplement_use);
            viewHolder.company = (TextView) convertView.findViewById(R.id.fundation_detail_supplement_company);
            viewHolder.amount = (TextView) convertView.findViewById(R.id.fundation_detail_supplement_amount);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        FundBean.SupplementChargeBean supplementChargeBean = (FundBean.SupplementChargeBean) getItem(position);
        // Only a non-null date is formatted, using date style 2.
        if (supplementChargeBean.date != null) {
            viewHolder.date.setText(Utils.dateFormat(supplementChargeBean.date, 2));
        }
        // Only an empty remark hides the purpose line. Visibility is set in both branches because
        // recycled rows may carry the other state. A null remark does not equal "", so the line
        // stays visible.
        if ("".equals(supplementChargeBean.remark)) {
            viewHolder.use.setVisibility(View.GONE);
        } else {
            viewHolder.use.setVisibility(View.VISIBLE);
            viewHolder.use.setText(supplementChargeBean.remark);
        }

        // Company follows the same rule: empty hides it, anything else shows it.
        if ("".equals(supplementChargeBean.company)) {
            viewHolder.company.setVisibility(View.GONE);
        } else {
            viewHolder.company.setVisibility(View.VISIBLE);
            viewHolder.company.setText(supplementChargeBean.company);
        }

        if (supplementChargeBean.money != null) {
            viewHolder.amount.setText(Utils.moneyFormat(supplementChargeBean.money));
        }

        return convertView;
    }

    class ViewHolder {
        TextView date;//日期
        TextView use;//用途
        TextView company;//公司名称
        TextView amount;//补缴金额
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Keeps the passed list itself, so later addData calls append to the caller's list.
     */
    public void setData(List<FundBean.SupplementChargeBean> list) {
        mList = list;
        notifyDataSetChanged();
    }

    /**
     * If there is no list yet, as when the fragment skipped setData because the current year was
     * empty, a new one is created before appending.
     */
    public void addData(List<FundBean.SupplementChargeBean> list) {
        if (mList == null) {
            mList = new ArrayList<>();
        }
        mList.addAll(list);
        notifyDataSetChanged();
    }
}
