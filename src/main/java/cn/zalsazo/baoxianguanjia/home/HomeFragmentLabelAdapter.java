/*
 * A row of category labels, one per name in the category_type array, each highlighted when the
 * held policy list has at least one policy of that category. mFlags runs parallel to mLabelNames
 * and is reallocated whenever the names change. notifyDataChanged replaces the policies and
 * recomputes the flags, while updateAdapter recomputes from the held list or clears every flag on
 * logout. Taps go to OnCheckListener with the label's flag, position and name.
 */
package cn.zalsazo.baoxianguanjia.home;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.bean.InsuranceBean;
import cn.zalsazo.baoxianguanjia.model.UserDataManager;

import java.util.ArrayList;
import java.util.List;

public class HomeFragmentLabelAdapter extends BaseAdapter {
	private final static String TAG = "BXDD/"
			+ HomeFragmentLabelAdapter.class.getSimpleName();
	private Context mContext;
	private List<InsuranceBean> mData;
	private String[] mLabelNames;
	private boolean[] mFlags;
	private OnCheckListener mListener;
	private ViewHolder mHolder;

	public HomeFragmentLabelAdapter(Context context, OnCheckListener listener) {
		mContext = context;
		mLabelNames = mContext.getResources().getStringArray(
				R.array.category_type);
		mListener = listener;
		mFlags = new boolean[mLabelNames.length];
	}

	public List<InsuranceBean> updateAdapter(boolean isLoginout) {
		if (isLoginout) {
			// On logout only the flags reset; mData is kept and returned as is, possibly null.
			clear();
		} else {
			if (mData == null)
				mData = new ArrayList<InsuranceBean>();
			for (int i = 0; i < mLabelNames.length; i++) {
				String categoryType = mLabelNames[i];
				List<InsuranceBean> list = UserDataManager
						.getInsuranceByTypeAndStatus(mContext, mData,
								categoryType, true);
				// A label is flagged when the filter returns a non-empty list.
				mFlags[i] = list != null && list.size() > 0;
			}
		}
		notifyDataSetChanged();
		return mData;
	}

	public void notifyDataChanged(List<InsuranceBean> data) {
		if (mData == null)
			mData = new ArrayList<InsuranceBean>();
		if (!mData.isEmpty())
			mData.clear();
		if (data != null) {
			mData.addAll(data);
		}
		for (int i = 0; i < mLabelNames.length; i++) {
			String categoryType = mLabelNames[i];
			List<InsuranceBean> list = UserDataManager
					.getInsuranceByTypeAndStatus(mContext, mData, categoryType,
							true);
			mFlags[i] = list != null && list.size() > 0;
		}
		notifyDataSetChanged();
	}

	public void setLabelNames(String[] labelNames, boolean isLoginout) {
		mLabelNames = labelNames;
		// Reallocated to match the new names, so getCount and getView index both arrays alike.
		mFlags = new boolean[mLabelNames.length];
		updateAdapter(isLoginout);
	}

	@Override
	public int getCount() {
		// One row per label, counted from the flags.
		return mFlags.length;
	}

	@Override
	public Object getItem(int position) {
		// The item is the label's Boolean flag, not a policy.
		return mFlags[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View convertView,
			ViewGroup parent) {
		final View view;
		if (convertView == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.home_fragment_label_item, null);
			// mHolder is one shared field, reassigned on each call.
			mHolder = new ViewHolder();
			mHolder.checkBox = (TextView) view
					.findViewById(R.id.home_fragment_label_cb);
			view.setTag(mHolder);
		} else {
			view = convertView;
			mHolder = (ViewHolder) view.getTag();
		}
		// Flagged labels use the filled box with white text; others use the default box.
		if (mFlags[position]) {
			mHolder.checkBox.setBackgroundResource(R.drawable.label_box);
			mHolder.checkBox.setTextColor(mContext.getResources().getColor(
					R.color.white));
		} else {
			mHolder.checkBox.setTextColor(Color.parseColor("#d7ebfe"));
			mHolder.checkBox.setBackgroundResource(R.drawable.label_box_default);
		}
		String name = mLabelNames[position];
		mHolder.checkBox.setText(name);
		// Each bind sets a new listener that captures this row's position.
		mHolder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mListener != null) {
					mListener.onCheck(view, mFlags[position], position,
							mLabelNames[position]);
				}
			}
		});
		return view;
	}

	public void check(int position, View view) {
		// Lets a caller fire the same callback in code; positions at or past the count are
		// ignored.
		if (mListener != null && position<getCount()) {
			mListener.onCheck(view, mFlags[position], position,
					mLabelNames[position]);
		}

	}

	public void clear() {
		// Resets every flag to false and keeps the names.
		mFlags = new boolean[mLabelNames.length];
		notifyDataSetChanged();
	}
	private class ViewHolder {
		TextView checkBox;
	}

	public interface OnCheckListener {
		void onCheck(View view, boolean flag, int position, String strId);
	}
}
