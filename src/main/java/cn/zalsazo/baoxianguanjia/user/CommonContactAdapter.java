/*
 * Feeds a contact ListView, keeping only contacts that have an ID card or a phone number. Each row
 * shows the name, phone, masked ID card, an avatar and a policy count looked up by contact name in
 * a map. That map is loaded from DBHelper once, in the constructor, so later refreshes through
 * notifyDataChanged reuse it. Tapping a row calls the listener set with setOnItemClickListener,
 * passing the adapter position, the contact and the count shown in that row.
 */
package cn.zalsazo.baoxianguanjia.user;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.application.BXApplication;
import cn.zalsazo.baoxianguanjia.bean.ContactBean;
import cn.zalsazo.baoxianguanjia.greendao.database.DBHelper;
import cn.zalsazo.baoxianguanjia.model.DataManager;
import cn.zalsazo.baoxianguanjia.utils.Utils;
import cn.zalsazo.baoxianguanjia.view.utils.CircularImageNormal;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class CommonContactAdapter extends BaseAdapter {
    private List<ContactBean> mData;
    private Context mContext;
    private OnItemClickListener mClickListener;
    /**
     * Contact name to policy count. It is filled only in the constructor.
     */
    private Map<String, Integer> mMap;

    public CommonContactAdapter(Context context, List<ContactBean> aData) {
        mContext = context;
        // Loaded before the early return, so the map is set even when the adapter starts with no
        // rows.
        mMap = DBHelper.getContactInsuranceNum(context);
        // Returning here leaves mData null, which getCount reports as zero rows.
        if (aData == null || aData.isEmpty()){
            return;
        }
        List<ContactBean> beans = new ArrayList<>();
        for (int i = 0; i < aData.size(); i++) {
            ContactBean mContactBean = aData.get(i);
            // A contact is kept if either field is non-empty. One with an empty ID card but a
            // phone number is kept; one with neither is dropped. notifyDataChanged applies the
            // same rule.
            if (!TextUtils.isEmpty(mContactBean.IDCard)
                    || !TextUtils.isEmpty(mContactBean.Phone)) {
                beans.add(mContactBean);
            }
        }
        mData = beans;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mClickListener = listener;
    }

    /**
     * num is the count shown in the tapped row, or 0 when none was found.
     */
    public interface OnItemClickListener {
        void onItemClick(int aPosition, ContactBean contact, int num);
    }

    /**
     * Null or empty input clears the rows and sends a refresh.
     */
    public void notifyDataChanged(List<ContactBean> aData) {
        if (aData == null || aData.isEmpty()){
            mData = null;
            this.notifyDataSetChanged();
            return;
        }
        // Same filter as the constructor, so a refresh and the first load show the same kind of
        // rows.
        List<ContactBean> beans = new ArrayList<>();
        for (int i = 0; i < aData.size(); i++) {
            ContactBean mContactBean = aData.get(i);
            if (!TextUtils.isEmpty(mContactBean.IDCard)
                    || !TextUtils.isEmpty(mContactBean.Phone)) {
                beans.add(mContactBean);
            }
        }
        mData = beans;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when rows are added or removed.
        return position;
    }


    @Override
    public View getView( int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row view is inflated once and its holder is kept in the view's tag. Recycled views
        // reuse the holder and skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_common_contact, null);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.phone = (TextView) convertView.findViewById(R.id.phone);
            viewHolder.idCard = (TextView) convertView.findViewById(R.id.idcard);
            viewHolder.icon = (CircularImageNormal) convertView.findViewById(R.id.icon);
            viewHolder.baoDanNum = (TextView) convertView.findViewById(R.id.baodan_num);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ContactBean bean = (ContactBean) getItem(position);
        int num = 0;
        // The count is used only when the contact has an ID card and its name is in the map. With
        // the map holding 3 for the name "A", a contact "A" with an ID card shows 保单:3张. The same
        // contact without an ID card shows 0.
        if (!TextUtils.isEmpty(bean.IDCard) && mMap.get(bean.Name) != null) {
            num = mMap.get(bean.Name);
        }
        viewHolder.baoDanNum.setText("保单:" + num + "张");
        viewHolder.name.setText(bean.Name);
        viewHolder.phone.setText(bean.Phone);
        if (!TextUtils.isEmpty(bean.IDCard)) {
            viewHolder.idCard.setText(Utils.hideIdCard(bean.IDCard));
        } else {
            // Cleared explicitly so a recycled row does not keep the previous contact's ID card.
            viewHolder.idCard.setText("");
        }
        setCorrectIcon(viewHolder.icon, bean);
        // Copied to a final local so the click listener can capture it. The listener is replaced
        // on every bind, so a recycled view reports its new position and contact.
        final int finalNum = num;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onItemClick(position, bean, finalNum);
                }
            }
        });

        return convertView;
    }

    class ViewHolder {
        TextView name;
        TextView phone;
        TextView idCard;
        CircularImageNormal icon;
        TextView baoDanNum;
    }

    //设置正确的头像
    public void setCorrectIcon(ImageView icon, ContactBean bean) {
        // The logged-in user's own contact, matched by equal non-empty ID cards, gets the
        // application's header bitmap when one is loaded. Every other contact gets a drawable
        // chosen by sex and by age band: under 18, 18 to 49, or 50 and over. Any other sex value
        // clears the image so a recycled row keeps no old avatar.
        String idcord = bean.IDCard;
        String idcordLogin = DataManager.getUserInfo(mContext).IDCard;
        if (!TextUtils.isEmpty(idcord) && !TextUtils.isEmpty(idcordLogin)
                && idcord.equals(idcordLogin)
                && BXApplication.getApplication().headerImg != null) {
            icon.setImageBitmap(BXApplication.getApplication().headerImg);
        } else {
            if ("女".equals(bean.sex)) {
                int age = parseAgeFromBirthday(bean.BirthDate);
                if (age < 18) {
                    icon.setImageResource(R.drawable.number_touxiang_woman_kid);
                } else if (18 <= age && age < 50) {
                    icon.setImageResource(R.drawable.number_touxiang_woman_young);
                } else {
                    icon.setImageResource(R.drawable.number_touxiang_woman_old);
                }
            } else if ("男".equals(bean.sex)) {
                int age = parseAgeFromBirthday(bean.BirthDate);
                if (age < 18) {
                    icon.setImageResource(R.drawable.number_touxiang_man_kid);
                } else if (18 <= age && age < 50) {
                    icon.setImageResource(R.drawable.number_touxiang_man_young);
                } else {
                    icon.setImageResource(R.drawable.number_touxiang_man_old);
                }
            } else {
                icon.setImageDrawable(null);
            }
        }
    }

    /**
     * The age is the current year minus the number in the first four characters of birthday. Month
     * and day are ignored, so someone whose birthday falls later this year already counts as a
     * year older. The string must start with four digits, or substring or parseInt throws.
     */
    public int parseAgeFromBirthday(String birthday) {
        Calendar ca = Calendar.getInstance();//获取当前系统时间
        int year = Integer.parseInt(birthday.substring(0, 4));
        return ca.get(Calendar.YEAR) - year;
    }

}
