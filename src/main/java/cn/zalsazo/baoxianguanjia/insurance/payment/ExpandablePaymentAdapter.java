/*
 * Drives an expandable list of monthly premium payments: each group is a month key, and each child
 * is one insured person's policies in that month. setDate copies and sorts the keys of a
 * month-to-PaymentBean map into monthList and keeps the map itself for lookups. getGroup,
 * getChildrenCount and both view builders turn a position into a month and then into its
 * PaymentBean. Rows are coloured by the bean's isCurrentMonthAfter flag, and group clicks go to an
 * optional OnItemClickListener with the row, position and month.
 */
package cn.zalsazo.baoxianguanjia.insurance.payment;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.insurance.paymentbean.PaymentBean;
import cn.zalsazo.baoxianguanjia.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ExpandablePaymentAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Sorted month keys; group positions index into this list. It is null until the first setDate,
     * and getGroupCount reports that as zero groups, so no other lookup runs before data is set.
     */
    private List<String> monthList;

    private OnItemClickListener mOnItemClickListener;
    /**
     * Held by reference, not copied. Every key in monthList comes from it, though a key may map to
     * a null bean, which the views render as zero.
     */
    private Map<String, PaymentBean> mInsuranceBeanMap;

    public ExpandablePaymentAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getGroupCount() {
        return monthList == null ? 0 : monthList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        String month = (String) getGroup(groupPosition);
        PaymentBean paymentBean = mInsuranceBeanMap.get(month);
        // A month without a bean, or without user entries, has no children.
        return paymentBean == null || paymentBean.userPolicyInfos == null ?
                0 : paymentBean.userPolicyInfos.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return monthList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        String month = (String) getGroup(groupPosition);
        PaymentBean paymentBean = mInsuranceBeanMap.get(month);
        // Out-of-range child positions return null instead of throwing; getChildView then shows an
        // empty name and zeros.
        return paymentBean==null || paymentBean.userPolicyInfos==null
                || childPosition>=paymentBean.userPolicyInfos.size() ? null : paymentBean.userPolicyInfos.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every id is 0 and hasStableIds is false, so the list cannot tell rows apart by id.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int position, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder viewHolder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.payment_group_item, null);
            viewHolder = new GroupViewHolder();
            viewHolder.mTvDate = (TextView) convertView.findViewById(R.id.tv_date);
            viewHolder.mTvTotalPayment = (TextView) convertView.findViewById(R.id.tv_total_payment);
            viewHolder.rootLayout = (LinearLayout) convertView.findViewById(R.id.root_view);

            viewHolder.divider = convertView.findViewById(R.id.divider);
            viewHolder.dividerText = convertView.findViewById(R.id.divider_text);

            convertView.setTag(viewHolder);
        }else {
            viewHolder = (GroupViewHolder) convertView.getTag();
        }

        final String month = (String) getGroup(position);
        PaymentBean paymentBean = mInsuranceBeanMap.get(month);
        // The previous group's flag marks the boundary where months switch from after-current to
        // not-after-current.
        boolean preIsAfter = false;// 记录上一个data是否在今天之后
        if (position > 0) {
            String preMonth = (String) getGroup(position - 1);
            PaymentBean prePaymentBean = mInsuranceBeanMap.get(preMonth);
            preIsAfter = prePaymentBean.isCurrentMonthAfter;
        }
        double totalPayment = 0;
        boolean isCurrentMonthAfter = false;
        if (paymentBean != null) {
            totalPayment = paymentBean.paymnetOfMonth;
            isCurrentMonthAfter = paymentBean.isCurrentMonthAfter;
        }
        viewHolder.mTvDate.setText(month);
        // The total is formatted by Utils.moneyFormat and suffixed with 元; a null bean shows 0.
        viewHolder.mTvTotalPayment.setText(Utils.moneyFormat(String.valueOf(totalPayment)) + "元");

        // Views are recycled, so both branches set every colour and visibility explicitly and a
        // reused row never keeps another month's look.
        if (!isCurrentMonthAfter) {
            viewHolder.mTvDate.setTextColor(Color.parseColor("#999999"));
            viewHolder.mTvTotalPayment.setTextColor(Color.parseColor("#999999"));

            // The first group never shows the top divider.
            if (position == 0) {
                viewHolder.divider.setVisibility(View.GONE);
            }else {
                viewHolder.divider.setVisibility(View.VISIBLE);
            }
            // The divider text shows on the first not-after month. For flags after, after, not,
            // not at positions 0 to 3, it shows only at position 2; a not-after month at position
            // 0 also shows it.
            if (preIsAfter || position == 0) {
                viewHolder.dividerText.setVisibility(View.VISIBLE);
            }else {
                if (viewHolder.dividerText.getVisibility() == View.VISIBLE) {
                    viewHolder.dividerText.setVisibility(View.GONE);
                }
            }
        }else {
            viewHolder.mTvDate.setTextColor(Color.parseColor("#333333"));
            viewHolder.mTvTotalPayment.setTextColor(Color.parseColor("#ff6633"));
            viewHolder.dividerText.setVisibility(View.GONE);

            if (position == 0) {
                viewHolder.divider.setVisibility(View.GONE);
            }else {
                viewHolder.divider.setVisibility(View.VISIBLE);
            }
        }

        // The anonymous listener needs a final copy of the holder. The listener is replaced on
        // every bind, so a recycled row reports its current position and month.
        final GroupViewHolder groupViewHolder = viewHolder;

        viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null)
                    mOnItemClickListener.onItemClick(groupViewHolder.rootLayout,position,month);
            }
        });

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder viewHolder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.explanlv_payment_child, null);
            viewHolder = new ChildViewHolder();
            viewHolder.mLayoutView = (LinearLayout) convertView.findViewById(R.id.layout_view);
            viewHolder.mTvName = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.mTvPolicyNum = (TextView) convertView.findViewById(R.id.tv_policy_num);
            viewHolder.mTvPayment = (TextView) convertView.findViewById(R.id.tv_payment);

            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ChildViewHolder) convertView.getTag();
        }

        // Defaults of an empty name, 0 policies and a 0 payment cover a missing child.
        PaymentBean.UserPolicyInfo info = (PaymentBean.UserPolicyInfo) getChild(groupPosition,childPosition);
        String name = "";
        String policyNum = "0";
        String payment = "0";
        if (info != null) {
            name = info.userName;
            policyNum = info.policyNumber + "";
            payment = info.policyPayment + "";
        }
        viewHolder.mTvName.setText(name);
        viewHolder.mTvPayment.setText(Utils.moneyFormat(payment) + "元");
        viewHolder.mTvPolicyNum.setText(policyNum + "张保单");

        // Even children get the lighter background and odd children the darker one, which gives
        // striped rows within each month.
        if (childPosition % 2 == 0) {
            viewHolder.mLayoutView.setBackgroundColor(Color.parseColor("#f8f8f8"));
        }else {
            viewHolder.mLayoutView.setBackgroundColor(Color.parseColor("#f2f2f2"));
        }

        String month = (String) getGroup(groupPosition);
        PaymentBean paymentBean = mInsuranceBeanMap.get(month);
        boolean isCurrentMonthAfter = false;
        if (paymentBean != null) {
            isCurrentMonthAfter = paymentBean.isCurrentMonthAfter;
        }
        // Children use the same isCurrentMonthAfter flag as their group, so the rows of not-after
        // months are greyed.
        if (!isCurrentMonthAfter) {
            viewHolder.mTvName.setTextColor(Color.parseColor("#999999"));
            viewHolder.mTvPayment.setTextColor(Color.parseColor("#999999"));
            viewHolder.mTvPolicyNum.setTextColor(Color.parseColor("#999999"));
        }else {
            viewHolder.mTvName.setTextColor(Color.parseColor("#333333"));
            viewHolder.mTvPayment.setTextColor(Color.parseColor("#333333"));
            viewHolder.mTvPolicyNum.setTextColor(Color.parseColor("#333333"));
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public class GroupViewHolder {
        private TextView mTvDate;// 日期
        private TextView mTvTotalPayment;// 总保费
        private LinearLayout rootLayout;
        private View divider;
        private View dividerText;
    }

    public class ChildViewHolder {
        private LinearLayout mLayoutView;
        private TextView mTvName;
        private TextView mTvPolicyNum;
        private TextView mTvPayment;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, String month);
    }

    public void setDate (Map<String, PaymentBean> insuranceBeanMap) {
        // The keys are copied into a new list because a map's key set cannot be sorted in place;
        // they are sorted with Utils.comparableTimeDesc. The existing monthList instance is then
        // refilled rather than replaced.
        List<String  >monthList = new ArrayList<String>(insuranceBeanMap.keySet());
        Collections.sort(monthList, Utils.comparableTimeDesc);
        if (this.monthList == null) {
            this.monthList = new ArrayList<String>();
        }
        this.monthList.clear();
        this.monthList.addAll(monthList);
        this.mInsuranceBeanMap = insuranceBeanMap;
        // Tells the list to requery group and child counts against the new map.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
}
