/*
 * Adapter for repayment rows, each showing a date and either separate principal and interest
 * amounts or one combined amount. Rows reuse their ViewHolder through the view tag. The overridden
 * notifyDataSetChanged reports which of the two layouts the first record uses, so the owner can
 * change its column headers.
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

import java.util.List;

/**
 * 提取明细适配器
 */

class FundationRepayAdapter extends BaseAdapter {
    private Context mContext;
    private List<FundBean.ConsumeBean> mList;
    private OnDataChangedListener mListener;

    public FundationRepayAdapter(Context context) {
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View tView = convertView;
        ViewHolder viewHolder;
        if (tView == null) {
            tView = LayoutInflater.from(mContext).inflate(R.layout.fundation_detail_repay_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.date = (TextView) tView.findViewById(R.id.fundation_detail_repay_item_date);
            viewHolder.principal = (TextView) tView.findViewById(R.id.fundation_detail_repay_item_principal);
            viewHolder.interest = (TextView) tView.findViewById(R.id.fundation_detail_repay_item_interest);
            tView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) tView.getTag();
        }
        FundBean.ConsumeBean consumeBean = (FundBean.ConsumeBean) getItem(position);

        viewHolder.date.setText(Utils.dateFormat(consumeBean.date, 2));

        // A null combined field means the record has separate principal and interest, so the
        // interest column is shown. Visibility is set back here because a recycled row may have
        // hidden it.
        if (consumeBean.repaymentCapitalInterest == null) {
            if (viewHolder.interest.getVisibility() != View.VISIBLE) {
                viewHolder.interest.setVisibility(View.VISIBLE);
            }
            viewHolder.principal.setText(consumeBean.amountOfCapital);

            viewHolder.interest.setText(consumeBean.amountOfInterest);
        } else {
            // Records with a combined value hide the interest column and put that value in the
            // principal column.
            if (viewHolder.interest.getVisibility() != View.GONE) {
                viewHolder.interest.setVisibility(View.GONE);
            }
            viewHolder.principal.setText(consumeBean.repaymentCapitalInterest);
        }

        return tView;
    }

    class ViewHolder {
        TextView date;
        TextView principal;
        TextView interest;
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
     * The listener is stored before notifying, so it already fires for this first list.
     */
    public void setData(List<FundBean.ConsumeBean> list, OnDataChangedListener listener) {
        mList = list;
        mListener = listener;
        notifyDataSetChanged();
    }

    /**
     * Only item 0 decides which callback fires, so the headers follow the first record even if
     * later ones use the other layout. An empty or unset list fires neither callback.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (mList != null && mList.size() > 0) {
            FundBean.ConsumeBean consumeBean = (FundBean.ConsumeBean) getItem(0);
            if (consumeBean.repaymentCapitalInterest != null) {
                if (mListener != null) {
                    mListener.repaymentCapitalInterest();
                }
            } else {
                if (mListener != null) {
                    mListener.amountOfCapitalAndInterest();
                }
            }
        }
    }

    /**
     * Called from notifyDataSetChanged: repaymentCapitalInterest when the first record has a
     * combined amount, amountOfCapitalAndInterest otherwise.
     */
    public interface OnDataChangedListener {
        void repaymentCapitalInterest();

        void amountOfCapitalAndInterest();
    }
}
