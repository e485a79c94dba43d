/*
 * Lists the online price quotations for one drug received in the launching Intent under
 * "drugInfo", below a header with its name, pack size, dosage, contraindications and icon.
 * initData fills the header and gives the drug's onlineQuotation list to DrugsInfoAdapter, which
 * sorts it with QuotationPositiveOrder. The price-order checkbox re-sorts that same list in place
 * with one of the two comparators and refreshes the rows. Each row shows store name, price and two
 * badge icons. Its enter icon opens the store's shop URL through a web switch bean built by
 * DataManager.
 */
package cn.zalsazo.baoxianguanjia.tools;

import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.BaseActivity;
import cn.zalsazo.baoxianguanjia.bean.DrugsInfoBean;
import cn.zalsazo.baoxianguanjia.bean.OnLineQuotation;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreSwitchBean;
import cn.zalsazo.baoxianguanjia.model.DataManager;
import cn.zalsazo.baoxianguanjia.utils.ToastUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 用于显示网上报价的Activity
 */

public class MedicalDrugsPriceActivity extends BaseActivity {

    private ListView mDrugsInfoListView;
    private CheckBox mPriceOrderCb;
    /**
     * Holder of the row being bound; reassigned on each getView call.
     */
    private ViewHolder mHolder;
    /**
     * Drug from the Intent, set in initData and read by every row for the insurance badge.
     */
    private DrugsInfoBean.DrugsInfo mDrugsInfo;

    private TextView mDrugNameTv;
    private TextView mSpecificationsTv;
    private TextView mUsageDosageTv;
    private TextView mTabooTv;
    private ImageView mDrugIconImg;
    /**
     * Created only when the drug extra is present; the checkbox listener dereferences it.
     */
    private DrugsInfoAdapter mDrugsInfoAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.medical_drugs_price_activity);
        enableSystemBarTint();

        initViews();
        initListeners();
        // Views come first, because initListeners attaches to mPriceOrderCb; initData then creates
        // the adapter that the checkbox listener sorts.
        initData();
    }

    public void initViews() {
        mDrugsInfoListView = (ListView) findViewById(R.id.drugs_price_list);
        View tEmptyView = findViewById(R.id.drugs_price_no_drugs);
        // The ListView shows this view in place of the list whenever getCount is 0, e.g. when the
        // drug has no quotations.
        mDrugsInfoListView.setEmptyView(tEmptyView);

        mDrugNameTv = (TextView) findViewById(R.id.drugs_price_name_tv);
        mSpecificationsTv = (TextView) findViewById(R.id.drugs_price_specifications_tv);
        mUsageDosageTv = (TextView) findViewById(R.id.drugs_price_usageDosage_tv);
        mTabooTv = (TextView) findViewById(R.id.drugs_price_taboo_tv);
        mDrugIconImg = (ImageView) findViewById(R.id.drugs_price_icon_img);

        mPriceOrderCb = (CheckBox) findViewById(R.id.drugs_price_price_order_cb);
    }

    public void initListeners() {
        // Assigns the inherited onBack listener so that, when invoked, it finishes this activity.
        onBack = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };

        mPriceOrderCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked sorts with QuotationReverseOrder and unchecked with
                // QuotationPositiveOrder, and the button text changes along with each. The sort
                // works on the adapter's list, which is the same object the drug bean holds, so
                // the bean's list is reordered too.
                if (isChecked) {
                    buttonView.setText("从高到低");
                    Collections.sort(
                            mDrugsInfoAdapter.mOnlineQuotation,
                            new OnLineQuotation.QuotationReverseOrder());
                } else {
                    buttonView.setText("从低到高");
                    Collections.sort(
                            mDrugsInfoAdapter.mOnlineQuotation,
                            new OnLineQuotation.QuotationPositiveOrder());
                }

                // Collections.sort does not notify the adapter, so the rows are redrawn
                // explicitly.
                mDrugsInfoAdapter.notifyDataSetChanged();
            }
        });
    }

    public void initData() {
        //复写头标题
        setLeft(true, true, "网上报价");

        //得到药品详情
        mDrugsInfo = getIntent().getParcelableExtra("drugInfo");

        // On a null extra the adapter is never created and the screen finishes.
        if (mDrugsInfo == null) {
            ToastUtils.show(this, "无法获取药品信息");
            finish();
        } else {
            //药品头标题信息
            mDrugNameTv.setText(String.format("[%s]", mDrugsInfo.cnName));
            mSpecificationsTv.setText(String.format("%s粒/盒",mDrugsInfo.specifications));
            SpannableString tSpanStr =
                    new SpannableString(String.format("用法用量：%s",mDrugsInfo.usageDosage));
            mUsageDosageTv.setText(tSpanStr);
            mTabooTv.setText(String.format("禁忌：%s",mDrugsInfo.taboo));
            //药品图标
            final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().
                    showImageForEmptyUri(R.drawable.drugs_info_default_icon).
                    showImageOnFail(R.drawable.drugs_info_default_icon);
            ImageLoader.getInstance().displayImage(
                    mDrugsInfo.image,
                    mDrugIconImg,
                    builder.build()
            );

            //设置adapter的数据
            mDrugsInfoAdapter = new DrugsInfoAdapter();
            mDrugsInfoListView.setAdapter(mDrugsInfoAdapter);

            // setData runs after setAdapter, so its notifyDataSetChanged refreshes the already
            // attached list.
            mDrugsInfoAdapter.setData(mDrugsInfo.onlineQuotation);

        }

    }

    @Override
    public void onClick(View v) {

    }

    class ViewHolder {
        TextView nameTv;
        ImageView proofImg;
        ImageView baoImg;
        TextView priceTv;
        ImageView enterImg;
    }

    private class DrugsInfoAdapter extends BaseAdapter {

        List<OnLineQuotation> mOnlineQuotation;

        public DrugsInfoAdapter() {
        }

        @Override
        public int getCount() {

            return (mOnlineQuotation == null) ? 0 : mOnlineQuotation.size();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // No null guard: the ListView only asks for positions below getCount, which is 0 while
            // the list is null.
            return mOnlineQuotation.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View tView = convertView;
            // New rows inflate the item layout and cache its five child views in a holder tag;
            // recycled rows reuse that holder.
            if (tView == null) {
                tView = LayoutInflater.from(
                        getApplicationContext()).
                        inflate(R.layout.drugs_price_item, null);

                mHolder = new ViewHolder();
                mHolder.nameTv = (TextView) tView.findViewById(R.id.drugs_price_item_name_tv);
                mHolder.enterImg = (ImageView) tView.findViewById(R.id.drugs_price_item_enter_img);
                mHolder.priceTv = (TextView) tView.findViewById(R.id.drugs_price_item_price_tv);
                mHolder.proofImg = (ImageView) tView.findViewById(R.id.drugs_price_item_proof_iv);
                mHolder.baoImg = (ImageView) tView.findViewById(R.id.drugs_price_item_bao_iv);

                tView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) tView.getTag();
            }

            //名字
            final OnLineQuotation tBean = (OnLineQuotation) getItem(position);
            mHolder.nameTv.setText(tBean.drugStoreName);

            //价格
            mHolder.priceTv.setText(String.format("￥%s",tBean.price));

            //是否qualified得证
            String tStr = tBean.whetherQualified;
            // Only "1" and "0" change the proof icon; any other value leaves the visibility the
            // recycled row already had.
            if ("1".equals(tStr)) {
                mHolder.proofImg.setVisibility(View.VISIBLE);
            } else if ("0".equals(tStr)) {
                mHolder.proofImg.setVisibility(View.GONE);
            }

            //是否是医保
             tStr = mDrugsInfo.isMIDrugs;
            if("0".equals(tStr)){
                mHolder.baoImg.setVisibility(View.GONE);
            }else if("1".equals(tStr)){
                mHolder.baoImg.setVisibility(View.VISIBLE);
            }

            // A new listener is set on every bind, so the click uses this row's tBean, not the one
            // a recycled view showed before.
            mHolder.enterImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //进入
                    CoreSwitchBean switchBean = DataManager.createWebCoreSwitchBean(
                            "DrugDetailedInformationPage",
                            tBean.shopUrl,
                            tBean.drugStoreName
                    );
                    // This is the CoreSwitchBean overload, not the platform's Intent one.
                    startActivity(switchBean);
                }
            });
            return tView;
        }

        /**
         * 为适配器填充数据
         *
         * @param onLineQuotations 新的数据
         */
        public void setData(List<OnLineQuotation> onLineQuotations) {
            // Null becomes an empty list, so getCount reports 0 and the sort has a list to work
            // on.
            mOnlineQuotation = (onLineQuotations == null) ? new ArrayList<OnLineQuotation>(1)
                    : onLineQuotations;
            // A non-null list is used as is, so this sort reorders the caller's list, here
            // mDrugsInfo.onlineQuotation itself.
            Collections.sort(mOnlineQuotation, new OnLineQuotation.QuotationPositiveOrder());
            notifyDataSetChanged();
        }
    }


}
