/*
 * Lists insurance policies as RecyclerView rows, each showing the policy name followed by its
 * company in a smaller coloured style, plus the policy number with a prefix label. The adapter
 * holds no rows until setData hands it a list, after which onBindViewHolder reads that list by
 * position. convertString builds the two-style text for the name row.
 */
package cn.zalsazo.baoxianguanjia.user.addbroker;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.bean.InsuranceBean;

import java.util.List;

/**
 * Reads rows from the list reference passed to setData; the list is not copied, so changes to it
 * show up only after a refresh.
 */
public class PolicyPermissionListAdapter extends RecyclerView.Adapter<PolicyPermissionListAdapter.ViewHolder> {


    private List<InsuranceBean> list;

    @Override
    public PolicyPermissionListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycle_policy_permission, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(PolicyPermissionListAdapter.ViewHolder holder, int position) {
        // Each bind sets both text views in both branches, because recycled holders would
        // otherwise keep text from the row they showed before.
        InsuranceBean insuranceBean = list.get(position);
        if (!TextUtils.isEmpty(insuranceBean.Name)){
            // Example: Name "AB" and Company "XYZ" give "AB    XYZ", length 9; the span covers
            // indices 2 to 9, so the four spaces and the company get the smaller coloured style
            // while the name keeps the layout's style.
            String str = insuranceBean.Name + "    " + insuranceBean.Company;
            SpannableString spannableString = convertString(str, Color.parseColor("#999999"),
                    12, insuranceBean.Name.length(), str.length());
            holder.mTvPolicyName.setText(spannableString);
        } else {
            holder.mTvPolicyName.setText("");
        }
        if (!TextUtils.isEmpty(insuranceBean.BXGSid)){
            holder.mTvPolicyNo.setText("保单号：" + insuranceBean.BXGSid);
        } else {
            holder.mTvPolicyNo.setText("");
        }
    }

    @Override
    public int getItemCount() {
        // Before any setData call the list is null and the adapter reports zero rows.
        return list == null ? 0 : list.size();
    }

    /**
     * Looks up the row's views once, when the row is inflated, so binds don't search the view tree
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvPolicyName, mTvPolicyNo;
        private CheckBox mToggBtn;

        public ViewHolder(View itemView) {
            super(itemView);
            mTvPolicyName = (TextView) itemView.findViewById(R.id.tv_policy_name);
            mTvPolicyNo = (TextView) itemView.findViewById(R.id.tv_policy_number);
            mToggBtn = (CheckBox) itemView.findViewById(R.id.toggbtn_policy_permission);

        }

    }

    /**
     * A null argument is ignored and the previous list stays shown; a non-null list replaces the
     * old one and redraws every row.
     */
    public void setData(List<InsuranceBean> insuranceBeanList) {
        if (insuranceBeanList != null) {
            list = insuranceBeanList;
            notifyDataSetChanged();
        }
    }

    /**
     * Applies the colour and the text size to the half-open range start to end; the true flag
     * makes the size count in dp, and start and end must lie within srcStr or setSpan throws.
     */
    public SpannableString convertString(String srcStr, int color, int textSize, int start, int end) {
        SpannableString spannableString = new SpannableString(srcStr);
        spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(
                new AbsoluteSizeSpan(textSize, true), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

}
