/*
 * Feeds a list of drug entries into rows inflated from item_drugs_detail, one row per DrugsInfo in
 * the list given to setData. Each getView call recycles or inflates a row, fills its text, badge
 * and icon from the entry, and wires three taps. A tap on the row opens MedicalDrugsInfoActivity
 * and a tap on the internet-price text opens MedicalDrugsPriceActivity, both carrying the entry as
 * the "drugInfo" extra; the nearby text opens MedicalNetworkActivity with no extra. setData must
 * run before addData, because addData appends to the list setData stored, and getCount reports
 * zero until then.
 */
package cn.zalsazo.baoxianguanjia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.bean.DrugsInfoBean;
import cn.zalsazo.baoxianguanjia.tools.MedicalDrugsInfoActivity;
import cn.zalsazo.baoxianguanjia.tools.MedicalDrugsPriceActivity;
import cn.zalsazo.baoxianguanjia.tools.MedicalNetworkActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Collections;
import java.util.List;

public class DrugsAdapter extends BaseAdapter {

    private Context mContext;
    private List<DrugsInfoBean.DrugsInfo> mDrugsInfoBeans;
    /**
     * Holder of the row currently being bound; it is reassigned on every getView call, so it is
     * only meaningful within that call.
     */
    private ViewHolder mViewHolder;

    public DrugsAdapter(Context context){
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null){
            view = LayoutInflater.from(mContext).inflate(R.layout.item_drugs_detail,null);
            mViewHolder = new ViewHolder();
            mViewHolder.mDrugsContentRl = (RelativeLayout)view.findViewById(R.id.item_drugs_content_rl);
            mViewHolder.mInternetPriceTv = (TextView)view.findViewById(R.id.item_drugs_internet_price_tv);
            mViewHolder.mCnNameTv = (TextView)view.findViewById(R.id.item_drugs_name_tv);
            mViewHolder.mIconImg = (ImageView)view.findViewById(R.id.item_drugs_icon_iv);
            mViewHolder.mIndicateFunctionTv = (TextView)view.findViewById(R.id.item_drugs_indicateFunction_tv);
            mViewHolder.mMIDrugsImg = (ImageView)view.findViewById(R.id.item_drugs_bao_iv);
            mViewHolder.mPriceTv = (TextView)view.findViewById(R.id.item_drugs_price_tv);
            mViewHolder.mProduceEnterpriseTv = (TextView)view.findViewById(R.id.item_drugs_produceEnterprise_tv);
            mViewHolder.mTabooTv = (TextView)view.findViewById(R.id.item_drugs_taboo_tv);
            mViewHolder.mSpecificationsTv = (TextView)view.findViewById(R.id.item_drugs_specifications_tv);
            mViewHolder.mMedicalNearbyTv = (TextView)view.findViewById(R.id.item_drugs_medical_nearby_tv);
            // The holder is stored on the view, so a recycled convertView skips the findViewById
            // lookups and takes the else branch instead.
            view.setTag(mViewHolder);
        }else {
            mViewHolder = (ViewHolder)view.getTag();
        }

        // Final so the click listeners below capture this row's entry; a recycled row gets new
        // listeners bound to its new entry on each call. avoidNullpointException is called before
        // any field of the entry is read.
        final DrugsInfoBean.DrugsInfo tDrugsInfo = (DrugsInfoBean.DrugsInfo)getItem(position);
        tDrugsInfo.avoidNullpointException();
        mViewHolder.mCnNameTv.setText(tDrugsInfo.cnName);
        // Specifications get a fixed unit suffix, so "30" is shown as "30粒/盒"; the price gets a
        // leading yuan sign, so "12.5" is shown as "￥12.5".
        mViewHolder.mSpecificationsTv.setText(String.format("%s粒/盒",tDrugsInfo.specifications));
        mViewHolder.mTabooTv.setText(tDrugsInfo.taboo);
        mViewHolder.mProduceEnterpriseTv.setText(tDrugsInfo.produceEnterprise);
        mViewHolder.mPriceTv.setText(String.format("￥%s",tDrugsInfo.price));
        mViewHolder.mIndicateFunctionTv.setText(tDrugsInfo.indicateFunction);
        String tIsMIDrugs = tDrugsInfo.isMIDrugs;
        // Only "0" hides the badge and only "1" shows it; any other value, null included, changes
        // nothing.
        if ("0".equals(tIsMIDrugs)){
            mViewHolder.mMIDrugsImg.setVisibility(View.GONE);
        }else if ("1".equals(tIsMIDrugs)){
            mViewHolder.mMIDrugsImg.setVisibility(View.VISIBLE);
        }

        //图片的显示工具注册
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // The options are rebuilt for every row; the default drug icon is shown both for an empty
        // image URI and for a failed load, and loaded images are cached in memory and on disc.
        DisplayImageOptions options = builder.cacheInMemory(true).cacheOnDisc(true).showImageForEmptyUri(R.drawable.drug_item_default_icon).showImageOnFail(R.drawable.drug_item_default_icon).build();
        ImageLoader.getInstance().displayImage(tDrugsInfo.image,mViewHolder.mIconImg,options);


        //点击跳转到药品详情

        mViewHolder.mDrugsContentRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,MedicalDrugsInfoActivity.class);
                intent.putExtra("drugInfo",tDrugsInfo);
                mContext.startActivity(intent);
            }
        });

        //点击跳转到互联网比价
        mViewHolder.mInternetPriceTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,MedicalDrugsPriceActivity.class);
                intent.putExtra("drugInfo",tDrugsInfo);
                mContext.startActivity(intent);
            }
        });

        //点击跳转到医疗网点
        mViewHolder.mMedicalNearbyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other two taps, no entry is attached to this intent.
                Intent intent = new Intent(mContext,MedicalNetworkActivity.class);
                mContext.startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return mDrugsInfoBeans.get(position);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view can bind before setData is ever called.
        return null == mDrugsInfoBeans?0:mDrugsInfoBeans.size();
    }


    class ViewHolder{
        TextView    mCnNameTv;
        TextView    mSpecificationsTv;
        TextView    mTabooTv;
        TextView    mProduceEnterpriseTv;
        TextView    mIndicateFunctionTv;
        TextView    mPriceTv;
        ImageView    mMIDrugsImg;
        ImageView   mIconImg;
        RelativeLayout  mDrugsContentRl;
        TextView        mInternetPriceTv;
        TextView        mMedicalNearbyTv;
    }

    public void setData(List<DrugsInfoBean.DrugsInfo> drugsInfoBeans){
        // Sorts the caller's list in place by the entries' natural order and then keeps that same
        // list object, so clearData and addData also change the caller's list.
        Collections.sort(drugsInfoBeans);
        this.mDrugsInfoBeans = drugsInfoBeans;
        notifyDataSetChanged();
    }

    public void addData(List<DrugsInfoBean.DrugsInfo> drugsInfoBeans){
        // Only the new batch is sorted before it is appended: with a stored [3,5] and a new batch
        // [4,1], the result is [3,5,1,4], ordered within each batch but not across batches.
        Collections.sort(drugsInfoBeans);
        this.mDrugsInfoBeans.addAll(drugsInfoBeans);
        notifyDataSetChanged();
    }


    /**
     * Does nothing if no list was ever set; otherwise it empties the stored list, which is the
     * object passed to setData.
     */
    public void clearData(){
        if (null != mDrugsInfoBeans){
            mDrugsInfoBeans.clear();
            notifyDataSetChanged();
        }
    }


    @Override
    public boolean isEmpty(){
        return getCount() == 0;
    }

}
