/*
 * Backs a list of family members with one row per contact name, each row built from that contact's
 * insurance policies. setData copies a name-to-policies map and rebuilds the name list, and
 * changeStatus with STATUS_UN_LOGIN wipes both. getView fills each row with a policy count, this
 * year's and this month's payments from one shared PaymentCalculateHelper, and an avatar. When no
 * names are held or the user is logged out, a single placeholder row reading "未登录" is drawn, and
 * tapping it opens the login screen.
 */
package cn.zalsazo.baoxianguanjia.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.application.BXApplication;
import cn.zalsazo.baoxianguanjia.bean.InsuranceBean;
import cn.zalsazo.baoxianguanjia.insurance.security.PersonPolicyAnalysisActivity;
import cn.zalsazo.baoxianguanjia.login.LoginActivity;
import cn.zalsazo.baoxianguanjia.model.DataManager;
import cn.zalsazo.baoxianguanjia.utils.Constants;
import cn.zalsazo.baoxianguanjia.utils.IDCardUtils;
import cn.zalsazo.baoxianguanjia.utils.Utils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FamilyMemberAdapter extends BaseAdapter {

    /**
     * Row order comes from the HashMap key set in setData, so it follows no defined sort.
     */
    private List<String> mNameList = new ArrayList<>();
    /**
     * Holds copies of the caller's lists, which getView sorts in place.
     */
    private Map<String, List<InsuranceBean>> mData;
    private LayoutInflater mInflater;
    private Context mContext;

    /**
     * setData resets this to STATUS_INIT, and only STATUS_UN_LOGIN changes how rows render.
     */
    private int mStatus = STATUS_INIT;
    public static final int STATUS_UN_LOGIN = 0;
    public static final int STATUS_INIT = 3;

    private OnItemClickListener mItemClickListener;
    /**
     * Created on the first populated row and reused for later rows by swapping in each member's
     * list, so it holds whichever list getView bound last.
     */
    private PaymentCalculateHelper paymentCalculateHelper;


    public FamilyMemberAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
    }

    public void setData(Map<String, List<InsuranceBean>> data) {
        // New data clears any earlier un-login state.
        mStatus = STATUS_INIT;

        if (mData == null) {
            mData = new HashMap<>();
        }

        // A null map is treated as empty, which leaves only the placeholder row.
        if (data == null) {
            data = new HashMap<>();
        }

        mData.clear();
        for (Map.Entry<String, List<InsuranceBean>> entry : data.entrySet()) {
            List<InsuranceBean> list = entry.getValue();
            String id = entry.getKey();

            // Copying each list keeps getView's Collections.sort from reordering the caller's
            // lists.
            List<InsuranceBean> newList = new ArrayList<>();
            newList.addAll(list);

            mData.put(id, newList);
        }

        Set<String> keySet = mData.keySet();
        if (this.mNameList == null) {
            this.mNameList = new ArrayList<>();
        }
        this.mNameList.clear();
        this.mNameList.addAll(keySet);
        notifyDataSetChanged();
    }

    /**
     * Acts only when the status changes. Switching to STATUS_UN_LOGIN drops all names and
     * policies, so going back to STATUS_INIT still shows the placeholder until setData supplies
     * data again. Any other value just refreshes the rows.
     */
    public void changeStatus(int status) {
        if (status != mStatus) {
            mStatus = status;
            if (status == STATUS_UN_LOGIN) {
                if (this.mNameList == null) {
                    this.mNameList = new ArrayList<>(1);
                }
                this.mNameList.clear();
                if (mData == null) {
                    mData = new HashMap<>(1);
                }
                mData.clear();
            }
            notifyDataSetChanged();
        }
    }


    @Override
    public int getCount() {
        int size = mNameList.size();
        // Never returns less than 1, so an empty adapter still draws the placeholder row: no names
        // gives 1, three names give 3.
        size = size <= 0 ? 1 : size;
        return size;
    }

    @Override
    public Object getItem(int position) {
        // Returns null past the end of the names, which is what position 0 returns while the
        // placeholder is shown.
        return position < mNameList.size() ? mNameList.get(position) : null;
    }

    @Override
    public boolean isEmpty() {
        // Follows the name list rather than getCount, so it is true even while the placeholder row
        // is drawn.
        return mNameList == null || mNameList.isEmpty();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {

        final BXApplication application = BXApplication.getApplication();
        ViewHolder viewHolder;

        // A new row caches its child views in a ViewHolder stored as its tag, and a recycled row
        // reads that holder back.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_family_member, null);

            viewHolder = new ViewHolder();
            viewHolder.headerIV = (ImageView) convertView.findViewById(R.id.header_iv);
            viewHolder.nameTV = (TextView) convertView.findViewById(R.id.name_tv);
            viewHolder.policyNumTV = (TextView) convertView.findViewById(R.id.tv_protected_policy_num);
            viewHolder.yearPayedTV = (TextView) convertView.findViewById(R.id.tv_policy_year_pay);
            viewHolder.monthPayedTV = (TextView) convertView.findViewById(R.id.tv_policy_month_pay);
            viewHolder.monthPayedTagTV = (TextView) convertView.findViewById(R.id.tv_policy_month_pay_tag);
            viewHolder.analysisLayout = (LinearLayout) convertView.findViewById(R.id.layout_analysis);
            viewHolder.hasContent = (LinearLayout) convertView.findViewById(R.id.login_content);
            viewHolder.emptyContent = (LinearLayout) convertView.findViewById(R.id.empty_content);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }

        // Two-digit month of the current date, shown in the tag text and later parsed into the
        // month passed to calculateCurrentMonth.
        String currentMonth = Utils.parseDate(new Date().getTime(), "MM");
        viewHolder.monthPayedTagTV.setText( currentMonth + "月需缴");
        //是否登录
        Object item = getItem(pos);
        // Placeholder branch, taken for a null item, the un-login status, an empty name list or a
        // logged-out application.
        if (item == null || mStatus == STATUS_UN_LOGIN || isEmpty() || !application.isLogin) {

            viewHolder.headerIV.setImageResource(R.drawable.number_touxiang_user);
            viewHolder.nameTV.setText("未登录");
            viewHolder.monthPayedTV.setText("0");
            viewHolder.analysisLayout.setVisibility(View.INVISIBLE);
            viewHolder.monthPayedTagTV.setTextColor(application.getResources().getColor(R.color.new_text_black));
            viewHolder.monthPayedTV.setTextColor(application.getResources().getColor(R.color.title_color));
        } else {

            viewHolder.analysisLayout.setVisibility(View.VISIBLE);
            final String name = (String) item;

            viewHolder.nameTV.setText(name);
            List<InsuranceBean> list = mData.get(name);
            int validPolicy = 0;
            // Counts only policies whose Status converts to 4 or -3, while the whole list still
            // goes to the payment helper below.
            for (InsuranceBean insurance : list) {
                if ((4 == Utils.String2Int(insurance.Status) || Utils.String2Int(insurance.Status)==-3 )) {
                    validPolicy ++;
                }
            }
            viewHolder.policyNumTV.setText(validPolicy + "");

            // Rebinds the shared helper to this member's list before either total is computed.
            if (paymentCalculateHelper == null) {
                paymentCalculateHelper = new PaymentCalculateHelper(list);
            } else {
                paymentCalculateHelper.setList(list);
            }

            double pay = paymentCalculateHelper.calculateYear(Utils.String2Int(Constants.currentYear));

            // Formats with up to two decimals, rounding half-up and without grouping, so 1200.0
            // prints as 1200 and 15.5 as 15.5.
            DecimalFormat format = new DecimalFormat("###.##");
            format.setRoundingMode(RoundingMode.HALF_UP);

            viewHolder.yearPayedTV.setText(format.format(pay));


            // Sorts the copy held in mData in place by InsuranceBean's natural order, after the
            // yearly total and before the month figure.
            Collections.sort(list);
            double payedThisMonth = paymentCalculateHelper.calculateCurrentMonth(Utils.String2Int(Constants.currentYear),
                    Utils.String2Int(currentMonth));
            // A month figure of zero or less keeps the neutral colours and prints as "0"; a
            // positive figure is highlighted in orange.
            if (payedThisMonth <= 0) {
                viewHolder.monthPayedTagTV.setTextColor(application.getResources().getColor(R.color.new_text_black));
                viewHolder.monthPayedTV.setTextColor(application.getResources().getColor(R.color.title_color));
            }else {
                viewHolder.monthPayedTagTV.setTextColor(Color.parseColor("#FFA385"));
                viewHolder.monthPayedTV.setTextColor(Color.parseColor("#FF6600"));
            }
            viewHolder.monthPayedTV.setText(payedThisMonth<=0?"0":format.format(payedThisMonth));
            // The logged-in user's own row uses the application's header bitmap when it is set and
            // the default avatar otherwise. Other members get an icon from the first policy's
            // BIDCard, or the default avatar when their list is empty.
            if (name.equals(DataManager.getUserInfo(application).CName)) {
                Bitmap bitmap;
                if (application.headerImg != null) {
                    bitmap = application.headerImg;
                } else {
                    bitmap = BitmapFactory.decodeResource(application.getResources(), R.drawable.number_touxiang_user);
                }
                viewHolder.headerIV.setImageBitmap(bitmap);
            } else {
                int resId ;
                if (list.size()>0){
                     resId = getDefaultContactIcon(list.get(0).BIDCard);
                }else {
                     resId =  R.drawable.number_touxiang_user;
                }
                viewHolder.headerIV.setImageResource(resId);
            }
            // Registered again on every bind, so a recycled row opens the analysis screen for the
            // name it now shows.
            viewHolder.analysisLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, PersonPolicyAnalysisActivity.class);
                    intent.putExtra("bName", name);
                    mContext.startActivity(intent);
                }
            });
        }

        // A row tap does something only while logged out, when it opens the login screen.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!application.isLogin) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                }
            }
        });


        return convertView;
    }

    private void changeContent(ViewHolder viewHolder, boolean isLogin) {
        if (isLogin) {
            if (viewHolder.hasContent.getVisibility() == View.GONE) {
                viewHolder.hasContent.setVisibility(View.VISIBLE);
                viewHolder.emptyContent.setVisibility(View.GONE);
            }
        } else {
            if (viewHolder.hasContent.getVisibility() == View.VISIBLE) {
                viewHolder.hasContent.setVisibility(View.GONE);
                viewHolder.emptyContent.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Picks an avatar from the ID card's gender and age: below 18, 18 to 49, and 50 or more select
     * the kid, young and old icons. A woman of 30 gets the young woman icon and a man of 50 the
     * old man icon. An empty card gives the unknown icon, and a gender other than "女" or "男" gives
     * the young man icon.
     */
    public int getDefaultContactIcon(String idCard) {
        int resId = R.drawable.home_touxiang_unknow;
        if(TextUtils.isEmpty(idCard)){
            return resId;
        }
        String genderByIdCard = IDCardUtils.getGenderByIdCard(idCard);
        int age = IDCardUtils.getAgeByIdCard(idCard);
        if ("女".equals(genderByIdCard)){
            if (age<18){
                resId = R.drawable.number_touxiang_woman_kid;
            }else if (18<=age&&age<50){
                resId = R.drawable.number_touxiang_woman_young;
            }else {
                resId = R.drawable.number_touxiang_woman_old;
            }
        }else if ("男".equals(genderByIdCard)){
            if (age<18){
                resId = R.drawable.number_touxiang_man_kid;
            }else if (18<=age&&age<50){
                resId = R.drawable.number_touxiang_man_young;
            }else {
                resId = R.drawable.number_touxiang_man_old;
            }
        }else {
           resId = R.drawable.number_touxiang_man_young;
        }
        return resId;
    }


    /**
     * Caches one row's child views so recycled rows skip repeated findViewById lookups.
     */
    private class ViewHolder {
        ImageView headerIV;
        TextView nameTV;

        TextView policyNumTV;
        TextView yearPayedTV;
        TextView monthPayedTV;
        TextView monthPayedTagTV;
        LinearLayout analysisLayout;

        LinearLayout hasContent;
        LinearLayout emptyContent;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(BaseAdapter adapter, int pos);
    }

}
