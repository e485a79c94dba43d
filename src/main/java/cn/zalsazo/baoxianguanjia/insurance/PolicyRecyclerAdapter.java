/*
 * Shows a list of insurance policies in a RecyclerView, with optional header views placed above
 * the policy rows. The caller hands in the full policy list through notifyDataChanged, which
 * copies it into mAllPolicyData; sort() then rebuilds the visible mData for the current status
 * filter mType and refreshes the view. changType switches the filter and rebuilds the same way.
 * Each row's view type comes from the policy's SpecilType, which picks one of six layouts for the
 * detail lines. Headers take view types 20000, 30000 and so on, so every row index is offset by
 * the number of headers.
 */
package cn.zalsazo.baoxianguanjia.insurance;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.application.BXApplication;
import cn.zalsazo.baoxianguanjia.base.POLICY;
import cn.zalsazo.baoxianguanjia.bean.InsuranceBean;
import cn.zalsazo.baoxianguanjia.cache.DiskBitmapCacheUtil;
import cn.zalsazo.baoxianguanjia.utils.CheckUtils;
import cn.zalsazo.baoxianguanjia.utils.JsonUtil;
import cn.zalsazo.baoxianguanjia.utils.Utils;
import cn.zalsazo.baoxianguanjia.view.FlowTagLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds two lists: mAllPolicyData keeps every policy passed in, and mData is the filtered, sorted
 * subset that is actually bound. Adapter positions count headers first, then mData entries.
 */
public class PolicyRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Visible rows after filtering by mType; created lazily on the first sort() and reused after
     * that.
     */
    private List<InsuranceBean> mData;
    private Context mContext;
    private OnItemClickListener mListener;
    /**
     * Current status filter, starting at PROTECTING; compared with each policy's parsed Status in
     * sort().
     */
    private int mType = POLICY.State.PROTECTING;
    /**
     * Copy of the last list passed to notifyDataChanged; cleared and refilled on each call rather
     * than replaced.
     */
    private List<InsuranceBean> mAllPolicyData;//所有的保单数据
    /**
     * Header views in display order; stays null until addHeaders is first called.
     */
    private List<View> mHeaders;

    public PolicyRecyclerAdapter(Context context) {
        mContext = context;
    }

    /**
     * Copies the given list into mAllPolicyData and rebuilds the visible rows. A null list leaves
     * the copy empty, so sort() clears any rows that were shown.
     */
    public void notifyDataChanged(List<InsuranceBean> data) {
        if (mAllPolicyData == null)
            mAllPolicyData = new ArrayList<InsuranceBean>();
        if (!mAllPolicyData.isEmpty()) {
            mAllPolicyData.clear();
        }
        if (data != null) {
            mAllPolicyData.addAll(data);
        }
        sort();
    }

    /**
     * Returns the live filtered list, so changes made by the caller affect what the adapter binds.
     */
    public List<InsuranceBean> getList() {
        return mData;
    }

    /**
     * Forces the header to full window width with wrapped height, then appends it after any
     * earlier headers. No notify method is called here, so headers added after the list is shown
     * only appear once the caller refreshes.
     */
    public void addHeaders(View view) {
        view.setLayoutParams(new ViewGroup.LayoutParams(BXApplication.getApplication()
                .windowWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (mHeaders == null) {
            mHeaders = new ArrayList<View>();
        }
        mHeaders.add(view);
    }

    /**
     * Rebuilds rows only when the filter really changes; passing the current type does nothing.
     */
    public void changType(int type) {
        if (type != mType) {
            mType = type;
            sort();
        }
    }

    /**
     * Sets the filter without comparing it to the old one, because the following data reload
     * rebuilds rows anyway.
     */
    public void notifyDataChanged(List<InsuranceBean> data, int type) {
        mType = type;
        notifyDataChanged(data);
    }

    /**
     * Returns 0 while no header has been added; used to offset positions in getItem,
     * getItemViewType and getItemCount.
     */
    private int getHeaderCount() {
        int count = 0;
        if (mHeaders != null) {
            count = mHeaders.size();
        }
        return count;
    }

    /**
     * Rebuilds mData from mAllPolicyData for the current mType and notifies the view. It reuses
     * the same list object, so anything holding getList() sees the new rows.
     */
    private void sort() {
        if (mData == null) {
            mData = new ArrayList<InsuranceBean>();
        }
        boolean hadRows = !mData.isEmpty();
        if (hadRows) {
            mData.clear();
        }
        if (mAllPolicyData == null || mAllPolicyData.isEmpty()) {
            // Rows that were shown are taken off; a list that was already empty is left as it is.
            if (hadRows) {
                notifyDataSetChanged();
            }
            return;
        }
        // The ALL filter shows every policy in the order it was given, without sorting by date.
        if (mType == POLICY.State.ALL) {
            mData.addAll(mAllPolicyData);
            notifyDataSetChanged();
        } else {
            for (int i = 0; i < mAllPolicyData.size(); i++) {
                InsuranceBean bean = mAllPolicyData.get(i);
                // PROTECTING also accepts MANUAL policies. For example, with mType PROTECTING,
                // policies with Status equal to PROTECTING or MANUAL are kept and all other
                // statuses are dropped.
                int status = Utils.String2Int(bean.Status);
                if (status == mType || (mType == POLICY.State.PROTECTING && status == POLICY.State.MANUAL)) {
                    mData.add(bean);
                }

            }
            // Orders rows by StartDate, latest first: the comparator returns d2 - d1, which is
            // positive when the second bean starts later, so that bean is placed ahead.
            Collections.sort(mData, new Comparator<InsuranceBean>() {
                @Override
                public int compare(InsuranceBean insuranceBean, InsuranceBean t1) {
                    long d1 = Utils.String2Long(insuranceBean.StartDate);
                    long d2 = Utils.String2Long(t1.StartDate);
                    return (int) (d2 - d1);
                }
            });
            notifyDataSetChanged();
        }
    }

    /**
     * Maps a header view type back to its list index. For example, 30000 / 10000 - 2 = 1, the
     * second header. Returns null when no header exists at that index.
     */
    private View getHeader(int type) {
        View headers = null;
        if (mHeaders != null) {
            int pos = type / 10000 - 2;
            if (mHeaders.size() > pos) {
                headers = mHeaders.get(pos);
            }
        }
        return headers;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Any type above 10000 is a header, since policy types come from SpecilType and the switch
        // in loadData handles only 0 to 5.
        if (viewType > 10000) {
            holder = new HeaderHolderView(getHeader(viewType));
        } else {
            // Every policy type inflates the same row layout; the type only changes which detail
            // lines loadData fills in.
            View view = LayoutInflater.from(mContext).inflate(R.layout.insurance_list_item, null);
            holder = new PolicyViewHolder(view, viewType);
        }
        return holder;
    }

    /**
     * header类型为(position + 2) * 10000，即20000，30000等
     * 普通的item类型取保单的SpecilType
     */
    @Override
    public int getItemViewType(int position) {
        int type;
        if (position < getHeaderCount()) {
            // With two headers, position 0 gets 20000 and position 1 gets 30000; getHeader
            // reverses this mapping.
            type = 10000 * (position + 2);
        } else {
            InsuranceBean bean = getItem(position);
            if (bean != null) {
                // A SpecilType string is parsed with Utils.String2Int; the resulting number picks
                // the loader used in loadData.
                type = Utils.String2Int(bean.SpecilType);
            } else {
                type = super.getItemViewType(position);
            }
        }
        return type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Header holders need no binding, because their content is the view passed to addHeaders.
        if (holder instanceof PolicyViewHolder) {

            final InsuranceBean insuranceBean = getItem(position);
            // The type is read again here instead of being stored in the holder, because
            // PolicyViewHolder ignores its viewType argument.
            loadData((PolicyViewHolder) holder, insuranceBean, getItemViewType(position));
            //加载tag
            loadTags(insuranceBean, (PolicyViewHolder) holder);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        // The position captured here is the adapter position at bind time and
                        // includes the header offset, so it is not an index into mData.
                        mListener.OnItemClickListener(insuranceBean, position);
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Converts an adapter position to an mData index by subtracting the header count. For example,
     * with one header, position 3 reads mData.get(2). Passing a header position gives a negative
     * index.
     */
    public InsuranceBean getItem(int position) {
        return mData.get(position - getHeaderCount());
    }

    /**
     * Headers are counted even while mData is null, so a header-only list still shows its headers.
     */
    @Override
    public int getItemCount() {
        int count;
        if (mData == null) {
            count = 0;
        } else {
            count = mData.size();
        }
        return count + getHeaderCount();
    }

    /**
     * Fills the tag strip of a row from the bean's tag array. The divider and the strip are hidden
     * together when there are no tags.
     */
    private void loadTags(InsuranceBean insuranceBean, PolicyViewHolder mHolder) {
        if (insuranceBean == null) {
            return;
        }
        String[] labels = insuranceBean.getInsuranceTags();
        if (labels == null || labels.length == 0) {
            mHolder.diver.setVisibility(View.GONE);
            mHolder.flowTagLayout.setVisibility(View.GONE);
        } else {
            mHolder.diver.setVisibility(View.VISIBLE);
            mHolder.flowTagLayout.setVisibility(View.VISIBLE);
            // Clearing first is needed because recycled holders still hold the tag views from a
            // previous bind.
            mHolder.flowTagLayout.removeAllViews();
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams
                            .WRAP_CONTENT);
            param.gravity = Gravity.CENTER_VERTICAL;
            // These margin values are passed to setMargins, which takes raw pixels.
            param.setMargins(12, 1, 12, 1);
            for (int i = 0; i < labels.length; i++) {
                // Blank entries and the literal text "null" are skipped, so such entries never
                // show up as tags.
                if (TextUtils.isEmpty(labels[i]) || "null".equals(labels[i])) {
                    continue;
                }
                TextView label = (TextView) LayoutInflater.from(mContext).inflate(R.layout
                        .tag_cell, mHolder.flowTagLayout, false);
                label.setText(labels[i]);
                setLabelDrawable(labels[i], label);
                mHolder.flowTagLayout.addView(label, param);
            }
        }
    }

    /**
     * Builds a resource path from the label's pinyin, such as "label/label_<pinyin>.png", and puts
     * the loaded bitmap to the left of the tag text. If no bitmap is returned, the tag shows text
     * only.
     */
    private void setLabelDrawable(String labelName, final TextView textView) {

        String name = "label/label_" + CheckUtils.getPinYinByPinYin4J(labelName) + ".png";
        DiskBitmapCacheUtil.getInstance().loadBitmapSync(mContext, name, new
                DiskBitmapCacheUtil
                        .OnLoadListener() {
                    @Override
                    public void onLoadListener(String path, Bitmap bitmap) {
                        if (bitmap != null) {
                            Drawable drawable = new BitmapDrawable(bitmap);
                            // Sizes the icon at 17 multiplied by the screen density, so it covers
                            // 17 density-independent pixels on each side.
                            drawable.setBounds(0, 0, (int) (17 * BXApplication.getApplication
                                    ()
                                    .density), (int) (17 * BXApplication
                                    .getApplication().density));
                            textView.setCompoundDrawables(drawable, null, null, null);
                        }

                    }
                });
    }

    /**
     * Binds the fields shared by all rows: the status stamp, policy number, name and company. It
     * then calls the type-specific loader picked by the view type, and types outside 0 to 5 get
     * only the shared fields.
     */
    private void loadData(final PolicyViewHolder viewHolder, InsuranceBean insuranceBean, int
            type) {
        final ImageView iv = viewHolder.status;
        String status = insuranceBean.Status;
        iv.setVisibility(View.VISIBLE);
        InsuranceLabelHelper.getHelper().isContainsValues("保障中", status);

        Object obj = iv.getTag();
        String statsTag = "";
        if (obj != null) {
            statsTag = obj.toString();
        }
        // Policies whose id starts with "xx_" always get the protecting stamp, whatever their
        // Status is.
        if (insuranceBean.id.startsWith("xx_")) {
            iv.setImageResource(R.drawable.signet_baozhangzhong);
            // The tag records which stamp is shown: "0" for protecting through "4" for failed.
            iv.setTag("0");
        } else if (isLabelValue("保障中", status)) {
            iv.setImageResource(R.drawable.signet_baozhangzhong);
            iv.setTag("0");
        } else if (isLabelValue("待续保", status)) {
            iv.setImageResource(R.drawable.signet_daixubao);
            iv.setTag("1");
        } else if (isLabelValue("待生效", status)) {
            iv.setImageResource(R.drawable.signet_daishengxiao);
            iv.setTag("2");
        } else if (isLabelValue("已失效", status)) {
            iv.setImageResource(R.drawable.signet_yishixiao);
            iv.setTag("3");
        } else if (isLabelValue("投保失败", status)) {
            iv.setImageResource(R.drawable.signet_toubaoshibai);
            iv.setTag("4");
        } else {
            // INVISIBLE rather than GONE keeps the stamp's space, so the row layout does not shift
            // when a status matches no label.
            iv.setVisibility(View.INVISIBLE);
        }

        viewHolder.policyNoTv.setText(String.format("保单号：%s",
                insuranceBean.BXGSid));
        viewHolder.nameTv.setText(insuranceBean.Name);
        viewHolder.companyTv.setText(insuranceBean.Company);

        switch (type) {
            case 0:
                loadCommonData(viewHolder, insuranceBean);
                break;
            case 1:
                loadPersonalCarData(viewHolder, insuranceBean);
                break;
            case 2:
                loadCompanyCarData(viewHolder, insuranceBean);
                break;
            case 3:
                loadOldPolicyData(viewHolder, insuranceBean);
                break;
            case 4:
                loadPersonalTranProData(viewHolder, insuranceBean);
                break;
            case 5:
                loadCompanyTranProData(viewHolder, insuranceBean);

                break;
            default:
                break;
        }
    }

    private void showComanyIcon(String name, final ImageView imageView) {
        name = CheckUtils.getPinYinByPinYin4J(name);
        name = "localIcons/" + name + ".png";

        DiskBitmapCacheUtil.getInstance().loadBitmaps(mContext, name, new DiskBitmapCacheUtil
                .OnLoadListener() {
            @Override
            public void onLoadListener(String path, Bitmap bitmap) {
                if (bitmap == null) {
                    imageView.setImageResource(R.drawable.company_logo_defoult);
                } else {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
    }

    /**
     * Hides the applicant line when the applicant is empty or the same as the insured person, and
     * returns true in that case. It never makes the line visible again, so callers must do that
     * themselves.
     */
    private boolean checkToubaoRen(PolicyViewHolder holder, final InsuranceBean
            insuranceBean) {
        boolean same = TextUtils.equals(insuranceBean.Applicant, insuranceBean.BInsured);
        boolean toubaoRenNull = TextUtils.isEmpty(insuranceBean.Applicant);
        boolean isHide;
        if (same || toubaoRenNull) {
            holder.detail02Tv.setVisibility(View.GONE);
            isHide = true;
        } else {
            isHide = false;
        }
        return isHide;
    }

    /**
     * 加载通用险种
     */
    private void loadCommonData(PolicyViewHolder holder, final InsuranceBean insuranceBean) {
        toggleVisible(holder.detail05Tv, false);
        toggleVisible(holder.detail06Tv, false);
        boolean isHide = checkToubaoRen(holder, insuranceBean);
        String secMon = getSecurityMoney(insuranceBean);
        if (TextUtils.isEmpty(secMon)) {
            toggleVisible(holder.detail01Tv, false);
        } else {
            toggleVisible(holder.detail01Tv, true);
            coloringString(holder.detail01Tv, String.format("总保额：%s", secMon), 3);
        }
        // Also hides the applicant when its value is the text "null", a case checkToubaoRen does
        // not test.
        if (TextUtils.isEmpty(insuranceBean.Applicant) || "null".equals(insuranceBean
                .Applicant) || isHide) {
            toggleVisible(holder.detail02Tv, false);
        } else {
            toggleVisible(holder.detail02Tv, true);
            coloringString(holder.detail02Tv, String.format("投保人：%s", insuranceBean.Applicant), 3);
        }
        // The insured-person line is set without an emptiness check, unlike the other loaders.
        coloringString(holder.detail03Tv, String.format("被保人：%s", insuranceBean.BInsured), 3);
        periodOfValidity(holder.detail04Tv, insuranceBean);
    }

    /**
     * Calls setVisibility only when the visibility actually changes.
     */
    private void toggleVisible(View view, boolean visible) {
        if (visible && view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
        if (!visible && view.getVisibility() != View.GONE) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * 老版本保单
     */
    private void loadOldPolicyData(PolicyViewHolder holder, final InsuranceBean insuranceBean) {
        //投保人为空或与被保人相同时隐藏投保人
        boolean isHide = checkToubaoRen(holder, insuranceBean);
        //设置保单总额
        String secMon = getSecurityMoney(insuranceBean);
        if (TextUtils.isEmpty(secMon)) {
            toggleVisible(holder.detail01Tv, false);
        } else {
            toggleVisible(holder.detail01Tv, true);
            coloringString(holder.detail01Tv, String.format("总保额：%s", secMon), 3);
        }
        //设置投保人
        if (TextUtils.isEmpty(insuranceBean.Applicant) || "null".equals(insuranceBean
                .Applicant) || isHide) {
            toggleVisible(holder.detail02Tv, false);
        } else {
            toggleVisible(holder.detail02Tv, true);
            coloringString(holder.detail02Tv, String.format("投保人：%s", insuranceBean.Applicant), 3);
        }
        //设置被保人
        if (TextUtils.isEmpty(insuranceBean.BInsured)) {
            toggleVisible(holder.detail03Tv, false);
        } else {
            toggleVisible(holder.detail03Tv, true);
            coloringString(holder.detail03Tv, String.format("被保人：%s", insuranceBean.BInsured), 3);
        }

        //保险费
        String costPrice = getSpecilInfo(insuranceBean, "paymentInformation", "CostPrice");
        if (TextUtils.isEmpty(costPrice)) {
            toggleVisible(holder.detail04Tv, false);
        } else {
            toggleVisible(holder.detail04Tv, true);
            // getPolicyPayCycle may add "/年" to the format string. For example, a CostPrice of
            // "1200" with payType "年缴" shows as "保险费：1200/年".
            coloringString(holder.detail04Tv, String.format("保险费：%s" + getPolicyPayCycle
                    (insuranceBean), costPrice), 3);
        }
        String payNum = getSpecilInfo(insuranceBean, "paymentInformation", "payPeriod");
        if (TextUtils.isEmpty(payNum)) {
            toggleVisible(holder.detail05Tv, false);
        } else {
            toggleVisible(holder.detail05Tv, true);
            // Start 4 matches the five-character prefix "缴费期间：", so colouring begins at the colon,
            // as start 3 does for the four-character prefixes.
            coloringString(holder.detail05Tv, String.format("缴费期间：%s", payNum), 4);
        }
        periodOfValidity(holder.detail06Tv, insuranceBean);
    }

    /**
     * Returns "/年" only when paymentInformation.payType is exactly "年缴"; any other value, or a
     * missing one, gives an empty suffix.
     */
    private String getPolicyPayCycle(InsuranceBean insuranceBean) {
        String result = "";
        JSONObject jsonObject = JsonUtil.getObject(insuranceBean.SpecilInfo, "paymentInformation");
        String payType = JsonUtil.getValue(jsonObject, "payType");
        if (!TextUtils.isEmpty(payType) && payType.equals("年缴")) {
            result = "/年";
        }
        return result;

    }

    /**
     * 个人车险
     */
    private void loadPersonalCarData(PolicyViewHolder holder, final InsuranceBean insuranceBean) {

        holder.detail05Tv.setVisibility(View.GONE);
        holder.detail06Tv.setVisibility(View.GONE);
        //车牌号
        String carNo = getSpecilInfo(insuranceBean, "vehicleInformation", "carNumber");
        if (TextUtils.isEmpty(carNo)) {
            toggleVisible(holder.detail01Tv, false);
        } else {
            toggleVisible(holder.detail01Tv, true);
            coloringString(holder.detail01Tv, String.format("车牌号：%s", carNo), 3);
        }
        //被保人名字
        if (TextUtils.isEmpty(insuranceBean.BInsured)) {
            toggleVisible(holder.detail02Tv, false);
        } else {
            toggleVisible(holder.detail02Tv, true);
            coloringString(holder.detail02Tv, String.format("被保人：%s", insuranceBean.BInsured), 3);
        }
        //保险费
        String payMoney = getSpecilInfo(insuranceBean, "paymentInformation", "CostPrice");
        if (TextUtils.isEmpty(payMoney)) {
            toggleVisible(holder.detail03Tv, false);
        } else {
            toggleVisible(holder.detail03Tv, true);
            coloringString(holder.detail03Tv, String.format("保险费：%s" + getPolicyPayCycle
                    (insuranceBean), payMoney), 3);
        }
        //时间有效期
        periodOfValidity(holder.detail04Tv, insuranceBean);
    }

    /**
     * 个人运输
     */
    private void loadPersonalTranProData(PolicyViewHolder holder, final InsuranceBean
            insuranceBean) {

        holder.detail06Tv.setVisibility(View.GONE);
        toggleVisible(holder.detail05Tv, true);
        //车牌号
        String carNo = getSpecilInfo(insuranceBean, "vehicleInformation", "carNumber");
        if (TextUtils.isEmpty(carNo)) {
            toggleVisible(holder.detail01Tv, false);
        } else {
            toggleVisible(holder.detail01Tv, true);
            coloringString(holder.detail01Tv, String.format("车牌号：%s", carNo), 3);
        }
        //被保人
        if (TextUtils.isEmpty(insuranceBean.BInsured)) {
            toggleVisible(holder.detail02Tv, false);
        } else {
            toggleVisible(holder.detail02Tv, true);
            coloringString(holder.detail02Tv, String.format("被保人：%s", insuranceBean.BInsured), 3);
        }
        //保险费
        String payMoney = getSpecilInfo(insuranceBean, "paymentInformation", "CostPrice");
        if (TextUtils.isEmpty(payMoney)) {
            toggleVisible(holder.detail03Tv, false);
        } else {
            toggleVisible(holder.detail03Tv, true);
            coloringString(holder.detail03Tv, String.format("保险费：%s" + getPolicyPayCycle
                    (insuranceBean), payMoney), 3);
        }
        //车船税
        String travelTax = getSpecilInfo(insuranceBean, "paymentInformation", "travelTax");
        if (TextUtils.isEmpty(travelTax)) {
            toggleVisible(holder.detail04Tv, false);
        } else {
            toggleVisible(holder.detail04Tv, true);
            coloringString(holder.detail04Tv, String.format("车船税：%s" + getPolicyPayCycle
                    (insuranceBean), travelTax), 3);
        }
        //有效期
        periodOfValidity(holder.detail05Tv, insuranceBean);
    }

    /**
     * Two-level lookup in the SpecilInfo JSON. For example, ("vehicleInformation", "carNumber")
     * reads SpecilInfo.vehicleInformation.carNumber.
     */
    private String getSpecilInfo(InsuranceBean insuranceBean, String object, String key) {
        JSONObject specilObject = JsonUtil.getObject(insuranceBean.SpecilInfo, object);
        return JsonUtil.getValue(specilObject, key);
    }

    /**
     * 企业车险
     */
    private void loadCompanyCarData(PolicyViewHolder holder, final InsuranceBean insuranceBean) {
        holder.detail05Tv.setVisibility(View.GONE);
        holder.detail06Tv.setVisibility(View.GONE);

        //车牌号
        String carNo = getSpecilInfo(insuranceBean, "vehicleInformation", "carNumber");
        if (TextUtils.isEmpty(carNo)) {
            toggleVisible(holder.detail01Tv, false);
        } else {
            toggleVisible(holder.detail01Tv, true);
            coloringString(holder.detail01Tv, String.format("车牌号：%s", carNo), 3);
        }
        //被保人
        if (TextUtils.isEmpty(insuranceBean.BInsured)) {
            toggleVisible(holder.detail02Tv, false);
        } else {
            toggleVisible(holder.detail02Tv, true);
            coloringString(holder.detail02Tv, String.format("被保人：%s", insuranceBean.BInsured), 3);
        }
        //保险费
        String payMoney = getSpecilInfo(insuranceBean, "paymentInformation", "CostPrice");
        if (TextUtils.isEmpty(payMoney)) {
            toggleVisible(holder.detail03Tv, false);
        } else {
            toggleVisible(holder.detail03Tv, true);
            coloringString(holder.detail03Tv, String.format("保险费：%s" + getPolicyPayCycle
                    (insuranceBean), payMoney), 3);
        }
        //有效期
        periodOfValidity(holder.detail04Tv, insuranceBean);
    }

    /**
     * 企业运输
     */
    private void loadCompanyTranProData(PolicyViewHolder holder, final InsuranceBean
            insuranceBean) {
        holder.detail06Tv.setVisibility(View.GONE);
        toggleVisible(holder.detail05Tv, true);
        //车牌号
        String carNo = getSpecilInfo(insuranceBean, "vehicleInformation", "carNumber");
        if (TextUtils.isEmpty(carNo)) {
            toggleVisible(holder.detail01Tv, false);
        } else {
            toggleVisible(holder.detail01Tv, true);
            coloringString(holder.detail01Tv, String.format("车牌号：%s", carNo), 3);
        }
        //被保人
        if (TextUtils.isEmpty(insuranceBean.BInsured)) {
            toggleVisible(holder.detail02Tv, false);
        } else {
            toggleVisible(holder.detail02Tv, true);
            coloringString(holder.detail02Tv, String.format("被保人：%s", insuranceBean.BInsured), 3);
        }
        //保险费
        String payMoney = getSpecilInfo(insuranceBean, "paymentInformation", "CostPrice");
        if (TextUtils.isEmpty(payMoney)) {
            toggleVisible(holder.detail03Tv, false);
        } else {
            toggleVisible(holder.detail03Tv, true);
            coloringString(holder.detail03Tv, String.format("保险费：%s" + getPolicyPayCycle
                    (insuranceBean), payMoney), 3);
        }
        //车船税
        String travelTax = getSpecilInfo(insuranceBean, "paymentInformation", "travelTax");
        if (TextUtils.isEmpty(travelTax)) {
            toggleVisible(holder.detail04Tv, false);
        } else {
            toggleVisible(holder.detail04Tv, true);
            coloringString(holder.detail04Tv, String.format("车船税：%s" + getPolicyPayCycle
                    (insuranceBean), travelTax), 3);
        }
        //有效期
        periodOfValidity(holder.detail05Tv, insuranceBean);
    }

    //判断有效期显示内容逻辑
    private void periodOfValidity(TextView textView, final InsuranceBean insuranceBean) {
        // MANUAL policies have no validity line. All other statuses make the view visible first,
        // because earlier binds of a recycled row may have hidden it.
        int status = Utils.String2Int(insuranceBean.Status);
        if (status != POLICY.State.MANUAL) {
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
            return;
        }
        //判断投保失败状态
        List<String> codeToubaoshibai = InsuranceLabelHelper.getHelper().getLabelValuesByName
                ("投保失败");
        Iterator<String> iterator = codeToubaoshibai.iterator();
        while (iterator.hasNext()) {
            String next = iterator.next();
            if (TextUtils.equals(next, insuranceBean.Status)) {
                // Fixed text is set without colouring, and the check stops here, so the dates are
                // not shown for failed policies.
                textView.setText("有效期：投保失败");
                return;
            }
        }


        //判断待生效状态
        List<String> codeToubaozhong = InsuranceLabelHelper.getHelper().getLabelValuesByName
                ("待生效");
        Iterator<String> iterator1 = codeToubaozhong.iterator();
        while (iterator1.hasNext()) {
            String next = iterator1.next();
            if (TextUtils.equals(next, insuranceBean.Status)) {
                textView.setText("有效期：以实际承保时间为准");
                return;
            }
        }


        String time1 = timeStamp2String(insuranceBean.StartDate);
        String time2 = timeStamp2String(insuranceBean.EndDate);
        // The line is shown when at least one date is readable. For example, an empty StartDate
        // with a valid EndDate gives "有效期：至" followed by the end date.
        if (!TextUtils.isEmpty(time1) || !TextUtils.isEmpty(time2)) {
            coloringString(textView, String.format("有效期：%s至%s", time1,
                    time2), 3);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    //总保额大于0时返回格式化后的总保额，非人民币时附加币种，否则为空
    private String getSecurityMoney(final InsuranceBean insuranceBean) {
        String secMon = "";
        if (Utils.string2Double(insuranceBean.SecurityMoney) > 0) {
            secMon = Utils.moneyFormat(insuranceBean.SecurityMoney);
            if (!TextUtils.equals(insuranceBean.CurrencyType, "0")) {
                secMon += insuranceBean.CurrencyString;
            }
        }
        return secMon;
    }

    //将时间戳转为字符串
    public String timeStamp2String(String cc_time) {
        // Expects a timestamp in seconds: it is multiplied by 1000 to get milliseconds and
        // formatted as yyyy-MM-dd in the device's default time zone. Empty, non-numeric, zero or
        // negative input gives "".
        if (TextUtils.isEmpty(cc_time)) {
            return "";
        } else {
            long time = 0;
            try {
                time = Long.parseLong(cc_time);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return "";
            }
            time = time * 1000;
            if (time <= 0) {
                return "";
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String date = sdf.format(new Date(time));
            return date;
        }
    }

    /**
     * Colours the text from index start to the end in #666666. With callers passing start 3 for
     * "总保额：" style prefixes, the colour begins at the full-width colon, so the colon and the value
     * are grey.
     */
    public void coloringString(TextView textView, String srcStr, int start) {
        SpannableString ss = new SpannableString(srcStr);
        ForegroundColorSpan yColorSpan = new ForegroundColorSpan(Color.parseColor("#666666"));
        ss.setSpan(yColorSpan, start, srcStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(ss);
    }

    /**
     * Delegates to InsuranceLabelHelper to test whether a raw Status value belongs to the named
     * status label.
     */
    private boolean isLabelValue(String name, String value) {
        return InsuranceLabelHelper.getHelper().isContainsValues(name, value);
    }

    /**
     * Callback for row taps; it receives the bound bean and its adapter position, which includes
     * the header offset.
     */
    public interface OnItemClickListener {
        void OnItemClickListener(InsuranceBean bean, int position);
    }

    /**
     * Caches the views of the shared row layout. The six detail lines are reused with different
     * meanings by each type-specific loader.
     */
    public class PolicyViewHolder extends RecyclerView.ViewHolder {
        TextView companyTv;
        LinearLayout showDetail;
        TextView numberTv;
        TextView nameTv;
        TextView policyNoTv;
        TextView detail01Tv;
        TextView detail02Tv;
        TextView detail03Tv;
        TextView detail04Tv;
        TextView detail05Tv;
        TextView detail06Tv;
        FlowTagLayout flowTagLayout;
        ImageView status;
        View diver;
        ImageView iconIV;

        public PolicyViewHolder(View itemView) {
            super(itemView);
            diver = itemView.findViewById(R.id.insurance_item_diver);
            showDetail = (LinearLayout) itemView.findViewById(R.id.ll_show_detail);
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
            flowTagLayout = (FlowTagLayout) itemView.findViewById(R.id
                    .insurance_item_label_container_layout);
            status = (ImageView) itemView.findViewById(R.id.insurance_item_status);
            iconIV = (ImageView) itemView.findViewById(R.id.icon_iv);
        }

        /**
         * The view type is accepted but not stored; binding reads the type again from
         * getItemViewType.
         */
        public PolicyViewHolder(View itemView, int viewType) {
            this(itemView);
        }
    }

    /**
     * Wraps a header view unchanged; onBindViewHolder never binds anything to it.
     */
    public static class HeaderHolderView extends RecyclerView.ViewHolder {

        public HeaderHolderView(View itemView) {
            super(itemView);
        }
    }


}
