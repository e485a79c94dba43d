/*
 * Shows insurance policies as cards in a RecyclerView, filtered by a policy status and drawn
 * according to each policy's kind. Callers pass a full list to notifyDataChanged, which copies it
 * into mAllPolicyData, and sort() then rebuilds mData, the only list the view reads, keeping the
 * policies that match mType. Binding puts a status stamp on the card and fills in the header
 * texts. The card's view type, parsed from SpecilType, then selects one loader for the six detail
 * rows. mType must be set before the list is pushed, and the two-argument notifyDataChanged does
 * this.
 */
package cn.zalsazo.baoxianguanjia.insurance.manager;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.POLICY;
import cn.zalsazo.baoxianguanjia.bean.CompanyBean;
import cn.zalsazo.baoxianguanjia.bean.InsuranceBean;
import cn.zalsazo.baoxianguanjia.bean.InsuranceCompany;
import cn.zalsazo.baoxianguanjia.data.StartUpDataManager;
import cn.zalsazo.baoxianguanjia.insurance.InsuranceLabelHelper;
import cn.zalsazo.baoxianguanjia.utils.JsonUtil;
import cn.zalsazo.baoxianguanjia.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class PolicyManagerCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Status filter that sort() applies. It is only changed through the two-argument
     * notifyDataChanged, so a new status takes effect on the next data push.
     */
    private int mType = POLICY.State.PROTECTING;

    /**
     * Filtered and ordered subset of mAllPolicyData that the adapter displays. It stays null until
     * the first notifyDataChanged, and getItemCount treats null as zero.
     */
    private List<InsuranceBean> mData;
    /**
     * Adapter-owned copy of every policy last passed in. It is kept apart from mData so that
     * sort() can refilter it without the caller's list.
     */
    private List<InsuranceBean> mAllPolicyData;
    private OnItemClickListener mListener;
    private Context mContext;

    public PolicyManagerCardAdapter(Context context) {
        mContext = context;
    }

    /**
     * Replaces the full list and refilters it. The list object is reused rather than reallocated,
     * and a null argument just leaves it empty, so the adapter then shows no cards.
     */
    public void notifyDataChanged(final List<InsuranceBean> insuranceBeen) {
        if (mAllPolicyData == null) {
            mAllPolicyData = new ArrayList<>();
        }

        if (!mAllPolicyData.isEmpty()) {
            mAllPolicyData.clear();
        }

        if (insuranceBeen != null) {
            mAllPolicyData.addAll(insuranceBeen);
        }

        sort();
        notifyDataSetChanged();
    }

    /**
     * Returns the displayed, filtered list itself, not a copy, so changes to it affect what the
     * adapter reports.
     */
    public List<InsuranceBean> getList() {
        return mData;
    }

    /**
     * Sets the filter before delegating, because sort() reads mType while the one-argument
     * overload runs.
     */
    public void notifyDataChanged(List<InsuranceBean> data, int type) {
        mType = type;
        notifyDataChanged(data);
    }

    /**
     * Rebuilds mData from mAllPolicyData on every call. mData is cleared first so that old matches
     * never remain after the filter or the data changes.
     */
    private void sort() {

        if (mData == null) {
            mData =  new ArrayList<>();
        }

        if (!mData.isEmpty()) {
            mData.clear();
        }

        if (mAllPolicyData == null || mAllPolicyData.isEmpty()) {
            return;
        }

        // -100 shows every policy; otherwise filter by status (type 4 also takes status -3)
        if (mType == POLICY.State.ALL) {
            mData.addAll(mAllPolicyData);
            notifyDataSetChanged();
        } else {
            for (int i = 0; i < mAllPolicyData.size(); i++) {
                InsuranceBean item = mAllPolicyData.get(i);

                int status = Utils.String2Int(item.Status);
                if (status == mType || (mType == POLICY.State.PROTECTING && status == POLICY.State.MANUAL)) {
                    mData.add(item);
                }
            }

            // Orders by StartDate parsed as a number, largest first. For example, with start dates
            // 100 and 200, compare(100, 200) returns 100, so 200 comes first. The show-all branch
            // above skips this and keeps the input order.
            Collections.sort(mData, new Comparator<InsuranceBean>() {
                @Override
                public int compare(InsuranceBean o1, InsuranceBean o2) {
                    long o1Date = Utils.String2Long(o1.StartDate);
                    long o2Date = Utils.String2Long(o2.StartDate);
                    return (int) (o2Date - o1Date);
                }
            });
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType is passed on, but the holder ignores it; every card uses the same layout,
        // and the type only matters later in loadData.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_policy_manager, parent, false);
        return new PolicyViewHolder(view, viewType);
    }

    @Override
    public int getItemViewType(int position) {

        // The parsed SpecilType becomes the view type, so RecyclerView only recycles cards between
        // policies of the same kind.
        InsuranceBean data = getItem(position);

        if (data != null) {
            return Utils.String2Int(data.SpecilType);
        }

        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof PolicyViewHolder) {
            InsuranceBean insuranceBean = getItem(position);

            final InsuranceBean finalInsuranceBean = insuranceBean;

            // getItemViewType is recomputed here and used to choose which detail loader fills the
            // rows.
            loadData((PolicyViewHolder) holder, insuranceBean,getItemViewType(position));

            // The listener is replaced on every bind, so a recycled view always reports the policy
            // and position it was last bound to.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.OnItemClickListener(finalInsuranceBean, position);
                    }
                }
            });
        }
    }

    public interface OnItemClickListener {
        void OnItemClickListener(InsuranceBean insuranceBean, int position);
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        mListener = l;
    }

    /**
     * Reads mData directly. It is only reached for positions below getItemCount, which is zero
     * while mData is null.
     */
    public InsuranceBean getItem(int position) {
        return mData.get(position);
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * Fills one card. First it sets the status stamp, then the policy number, name and company,
     * and finally it dispatches on listItemType to one of six loaders for the detail rows.
     */
    private void loadData(PolicyViewHolder viewHolder, InsuranceBean insuranceBean, int listItemType) {
        ImageView status = viewHolder.status;
        String policyStatus = insuranceBean.Status;

        status.setVisibility(View.VISIBLE);

        InsuranceLabelHelper.getHelper().isContainsValues("保障中", policyStatus);

        Object tag_value = status.getTag();
        String tag_value_str = "";
        if (tag_value != null) {
            tag_value_str = tag_value.toString();
        }

        // Policies whose id starts with "xx_" always get the protecting stamp, whatever their
        // Status. Every id must be non-null here.
        if(insuranceBean.id.startsWith("xx_")){
            status.setImageResource(R.drawable.signet_baozhangzhong);
            status.setTag("0");
        }else if (isLabelValue("保障中", policyStatus)) {
            status.setImageResource(R.drawable.signet_baozhangzhong);
            status.setTag("0");

        } else if(isLabelValue("待续保", policyStatus)){
            status.setImageResource(R.drawable.signet_daixubao);
            status.setTag("1");
        } else if(isLabelValue("待生效", policyStatus)){
            status.setImageResource(R.drawable.signet_daishengxiao);
            status.setTag("2");
        } else if(isLabelValue("已失效", policyStatus)){
            status.setImageResource(R.drawable.signet_yishixiao);
            status.setTag("3");
        } else if(isLabelValue("投保失败", policyStatus)){
            status.setImageResource(R.drawable.signet_toubaoshibai);
            status.setTag("4");
        } else {
            // If no label matches, the stamp is made INVISIBLE rather than GONE, so it still takes
            // up its space in the layout.
            status.setVisibility(View.INVISIBLE);
        }

        viewHolder.policyNoTv.setText(String.format("保单号：%s", insuranceBean.BXGSid));
        viewHolder.nameTv.setText(insuranceBean.Name);
        viewHolder.companyTv.setText(getShortName(insuranceBean.Company));


        // Cases 0 to 5 each select a loader. Any other type runs none of them, and the detail rows
        // keep whatever they already hold.
        switch (listItemType) {
            case 1:
                loadPersonalCarData(viewHolder, insuranceBean);
                break;
            case 4:
                loadPersonalTranProData(viewHolder, insuranceBean);
                break;
            case 2:
                loadCompanyCarData(viewHolder, insuranceBean);
                break;
            case 5:
                loadCompanyTranProData(viewHolder, insuranceBean);
                break;
            case 3:
                loadOldPolicyData(viewHolder, insuranceBean);
                break;
            case 0:
                loadCommonData(viewHolder, insuranceBean);
                break;
        }
    }

    /**
     * Maps a company name to its short name using the "companies" startup data. A match on either
     * the short or the full name returns the short name. If the list is loaded but nothing
     * matches, the input is returned unchanged. If the list is not loaded, the result is an empty
     * string. companyName must be non-null whenever the list is loaded.
     */
    private String getShortName(String companyName) {

        InsuranceCompany insuranceCompany = (InsuranceCompany) StartUpDataManager.getInstance().getObject("companies");
        String shortName = "";

        if (insuranceCompany != null && insuranceCompany.companies != null) {
            for (int i = 0; i < insuranceCompany.companies.size(); i++) {
                CompanyBean data = insuranceCompany.companies.get(i);
                if (companyName.equals(data.shortname) || companyName.equals(data.name)) {
                    shortName = data.shortname;
                    return shortName;
                }
            }
            return companyName;
        }

        return shortName;
    }

    /**
     * General layout. Rows 01 to 04 hold total coverage, applicant, insured and validity, and rows
     * 05 and 06 are hidden.
     */
    private void loadCommonData(PolicyViewHolder viewHolder, InsuranceBean insuranceBean) {

        toggleVisible(viewHolder.detail05Tv, false);
        toggleVisible(viewHolder.detail06Tv, false);


        // This must run before the applicant row is decided, because a true result keeps that row
        // hidden even when Applicant has text.
        boolean needHideToubaoRen = checkToubaoRen(viewHolder, insuranceBean);

        String moneyString = getSecurityMoney(insuranceBean);

        // Colouring starts at index 3, the full-width colon of each three-character label. For
        // "总保额：10,000", the span covers "：10,000".
        int startIndex = 3;

        //总保额
        if (TextUtils.isEmpty(moneyString)) {
            toggleVisible(viewHolder.detail01Tv, false);
        } else {
            toggleVisible(viewHolder.detail01Tv, true);
            coloringString(viewHolder.detail01Tv, String.format("总保额：%s", moneyString), startIndex);
        }

        //投保人
        if (TextUtils.isEmpty(insuranceBean.Applicant) || "null".equals(insuranceBean.Applicant) || needHideToubaoRen) {
            toggleVisible(viewHolder.detail02Tv, false);
        } else {
            toggleVisible(viewHolder.detail02Tv, true);
            coloringString(viewHolder.detail02Tv, String.format("投保人：%s", insuranceBean.Applicant), startIndex);
        }

        //被保人
        coloringString(viewHolder.detail03Tv, String.format("被保人：%s", insuranceBean.BInsured), startIndex);

        //有效期
        periodOfValidity(viewHolder.detail04Tv, insuranceBean);
    }

    /**
     * Hides the applicant row when Applicant is empty or equals BInsured. TextUtils.equals also
     * counts two nulls as equal. The flag is returned so that callers do not show the row again.
     */
    private boolean checkToubaoRen(PolicyViewHolder viewHolder, InsuranceBean insuranceBean) {
        boolean needHide = false;

        boolean isSame = TextUtils.equals(insuranceBean.Applicant, insuranceBean.BInsured);
        boolean isEmpty = TextUtils.isEmpty(insuranceBean.Applicant);

        if (isSame || isEmpty) {
            viewHolder.detail02Tv.setVisibility(View.GONE);
            needHide = true;
        }

        return needHide;
    }

    /**
     * Only writes visibility when it differs from the current value. Hiding always uses GONE, so
     * hidden rows take no space.
     */
    private void toggleVisible(View view, boolean isVisible) {
        if (isVisible && view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }

        if (!isVisible && view.getVisibility() != View.GONE) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Layout with six rows, in this order: coverage, applicant, insured, premium, payment period
     * and validity.
     */
    private void loadOldPolicyData(PolicyViewHolder viewHolder, InsuranceBean insuranceBean) {

        boolean needHideToubaoRen = checkToubaoRen(viewHolder, insuranceBean);

        String moneyString = getSecurityMoney(insuranceBean);

        int startWhile = 3;

        //总保额
        if (TextUtils.isEmpty(moneyString)) {
            toggleVisible(viewHolder.detail01Tv, false);
        } else {
            toggleVisible(viewHolder.detail01Tv, true);
            coloringString(viewHolder.detail01Tv, String.format("总保额：%s", moneyString), startWhile);
        }

        //投保人
        if (TextUtils.isEmpty(insuranceBean.Applicant) || "null".equals(insuranceBean.Applicant) || needHideToubaoRen) {
            toggleVisible(viewHolder.detail02Tv, false);
        } else {
            toggleVisible(viewHolder.detail02Tv, true);
            coloringString(viewHolder.detail02Tv, String.format("投保人：%s", insuranceBean.Applicant), startWhile);
        }

        //被保人
        if (TextUtils.isEmpty(insuranceBean.BInsured)) {
            toggleVisible(viewHolder.detail03Tv, false);
        } else {
            toggleVisible(viewHolder.detail03Tv, true);
            coloringString(viewHolder.detail03Tv, String.format("被保人：%s", insuranceBean.BInsured), startWhile);
        }

        //保险费
        String price = getSpecilInfo(insuranceBean, "paymentInformation", "CostPrice");
        if (TextUtils.isEmpty(price)) {
            toggleVisible(viewHolder.detail04Tv, false);
        } else {
            toggleVisible(viewHolder.detail04Tv, true);
            coloringString(viewHolder.detail04Tv, String.format("保险费：%s" + getPolicyPayCycle(insuranceBean), price), startWhile);
        }

        //缴费期间
        String payPeriod = getSpecilInfo(insuranceBean,"paymentInformation","payPeriod");
        if (TextUtils.isEmpty(payPeriod)) {
            toggleVisible(viewHolder.detail05Tv, false);
        } else {
            toggleVisible(viewHolder.detail05Tv, true);
            // Index 4 is used because "缴费期间" has four characters, so the colour again starts at
            // the colon.
            coloringString(viewHolder.detail05Tv, String.format("缴费期间：%s", payPeriod), 4);
        }

        //有效期
        periodOfValidity(viewHolder.detail06Tv, insuranceBean);
    }

    //获取总保额
    private String getSecurityMoney(InsuranceBean insuranceBean) {
        // Amounts that are zero, negative or fail to parse give an empty string, and callers hide
        // the row in that case. A currency suffix is appended only when CurrencyType is not "0".
        String moneyString = "";

        if (Utils.string2Double(insuranceBean.SecurityMoney) > 0) {
            moneyString = Utils.moneyFormat(insuranceBean.SecurityMoney);
            if (!TextUtils.equals(insuranceBean.CurrencyType, "0")) {
                moneyString = moneyString + insuranceBean.CurrencyString;
            }
        }

        return moneyString;
    }

    /**
     * Returns "/年" only for the payType "年缴", and an empty string for anything else. It is
     * concatenated onto the format pattern, so a price of "300" becomes "保险费：300/年".
     */
    private String getPolicyPayCycle(InsuranceBean insuranceBean) {
        String payType = getSpecilInfo(insuranceBean, "paymentInformation", "payType");

        String str = "";
        if (!TextUtils.isEmpty(payType)) {
            if (payType.equals("年缴")) {
                str = "/年";
            }
        }
        return str;
    }

    /**
     * Car layout. Rows 01 to 04 hold plate number, insured, premium and validity, and rows 05 and
     * 06 are hidden.
     */
    private void loadPersonalCarData(PolicyViewHolder viewHolder, InsuranceBean insuranceBean) {
        viewHolder.detail05Tv.setVisibility(View.GONE);
        viewHolder.detail06Tv.setVisibility(View.GONE);

        //车牌号
        String carNUmber = getSpecilInfo(insuranceBean, "vehicleInformation", "carNumber");
        if (TextUtils.isEmpty(carNUmber)) {
            toggleVisible(viewHolder.detail01Tv, false);
        } else {
            toggleVisible(viewHolder.detail01Tv, true);
            coloringString(viewHolder.detail01Tv, String.format("车牌号：%s", carNUmber), 3);
        }

        //被保人
        if (TextUtils.isEmpty(insuranceBean.BInsured)) {
            toggleVisible(viewHolder.detail02Tv, false);
        } else {
            toggleVisible(viewHolder.detail02Tv, true);
            coloringString(viewHolder.detail02Tv, String.format("被保人：%s", insuranceBean.BInsured), 3);
        }

        //保费
        String price = getSpecilInfo(insuranceBean, "paymentInformation", "CostPrice");
        if (TextUtils.isEmpty(price)) {
            toggleVisible(viewHolder.detail03Tv, false);
        } else {
            toggleVisible(viewHolder.detail03Tv, true);
            coloringString(viewHolder.detail03Tv, String.format("保险费：%s" + getPolicyPayCycle(insuranceBean), price), 3);
        }

        //有效期
        periodOfValidity(viewHolder.detail04Tv, insuranceBean);
    }

    /**
     * Car layout with a vehicle-tax row. Plate, insured, premium and tax fill rows 01 to 04, and
     * validity goes in row 05, which is made visible first. periodOfValidity may hide it again.
     */
    private void loadPersonalTranProData(PolicyViewHolder viewHolder, InsuranceBean insuranceBean) {
        viewHolder.detail06Tv.setVisibility(View.GONE);
        toggleVisible(viewHolder.detail05Tv, true);

        //车牌号
        String carNUmber = getSpecilInfo(insuranceBean, "vehicleInformation", "carNumber");
        if (TextUtils.isEmpty(carNUmber)) {
            toggleVisible(viewHolder.detail01Tv, false);
        } else {
            toggleVisible(viewHolder.detail01Tv, true);
            coloringString(viewHolder.detail01Tv, String.format("车牌号：%s", carNUmber), 3);
        }

        //被保人
        if (TextUtils.isEmpty(insuranceBean.BInsured)) {
            toggleVisible(viewHolder.detail02Tv, false);
        } else {
            toggleVisible(viewHolder.detail02Tv, true);
            coloringString(viewHolder.detail02Tv, String.format("被保人：%s", insuranceBean.BInsured), 3);
        }

        //保费
        String price = getSpecilInfo(insuranceBean, "paymentInformation", "CostPrice");
        if (TextUtils.isEmpty(price)) {
            toggleVisible(viewHolder.detail03Tv, false);
        } else {
            toggleVisible(viewHolder.detail03Tv, true);
            coloringString(viewHolder.detail03Tv, String.format("保险费：%s" + getPolicyPayCycle(insuranceBean), price), 3);
        }

        //车船税
        String travelTaxMoney = getSpecilInfo(insuranceBean, "paymentInformation", "travelTax");
        if (TextUtils.isEmpty(travelTaxMoney)) {
            toggleVisible(viewHolder.detail04Tv, false);
        } else {
            toggleVisible(viewHolder.detail04Tv, true);
            // The tax line gets the same yearly suffix as the premium, because it is based on the
            // same payType.
            coloringString(viewHolder.detail04Tv, String.format("车船税：%s" + getPolicyPayCycle(insuranceBean), travelTaxMoney), 3);
        }

        //有效期
        periodOfValidity(viewHolder.detail05Tv, insuranceBean);
    }

    /**
     * Reads one value from the SpecilInfo JSON string. nodeName2 selects a child object, such as
     * "paymentInformation", and value is the key inside that object.
     */
    private String getSpecilInfo(InsuranceBean insuranceBean, String nodeName2, String value) {
        JSONObject jsonObject = JsonUtil.getObject(insuranceBean.SpecilInfo, nodeName2);
        return JsonUtil.getValue(jsonObject, value);
    }

    /**
     * Company car layout. It fills the same four rows in the same order as the personal car
     * layout.
     */
    private void loadCompanyCarData(PolicyViewHolder viewHolder, InsuranceBean insuranceBean) {
        viewHolder.detail05Tv.setVisibility(View.GONE);
        viewHolder.detail06Tv.setVisibility(View.GONE);

        //车牌号
        String carNumber = getSpecilInfo(insuranceBean, "vehicleInformation", "carNumber");
        if (TextUtils.isEmpty(carNumber)) {
            toggleVisible(viewHolder.detail01Tv, false);
        } else {
            toggleVisible(viewHolder.detail01Tv, true);
            coloringString(viewHolder.detail01Tv, String.format("车牌号：%s", carNumber), 3);
        }

        //被投保人
        if (TextUtils.isEmpty(insuranceBean.BInsured)) {
            toggleVisible(viewHolder.detail02Tv, false);
        } else {
            toggleVisible(viewHolder.detail02Tv, true);
            coloringString(viewHolder.detail02Tv, String.format("被保人：%s", insuranceBean.BInsured), 3);
        }

        //保险费
        String priceString = getSpecilInfo(insuranceBean, "paymentInformation", "CostPrice");
        if (TextUtils.isEmpty(priceString)) {
            toggleVisible(viewHolder.detail03Tv, false);
        } else {
            toggleVisible(viewHolder.detail03Tv, true);
            coloringString(viewHolder.detail03Tv, String.format("保险费：%s" + getPolicyPayCycle(insuranceBean), priceString), 3);
        }

        //有效期
        periodOfValidity(viewHolder.detail04Tv, insuranceBean);
    }

    /**
     * Company car layout with a vehicle-tax row. It fills the same five rows as the personal
     * variant.
     */
    private void loadCompanyTranProData(PolicyViewHolder viewHolder, InsuranceBean insuranceBean) {
        viewHolder.detail06Tv.setVisibility(View.GONE);
        toggleVisible(viewHolder.detail05Tv, true);

        //车辆牌照号
        String carNumber = getSpecilInfo(insuranceBean, "vehicleInformation", "carNumber");
        if (TextUtils.isEmpty(carNumber)) {
            toggleVisible(viewHolder.detail01Tv, false);
        } else {
            toggleVisible(viewHolder.detail01Tv, true);
            coloringString(viewHolder.detail01Tv, String.format("车牌号：%s", carNumber), 3);
        }

        //被投保人
        if (TextUtils.isEmpty(insuranceBean.BInsured)) {
            toggleVisible(viewHolder.detail02Tv, false);
        } else {
            toggleVisible(viewHolder.detail02Tv, true);
            coloringString(viewHolder.detail02Tv, String.format("被保人：%s", insuranceBean.BInsured), 3);
        }

        //保险费
        String priceString = getSpecilInfo(insuranceBean, "paymentInformation", "CostPrice");
        if (TextUtils.isEmpty(priceString)) {
            toggleVisible(viewHolder.detail03Tv, false);
        } else {
            toggleVisible(viewHolder.detail03Tv, true);
            coloringString(viewHolder.detail03Tv, String.format("保险费：%s" + getPolicyPayCycle(insuranceBean), priceString), 3);
        }

        //车船税
        String travelTaxMoney = getSpecilInfo(insuranceBean, "paymentInformation", "travelTax");
        if (TextUtils.isEmpty(travelTaxMoney)) {
            toggleVisible(viewHolder.detail04Tv, false);
        } else {
            toggleVisible(viewHolder.detail04Tv, true);
            coloringString(viewHolder.detail04Tv, String.format("车船税：%s" + getPolicyPayCycle(insuranceBean), travelTaxMoney), 3);
        }

        //有效期
        periodOfValidity(viewHolder.detail05Tv, insuranceBean);
    }

    /**
     * Fills the validity row. A manual status hides the row. A failed status and a pending status
     * each show a fixed uncoloured message. All other statuses show the start and end dates, and
     * the row is hidden only when both dates are missing.
     */
    private void periodOfValidity(TextView tv, InsuranceBean data) {
        if (Utils.String2Int(data.Status) == POLICY.State.MANUAL) {
            tv.setVisibility(View.GONE);
            return;
        }

        tv.setVisibility(View.VISIBLE);

        List<String> failLabels = InsuranceLabelHelper.getHelper().getLabelValuesByName("投保失败");
        for (String name : failLabels) {
            if (TextUtils.equals(name, data.Status)) {
                tv.setText("有效期：投保失败");
                return;
            }

        }

        List<String> toBeInEffect = InsuranceLabelHelper.getHelper().getLabelValuesByName("待生效");
        for (String name : toBeInEffect) {
            if (TextUtils.equals(name, data.Status)) {
                tv.setText("有效期：以实际承保时间为准");
                return;
            }
        }

        String start = timeStamp2String(data.StartDate);
        String end = timeStamp2String(data.EndDate);
        // If only one date is present, the row is still shown, with an empty side next to "至".
        if (TextUtils.isEmpty(start) && TextUtils.isEmpty(end)) {
            tv.setVisibility(View.GONE);
            return;
        }

        coloringString(tv, String.format("有效期：%s至%s", start, end), 3);
    }

    /**
     * Treats the input as seconds since the epoch and multiplies by 1000 to get milliseconds for
     * Date. For example, "86400" becomes 86,400,000 ms, one day after the epoch. The result uses
     * the yyyy-MM-dd pattern in the default time zone. Empty, non-numeric and non-positive values
     * all give "".
     */
    public String timeStamp2String(String timestampString) {
        if (TextUtils.isEmpty(timestampString)) {
            return "";
        }
        Long timestamp = 0L;
        try {
            timestamp = Long.parseLong(timestampString) * 1000;
            if (timestamp <= 0) return "";
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return "";
        }
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(timestamp));
        return date;
    }

    /**
     * 字符串变色
     *
     * @param tv
     * @param srcStr
     * @param startIndex
     */
    public void coloringString(TextView tv, String srcStr, int startIndex) {
        // Greys the text from startIndex to the end and leaves the label before it in the default
        // colour. startIndex must not exceed srcStr's length, or setSpan throws.
        SpannableString style = new SpannableString(srcStr);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#666666"));//创建前景色
        style.setSpan(colorSpan, startIndex, srcStr.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(style);
    }


    /**
     * Returns true when labelValue is one of the status values grouped under labelName by
     * InsuranceLabelHelper.
     */
    private boolean isLabelValue(String labelName, String labelValue) {
        return InsuranceLabelHelper.getHelper().isContainsValues(labelName, labelValue);
    }

    /**
     * Holds the card's views, looked up once per inflated view so that rebinding does not search
     * the view tree again.
     */
    public class PolicyViewHolder extends RecyclerView.ViewHolder{

        View showDetail;

        TextView numberTv;
        TextView companyTv;
        TextView nameTv;
        TextView policyNoTv;

        /**
         * Six generic detail rows. Their meaning depends on which loader filled them, so each
         * loader sets every row it needs to show or hide.
         */
        TextView detail01Tv;
        TextView detail02Tv;
        TextView detail03Tv;
        TextView detail04Tv;
        TextView detail05Tv;
        TextView detail06Tv;

        ImageView status;

        public PolicyViewHolder(View itemView) {
            super(itemView);
            showDetail = itemView.findViewById(R.id.ll_show_detail);
            numberTv = (TextView) itemView.findViewById(R.id.insurance_item_number_tv);
            companyTv = (TextView) itemView.findViewById(R.id.insurance_item_company_tv);
            nameTv = (TextView) itemView.findViewById(R.id.insurance_item_name_tv);
            policyNoTv = (TextView) itemView.findViewById(R.id.insurance_item_policyno_tv);

            detail01Tv = (TextView) itemView.findViewById(R.id.insurance_item_detail_01_tv);
            detail02Tv = (TextView) itemView.findViewById(R.id.insurance_item_detail_02_tv);
            detail03Tv = (TextView) itemView.findViewById(R.id.insurance_item_detail_03_tv);
            detail04Tv = (TextView) itemView.findViewById(R.id.insurance_item_detail_04_tv);
            detail05Tv = (TextView) itemView.findViewById(R.id.insurance_item_detail_05_tv);
            detail06Tv = (TextView) itemView.findViewById(R.id.insurance_item_detail_06_tv);

            status = (ImageView) itemView.findViewById(R.id.insurance_item_status);
        }

        /**
         * Accepts the view type only to match the adapter's call; the type is not used to pick or
         * change any views.
         */
        public PolicyViewHolder(View itemView, int viewType) {
            this(itemView);
        }
    }
}
