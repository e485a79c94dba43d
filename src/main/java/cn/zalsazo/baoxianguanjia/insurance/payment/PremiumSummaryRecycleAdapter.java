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
import cn.zalsazo.baoxianguanjia.home.PaymentCalculateHelper;
import cn.zalsazo.baoxianguanjia.utils.Constants;
import cn.zalsazo.baoxianguanjia.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PremiumSummaryRecycleAdapter extends
		RecyclerView.Adapter<PremiumSummaryRecycleAdapter.ViewHolder> {
	/**
	 * Maps each contact name to that contact's policies, as passed to setData.
	 */
	private HashMap<String, List<InsuranceBean>> mInsuranceBeanMap;
	/**
	 * Holds only the names whose yearly total is positive. Their order follows the HashMap key
	 * iteration, not any sort.
	 */
	private List<String> nameList;
	/**
	 * One helper is shared across all rows and pointed at each contact's list with setList before
	 * computing. Each calculation therefore depends on the setList call just before it.
	 */
	private PaymentCalculateHelper paymentCalculateHelper;
	private OnItemClickListener mOnItemClickListener;
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.item_recycle_premium_summary, parent, false);
		final ViewHolder holder = new ViewHolder(view);
		return holder;
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		final String name = nameList.get(position);
		List<InsuranceBean> list = mInsuranceBeanMap.get(name);
		if (paymentCalculateHelper == null) {
			paymentCalculateHelper = new PaymentCalculateHelper(list);
		} else {
			paymentCalculateHelper.setList(list);
		}
		// Recomputes this contact's yearly total for Constants.currentYear on every bind,
		// re-pointing the shared helper at this row's list.
		String  totalPay = paymentCalculateHelper.calculateYear(Utils.String2Int(Constants.currentYear))+"";
		
		holder.mTvName.setText(name);
		if (!TextUtils.isEmpty(totalPay)) {
			holder.mTvPremium.setText(Utils.moneyFormat(String.valueOf(totalPay))+ "元");
		} else{
			holder.mTvPremium.setText( "0"+"元");
		}
		// Rows alternate between two light grey backgrounds by position.
		if (position %2 ==0) {
			holder.mLayoutView.setBackgroundColor(Color.parseColor("#f8f8f8")); 
		}else {
			holder.mLayoutView.setBackgroundColor(Color.parseColor("#f2f2f2")); 
		}
		
		holder.mLayoutView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (null != mOnItemClickListener) {
					// position is the value captured at bind time and is passed back with the
					// name.
					mOnItemClickListener.onItemClick(holder.mLayoutView, position, name);
				}
			}
		});
		
	}

	@Override
	public int getItemCount() {
		return null == nameList ? 0 : nameList.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		private LinearLayout mLayoutView;
		private TextView mTvName;
		private TextView mTvPremium;

		public ViewHolder(View itemView) {
			super(itemView);
			mTvName = (TextView) itemView.findViewById(R.id.tv_name);
			mTvPremium = (TextView) itemView.findViewById(R.id.tv_premium);
			mLayoutView= (LinearLayout) itemView.findViewById(R.id.layout_view);
			
		}
	}

	/**
	 * A null map is ignored and the current rows are kept. Otherwise each contact is kept only if
	 * their total for Constants.currentYear is greater than zero. Example: a contact whose
	 * policies all pay nothing this year gets no row.
	 */
	public void setData(HashMap<String, List<InsuranceBean>> mInsuranceBeaInfo) {
		if (null != mInsuranceBeaInfo) {
			mInsuranceBeanMap = mInsuranceBeaInfo;
			List<String> mList = new ArrayList<>();
			List<String> list = new ArrayList<String>(mInsuranceBeanMap.keySet());
			for (int i  = 0 ;  i < list.size() ; i++){
				String name = list.get(i);
				List<InsuranceBean> insuranceList = mInsuranceBeanMap.get(name);
				if (paymentCalculateHelper == null) {
					paymentCalculateHelper = new PaymentCalculateHelper(insuranceList);
				} else {
					paymentCalculateHelper.setList(insuranceList);
				}
				if (paymentCalculateHelper.calculateYear(Utils.String2Int(Constants.currentYear)) > 0) {
					mList.add(name);
				}
				
			}
			nameList = mList;
			// The whole list is refreshed, since rows may be added or removed anywhere.
			notifyDataSetChanged();
		}
	}
	
	/***
	 * 设置监听
	 * 
	 * @param listener
	 */
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.mOnItemClickListener = listener;
	}
	public interface OnItemClickListener {
		void onItemClick(View view, int position, String name);
	}
}
