/*
 * Shows one row per person key of a map from name to that person's policies. Each row gets an
 * avatar, the name, a count of policies whose status is PROTECTING or MANUAL, and a yearly premium
 * total for Constants.currentYear. A single PaymentCalculateHelper is reused across binds, and its
 * list is swapped for each row before it calculates. The avatar comes from the first of three
 * paths that applies: the app's header image or a default for the logged-in user's own name; an
 * image chosen by gender and age from the ID card in setCorrectImg; or an unknown-person image.
 * setCorrectImg reads mContext, which is set only once a holder has been created.
 */
package cn.zalsazo.baoxianguanjia.insurance.payment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import cn.zalsazo.baoxianguanjia.home.PaymentCalculateHelper;
import cn.zalsazo.baoxianguanjia.model.DataManager;
import cn.zalsazo.baoxianguanjia.utils.Constants;
import cn.zalsazo.baoxianguanjia.utils.IDCardUtils;
import cn.zalsazo.baoxianguanjia.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class NumOfSecurityAdapter extends RecyclerView.Adapter<NumOfSecurityAdapter.ViewHolder> {

    private HashMap<String, List<InsuranceBean>> mInsuranceBeanMap;
    /**
     * Row order: a copy of the map's key set, so positions follow HashMap iteration order, which
     * is not defined.
     */
    private List<String> nameList;

    /**
     * Captured from the parent in onCreateViewHolder; setCorrectImg uses it to read the logged-in
     * user's ID card.
     */
    private Context mContext;
    private PaymentCalculateHelper paymentCalculateHelper;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycleview_numofsecurity, parent,false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BXApplication application = BXApplication.getApplication();
        String name = nameList.get(position);
        // list.get(0) below requires every name to map to a non-empty list.
        List<InsuranceBean> list = mInsuranceBeanMap.get(name);
        //计算有效保单
        int count = 0;
        List<InsuranceBean> protectingList = new ArrayList<>();
        for (InsuranceBean insuranceBean : list) {
            int status = Utils.String2Int(insuranceBean.Status);
            // Only PROTECTING and MANUAL count toward the number of valid policies shown.
            if (POLICY.State.PROTECTING == status || status == POLICY.State.MANUAL) {
                count++;
            }
            if (POLICY.State.PROTECTING == status || status == POLICY.State.TIMEOUT) {
                protectingList.add(insuranceBean);
            }
        }
        // The helper is created on the first bind and then given each row's list before it
        // calculates, so the total always belongs to this row's person.
        if (paymentCalculateHelper == null) {
            paymentCalculateHelper = new PaymentCalculateHelper(list);
        } else {
            paymentCalculateHelper.setList(list);
        }
        String totalPay = "" + paymentCalculateHelper.calculateYear(Utils.String2Int(Constants.currentYear));
        // 排序
        Collections.sort(list);
        InsuranceBean insuranceBean = list.get(0);
        String idCard = insuranceBean.BIDCard;
        // A row whose name matches the logged-in user's CName skips the ID-card logic entirely.
        if (name.equals(DataManager.getUserInfo(application).CName)) {
            //自己的头像
            Bitmap headBitmap;
            if (application.headerImg!=null){
                headBitmap = application.headerImg;
            }else{
                headBitmap = BitmapFactory.decodeResource(application.getResources(), R.drawable.number_touxiang_user);
            }
            holder.mHeadImg.setImageBitmap(headBitmap);
        } else if (!TextUtils.isEmpty(idCard)) {
            //性别年龄判断显示图片
            setCorrectImg(holder.mHeadImg, idCard);
        } else {
            //显示未知对象图片
            holder.mHeadImg.setImageResource(R.drawable.home_touxiang_unknow);
        }
        holder.mTvName.setText(name);
        // The count and the formatted yearly premium fill the two %s slots.
        String textStr = String.format("有效保单：%s张   |   年缴保费：%s元", count, Utils.moneyFormat(totalPay));
        holder.mTvPolicyInfo.setText(Utils.getStr(textStr));
    }

    /**
     * 根据个人/家庭头像
     */
    public void setCorrectImg(ImageView icon, String idCard) {
        // Age 0 means "unknown", which the image choice below treats as the young image.
        int age = 0;
        String sexy = null;
        String loginUserIdcard = DataManager.getUserInfo(mContext).IDCard;
        // If the row's ID card matches the logged-in user's and a header image is set, that image
        // is used and the method returns early; otherwise it falls through to the generic images.
        if (!TextUtils.isEmpty(idCard) && !TextUtils.isEmpty(loginUserIdcard)) {
            if (idCard.equals(loginUserIdcard)) {
                //如果存在登录者的相同身份证号的联系人并且设置了头像
                if (BXApplication.getApplication().headerImg != null) {
                    //使用个人头像
                    icon.setImageBitmap(BXApplication.getApplication().headerImg);
                    return;
                }
            }
        }
        //设置普通头像
        if (!TextUtils.isEmpty(idCard)) {
            //根据身份证号算出年龄和性别
            if (IDCardUtils.validateCard(idCard)) {
                //18/15位身份证信息
                age = IDCardUtils.getAgeByIdCard(idCard);
                // A card that passes validateCard gives both age and gender; one that fails gives
                // only gender via the hidden-card parser, so age stays 0.
                sexy = IDCardUtils.getGenderByIdCard(idCard);
            } else {
                //隐藏的身份证信息-》性别
                sexy = IDCardUtils.getSexFromHiddenIdCard(idCard);
            }
        }
        // Checks run in order: age 0, under 18, 18 to 49, then 50 and over. Because age 0 is
        // checked first, a computed age of 0 gets the young image, not the kid one. A null or
        // other gender shows the unknown image.
        if ("女".equals(sexy)) {
            //女
            if (age == 0) {
                //隐藏身份信息-》只有性别
                icon.setImageResource(R.drawable.number_touxiang_woman_young);
            } else if (age < 18) {
                //婴幼儿童
                icon.setImageResource(R.drawable.number_touxiang_woman_kid);
            } else if (18 <= age && age < 50) {
                //青壮年
                icon.setImageResource(R.drawable.number_touxiang_woman_young);
            } else {
                //中老年
                icon.setImageResource(R.drawable.number_touxiang_woman_old);
            }
        } else if ("男".equals(sexy)) {
            //男
            if (age == 0) {
                //隐藏身份信息-》只有性别
                icon.setImageResource(R.drawable.number_touxiang_man_young);
            }else if (age < 18) {
                //婴幼儿童
                icon.setImageResource(R.drawable.number_touxiang_man_kid);
            } else if (18 <= age && age < 50) {
                //青壮年
                icon.setImageResource(R.drawable.number_touxiang_man_young);
            } else {
                //中老年
                icon.setImageResource(R.drawable.number_touxiang_man_old);
            }
        } else {
            //显示未知对象图片
            icon.setImageResource(R.drawable.home_touxiang_unknow);
        }
    }

    @Override
    public int getItemCount() {
        // Zero rows until setData has supplied a map.
        return nameList == null ? 0 : nameList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mTvName;
        private TextView mTvPolicyInfo;
        private ImageView mHeadImg;
        private LinearLayout mLayoutTips;
        public ViewHolder(View itemView) {
            super(itemView);
            mTvName = (TextView) itemView.findViewById(R.id.tv_name);
            mTvPolicyInfo = (TextView) itemView.findViewById(R.id.tv_policy_info);
            mHeadImg = (ImageView) itemView.findViewById(R.id.user_head_img);
            mLayoutTips = (LinearLayout) itemView.findViewById(R.id.layout_tips);
        }
    }


    public void setData(HashMap<String, List<InsuranceBean>> mInsuranceBeaInfo) {
        // A null map is ignored, which keeps the previous rows.
        if (mInsuranceBeaInfo == null) return;
        mInsuranceBeanMap = mInsuranceBeaInfo;
        // The keys are copied into a list so each position maps to a fixed name until the next
        // setData.
        List<String> list = new ArrayList<>(mInsuranceBeanMap.keySet());
        nameList = list;
        notifyDataSetChanged();
    }
}
