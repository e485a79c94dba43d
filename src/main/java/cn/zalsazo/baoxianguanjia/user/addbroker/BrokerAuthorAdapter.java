/*
 * Lists insurance policies in a RecyclerView, after any header rows, each with a checkbox showing
 * whether the policy is authorized. setData replaces the policies and sets every flag to false.
 * setAuthorList then marks the policies named in the PolicyAuthorBean, or all of them when the
 * bean reports everything open, and changeAuthor and changeAllAuthod apply single or global
 * changes. The flags live in a map keyed by the policy objects and are read in bindView. User taps
 * are only reported to the OnCheckListener, which has to call changeAuthor for the new state to
 * survive rebinding.
 */
package cn.zalsazo.baoxianguanjia.user.addbroker;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.bean.InsuranceBean;
import cn.zalsazo.baoxianguanjia.bean.PolicyAuthorBean;
import cn.zalsazo.baoxianguanjia.recyclerview.HeaderRecyclerAdapter;
import cn.zalsazo.baoxianguanjia.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrokerAuthorAdapter extends HeaderRecyclerAdapter {

    /**
     * The adapter's own list of policies; null until setData is called, and getListItemCount
     * treats that as zero rows.
     */
    private List<InsuranceBean> mData;
    /**
     * Authorization flag per policy, keyed by the bean objects, so lookups depend on InsuranceBean
     * equality. Every bean in mData needs an entry, because bindView unboxes the value.
     */
    private Map<InsuranceBean, Boolean> checkList;

    public OnCheckListener onCheckListener;
    /**
     * When true, every toggle is checked and disabled, and setAuthorList ignores any further data.
     */
    boolean isAllOpen = false;

    public void setData(List<InsuranceBean> insuranceList) {
        if (mData == null) {
            mData = new ArrayList<>();
        }
        mData.clear();
        if (insuranceList != null) {
            mData.addAll(insuranceList);
        }


        // A new map is built on each call, so earlier authorization flags are discarded and all
        // policies start unchecked.
        checkList = new HashMap<>(mData.size());
        if (insuranceList != null) {
            for (InsuranceBean bean : insuranceList) {
                checkList.put(bean, false);
            }
        }

        notifyDataSetChanged();
    }

    public void setAuthorList(PolicyAuthorBean authorBean) {

        // Once all policies are open, per-policy data cannot narrow them again; only
        // changeAllAuthod(false) clears the flag.
        if (isAllOpen) return;

        //刷新数据
        isAllOpen = authorBean.isAllOpen();
        if (isAllOpen) {
            changeAllAuthod(isAllOpen);
            return;
        }

        // A policy counts as authorized when some map has a "policyId" equal to its id; every map
        // needs that entry, because equals is called on the value.
        List<Map<String, String>> authorList = authorBean.policyInfo;
        // When no policies are set or the author list is null, the flags and the display stay as
        // they were.
        if (this.mData != null && authorList != null) {
            for (InsuranceBean insuranceBean : this.mData) {

                boolean isAuthor = false;
                for (Map<String, String> map : authorList) {
                    String policyId = map.get("policyId");

                    if (policyId.equals(insuranceBean.id)) {
                        isAuthor = true;
                        break;
                    }
                }
                LogUtils.d("AAAAAA", "setAuthorList()------->" + isAuthor);
                checkList.put(insuranceBean, isAuthor);
            }
            this.notifyDataSetChanged();
        }
    }

    public void changeAuthor(InsuranceBean insuranceBean, boolean isAuthor) {
        checkList.put(insuranceBean, isAuthor);
        notifyDataSetChanged();
    }

    /**
     * Passing false only re-enables the toggles; the checked flags keep their values until they
     * are changed one by one or reset by setData.
     */
    public void changeAllAuthod(boolean isAuthor) {
        isAllOpen = isAuthor;
        if (isAllOpen) {
            for (InsuranceBean insuranceBean : this.mData) {
                checkList.put(insuranceBean, true);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void bindView(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DataViewHolder) {
            final DataViewHolder viewHolder = (DataViewHolder) holder;
            final InsuranceBean item = getItem(position);
            // Each bound row takes its enabled and checked state from the flags again, so a
            // recycled view does not keep an earlier row's toggle.
            boolean isAuthor = checkList.get(item);
            if(isAllOpen){
                viewHolder.mToggBtn.setEnabled(false);
            } else {
                viewHolder.mToggBtn.setEnabled(true);
            }
            viewHolder.mToggBtn.setChecked(isAuthor);
            if (!TextUtils.isEmpty(item.Name)) {
                viewHolder.mTvPolicyName.setText(item.Name);
            } else {
                viewHolder.mTvPolicyName.setText("");
            }
            if (!TextUtils.isEmpty(item.Company)) {
                viewHolder.mTvCompanyName.setText(item.Company);
            } else {
                viewHolder.mTvCompanyName.setText("");
            }
            if (!TextUtils.isEmpty(item.BXGSid)) {
                viewHolder.mTvPolicyNo.setText("保单号："+item.BXGSid);
            } else {
                viewHolder.mTvPolicyNo.setText("");
            }
            // A CheckBox flips its own state before the click listener runs, so isChecked()
            // returns the new state. The adapter does not store that state, so the listener must
            // call changeAuthor, or the next rebind restores the old flag.
            viewHolder.mToggBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onCheckListener != null)
                        onCheckListener.onCheck(viewHolder.mToggBtn.isChecked(), item);
                }
            });
        }
    }

    @Override
    public int getListItemCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycle_policy_permission, parent, false);
        RecyclerView.ViewHolder viewHolder = new DataViewHolder(inflate);
        return viewHolder;
    }

    public InsuranceBean getItem(int position) {
        // Adapter positions count the header rows first: with one header, position 1 maps to mData
        // index 0.
        return mData.get(position - getHeaderCount());
    }


    public class DataViewHolder extends RecyclerView.ViewHolder {

        private TextView mTvPolicyName;
        private TextView mTvPolicyNo;
        private TextView mTvCompanyName;
        private CheckBox mToggBtn;

        public DataViewHolder(View itemView) {
            super(itemView);
            mTvPolicyName = (TextView) itemView.findViewById(R.id.tv_policy_name);
            mTvPolicyNo = (TextView) itemView.findViewById(R.id.tv_policy_number);
            mTvCompanyName = (TextView) itemView.findViewById(R.id.tv_company_name);
            mToggBtn = (CheckBox) itemView.findViewById(R.id.toggbtn_policy_permission);
        }
    }


    public interface OnCheckListener {
        void onCheck(boolean isCheck, InsuranceBean item);
    }

    public void setOnCheckListener(OnCheckListener onCheckListener) {
        this.onCheckListener = onCheckListener;
    }
}
