/*
 * Feeds a list of insurance policies into list rows, one row per InsuranceBean. setInsuranceData
 * fills the adapter's own list, optionally filtered, and then refreshes the list. getView inflates
 * or recycles a row, then loadData binds it. loadData sets a status stamp and the header texts,
 * then picks one of six detail loaders from the type that getItemViewType parses out of
 * SpecilType. loadTags then rebuilds the row's tag chips, each with an icon read from a disk cache
 * path built from the label's pinyin. The holder of the row being bound is kept in the shared
 * field mHolder, which getView must set before loadTags reads it.
 */
package cn.zalsazo.baoxianguanjia.insurance;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import cn.zalsazo.baoxianguanjia.application.BXApplication;
import cn.zalsazo.baoxianguanjia.bean.InsuranceBean;
import cn.zalsazo.baoxianguanjia.cache.DiskBitmapCacheUtil;
import cn.zalsazo.baoxianguanjia.utils.CheckUtils;
import cn.zalsazo.baoxianguanjia.utils.ImageUtils;
import cn.zalsazo.baoxianguanjia.utils.JsonUtil;
import cn.zalsazo.baoxianguanjia.utils.Utils;
import cn.zalsazo.baoxianguanjia.view.FlowTagLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class InsuranceListAdapter extends BaseAdapter {
    /**
     * The six type constants are the values that getItemViewType parses from SpecilType and that
     * loadData switches on; getViewTypeCount covers the range 0..5.
     */
    public static final int TYPE_COMMON = 0;
    public static final int TYPE_PERSONAL_CAR = 1;
    public static final int TYPE_COMPANY_CAR = 2;
    public static final int TYPE_LONG_TERM = 3;
    public static final int TYPE_PERSONAL_TRANS_PRO = 4;
    public static final int TYPE_COMPANY_TRANS_PRO = 5;
    /**
     * Stays null until the first setInsuranceData call, so getCount returns 0 before any data is
     * set; later calls reuse and clear this same list.
     */
    private List<InsuranceBean> mInsuranceData;
    private Context mContext;
    private Bitmap mCircleBac;
    private Bitmap mDefaultLogo;
    /**
     * Holder of the row currently being bound; getView reassigns it on every call and loadTags
     * reads it, so it only refers to the right row during that call.
     */
    private ViewHolder mHolder;

    public InsuranceListAdapter(Context context) {
        mContext = context;
        mCircleBac = ImageUtils.avoidOOM(mContext, R.drawable.logo_box, 100, 100, true);
        mDefaultLogo = ImageUtils.avoidOOM(mContext, R.drawable.company_logo_defoult, 100, 100, true);
    }

    @Override
    public int getCount() {
        return mInsuranceData == null ? 0 : mInsuranceData.size();
    }

    @Override
    public Object getItem(int position) {
        return mInsuranceData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A new row caches its child views in a ViewHolder stored as the view's tag, so recycled
        // rows skip the findViewById lookups.
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.insurance_list_item, null);
            mHolder = new ViewHolder();
            mHolder.diver = view.findViewById(R.id.insurance_item_diver);
            mHolder.showDetail = (LinearLayout) view.findViewById(R.id.ll_show_detail);
            mHolder.numberTv = (TextView) view.findViewById(R.id.insurance_item_number_tv);
            mHolder.companyTv = (TextView) view.findViewById(R.id.insurance_item_company_tv);
            mHolder.nameTv = (TextView) view.findViewById(R.id.insurance_item_name_tv);
            mHolder.detail01Tv = (TextView) view.findViewById(R.id.insurance_item_detail_01_tv);
            mHolder.detail02Tv = (TextView) view.findViewById(R.id.insurance_item_detail_02_tv);
            mHolder.detail03Tv = (TextView) view.findViewById(R.id.insurance_item_detail_03_tv);
            mHolder.detail04Tv = (TextView) view.findViewById(R.id.insurance_item_detail_04_tv);
            mHolder.detail05Tv = (TextView) view.findViewById(R.id.insurance_item_detail_05_tv);
            mHolder.detail06Tv = (TextView) view.findViewById(R.id.insurance_item_detail_06_tv);
            mHolder.flowTagLayout = (FlowTagLayout) view.findViewById(R.id.insurance_item_label_container_layout);
            mHolder.status = (ImageView) view.findViewById(R.id.insurance_item_status);
            mHolder.iconIV = (ImageView) view.findViewById(R.id.icon_iv);
            view.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        final InsuranceBean insuranceBean = (InsuranceBean) getItem(position);
        // The type is recomputed from the bean by parsing SpecilType, so it decides which detail
        // rows this recycled view shows.
        int viewType = getItemViewType(position);
        loadData(mHolder, insuranceBean, viewType);
        // loadTags takes no holder argument and uses mHolder, so it must run after mHolder has
        // been set for this row.
        loadTags(insuranceBean);
        return view;
    }

    /**
     * A non-null bean with at least one label shows the divider and the tag layout and adds one
     * tag_cell chip per label; a null or empty label array hides both. A null bean changes
     * nothing.
     */
    private void loadTags(InsuranceBean insuranceBean) {
        if (insuranceBean != null) {
            String[] labels = insuranceBean.getInsuranceTags();
            if (labels != null && labels.length != 0) {
                mHolder.diver.setVisibility(View.VISIBLE);
                mHolder.flowTagLayout.setVisibility(View.VISIBLE);
                // Recycled rows still hold the previous item's chips, so they are removed before
                // the new ones are added, or the chips would pile up.
                mHolder.flowTagLayout.removeAllViews();
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Margins are raw pixels (12 left and right, 1 top and bottom), not scaled by
                // screen density.
                param.setMargins(12, 1, 12, 1);

                for (int i = 0; i < labels.length; i++) {
                    TextView textView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.tag_cell, mHolder.flowTagLayout, false);
                    textView.setText(labels[i]);
                    setLabelDrawable(labels[i], textView);
                    mHolder.flowTagLayout.addView(textView, param);

                }

            } else {
                mHolder.diver.setVisibility(View.GONE);
                mHolder.flowTagLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds in three steps: the status stamp, then policy number, company and name, then the
     * type-specific detail rows.
     */
    private void loadData(ViewHolder holder, InsuranceBean insuranceBean, int viewType) {
        ImageView statusIv = holder.status;
        String status = insuranceBean.Status;
        statusIv.setVisibility(View.VISIBLE);
        boolean isCertainLabelValues = InsuranceLabelHelper.getHelper().isContainsValues("保障中", status);

        // The checks run in order and the first match wins; a Status that parses to -3 also gets
        // the first stamp. With no match the stamp is INVISIBLE, not GONE, so it still keeps its
        // space in the row.
        if (isLabelValue("保障中", status) || Utils.String2Int (status) == -3) {
            statusIv.setImageResource(R.drawable.signet_baozhangzhong);
        } else if (isLabelValue("待续保", status)) {
            statusIv.setImageResource(R.drawable.signet_daixubao);
        } else if (isLabelValue("待生效", status)) {
            statusIv.setImageResource(R.drawable.signet_daishengxiao);
        } else if (isLabelValue("已失效", status)) {
            statusIv.setImageResource(R.drawable.signet_yishixiao);
        } else if (isLabelValue("投保失败", status)) {
            statusIv.setImageResource(R.drawable.signet_toubaoshibai);
        } else {
            statusIv.setVisibility(View.INVISIBLE);
        }


        // 保单号
        holder.numberTv.setText(String.format("保单号：%s", insuranceBean.BXGSid));
        // 所属公司
        holder.companyTv.setText(insuranceBean.Company);
        // 险种
        String type = insuranceBean.Name;
        holder.nameTv.setText(type);

        // Any viewType outside 0..5 runs no loader, so the detail text views keep whatever the
        // recycled row last showed.
        switch (viewType) {
            case TYPE_COMMON:
                loadCommonData(holder, insuranceBean);
                break;
            case TYPE_PERSONAL_CAR:
                loadPersonalCarData(holder, insuranceBean);
                break;
            case TYPE_COMPANY_CAR:
                loadCompanyCarData(holder, insuranceBean);
                break;
            case TYPE_LONG_TERM:
                loadOldPolicyData(holder, insuranceBean);
                break;
            case TYPE_PERSONAL_TRANS_PRO:
                loadPersonalTranProData(holder, insuranceBean);
                break;
            case TYPE_COMPANY_TRANS_PRO:
                loadCompanyTranProData(holder, insuranceBean);
                break;
        }
    }


    /**
     * Builds the path localIcons/<pinyin of company>.png and loads it through loadBitmaps with a
     * callback; a null bitmap falls back to the default company logo resource.
     */
    private void showComanyIcon(String companyName, final ImageView imageView) {
        String imagePath = "localIcons/" + CheckUtils.getPinYinByPinYin4J(companyName) + ".png";
        DiskBitmapCacheUtil.getInstance().loadBitmaps(mContext, imagePath, new DiskBitmapCacheUtil.OnLoadListener() {
            @Override
            public void onLoadListener(String imagePath, Bitmap bitmap) {
                if (bitmap == null) {
                    imageView.setImageResource(R.drawable.company_logo_defoult);
                } else {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
    }

    /**
     * Builds the path label/label_<pinyin of label>.png and loads it through loadBitmapSync; when
     * no bitmap comes back, the chip is left with no icon.
     */
    private void setLabelDrawable(String labelName, final TextView textView) {
        String iconPath = "label/label_" + CheckUtils.getPinYinByPinYin4J(labelName) + ".png";
        DiskBitmapCacheUtil.getInstance().loadBitmapSync(mContext, iconPath, new DiskBitmapCacheUtil.OnLoadListener() {

            @Override
            public void onLoadListener(String imagePath, Bitmap bitmap) {
                if (bitmap != null) {
                    Drawable drawable = new BitmapDrawable(bitmap);
                    // setCompoundDrawables draws with the drawable's own bounds, so they are set
                    // here to a 17dp square, e.g. density 2.0 gives 34 by 34 pixels; without
                    // bounds the icon would not show.
                    drawable.setBounds(0, 0, (int) (17 * BXApplication.getApplication().density), (int) (17 * BXApplication.getApplication().density));
                    textView.setCompoundDrawables(drawable, null, null, null);
                }
            }
        });

    }

    private boolean isLabelValue(String labelName, String status) {
        // Asks the shared InsuranceLabelHelper whether this status code is one of the values filed
        // under the given label name.
        return InsuranceLabelHelper.getHelper().isContainsValues(labelName, status);
    }

    // 总保额
    private String getSecurityMoney(InsuranceBean insuranceBean) {
        // Returns an empty string when SecurityMoney parses to zero or less, which callers take as
        // a cue to hide the total-amount row. Otherwise it returns the amount formatted by
        // Utils.moneyFormat, with CurrencyString appended unless CurrencyType is exactly "0".
        String secueMoney = "";
        if (Utils.string2Double(insuranceBean.SecurityMoney) <= 0) {
            secueMoney = "";
        } else {
            secueMoney = Utils.moneyFormat(insuranceBean.SecurityMoney);
            if (!TextUtils.equals(insuranceBean.CurrencyType, "0")) {
                secueMoney += insuranceBean.CurrencyString;
            }
        }
        return secueMoney;
    }

    /**
     * Hides detail02Tv and returns true when the applicant is empty or equals the insured person.
     * TextUtils.equals counts two nulls as equal, so a null applicant and a null insured person
     * also hide the row.
     */
    private boolean checkToubaoRen(ViewHolder holder, InsuranceBean insuranceBean) {
        // 投保人
        boolean isHide = false;
        boolean toubaoEqualBei = TextUtils.equals(insuranceBean.Applicant, insuranceBean.BInsured);
        boolean toubaoEmpty = TextUtils.isEmpty(insuranceBean.Applicant);

        if (toubaoEqualBei || toubaoEmpty) {
            holder.detail02Tv.setVisibility(View.GONE);
            isHide = true;
        }
        return isHide;
    }

    /**
     * Long-term layout that uses all six detail rows: total amount, applicant, insured person,
     * yearly premium, payment period and validity.
     */
    private void loadOldPolicyData(ViewHolder holder, InsuranceBean insurance) {
        // 投保人是否显示
        boolean isTouBaoRen = checkToubaoRen(holder, insurance);
        // 总保额
        String securityMoney = getSecurityMoney(insurance);
        if (TextUtils.isEmpty(securityMoney)) {
            toggleVisible(holder.detail01Tv, false);
        } else {
            toggleVisible(holder.detail01Tv, true);
            String security = String.format("总保额：%s", securityMoney);
            // Start index 3 is the full-width colon after the three-character label, so the colon
            // and the value are greyed and the label keeps its own colour.
            coloringString(holder.detail01Tv, security, 3);
        }

        // 投保人
        if (TextUtils.isEmpty(insurance.Applicant) || "null".equals(insurance.Applicant) || isTouBaoRen) {
            toggleVisible(holder.detail02Tv, false);
        } else {
            toggleVisible(holder.detail02Tv, true);
            String applicant = String.format("投保人：%s", insurance.Applicant);
            coloringString(holder.detail02Tv, applicant, 3);
        }

        // 被保人
        String name = String.format("被保人：%s", insurance.BInsured);
        coloringString(holder.detail03Tv, name, 3);

        // 保险费
        String perIssueSumMoney = String.format("保险费：%s/年", getSpecilInfo(insurance, "paymentInformation", "CostPrice"));
        coloringString(holder.detail04Tv, perIssueSumMoney, 3);
        // 缴费期间
        String payPeriod = String.format("缴费期间：%s", getSpecilInfo(insurance, "paymentInformation", "payPeriod"));
        // The label here has four characters, so start index 4 again lands on the colon.
        coloringString(holder.detail05Tv, payPeriod, 4);
        // 有效期
        periodOfValidity(holder.detail06Tv, insurance);
    }

    /**
     * Common layout: hides rows 5 and 6 and puts the validity period in row 4 after total amount,
     * applicant and insured person.
     */
    private void loadCommonData(ViewHolder holder, InsuranceBean insurance) {
        holder.detail05Tv.setVisibility(View.GONE);
        holder.detail06Tv.setVisibility(View.GONE);
        // 投保人是否显示
        boolean isTouBaoRen = checkToubaoRen(holder, insurance);
        // 总保额
        String securityMoney = getSecurityMoney(insurance);
        if (TextUtils.isEmpty(securityMoney)) {
            toggleVisible(holder.detail01Tv, false);
        } else {
            toggleVisible(holder.detail01Tv, true);
            String security = String.format("总保额：%s", securityMoney);
            coloringString(holder.detail01Tv, security, 3);
        }
        // 投保人
        if (TextUtils.isEmpty(insurance.Applicant) || "null".equals(insurance.Applicant) || isTouBaoRen) {
            toggleVisible(holder.detail02Tv, false);
        } else {
            toggleVisible(holder.detail02Tv, true);
            String applicant = String.format("投保人：%s", insurance.Applicant);
            coloringString(holder.detail02Tv, applicant, 3);
        }

        // 被保人
        String name = String.format("被保人：%s", insurance.BInsured);
        coloringString(holder.detail03Tv, name, 3);

        // 有效期
        periodOfValidity(holder.detail04Tv, insurance);
    }

    /**
     * Personal car layout: plate number, insured person, yearly premium and validity in rows 1 to
     * 4; rows 5 and 6 are hidden.
     */
    private void loadPersonalCarData(ViewHolder holder, InsuranceBean insurance) {
        holder.detail05Tv.setVisibility(View.GONE);
        holder.detail06Tv.setVisibility(View.GONE);
        // 车牌号码
        String number = String.format("车牌号：%s", getSpecilInfo(insurance, "vehicleInformation", "carNumber"));
        coloringString(holder.detail01Tv, number, 3);

        // 被保人
        String name = String.format("被保人：%s", insurance.BInsured);
        coloringString(holder.detail02Tv, name, 3);

        // 保险费
        String perIssueSumMoney = String.format("保险费：%s/年", getSpecilInfo(insurance, "paymentInformation", "CostPrice"));
        coloringString(holder.detail03Tv, perIssueSumMoney, 3);

        // 有效期
        periodOfValidity(holder.detail04Tv, insurance);
    }

    /**
     * Personal layout of type 4: the same first three rows as the car layout, plus the travelTax
     * value in row 4 and validity in row 5; only row 6 is hidden.
     */
    private void loadPersonalTranProData(ViewHolder holder, InsuranceBean insurance) {
        holder.detail06Tv.setVisibility(View.GONE);
        // 车牌号码
        String number = String.format("车牌号：%s", getSpecilInfo(insurance, "vehicleInformation", "carNumber"));
        coloringString(holder.detail01Tv, number, 3);

        // 被保人
        String name = String.format("被保人：%s", insurance.BInsured);
        coloringString(holder.detail02Tv, name, 3);

        // 保险费
        String perIssueSumMoney = String.format("保险费：%s/年", getSpecilInfo(insurance, "paymentInformation", "CostPrice"));
        coloringString(holder.detail03Tv, perIssueSumMoney, 3);

        // 车船税
        String carPayPrice = String.format("车船税：%s/年", getSpecilInfo(insurance, "paymentInformation", "travelTax"));
        coloringString(holder.detail04Tv, carPayPrice, 3);

        // 有效期
        periodOfValidity(holder.detail05Tv, insurance);
    }

    // 从 SpecilInfo 中按两级键取值
    private String getSpecilInfo(InsuranceBean insurance, String key, String key2) {
        // Reads a nested value from the SpecilInfo JSON, e.g. key paymentInformation and key2
        // CostPrice read {"paymentInformation":{"CostPrice":...}}.
        JSONObject obj = JsonUtil.getObject(insurance.SpecilInfo, key);
        return JsonUtil.getValue(obj, key2);
    }

    /**
     * Company car layout; it fills the same rows in the same order as loadPersonalCarData.
     */
    private void loadCompanyCarData(ViewHolder holder, InsuranceBean insurance) {
        holder.detail05Tv.setVisibility(View.GONE);
        holder.detail06Tv.setVisibility(View.GONE);
        // 车牌号码
        String numberPlate = String.format("车牌号：%s", getSpecilInfo(insurance, "vehicleInformation", "carNumber"));
        coloringString(holder.detail01Tv, numberPlate, 3);

        // 被保人
        String name = String.format("被保人：%s", insurance.BInsured);
        coloringString(holder.detail02Tv, name, 3);

        // 保险费
        String perIssueSumMoney = String.format("保险费：%s/年", getSpecilInfo(insurance, "paymentInformation", "CostPrice"));
        coloringString(holder.detail03Tv, perIssueSumMoney, 3);

        // 有效期
        periodOfValidity(holder.detail04Tv, insurance);
    }

    /**
     * Company layout of type 5; it fills the same rows as loadPersonalTranProData, with travelTax
     * in row 4 and validity in row 5.
     */
    private void loadCompanyTranProData(ViewHolder holder, InsuranceBean insurance) {
        holder.detail06Tv.setVisibility(View.GONE);
        // 车牌号码
        String numberPlate = String.format("车牌号：%s", getSpecilInfo(insurance, "vehicleInformation", "carNumber"));
        coloringString(holder.detail01Tv, numberPlate, 3);

        // 被保人
        String name = String.format("被保人：%s", insurance.BInsured);
        coloringString(holder.detail02Tv, name, 3);

        // 保险费
        String perIssueSumMoney = String.format("保险费：%s/年", getSpecilInfo(insurance, "paymentInformation", "CostPrice"));
        coloringString(holder.detail03Tv, perIssueSumMoney, 3);

        // 车船税
        String carPayPrice = String.format("车船税：%s/年", getSpecilInfo(insurance, "paymentInformation", "travelTax"));
        coloringString(holder.detail04Tv, carPayPrice, 3);

        // 有效期
        periodOfValidity(holder.detail05Tv, insurance);
    }

    /**
     * Hiding means GONE, not INVISIBLE, so the row gives up its space; setVisibility is only
     * called when the state actually changes.
     */
    private void toggleVisible(View view, boolean visible) {
        if (visible && view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
        if (!visible && view.getVisibility() != View.GONE) {
            view.setVisibility(View.GONE);
        }
    }

    // 有效期
    private void periodOfValidity(TextView tv, InsuranceBean insurance) {
        // A Status that parses to -3 hides the row. Otherwise the row is shown, and the failure
        // codes are checked before the pending codes, so a code listed under both labels gets the
        // failure text.
        if (Utils.String2Int(insurance.Status) != -3) {
            tv.setVisibility(View.VISIBLE);
            List<String> codeToubaoshibai = InsuranceLabelHelper.getHelper().getLabelValuesByName("投保失败");

            for (String code : codeToubaoshibai) {
                if (TextUtils.equals(code, insurance.Status)) {
                    // Fixed texts are set without a colour span, unlike the date branch below.
                    tv.setText("有效期：投保失败");
                    return;
                }
            }

            List<String> codeToubaozhong = InsuranceLabelHelper.getHelper().getLabelValuesByName("待生效");
            for (String code : codeToubaozhong) {
                if (TextUtils.equals(code, insurance.Status)) {
                    tv.setText("有效期：以实际承保时间为准");
                    return;
                }
            }

            String startTime = timeStamp2String(insurance.StartDate);
            String endTime = timeStamp2String(insurance.EndDate);
            // Each date is empty when its timestamp is missing or not valid. Only when both are
            // empty is the row hidden; with one empty the text keeps that side blank around the
            // separator.
            if (TextUtils.isEmpty(startTime) && TextUtils.isEmpty(endTime)) {
                tv.setVisibility(View.GONE);
            } else {
                String time = String.format("有效期：%s至%s", startTime, endTime);
                coloringString(tv, time, 3);
            }
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    // 改变字体颜色
    public void coloringString(TextView textView, String srcStr, int start) {
        // Greys the characters from start to the end of the string in #666666. start must not be
        // greater than the string length, or setSpan throws IndexOutOfBoundsException.
        SpannableString spannableString = new SpannableString(srcStr);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#666666"));
        spannableString.setSpan(colorSpan, start, srcStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }

    // 时间戳转化
    public String timeStamp2String(String timeStam) {
        // Reads the input as seconds since the epoch and converts it to milliseconds, e.g. "86400"
        // becomes 86,400,000 ms, one day after the epoch. Empty, non-numeric, zero or negative
        // input gives an empty string.
        if (TextUtils.isEmpty(timeStam)) {
            return "";
        }

        long total = 0L;
        try {
            // The multiplication is unchecked, so a value of more than Long.MAX_VALUE / 1000
            // seconds wraps around.
            total = Long.parseLong(timeStam) * 1000;
            if (total <= 0) {
                return "";
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return "";
        }

        // SimpleDateFormat formats in the device's default time zone and locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(new Date(total));
    }

    @Override
    public int getItemViewType(int position) {
        InsuranceBean insuranceBean = (InsuranceBean) getItem(position);
        // Parses SpecilType; a null bean falls back to BaseAdapter's default type of 0. ListView
        // expects a result between 0 and getViewTypeCount() - 1.
        return insuranceBean != null ? Utils.String2Int(insuranceBean.SpecilType) : super
                .getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return 6;
    }

    public void setInsuranceData(final List<InsuranceBean> insuranceData) {
        // Replaces the data with no filtering.
        setInsuranceData(insuranceData, false);
    }

    /**
     * Copies the given beans into the adapter's own list, so later changes to the caller's list
     * are not seen. A null list leaves the adapter empty, and the list is refreshed in every case.
     */
    public void setInsuranceData(final List<InsuranceBean> insuranceData, boolean filter) {
        if (mInsuranceData == null) {
            mInsuranceData = new ArrayList<InsuranceBean>();
        }

        if (!mInsuranceData.isEmpty()) {
            mInsuranceData.clear();
        }
        if (filter && insuranceData != null) {
            for (int i = 0; i < insuranceData.size(); i++) {
                InsuranceBean bean = insuranceData.get(i);
                // With filtering on, only beans whose Status parses to 4 or whose id starts with
                // "xx_" are kept.
                if (Utils.String2Int(bean.Status) == 4 || bean.id.startsWith("xx_")) {
                    mInsuranceData.add(bean);
                }
            }
        } else if (insuranceData != null) {
            mInsuranceData.addAll(insuranceData);
        }
        notifyDataSetChanged();
    }

    /**
     * Holds the looked-up child views of one inflated row so that recycled rows can be rebound
     * without searching the layout again.
     */
    private class ViewHolder {
        TextView numberTv;
        TextView companyTv;
        TextView nameTv;
        TextView detail01Tv;
        TextView detail02Tv;
        TextView detail03Tv;
        TextView detail04Tv;
        TextView detail05Tv;
        TextView detail06Tv;
        ImageView status;
        FlowTagLayout flowTagLayout;
        LinearLayout showDetail;
        View diver;
        ImageView iconIV;
    }
}
