/*
 * Binds a fund account's monthly contribution records to list rows, each showing date, purpose,
 * paying employer, amount and resulting balance. setData swaps in the record list and refreshes
 * the view, and a null list yields no rows. Rows recycle their child views through a ViewHolder
 * kept in the view tag.
 */
package cn.zalsazo.baoxianguanjia.fundation;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.bean.FundBean;
import cn.zalsazo.baoxianguanjia.utils.Utils;

import java.util.List;

class FundationMonthPayAdapter  extends BaseAdapter{
    private Context mContext;
    private List<FundBean.ChargeBean> mList;

    public FundationMonthPayAdapter( Context context) {
        this.mContext = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder ;
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fundation_detail_month_pay_item,null);
            viewHolder = new ViewHolder();
            viewHolder.date = (TextView) convertView.findViewById(R.id.fundation_detail_month_pay_date);
            viewHolder.use = (TextView) convertView.findViewById(R.id.fundation_detail_month_pay_use);
            viewHolder.company = (TextView) convertView.findViewById(R.id.fundation_detail_month_pay_company);
            viewHolder.amount = (TextView) convertView.findViewById(R.id.fundation_detail_month_pay_amount);
            viewHolder.rest = (TextView) convertView.findViewById(R.id.fundation_detail_month_pay_rest);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final FundBean.ChargeBean chargeBean = (FundBean.ChargeBean) getItem(position);
        // Date and amount are formatted only when present; this screen uses dateFormat style 2,
        // while the account list uses style 1.
        if(chargeBean.date!=null){
            viewHolder.date.setText(Utils.dateFormat(chargeBean.date, 2));
        }
        // The purpose and employer lines collapse only for an empty string, and any other value is
        // shown.
        if("".equals(chargeBean.remark)){
            viewHolder.use.setVisibility(View.GONE);
        }else{
            viewHolder.use.setVisibility(View.VISIBLE);
            viewHolder.use.setText(chargeBean.remark);
        }
        if("".equals(chargeBean.company)){
            viewHolder.company.setVisibility(View.GONE);
        }else{
            viewHolder.company.setVisibility(View.VISIBLE);
            viewHolder.company.setText(chargeBean.company);
        }
        if(chargeBean.money!=null){
            viewHolder.amount.setText(Utils.moneyFormat(chargeBean.money));
        }
        // An empty or null balance is shown as "0.00".
        if (!TextUtils.isEmpty(chargeBean.total)) {
            viewHolder.rest.setText(Utils.moneyFormat(chargeBean.total));
        } else {
            viewHolder.rest.setText("0.00");
        }
        return convertView;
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
        // A null list, before setData is called, yields zero rows.
        return mList == null ?0:mList.size();
    }

    class ViewHolder{
        TextView date;//日期
        TextView use;//用途
        TextView company;//汇缴单位
        TextView amount;//汇缴金额
        TextView rest;//账户余额
    }

    public void setData(List<FundBean.ChargeBean> chargeDetails) {
        // Keeps the given list itself rather than a copy; call setData again after changing it so
        // the rows refresh.
        mList = chargeDetails;
        notifyDataSetChanged();
    }
}
