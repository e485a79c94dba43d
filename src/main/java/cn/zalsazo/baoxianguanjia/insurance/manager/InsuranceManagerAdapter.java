/*
 * Shows one list row per name, with that name's policies taken from mData. setData copies the
 * caller's map into mData, keeps the name list and refreshes the list. For each row,
 * onBindViewHolder checks whether the name is a car plate. A car row shows the vehicle tax and the
 * compulsory and commercial totals. Any other row shows gender and age from the ID card, the
 * policy count, the yearly premium and an avatar. A tap hands the row's name to the registered
 * listener.
 */
package cn.zalsazo.baoxianguanjia.insurance.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.application.BXApplication;
import cn.zalsazo.baoxianguanjia.bean.InsuranceBean;
import cn.zalsazo.baoxianguanjia.home.PaymentCalculateHelper;
import cn.zalsazo.baoxianguanjia.model.DataManager;
import cn.zalsazo.baoxianguanjia.utils.Constants;
import cn.zalsazo.baoxianguanjia.utils.IDCardUtils;
import cn.zalsazo.baoxianguanjia.utils.JsonUtil;
import cn.zalsazo.baoxianguanjia.utils.Utils;
import cn.zalsazo.baoxianguanjia.view.CircleImageView;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class InsuranceManagerAdapter extends RecyclerView.Adapter<InsuranceManagerAdapter.ViewHolder> {
    /**
     * 没有登录
     */
    public static final int STATUS_UN_LOGIN = 0;
    /**
     * 初始化成功
     */
    public static final int STATUS_INIT = 3;

    /**
     * Each value is a new list made in setData, so later adds or removes on the caller's lists do
     * not change the rows; the beans themselves are shared.
     */
    private Map<String, List<InsuranceBean>> mData;
    /**
     * Sets row order and count. Every name must have an entry in mData, because onBindViewHolder
     * calls size() on the list it looks up.
     */
    private List<String> mNameList = new ArrayList<>();

    private onItemClickListener mListener;

    private int mStatus;

    /**
     * Created on the first non-car row and then reused: later rows only swap its list with
     * setList.
     */
    private PaymentCalculateHelper paymentCalculateHelper;


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_recycle_layout, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BXApplication application = BXApplication.getApplication();
        final String name = mNameList.get(position);
        List<InsuranceBean> list = mData.get(name);
        // A row counts as a car group when its first policy's vehicleInformation.carNumber equals
        // the row name. An empty list always falls to the person branch.
        if(list.size()>0 && name.equals(getSpecilInfo(list.get(0),"vehicleInformation","carNumber"))) {
            //车险
            holder.mTvDetail3.setVisibility(View.VISIBLE);
            // Holders are recycled, so each branch sets visibility for both detail3 and the
            // insured-info view.
            holder.mTvInsuredInfo.setVisibility(View.GONE);
            double jianPrice = 0,commercialPrice=0,PremiumPrice=0;
            if(!TextUtils.isEmpty(getSpecilInfo(list.get(0),"vehicleInformation","carBrand"))){
                holder.mTvName.setText(getSpecilInfo(list.get(0),"vehicleInformation","carBrand"));
            }else {
                holder.mTvName.setText(name);
            }
            for (int j = 0; j < list.size(); j++) {
                // Only policies whose Status is "4" add to the car figures.
                if (list.get(j).Status.equals("4")){
                    //车船税
                    double money = Utils.string2Double(getSpecilInfo(list.get(j), "paymentInformation", "travelTax"));
                    if (money>0){
                        // The vehicle tax is overwritten, not summed: with positive values 300 and
                        // then 320, the row shows 320.
                        jianPrice = money;
                    }
                    //交强险or商业险
                    int type = Utils.String2Int(list.get(j).SpecilType);
                    // SpecilType 4 or 5 goes to the compulsory total and every other type goes to
                    // commercial. Values that are not above 0 are skipped.
                    if (type==4 || type==5){
                        double moneyJ = Utils.string2Double(getSpecilInfo(list.get(j), "paymentInformation", "CostPrice"));
                        if (moneyJ>0){
                            PremiumPrice+=moneyJ;
                        }
                    } else {
                        double moneyS = Utils.string2Double(getSpecilInfo(list.get(j), "paymentInformation", "CostPrice"));
                        if (moneyS>0){
                            commercialPrice+=moneyS;
                        }
                    }
                }
            }
            // The totals are doubles joined straight into the text, so an empty total prints as
            // "0.0".
            holder.mTvDetail2.setText("车船税："+ jianPrice);
            holder.mTvDetail1.setText("交强险："+PremiumPrice);
            holder.mTvDetail3.setText("商业险："+commercialPrice);

            holder.mCircleImage.setImageResource(R.drawable.img_car);
        }else {
            // Needed because a recycled car-row holder may still have detail3 visible.
            holder.mTvDetail3.setVisibility(View.GONE);
            //其他险种
            //显示姓名性别年龄
            String bIDCard = "";
            // The first non-empty BIDCard among the name's policies supplies gender and age.
            for (int j = 0; j < list.size(); j++) {
                if (!TextUtils.isEmpty(list.get(j).BIDCard)){
                    bIDCard = list.get(j).BIDCard;
                    break;
                }
            }
            if(!TextUtils.isEmpty(bIDCard)){
                String gender = IDCardUtils.getGenderByIdCard(bIDCard);
                int age = IDCardUtils.getAgeByIdCard(bIDCard);
                // The info text appears only when both gender and a positive age are known. The
                // name then gets trailing spaces to set it apart from the info.
                if(!TextUtils.isEmpty(gender)&&age>0){
                    holder.mTvInsuredInfo.setVisibility(View.VISIBLE);
                    String str = "| "+gender+"."+age+"岁";
                    holder.mTvInsuredInfo.setText(Utils.getStr(str));
                    holder.mTvName.setText(name+"    ");
                }else{
                    holder.mTvInsuredInfo.setVisibility(View.GONE);
                    holder.mTvName.setText(name);
                }
            }else{
                holder.mTvInsuredInfo.setVisibility(View.GONE);
                holder.mTvName.setText(name);
            }

            //保单数量的显示
            int size=0;
            // Policies with status 4 or -3 are counted here. The detail screen counts only status
            // "4".
            for (InsuranceBean bean:list){
                if (4 == Utils.String2Int(bean.Status)
                        || -3 == Utils.String2Int(bean.Status)) {
                    size++;
                }
            }
            holder.mTvDetail2.setText("保单数量："+size+"张");

            //年缴保费的显示
            if(paymentCalculateHelper==null){
                // One helper is shared across rows, so its list must be reset before each
                // calculation.
                paymentCalculateHelper = new PaymentCalculateHelper(list);
            }else{
                paymentCalculateHelper.setList(list);
            }

            // Constants.currentYear is parsed to an int and passed as the year to total.
            double money = paymentCalculateHelper.calculateYear(Utils.String2Int(Constants.currentYear));
            // "###.##" with HALF_UP keeps at most two decimals and drops trailing zeros: 100.0
            // becomes "100" and 0.125 becomes "0.13".
            DecimalFormat df2= new DecimalFormat("###.##");
            df2.setRoundingMode(RoundingMode.HALF_UP);
            holder.mTvDetail1.setText("年缴保费："+df2.format(money)+"元");

            //判断头像
            if(name.equals(DataManager.getUserInfo(application).CName)){
                Bitmap bm;
                if(application.headerImg!=null){
                    bm = application.headerImg;
                }else{
                    bm = BitmapFactory.decodeResource(application.getResources(), R.drawable.number_touxiang_user);
                }
                holder.mCircleImage.setImageBitmap(bm);
            }else {
                int ResId;
                if (list.size()>0){
                    ResId = Utils.getDefaultContactIcon(list.get(0).BIDCard);
                }else {
                    ResId = R.drawable.number_touxiang_user;
                }
                holder.mCircleImage.setImageResource(ResId);
            }


        }
        // Each bind sets a new listener that captures this row's name. mListener is read at click
        // time, so it can be registered after binding.
        holder.mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //条目的跳转
                if(mListener!=null){
                    mListener.onDetail(name);
                }
            }
        });


    }


    @Override
    public int getItemCount() {
        return mNameList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView mCircleImage;
        private TextView mTvName;
        private TextView mTvInsuredInfo;
        private TextView mTvDetail1;
        private TextView mTvDetail2;
        private TextView mTvDetail3;

        private RelativeLayout mLayout;
        public ViewHolder(View itemView) {
            super(itemView);
            mCircleImage = (CircleImageView) itemView.findViewById(R.id.circle_img);
            mTvName = (TextView) itemView.findViewById(R.id.tv_name);
            mTvInsuredInfo = (TextView) itemView.findViewById(R.id.tv_insured_info);
            mTvDetail1 = (TextView) itemView.findViewById(R.id.tv_detail1);
            mTvDetail2 = (TextView) itemView.findViewById(R.id.tv_detail2);
            mTvDetail3 = (TextView) itemView.findViewById(R.id.tv_detail3);

            mLayout = (RelativeLayout) itemView.findViewById(R.id.common_layout);


        }
    }

    /**
     * Replaces all rows: it marks the status as initialised, rebuilds mData from insuranceMap,
     * keeps nameList and redraws.
     */
    public void setData(List<String> nameList,Map<String,List<InsuranceBean>> insuranceMap){
        mStatus = STATUS_INIT;
        if(mData==null){
            mData = new HashMap<>();
        }

        //数据为空时使用空表
        if(insuranceMap==null){
            insuranceMap = new HashMap<>();
        }

        // Cleared first so names missing from the new map leave no old lists behind.
        mData.clear();

        Iterator iter1 = insuranceMap.entrySet().iterator();
        while (iter1.hasNext()){
            Map.Entry entry = (Map.Entry)iter1.next();
            List<InsuranceBean> list = (List<InsuranceBean>) entry.getValue();
            String s = (String) entry.getKey();
            List<InsuranceBean> temp = new ArrayList<>();
            temp.addAll(list);
            mData.put(s,temp);
        }

        // Stored by reference, not copied. isEmpty accepts null, but getItemCount calls size() on
        // it.
        mNameList=nameList;

        notifyDataSetChanged();
    }


    public boolean isEmpty(){
        if(mNameList==null)
            return true;
        else
            return mNameList.isEmpty();
    }

    /**
     * Reads the SpecilInfo JSON text, takes the object at path1 and returns its path2 value. What
     * a missing key yields depends on JsonUtil.
     */
    private String getSpecilInfo(InsuranceBean bean,String path1,String path2){
        JSONObject jsonObject = JsonUtil.getObject(bean.SpecilInfo,path1);
        return JsonUtil.getValue(jsonObject, path2);
    }
    public void setOnItemClick(onItemClickListener listener){
        mListener = listener;
    }

    /**
     * Receives the name of the tapped row.
     */
    public interface onItemClickListener{
        void onDetail(String name);
    }

}
