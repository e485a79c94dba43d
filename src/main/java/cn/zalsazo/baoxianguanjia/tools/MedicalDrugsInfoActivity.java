/*
 * Shows the full details of one drug passed in the launching Intent under the key "drugInfo".
 * onCreate inflates the layout and looks up the header views, then initData fills the header with
 * the name, pack size, dosage, contraindications and price. The icon is loaded asynchronously
 * through Universal Image Loader, with a default icon for empty or failed URIs. initData then
 * turns the drug into a flat list of title and content rows through parseAdapterBean and hands it
 * to MyAdapter. MyAdapter styles each row by its kind using one single-text layout. If the extra
 * is missing, the activity shows a toast and finishes.
 */
package cn.zalsazo.baoxianguanjia.tools;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.BaseActivity;
import cn.zalsazo.baoxianguanjia.bean.DrugsInfoBean;
import cn.zalsazo.baoxianguanjia.utils.ToastUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MedicalDrugsInfoActivity extends BaseActivity {
    private ListView mListview;
    /**
     * Holder of the row currently being bound; getView reassigns it for every row, so it only
     * means something during a single getView call.
     */
    private ViewHolder mHolder;
    private TextView mDrugNameTv;
    private TextView mSpecificationsTv;
    private TextView mUsageDosageTv;
    private TextView mTabooTv;
    private TextView mPriceTv;
    private ImageView mDrugIconImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.medical_drugs_info_activity);
        enableSystemBarTint();

        initView();
        initListener();
        // initView must run before initData, because initData writes into the views it looks up.
        initData();
    }

    private void initView() {
        mListview = (ListView) findViewById(R.id.drugs_info_list);
        mDrugNameTv = (TextView) findViewById(R.id.drugs_info_name_tv);
        mSpecificationsTv = (TextView) findViewById(R.id.drugs_info_specifications_tv);
        mUsageDosageTv = (TextView) findViewById(R.id.drugs_info_usageDosage_tv);
        mTabooTv = (TextView) findViewById(R.id.drugs_info_taboo_tv);
        mPriceTv = (TextView) findViewById(R.id.item_drugs_info_price_tv);
        mDrugIconImg = (ImageView) findViewById(R.id.drugs_info_icon_img);
    }

    private void initListener() {

    }


    private void initData() {
        //复写头标题
        setLeft(true, true, "药品详情");

        //得到药品详情
        DrugsInfoBean.DrugsInfo tDrugsInfo
                = getIntent().getParcelableExtra("drugInfo");

        // finish does not stop execution, which is why all the filling work sits in the else
        // branch.
        if (tDrugsInfo == null) {
            ToastUtils.show(this, "无法获取药品详情");
            finish();
        } else {
            //药品图标
            final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().
                    showImageForEmptyUri(R.drawable.drugs_info_default_icon).
                    showImageOnFail(R.drawable.drugs_info_default_icon);
            // Loads asynchronously into the icon view; the same default drawable covers both a
            // null or empty URI and a failed load.
            ImageLoader.getInstance().displayImage(
                    tDrugsInfo.image,
                    mDrugIconImg,
                    builder.build()
            );

            //药品头标题信息
            mDrugNameTv.setText(String.format("[%s]", tDrugsInfo.cnName));
            // Header fields are read from the bean as received, not from the object
            // parseAdapterBean uses, and %s renders a null field as the text "null". The pack size
            // gets a per-box suffix, e.g. 24 becomes "24粒/盒".
            mSpecificationsTv.setText(String.format("%s粒/盒", tDrugsInfo.specifications));
            SpannableString tSpanStr =
                    new SpannableString(String.format("用法用量：%s", tDrugsInfo.usageDosage));
            mUsageDosageTv.setText(tSpanStr);
            mTabooTv.setText(String.format("禁忌：%s", tDrugsInfo.taboo));
            mPriceTv.setText(String.format("￥%s", tDrugsInfo.price));

            // Rows are built once here; the adapter gets its list before it is attached, so the
            // ListView sees all rows on its first layout.
            List<AdapterBean> tAdapterBean = parseAdapterBean(tDrugsInfo);
            MyAdapter tAdapter = new MyAdapter();
            tAdapter.setData(tAdapterBean);
            mListview.setAdapter(tAdapter);
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Flattens the drug into display rows: each of the seven sections adds one bracketed title row
     * followed by its content rows. That gives 16 rows in total: three content rows under the name
     * section and one under each other section. Fields are read from the object returned by
     * avoidNullpointException rather than from the argument, so pDrugsInfo itself must not be
     * null.
     */
    private List<AdapterBean> parseAdapterBean(DrugsInfoBean.DrugsInfo pDrugsInfo) {
        List<AdapterBean> tAdapterBeans = new ArrayList<AdapterBean>(1);
        //避免出现空指针的情况
        DrugsInfoBean.DrugsInfo tDrugsInfo = pDrugsInfo.avoidNullpointException();

        //药品名称
        tAdapterBeans.add(new AdapterBean(true, String.format("[%s]", "药品名称")));
        // The first section's content rows carry a label prefix, e.g. a produceEnterprise value X
        // becomes "生产企业：X".
        tAdapterBeans.add(new AdapterBean(false, String.format("生产企业：%s", tDrugsInfo.produceEnterprise)));
        tAdapterBeans.add(new AdapterBean(false, String.format("通用名称：%s", tDrugsInfo.cnName)));
        tAdapterBeans.add(new AdapterBean(false, String.format("汉语拼音：%s", tDrugsInfo.pinYin)));

        //适应症
        tAdapterBeans.add(new AdapterBean(true, String.format("[%s]", "适应症")));
        // From here on, content rows carry the raw field value with no label, since the preceding
        // title row names it.
        tAdapterBeans.add(new AdapterBean(false, tDrugsInfo.indication));

        //功能主治
        tAdapterBeans.add(new AdapterBean(true, String.format("[%s]", "功能主治")));
        tAdapterBeans.add(new AdapterBean(false, tDrugsInfo.indicateFunction));

        //用法用量
        tAdapterBeans.add(new AdapterBean(true, String.format("[%s]", "用法用量")));
        tAdapterBeans.add(new AdapterBean(false, tDrugsInfo.usageDosage));

        //不良反应
        tAdapterBeans.add(new AdapterBean(true, String.format("[%s]", "不良反应")));
        tAdapterBeans.add(new AdapterBean(false, tDrugsInfo.untowardEffect));

        //禁忌
        tAdapterBeans.add(new AdapterBean(true, String.format("[%s]", "禁忌")));
        tAdapterBeans.add(new AdapterBean(false, tDrugsInfo.taboo));

        //注意事项
        tAdapterBeans.add(new AdapterBean(true, String.format("[%s]", "注意事项")));
        tAdapterBeans.add(new AdapterBean(false, tDrugsInfo.notice));
        return tAdapterBeans;
    }

    private class ViewHolder {
        TextView textView;
    }

    /**
     * One list row: isTitle selects the styling in MyAdapter and value is the text shown. position
     * stays 0 with the two-argument constructor, which is the only one parseAdapterBean calls.
     */
    private class AdapterBean {
        public boolean isTitle;
        public int position = 0;
        public String value;

        public AdapterBean(boolean isTitle, String name) {
            super();
            this.isTitle = isTitle;
            value = name;
        }

        public AdapterBean(int position, boolean isTitle, String value) {
            super();
            this.position = position;
            this.isTitle = isTitle;
            this.value = value;
        }

    }


    /**
     * 得到列表数据
     */
    private class MyAdapter extends BaseAdapter {
        /**
         * Row kinds returned by getItemViewType; they must stay within 0 to getViewTypeCount()-1
         * because ListView uses them to index its recycle pools.
         */
        public static final int TYPE_TITLE = 0;
        public static final int TYPE_CONTENT = 1;
        /**
         * Sizes are passed to TextView.setTextSize(float), so they are in sp.
         */
        public static final int TITLE_TEXT_SIZE = 14;
        public static final int TITLE_TEXT_COLOR = Color.BLACK;
        public static final int TITLE_BACKGROUND_COLOR = 0xEDF1F1;
        public static final int CONTENT_TEXT_SIZE = 12;
        public static final int CONTENT_TEXT_COLOR = Color.GRAY;
        public static final int CONTENT_BACKGROUND_COLOR = Color.WHITE;
        private List<AdapterBean> mAdapterBean;

        @Override
        public int getViewTypeCount() {
            // Two kinds, title and content, so the ListView only hands back a convertView that was
            // last used for the same kind.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            AdapterBean adapterBean = (AdapterBean) getItem(position);
            if (adapterBean.isTitle)
                return TYPE_TITLE;
            else
                return TYPE_CONTENT;
        }

        @Override
        public int getCount() {
            // A null list before setData counts as empty. getItem has no such guard and relies on
            // the ListView asking only for positions below getCount.
            return mAdapterBean == null ? 0 : mAdapterBean.size();
        }

        @Override
        public Object getItem(int position) {
            return mAdapterBean.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View tView = convertView;
            // Both row kinds inflate the same layout and use its android.R.id.text1 view. The
            // holder is stored as the view's tag so recycled rows skip findViewById.
            if (tView == null) {
                tView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_list_drugs_info, null);
                mHolder = new ViewHolder();
                mHolder.textView = (TextView) tView.findViewById(android.R.id.text1);
                tView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) tView.getTag();
            }

            int type = getItemViewType(position);
            // Each branch sets colour, size and background together, so a row never keeps styling
            // from what it showed before.
            switch (type) {
                case TYPE_TITLE:
                    mHolder.textView.setTextColor(TITLE_TEXT_COLOR);
                    mHolder.textView.setTextSize(TITLE_TEXT_SIZE);
                    // The title background is parsed from the colour string, which has no alpha
                    // part and so comes out fully opaque.
                    mHolder.textView.setBackgroundColor(Color.parseColor("#EDF1F1"));
                    break;
                case TYPE_CONTENT:
                    mHolder.textView.setTextColor(CONTENT_TEXT_COLOR);
                    mHolder.textView.setTextSize(CONTENT_TEXT_SIZE);
                    mHolder.textView.setBackgroundColor(CONTENT_BACKGROUND_COLOR);
                    break;
            }

            AdapterBean tAdapterBean = (AdapterBean) getItem(position);
            mHolder.textView.setText(tAdapterBean.value);


            return tView;
        }

        /**
         * Replaces the list by reference and redraws; later changes to the passed list appear only
         * after another notifyDataSetChanged.
         */
        public void setData(List<AdapterBean> pAdapterBean) {
            mAdapterBean = pAdapterBean;
            notifyDataSetChanged();
        }
    }
}
