/*
 * Binds a list of housing-fund accounts into rows showing account number, city, monthly payment,
 * last update, balance and status, plus an optional loan block and supplementary-fund line. The
 * loan block appears only when the loan balance is positive, and the supplementary line only when
 * supplementBalance is positive; FundationDetailActivity uses the same test for its tabs. Tapping
 * a row opens FundationDetailActivity with that FundBean. Tapping the refresh icon passes the row
 * position to the registered OnRefreshListener. setData replaces the whole list.
 */
package cn.zalsazo.baoxianguanjia.fundation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.bean.FundBean;
import cn.zalsazo.baoxianguanjia.utils.Utils;

import java.util.List;

public class FundationListAdapter extends BaseAdapter {
    public static final int TYPE_LOAN = 0;//贷款
    public static final int TYPE_COMMON = 1;//普通

    private Context mContext;
    private List<FundBean> mData;
    private OnRefreshListener mListener;


    public FundationListAdapter(Context context) {
        this.mContext = context;

    }

    @Override
    public int getCount() {
        // A null list, before setData is called, counts as empty, so no rows are drawn.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }



    /**
     * Linear search for the row whose Gid, as text, equals the argument; returns -1 for an empty
     * argument or no match, and expects setData to have supplied a list when the argument is
     * non-empty.
     */
    public int getPosition(String Gid) {
        if(!TextUtils.isEmpty(Gid)){
            int size = mData.size();
            for(int i= 0;i<size;i++){
                // Concatenating with "" compares the two as text, whatever type Gid has.
                if(Gid.equals(mData.get(i).Gid+"")){
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder ;
        // A layout is inflated and its child views cached in a ViewHolder tag only for a new row;
        // recycled rows reuse the tag.
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fundation_list_item,null);
            viewHolder = new ViewHolder();
            viewHolder.id = (TextView) convertView.findViewById(R.id.fundation_list_loan_id);
            viewHolder.city = (TextView) convertView.findViewById(R.id.fundation_list_loan_city);
            viewHolder.monthPay = (TextView) convertView.findViewById(R.id.fundation_list_loan_month_pay);
            viewHolder.lastTimeRefresh = (TextView) convertView.findViewById(R.id.fundation_list_loan_last_time_refresh);
            viewHolder.name = (TextView) convertView.findViewById(R.id.fundation_list_loan_name);
            viewHolder.totalAmount = (TextView) convertView.findViewById(R.id.fundation_list_loan_total_amount);
            viewHolder.status = (TextView) convertView.findViewById(R.id.fundation_list_loan_status);
            viewHolder.refresh = (ImageView) convertView.findViewById(R.id.fundation_list_loan_refresh);
            viewHolder.clickArea = (LinearLayout) convertView.findViewById(R.id.fundation_list_loan_click_area);
            viewHolder.diver = convertView.findViewById(R.id.fundation_list_loan_diver);
            viewHolder.daikuanLayout = (LinearLayout) convertView.findViewById(R.id.fundation_list_loan_dai_kuan_layout);
            viewHolder.supplement = (TextView) convertView.findViewById(R.id.fundation_list_loan_supplement);
            viewHolder.loanAmount = (TextView) convertView.findViewById(R.id.fundation_list_loan_dai_kuan_zong_e);
            viewHolder.loanRest = (TextView) convertView.findViewById(R.id.fundation_list_loan_dai_kuan_yu_e);
            viewHolder.lastTimeRepay = (TextView) convertView.findViewById(R.id.fundation_list_loan_last_time_repay);
            viewHolder.repayAmount = (TextView) convertView.findViewById(R.id.fundation_list_loan_repay_amount);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind rather than once at inflate, because a recycled row must report its
        // current position.
        viewHolder.refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(mListener!=null){
                    mListener.onRefresh(position);
                }
            }
        });
        final FundBean fundBean = (FundBean) getItem(position);
        //加载通用数据
        loadCommonData(viewHolder, fundBean);
        // A loan balance that is empty or not positive hides the whole loan block.
        boolean isRepayDisable = isDisable(fundBean.balance);
        loadLoanData(viewHolder, fundBean, isRepayDisable);

        //补充公积金逻辑
        boolean isSupplementDisable = isDisable(fundBean.supplementBalance);
        if (isSupplementDisable) {
            viewHolder.supplement.setVisibility(View.GONE);
        } else {
            viewHolder.supplement.setVisibility(View.VISIBLE);
            String supplementStr = String.format("补充公积金：%s元", Utils.moneyFormat(fundBean.supplementMonthlyPayment));

            // Offset 6 is the length of the prefix 补充公积金：, so only the amount and 元 are coloured.
            SpannableString spannable =coloringString(supplementStr, Color.parseColor("#f4891e"), 6);

            viewHolder.supplement.setText(spannable);
        }
        return convertView;
    }

    /**
     * @param loanAmount 余额
     * @return 是否不展示对应信息
     */
    private boolean isDisable(String loanAmount) {
        // Example: "" or "0.00" returns true and hides the section; "15000" returns false and
        // shows it.
        if (TextUtils.isEmpty(loanAmount) || Utils.string2Float(loanAmount) <= 0) {
            return true;
        }
        return false;
    }

    private void loadLoanData(ViewHolder viewHolder, FundBean fundBean, boolean isDisable) {
        if (isDisable) {
            // The divider and the loan layout always change together, so the divider's visibility
            // stands for both and redundant updates are skipped.
            if (viewHolder.diver.getVisibility() != View.GONE) {
                viewHolder.diver.setVisibility(View.GONE);
                viewHolder.daikuanLayout.setVisibility(View.GONE);
            }
        } else {
            if (viewHolder.diver.getVisibility() != View.VISIBLE) {
                viewHolder.diver.setVisibility(View.VISIBLE);
                viewHolder.daikuanLayout.setVisibility(View.VISIBLE);
            }
            FundBean bean = fundBean;
            viewHolder.loanAmount.setText(String.format("贷款总额：%s元", Utils.moneyFormat(bean.total)));
            viewHolder.loanRest.setText(String.format("贷款余额：%s元", Utils.moneyFormat(bean.balance)));
            viewHolder.lastTimeRepay.setText(String.format("上次还款：%s", Utils.dateFormat(bean.lastBackTime,1)));
            String amount = Utils.moneyFormat(bean.lastMonthRepayment);
            // Falls back to "0.00" when the formatted repayment comes back empty.
            if (TextUtils.isEmpty(amount)) {
                amount = "0.00";
            }
            viewHolder.repayAmount.setText(String.format("还款金额：%s元", amount));

        }

    }

    private void loadCommonData(ViewHolder viewHolder,FundBean fundBean) {
        final ViewHolder viewHolder1 = viewHolder;
        final FundBean bean = fundBean;
        viewHolder1.id.setText(String.format("公积金账户：%s", bean.FundID));
        viewHolder1.city.setText(String.format("所在地：%s", bean.City));
        String mYueJiao = bean.monthlyPayment;
        // An empty monthly payment is shown as "0.00" instead of being formatted as empty text.
        if (TextUtils.isEmpty(mYueJiao)) {
            mYueJiao = "0.00";
        }
        String monthPay = String.format("月缴额：%s元", Utils.moneyFormat(mYueJiao));
        // Offset 4 skips the four-character label 月缴额：, so only the amount and 元 take the orange
        // colour.
        SpannableString spannable = coloringString(monthPay, Color.parseColor("#f4891e"), 4);
        viewHolder1.monthPay.setText(spannable);
        String updateTime = Utils.getRefreshDate(bean.UpdateTime);
        // 超过7天未更新
        if (Utils.isLonger(Utils.getString(bean.UpdateTime), 604800L)) {
            String lastTimeStr = String.format("最后更新：%s", updateTime);
            // Offset 5 is the length of 最后更新：, so only the date turns red.
            SpannableString spanable = coloringString(lastTimeStr, Color.RED, 5);
            viewHolder1.lastTimeRefresh.setText(spanable);
        } else {
            viewHolder1.lastTimeRefresh.setText(String.format("最后更新：%s", updateTime));
        }
        viewHolder1.name.setText(bean.Name);
        viewHolder1.totalAmount.setText(String.format("%s元", Utils.moneyFormat(bean.RemainSum)));
        viewHolder1.status.setText(bean.accountStatus);
        // Rebound with the current bean on each bind, so a recycled row opens the account it now
        // shows.
        viewHolder1.clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FundationDetailActivity.class);
                intent.putExtra(FundationDetailActivity.FLAG_FUND_INFO, bean);
                mContext.startActivity(intent);
            }
        });
        // The same seven-day test switches the refresh icon to the red-dot drawable.
        if (Utils.isLonger(Utils.getString(bean.UpdateTime), 604800L)) {
            viewHolder1.refresh.setImageResource(R.drawable.shuaxin_hongdian);
        } else {
            viewHolder1.refresh.setImageResource(R.drawable.shuaxin);
        }
    }

    /**
     * @param string 未着色的文字
     * @param color 字体颜色
     * @param start 开始的位置
     * @return 从开始位置到末尾着色后的文字
     */
    private SpannableString coloringString(String string, int color, int start) {
        SpannableString spannable = new SpannableString(string);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        // The span runs from start to the end of the string; start must not exceed the length, or
        // setSpan throws.
        spannable.setSpan(colorSpan, start, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
    class ViewHolder{
        TextView id;// 账户
        TextView city;//所在地
        TextView monthPay;//月交额
        TextView lastTimeRefresh;//最新更新日期
        TextView name;//姓名
        TextView totalAmount;//账户余额
        TextView status;//账户状态
        ImageView refresh;//刷新
        LinearLayout clickArea;//点击区域
        View diver;
        LinearLayout daikuanLayout;
        TextView supplement;//补充公积金
        TextView loanAmount;//贷款总额
        TextView loanRest;//贷款余额
        TextView lastTimeRepay;//上次还款时间
        TextView repayAmount;//还款金额
    }
    /**
     * Only one listener is kept; a new call replaces it, and while it is null refresh taps do
     * nothing.
     */
    public void setOnRefreshListener(OnRefreshListener listener){
        this.mListener = listener;
    }
    public void setData(List<FundBean> data){
        // Stores the given list itself, so later changes to it show after the next
        // notifyDataSetChanged.
        this.mData = data;
        notifyDataSetChanged();
    }
    public interface OnRefreshListener{
        public void onRefresh(int position);
    }
}
