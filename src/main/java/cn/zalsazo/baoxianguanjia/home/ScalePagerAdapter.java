/*
 * Shows one ViewPager page per family member, keyed by the member names in a map of name to policy
 * list. Each page shows a policy count, this year's and this month's payment totals from
 * PaymentCalculateHelper, and an avatar. setData copies the map and rebuilds the name list.
 * changeStatus clears both lists when switching to the not-logged-in state. Because
 * getItemPosition returns POSITION_NONE, every notifyDataSetChanged rebuilds all pages. getCount
 * never drops below 1, so an empty adapter still shows one not-logged-in placeholder page.
 */
package cn.zalsazo.baoxianguanjia.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import cn.zalsazo.baoxianguanjia.utils.LogUtils;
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

/**
 * 家人信息Adapter
 */

public class ScalePagerAdapter extends PagerAdapter {

    private static final String TAG = "BXDD/ScalePagerAdapter";

    private Context mContext;
    /**
     * Member name to that member's policies; the lists are fresh copies made in setData, so the
     * in-place sort in instantiateItem never reorders the caller's lists.
     */
    private Map<String, List<InsuranceBean>> mData;

    private LayoutInflater mInflater;
    /**
     * Page order: page i shows mNameList.get(i); kept equal to the key set of mData.
     */
    private List<String> mNameList = new ArrayList<>();

    /*status*/
    public static final int STATUS_UN_LOGIN = 0;//未登录
    /**
     * Only 0 and 3 are declared; changeStatus accepts any int but clears data only for
     * STATUS_UN_LOGIN.
     */
    public static final int STATUS_INIT = 3;//初始化状态

    private int mStatus = STATUS_INIT;//缺省：初始化状态
    /**
     * Created on the first logged-in page and then reused through setList, so its list is
     * whichever page was built last.
     */
    private PaymentCalculateHelper paymentCalculateHelper;

    public ScalePagerAdapter(Context context){
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * 更新数据源
     */
    public void setData(Map<String, List<InsuranceBean>> data){
        // Resetting to INIT here means a later changeStatus(STATUS_UN_LOGIN) counts as a change
        // and clears again.
        mStatus = STATUS_INIT;

        if (mData == null) {
            mData = new HashMap<>();
        }

        // A null map is treated as empty, leaving no names, so getCount returns 1 and the
        // placeholder page is shown.
        if (data == null) {
            data = new HashMap<>();
        }

        mData.clear();

        Set<Map.Entry<String, List<InsuranceBean>>> entries = data.entrySet();
        for (Map.Entry<String, List<InsuranceBean>> entry : entries) {
            List<InsuranceBean> list = entry.getValue();
            String key = entry.getKey();
            // Each value must be non-null, since addAll on null throws NullPointerException.
            List<InsuranceBean> temp = new ArrayList<>();
            temp.addAll(list);
            mData.put(key, temp);
        }

        Set<String> set = mData.keySet();

        if (mNameList == null) {
            mNameList = new ArrayList<>();
        }
        mNameList.clear();
        // Page order follows HashMap key-set iteration, not the order of the input map.
        mNameList.addAll(set);

        notifyDataSetChanged();
    }

    /**
     * 更改Adapter中Holder的状态
     */
    public void changeStatus(int status){
        // Passing the current status again does nothing, not even a redraw.
        if (status != mStatus){
            mStatus = status;
            if (status == STATUS_UN_LOGIN){
                //清除数据
                if (mNameList == null) {
                    mNameList = new ArrayList<>(1);
                }
                mNameList.clear();

                if (mData == null) {
                    mData = new HashMap<>(1);
                }
                mData.clear();
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE for every page makes the ViewPager destroy and re-create all pages on each
        // notifyDataSetChanged, so new data always shows.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        int count = mNameList.size();
        // For example, an empty name list gives 1, and getItem(0) then returns null, which selects
        // the placeholder branch.
        return count > 0 ? count : 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as the key object, so an identity check is
        // enough.
        return view != null && o != null && view == o;
    }

    /**
     * 获取指定位置的数据源
     */
    public Object getItem(int i){
        return i < mNameList.size() ? mNameList.get(i) : null;
    }

    /**
     * PagerAdapter是否为空
     */
    public boolean isEmpty(){
        // A null list counts as empty.
        return mNameList == null || mNameList.isEmpty();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LogUtils.d(TAG, "instantiateItem  position === " + position);
        final BXApplication application = BXApplication.getApplication();

        // Inflated with no parent; it is attached by hand with container.addView before returning.
        View view = mInflater.inflate(R.layout.item_family_member, null);
        final ViewHolder viewHolder = new ViewHolder();
        viewHolder.headerIV = (ImageView) view.findViewById(R.id.header_iv);
        viewHolder.nameTV = (TextView) view.findViewById(R.id.name_tv);
        viewHolder.policyNumTV = (TextView) view.findViewById(R.id.tv_protected_policy_num);
        viewHolder.yearPayedTV = (TextView) view.findViewById(R.id.tv_policy_year_pay);
        viewHolder.monthPayedTV = (TextView) view.findViewById(R.id.tv_policy_month_pay);
        viewHolder.monthPayedTagTV = (TextView) view.findViewById(R.id.tv_policy_month_pay_tag);
        viewHolder.analysisLayout = (LinearLayout) view.findViewById(R.id.layout_analysis);
        viewHolder.hasContent = (LinearLayout) view.findViewById(R.id.login_content);
        viewHolder.emptyContent = (LinearLayout) view.findViewById(R.id.empty_content);

        view.setTag(viewHolder);

    /*设置需缴月填充*/
        String currentTime = Utils.parseDate(new Date().getTime(), "MM");
        viewHolder.monthPayedTagTV.setText(currentTime + "月需缴");

        final Object item = getItem(position);

        // The placeholder is used when any one of these holds: no name for this position, the
        // adapter is in the not-logged-in state, there is no data, or the application reports no
        // login.
        if (item == null || mStatus == STATUS_UN_LOGIN || isEmpty() || !application.isLogin) {
            viewHolder.headerIV.setImageResource(R.drawable.number_touxiang_user);
            viewHolder.nameTV.setText("未登录");
            viewHolder.analysisLayout.setVisibility(View.INVISIBLE);
            viewHolder.monthPayedTagTV.setTextColor(application.getResources().getColor(R.color.new_text_black));
            viewHolder.monthPayedTV.setTextColor(application.getResources().getColor(R.color.title_color));

        } else {
            String item1 = (String) item;
            viewHolder.nameTV.setText(item1);
            viewHolder.analysisLayout.setVisibility(View.VISIBLE);
            List<InsuranceBean> list = mData.get(item1);

            // Counts beans whose Status parses to 4 or -3; for example, statuses "4", "-3", "1"
            // give 2.
            int insuredNum = 0;
            for (InsuranceBean insuranceBean : list) {
                if (4 == Utils.String2Int(insuranceBean.Status) ||
                        Utils.String2Int(insuranceBean.Status) == -3) {
                    insuredNum++;
                }
            }

            viewHolder.policyNumTV.setText(insuredNum + "");

            if (paymentCalculateHelper == null) {
                paymentCalculateHelper = new PaymentCalculateHelper(list);
            } else {
                paymentCalculateHelper.setList(list);
            }

            // DecimalFormat "###.##" prints at most two decimals with no trailing zeros or
            // grouping: 1200.0 becomes "1200" and 12.5 becomes "12.5".
            double yearPayed = paymentCalculateHelper.calculateYear(Utils.String2Int(Constants.currentYear));
            DecimalFormat df = new DecimalFormat("###.##");
            df.setRoundingMode(RoundingMode.HALF_UP);
            viewHolder.yearPayedTV.setText(df.format(yearPayed));

            // Sorts this page's private copy after the yearly total is taken, so list.get(0) below
            // is the first bean in sorted order.
            Collections.sort(list);

            double monthPayed = paymentCalculateHelper.calculateCurrentMonth(Utils.String2Int(Constants.currentYear), Utils.String2Int(currentTime));

            // A zero or negative monthly amount keeps the neutral colours; any positive amount
            // switches the tag and amount to orange.
            if (monthPayed <= 0) {
                viewHolder.monthPayedTagTV.setTextColor(application.getResources().
                        getColor(R.color.new_text_black));
                viewHolder.monthPayedTV.setTextColor(application.getResources().
                        getColor(R.color.title_color));
            } else {
                viewHolder.monthPayedTagTV.setTextColor(Color.parseColor("#FFA385"));
                viewHolder.monthPayedTV.setTextColor(Color.parseColor("#FF6600"));
            }

            // Zero or negative shows "0"; otherwise formatted like the yearly amount.
            viewHolder.monthPayedTV.setText(monthPayed <= 0 ? "0" : df.format(monthPayed));

            // The logged-in user's own page shows the stored header image, or the default one if
            // none is stored; other members get an avatar chosen from the first policy's ID card
            // number.
            if (item1.equals(DataManager.getUserInfo(application).CName)){
                Bitmap headBitmap = null;
                if (application.headerImg != null) {
                    headBitmap = application.headerImg;
                } else {
                    headBitmap = BitmapFactory.decodeResource(application.getResources(), R.drawable.number_touxiang_user);
                }
                viewHolder.headerIV.setImageBitmap(headBitmap);
            } else {
                int resId = R.drawable.number_touxiang_user;
                if (list.size() > 0) {
                    resId = getDefaultContactIcon(list.get(0).BIDCard);
                }
                viewHolder.headerIV.setImageResource(resId);
            }

            viewHolder.analysisLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, PersonPolicyAnalysisActivity.class);
                    // The member name is passed as the "bName" extra.
                    intent.putExtra("bName", (String) item);
                    mContext.startActivity(intent);
                }
            });
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a page opens login only when logged out; when logged in, the page tap
                // does nothing.
                if (!application.isLogin) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                }
            }
        });

        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        LogUtils.d(TAG, "destroyItem  position === " + position);
        // Only View keys are removed, matching what instantiateItem returns.
        if (object != null && object instanceof View){
            container.removeView((View) object);
        }
    }

    /**
     * Views looked up once per page and kept as the page's tag.
     */
    private class ViewHolder {
        ImageView headerIV;
        TextView nameTV;
        TextView policyNumTV;
        TextView yearPayedTV;
        TextView monthPayedTagTV;
        TextView monthPayedTV;
        LinearLayout analysisLayout;
        LinearLayout hasContent;
        LinearLayout emptyContent;
    }


/*===================辅助函数=========================*/

    /**
     * 根据用户身份证号码获取默认的头像数据
     */
    public int getDefaultContactIcon(String idCard) {
        // An empty or null ID number gives the unknown-person avatar.
        if (TextUtils.isEmpty(idCard)) {
            return R.drawable.home_touxiang_unknow;
        }
        String gender = IDCardUtils.getGenderByIdCard(idCard);
        int age = IDCardUtils.getAgeByIdCard(idCard);

        // Age bands are under 18, 18 to 49, and 50 or older; for example, a woman aged 50 gets the
        // old-woman icon. A gender other than the two checked strings falls back to the young-man
        // icon.
        if ("女".equals(gender)) {
            if (age < 18) {
                return R.drawable.number_touxiang_woman_kid;
            } else if (18 <= age && age < 50) {
                return R.drawable.number_touxiang_woman_young;
            } else {
                return R.drawable.number_touxiang_woman_old;
            }
        } else if ("男".equals(gender)) {
            if (age < 18) {
                return R.drawable.number_touxiang_man_kid;
            } else if (18 <= age && age < 50) {
                return R.drawable.number_touxiang_man_young;
            } else {
                return R.drawable.number_touxiang_man_old;
            }
        } else {
            return R.drawable.number_touxiang_man_young;
        }
    }

}
