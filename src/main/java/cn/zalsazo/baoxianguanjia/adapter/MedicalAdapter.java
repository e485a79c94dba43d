/*
 * Shows one card per medical-insurance account (MedicalBean) from item_medical_card and forwards
 * taps to a MedicalOnclickListener by row position. Each card shows the account name, holder name,
 * formatted balance, city and a last-update line. When Utils.isLonger reports the UpdateTime as
 * past the one-week threshold, the card shows the red-dot refresh icon and a red date. The refresh
 * icon, the whole card and, when ifChangeName is positive, the name area each report their
 * position, and that position indexes the list in the order held here.
 */
package cn.zalsazo.baoxianguanjia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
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
import cn.zalsazo.baoxianguanjia.bean.MedicalBean;
import cn.zalsazo.baoxianguanjia.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MedicalAdapter extends BaseAdapter {

    private LayoutInflater inflater;
	private List<MedicalBean> mList = new ArrayList<MedicalBean>();
	private MedicalOnclickListener onClick;
    /**
     * Scratch copy of the current row's ifChangeName, overwritten on every getView call.
     */
    private int code = 0;
    protected Context context;
   


    /**
     * The given list is sorted in place and kept by reference, so the caller and the adapter share
     * one list object with the same order and contents.
     */
    public MedicalAdapter(List<MedicalBean> mList,
			Context context, MedicalOnclickListener onClick) {
		super();
		this.mList = mList;
        this.context = context;
		Collections.sort(mList);//排序
		this.inflater = LayoutInflater.from(context);
        this.onClick = onClick;
	}

	/**
	 * Copies the new items into the existing list rather than replacing it, and, unlike the
	 * constructor, does not sort them. Because this is the list passed to the constructor, the
	 * caller's list is emptied and refilled as well.
	 */
	public void setData(List<MedicalBean> list){
		mList.clear();
		mList.addAll(list);
		this.notifyDataSetChanged();
	}
	
	
	/**
	 * Linear search for the index of the first item whose Mid, turned into a string, equals the
	 * given id; returns -1 for a null or empty id or when no item matches.
	 */
	public int getPosition(String Mid){
	    int position = -1;
	    if(!TextUtils.isEmpty(Mid)){
	        for (int i = 0; i < mList.size(); i++) {
                if(Mid.equals(mList.get(i).Mid+"")){
                    position = i;
                    break;
                }
            }
	    }
	    return position;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		public TextView accountName;
		public TextView cardNum;
        public TextView detail;
		public ImageView refresh;
		public TextView medicalAmount;
		public TextView medicalCity;
		public TextView lastUpdate;
		public LinearLayout medicalNameLayout;
		public LinearLayout medicalDetail;
        public ImageView editImg;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_medical_card, null);

			viewHolder = new ViewHolder();
			viewHolder.refresh = (ImageView) convertView
					.findViewById(R.id.item_medical_refresh);
			viewHolder.detail = (TextView) convertView
                    .findViewById(R.id.show_detail1);
			viewHolder.cardNum = (TextView) convertView
                    .findViewById(R.id.medical_cardnum1);
			viewHolder.medicalAmount = (TextView) convertView
                    .findViewById(R.id.medical_amount);
			viewHolder.accountName = (TextView) convertView
                    .findViewById(R.id.medical_accountname);
			viewHolder.medicalCity = (TextView) convertView
                    .findViewById(R.id.medical_city);
			viewHolder.lastUpdate = (TextView) convertView
                    .findViewById(R.id.medical_lastupdate);
            viewHolder.medicalNameLayout = (LinearLayout) convertView
                    .findViewById(R.id.medical_accountname_layout);
            viewHolder.medicalDetail = (LinearLayout) convertView
                    .findViewById(R.id.medical_detail);
            viewHolder.editImg = (ImageView) convertView
                    .findViewById(R.id.img_bianji);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		MedicalBean cardBean = (MedicalBean) getItem(position);
		// 超过一周未更新时显示红点
		if (Utils.isLonger(Utils.getString(cardBean.UpdateTime),
				604800L)) {
			viewHolder.refresh
					.setImageResource(R.drawable.shuaxin_hongdian);
		} else {
			viewHolder.refresh.setImageResource(R.drawable.shuaxin);

		}
		viewHolder.cardNum.setText(cardBean.AccountName);
		code = cardBean.ifChangeName;

		// The edit icon and the name-area tap are enabled only for a positive ifChangeName; for
		// zero or below the icon is hidden and the area is made non-clickable.
		if (code > 0) {
			viewHolder.medicalNameLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onClick != null) {
						onClick.changeName(position);
					}

				}
			});
			viewHolder.editImg.setVisibility(View.VISIBLE);
		} else {
			viewHolder.editImg.setVisibility(View.GONE);
			viewHolder.medicalNameLayout.setClickable(false);
		}

		if (!TextUtils.isEmpty(cardBean.Name)) {
			viewHolder.accountName.setText(cardBean.Name);
		} else {
			viewHolder.accountName.setText("医保用户");
		}
		// Only an exact empty string shows "0.00"; any other value, null included, goes through
		// Utils.moneyFormat.
		if ("".equals(cardBean.RemainSum)) {
			viewHolder.medicalAmount.setText("0.00");
		} else {
			viewHolder.medicalAmount.setText(Utils
					.moneyFormat(cardBean.RemainSum));
		}
		String updateTime = "最后更新："
				+ Utils.getRefreshDate(cardBean.UpdateTime);
		// Red is the default, and the normal text colour is used only when the update falls within
		// the threshold. This is the inverse of the red-dot check above, with the same 604800L
		// argument.
		int color = Color.RED;
		if (!Utils.isLonger(Utils.getString(cardBean.UpdateTime),
				604800L)) {
			color = context.getResources().getColor(R.color.text_black_color);
		}

		SpannableString spannableString = new SpannableString(updateTime);
		// The span starts at index 5, the length of the five-character prefix "最后更新：", so only the
		// date part is coloured; in a 15-character string, characters 5 to 14 are coloured.
		spannableString.setSpan(new ForegroundColorSpan(color), 5,
				updateTime.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		viewHolder.lastUpdate.setText(spannableString);

		viewHolder.medicalCity.setText("所在地：" + cardBean.City);

		viewHolder.refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClick != null) {
					onClick.refreshItem(position);
				}

			}
		});

		// Taps on the whole card open its detail; the refresh icon has its own listener, so taps
		// on the icon go to refreshItem instead.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (onClick != null) {
					onClick.checkDetail(position);
				}
			}
		});

		return convertView;
	}

	/**
	 * Every callback receives the adapter position, which indexes the list in the sorted order
	 * held by this adapter.
	 */
	public interface MedicalOnclickListener {
		public void changeName(int position);

		public void refreshItem(int position);

		public void checkDetail(int position);
	}

}
