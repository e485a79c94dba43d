/*
 * Shows a RecyclerView list of policy-processing jobs, each a SchedulePolicyBean, using one of two
 * row layouts. getItemViewType returns the bean's state, and onCreateViewHolder inflates the
 * in-progress layout for state 1 and the result layout for any other value. onBindViewHolder then
 * fills that holder, and dealCompleteAnalysis splits success (state 2) from every other result.
 * setData appends to or replaces the list, then sorts it by the bean's natural ordering before
 * refreshing. Tapping a row opens the policy detail screen when the bean has an insurance ID;
 * otherwise it passes the bean's large image URL to the listener set through setItemClickListener.
 */
package cn.zalsazo.baoxianguanjia.insurance;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.bean.SchedulePolicyBean;
import cn.zalsazo.baoxianguanjia.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScheduleRecyclerAdapter extends RecyclerView.Adapter {
    private LayoutInflater mInflater;
    /**
     * Stays null until the first setData call; getItemCount treats null as zero rows, so binding
     * is never asked for before data exists.
     */
    private List<SchedulePolicyBean> mData;
    private Context mContext;
    /**
     * May be null; the click handler checks for null before calling it, so a tap with no listener
     * does nothing.
     */
    public  ScheduleImageShowListener mShowListener;

    public ScheduleRecyclerAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        RecyclerView.ViewHolder viewHolder;
        View v;
        // viewType is the bean's state, taken from getItemViewType, so only state 1 gets the
        // parsing row; states 2, 0 or any unexpected value all get the result row.
        if (viewType == 1) {//解析中
            v = mInflater.inflate(R.layout.schedule_list_item_parsing, viewGroup, false);
            viewHolder = new ParsingViewHolder(v);
        }
        else {
            //完整、不完整或者失败的情况
            v = mInflater.inflate(R.layout.schedule_list_item_complete, viewGroup, false);
            viewHolder = new CompleteViewHolder(v);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SchedulePolicyBean policyBean = getItem(position);

        if (holder instanceof ParsingViewHolder) {
            ParsingViewHolder viewHolder = (ParsingViewHolder) holder;
            // Type 1 marks data fetched from an insurance company, so the company name goes into
            // the text; any other type is treated as a photo being parsed.
            if(policyBean.type == 1) {
                viewHolder.title.setText(String.format("正在从%s公司获取保单数据，请稍后",policyBean.companyName));
            }else{
                viewHolder.title.setText("正在解析保单照片，请稍后");
            }
            // uploadTime holds seconds as a string. It is converted to a long and multiplied by
            // 1000 to get milliseconds, so "1500000000" becomes 1500000000000 before it is
            // formatted as yyyy.MM.dd HH:mm.
            viewHolder.startTime.setText(String.format("开始时间：%s", Utils.parseDate(Utils.String2Long(policyBean.uploadTime) * 1000,"yyyy.MM.dd HH:mm")));
        } else {
            CompleteViewHolder viewHolder = (CompleteViewHolder) holder;
            dealCompleteAnalysis(viewHolder, policyBean);
        }

        // A new listener is created on every bind and captures the bean now in this row, so a
        // recycled view always acts on its current item.
        holder.itemView.setOnClickListener(new ItemClickListener(policyBean));
    }

    /**
     * 处理完整解析，不完整解析， 解析失败的item
     */
    private void dealCompleteAnalysis(CompleteViewHolder viewHolder, SchedulePolicyBean policyBean) {
        String tag;
        // Only state 2 counts as success; any other state that reaches this method gets the
        // failure icon and failure text.
        if (policyBean.state == 2) {
            viewHolder.title.setText(mContext.getResources().getString(R.string.parse_success));
            viewHolder.iv.setImageResource(R.drawable.icon_policy_analyze_succeed);
            if(policyBean.type == 1) {
                tag = String.format("成功获取%s公司数据",policyBean.companyName);
            }else{
                // For photo policies, a successful parse with an empty policy ID shows the fixed
                // deleted label in place of a policy number.
                if(TextUtils.isEmpty(policyBean.policyID)) {
                    tag = "已删除";
                }else {
                    tag = String.format("保险单号：%s", policyBean.policyID);
                }
            }
        } else {
            viewHolder.iv.setImageResource(R.drawable.icon_policy_analyze_failure);
            viewHolder.title.setText(mContext.getResources().getText(R.string.parse_failed));
            if(policyBean.type == 1) {
                tag = String.format("获取%s公司的数据失败", policyBean.companyName);
            }else {
                tag = mContext.getResources().getString(R.string.photo_policy_parsing_failed);
            }
        }
        viewHolder.startTime.setText(String.format("开始时间：%s", Utils.parseDate(Utils.String2Long(policyBean.uploadTime) * 1000, "yyyy.MM.dd HH:mm")));
        // overTime uses the same seconds-to-milliseconds conversion as the start time.
        viewHolder.endTime.setText(String.format("完成时间：%s", Utils.parseDate(Utils.String2Long(policyBean.overTime) * 1000, "yyyy.MM.dd HH:mm")));
        viewHolder.tag.setText(tag);
    }



    public void setItemClickListener(ScheduleImageShowListener listener) {
        mShowListener = listener;
    }


    /**
     * The one-argument form always appends to the existing rows.
     */
    public void setData(List<SchedulePolicyBean> list) {
        setData(list, true);
    }

    /**
     * When isAppend is false, existing rows are cleared first. A null list adds nothing but still
     * triggers the sort and refresh, so setData(null, false) empties the adapter. The whole list
     * is re-sorted on every call, so appended items take their place by compareTo and do not stay
     * at the end.
     */
    public void setData(List<SchedulePolicyBean> list, boolean isAppend) {
        if (null == mData) {
            mData = new ArrayList<>();
        }
        if (!isAppend) {
            if (!mData.isEmpty())
                mData.clear();
        }
        if (null != list) {
            mData.addAll(list);
        }
        Collections.sort(mData);

        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        SchedulePolicyBean policyBean = getItem(position);
        // The raw state is used directly as the view type, which ties it to the value-1 check in
        // onCreateViewHolder.
        return policyBean.state;

    }

    private SchedulePolicyBean getItem(int position){
        return mData.get(position);
    }

    @Override
    public int getItemCount() {
        return null != mData ? mData.size() : 0;
    }

    private class ParsingViewHolder extends RecyclerView.ViewHolder {
        private TextView startTime;
        private TextView title;

        public ParsingViewHolder(View itemView) {
            super(itemView);
            startTime = (TextView) itemView.findViewById(R.id.parsing_start_time_tv);
            title = (TextView) itemView.findViewById(R.id.title);
        }


    }

    private class CompleteViewHolder extends RecyclerView.ViewHolder {


        private TextView title;
        private TextView tag;
        // 开始时间
        private TextView startTime;
        // 完成时间
        private TextView endTime;
        private ImageView iv;

        public CompleteViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.complete_title);
            tag = (TextView) itemView.findViewById(R.id.tag);
            startTime = (TextView) itemView.findViewById(R.id.policy_start_time_tv);
            endTime = (TextView) itemView.findViewById(R.id.policy_start_end_tv);
            iv = (ImageView) itemView.findViewById(R.id.result_iv);
        }
    }

    private class ItemClickListener implements View.OnClickListener{
        private SchedulePolicyBean mParsePolicy;
        public  ItemClickListener(SchedulePolicyBean mParsePolicy) {
            this.mParsePolicy = mParsePolicy;
        }
        @Override
        public void onClick(View v) {
            // The insurance ID takes priority over the image. If it is present, the detail
            // activity opens with the extra "InsuranceId". If it is absent, the image is shown
            // only when both bigUrl and the listener are present; otherwise the tap does nothing.
            if (!TextUtils.isEmpty(mParsePolicy.insuranceID)) {
                Intent intent = new Intent(mContext, NewInsuranceDetailActivity.class);
                intent.putExtra("InsuranceId", mParsePolicy.insuranceID);
                mContext.startActivity(intent);
            }else{
                if(!TextUtils.isEmpty(mParsePolicy.bigUrl)) {
                      if(null != mShowListener) {
                          mShowListener.showImage(mParsePolicy.bigUrl);
                      }
                }
            }

        }
    }


    /**
     * Implemented by the host to display a full-size image for the given URL.
     */
    public interface  ScheduleImageShowListener {
        void showImage(String url);
    }
}
