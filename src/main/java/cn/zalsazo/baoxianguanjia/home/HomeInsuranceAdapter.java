/*
 * A list of the policies in one category. changeType loads the category's liability ids through
 * DataManager and filters the full list through UserDataManager. getView fills in company short
 * name, policy name, date range and up to five liability lines that match those ids.
 */
package cn.zalsazo.baoxianguanjia.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.bean.InsuranceBean;
import cn.zalsazo.baoxianguanjia.bean.LiabilityBean;
import cn.zalsazo.baoxianguanjia.model.DataManager;
import cn.zalsazo.baoxianguanjia.model.UserDataManager;
import cn.zalsazo.baoxianguanjia.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class HomeInsuranceAdapter extends BaseAdapter {

	private final static String TAG = "BXDD/"
			+ HomeInsuranceAdapter.class.getSimpleName();
	private Context mContext;
	private List<InsuranceBean> mData;
	private ListView mListView;
	private String mType;
	/**
	 * Passed to getTagInfo to choose which liabilities each row lists.
	 */
	private List<String> mLabilityIds;

	public HomeInsuranceAdapter(Context context, ListView listView) {
		mContext = context;
		mListView = listView;
		mData = new ArrayList<InsuranceBean>();
		mLabilityIds= new ArrayList<String>();
	}

	public void changeType(String typeName, List<InsuranceBean> totalList) {
		mType = typeName;
		// Ids are loaded before filtering so rebound rows see the new category.
		mLabilityIds=DataManager.parseCategory(mContext,mType);
		List<InsuranceBean> list = UserDataManager
				.getInsuranceByTypeAndStatus(mContext, totalList, mType, true);
		mData.clear();
		// addAll throws if the filter returns null.
		mData.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int i) {
		return mData.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		InsuranceHolder holder = null;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_home_bottom_item, null);
			holder = new InsuranceHolder();
			holder.insuranceCompany = (TextView) view
					.findViewById(R.id.tv_icompany);
			holder.insuranceName = (TextView) view
					.findViewById(R.id.tv_insurancename);
			holder.insuranceTerm = (TextView) view.findViewById(R.id.tv_iterm);
			holder.insuranceDuty = (TextView) view.findViewById(R.id.tv_iduty);
			view.setTag(holder);
		} else {
			holder = (InsuranceHolder) view.getTag();
		}
		InsuranceBean insurance = (InsuranceBean) getItem(position);
		holder.insuranceCompany.setText(DataManager.getShortName(mContext,
				Utils.getString(insurance.Company)));
		holder.insuranceName.setText(Utils.getString(insurance.Name));
		// Start and end strings are read as longs, formatted yyyy-MM-dd and joined with a
		// separator.
		holder.insuranceTerm.setText(Utils.parseCalendarToString(
				Utils.String2Long(insurance.StartDate), "yyyy-MM-dd")
				+ "至"
				+ Utils.parseCalendarToString(
						Utils.String2Long(insurance.EndDate), "yyyy-MM-dd"));
		// Placeholder text for policies with no matching liability.
		String str = "暂无责任信息";
		List<LiabilityBean> beanList=insurance.getTagInfo(mLabilityIds);
		String strDetail = "%s、%s %s";
		if (beanList.isEmpty()) {
			holder.insuranceDuty.setText(str);
		} else {
			int showLen;
			// At most five lines, e.g. seven liabilities show only the first five.
			if (beanList.size() >= 5) {
				showLen = 5;
			} else {
				showLen = beanList.size();
			}
			str = "";
			// Each line reads "index、shortName amount", with a newline before every line after the
			// first. The amount goes through Utils.moneyFormat only when it parses as a float;
			// otherwise it is shown raw.
			for (int i = 1; i <= showLen; i++) {
				if (i == 1)
					str += String.format(strDetail, i + "",
							beanList.get(i - 1).shortName,
							isMoneyFormat(beanList.get(i - 1).SecurityMoney) ? Utils
									.moneyFormat(beanList.get(i - 1).SecurityMoney)
									: beanList.get(i - 1).SecurityMoney);
				else
					str += "\n"
							+ String.format(strDetail, i + "",
									beanList.get(i - 1).shortName,isMoneyFormat(beanList.get(i - 1).SecurityMoney) ? Utils
											.moneyFormat(beanList.get(i - 1).SecurityMoney)
											: beanList.get(i - 1).SecurityMoney);
			}
		}
		// Also rewrites the placeholder in the empty case.
		holder.insuranceDuty.setText(str);
		return view;
	}

	/**
	 * True when Float.parseFloat accepts the text; null or non-numeric text throws, which is
	 * caught and gives false.
	 */
	private boolean isMoneyFormat(String str) {
		boolean result = false;
		try {
			Float.parseFloat(str);
			result = true;
		} catch (Exception e) {
			return false;
		}

		return result;
	}

	class InsuranceHolder {
		TextView insuranceCompany;
		TextView insuranceName;
		TextView insuranceTerm;
		TextView insuranceDuty;
	}

}
