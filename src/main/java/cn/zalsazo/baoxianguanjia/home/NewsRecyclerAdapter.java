/*
 * Feeds a RecyclerView with optional header views followed by news rows kept in NewsBean's natural
 * order. Headers take the first positions, and each gets view type (position + 2) * 10000 so that
 * onCreateViewHolder can recover which header view to wrap. Every news row uses type 0 and is
 * inflated from item_news. getItem subtracts the header count to turn an adapter position into a
 * data index. Tapping a row opens its detail URL through the hosting BaseActivity.
 */
package cn.zalsazo.baoxianguanjia.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.application.BXApplication;
import cn.zalsazo.baoxianguanjia.base.BaseActivity;
import cn.zalsazo.baoxianguanjia.bean.NewsBean;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreSwitchBean;
import cn.zalsazo.baoxianguanjia.insurance.PolicyRecyclerAdapter;
import cn.zalsazo.baoxianguanjia.model.DataManager;
import cn.zalsazo.baoxianguanjia.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class NewsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<NewsBean> mData;

    /**
     * Becomes true on the first notifyDataChanged call, even one with null data, so callers can
     * tell "never loaded" apart from "loaded but empty".
     */
    boolean mHasSetData = false;
    private LinkedList<View> mHeaders;

    public NewsRecyclerAdapter(Context context) {
        mContext = context;
    }

    public void addHeader(View v) {
        if(mHeaders == null) {
            mHeaders = new LinkedList<View>();
        }
        mHeaders.addLast(v);
    }

    /**
     * Replaces the list contents with the given items, or clears them on null, then re-sorts and
     * redraws everything.
     */
    public void notifyDataChanged(List<NewsBean> data) {
        if(!mHasSetData)
            mHasSetData = true;
        if(mData == null)
            mData = new ArrayList<NewsBean>();
        mData.clear();
        if(data != null) {
            mData.addAll(data);
        }
        // Sorts by NewsBean's own compareTo, so the display order is whatever that ordering
        // defines, not the order received.
        Collections.sort(mData);
        super.notifyDataSetChanged();
    }

    public boolean hasSetData(){
        return mHasSetData;
    }

    private View getHeader(int type) {

        View header = null;
        if(mHeaders != null) {
            // Inverts getItemViewType: type 20000 gives index 0 and 30000 gives index 1; an index
            // past the end of the list yields null.
            int index = (type / 10000) - 2;
            if(mHeaders.size() > index)
                header = mHeaders.get(index);
        }
        return header;
    }
    public View getHeader() {
        // Returns the first header added. mHeaders is only created inside addHeader, which adds
        // one view at once, so it is never empty here.
        return mHeaders != null ? mHeaders.get(0) : null;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;
        if(position < getHeaderCount()) {
            // Header position 0 maps to 20000 and position 1 maps to 30000. The offset keeps every
            // header type positive and distinct from the row type 0.
            type = (position + 2) * 10000;
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder result = null;
        // Any positive type is a header, so the header view itself becomes the holder's itemView.
        if(viewType > 0) {
            result = new PolicyRecyclerAdapter.HeaderHolderView(getHeader(viewType));
        }
        else {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_news, parent, false);
            result = new MyHolderView(itemView);
        }
        return result;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyHolderView) {
            MyHolderView mHolder = (MyHolderView) holder;
            final NewsBean news = getItem(position);
            mHolder.titlesTv.setText(news.title);
            mHolder.readTv.setText(Utils.moneyFormatInt(news.view)+"阅读");
            mHolder.dateTv.setText(Utils.parseCalendarToString(Utils.String2Long(news.update_time),"yyyy-MM-dd"));
            String url = mHolder.picIV.getTag() != null ? mHolder.picIV.getTag().toString() : null;
            mHolder.picIV.setTag(news.path);

            // Loads news.path into the row's image with the application-wide image loader and its
            // default display options.
            BXApplication.getApplication().imageLoader.displayImage(news.path, mHolder.picIV,
                    BXApplication.getApplication().defaultOption);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click handler casts mContext to BaseActivity, so the adapter must be
                    // built with a BaseActivity context for taps to work.
                    CoreSwitchBean coreSwitchBean = DataManager.createWebCoreSwitchBean(
                            "newsDetailPage", news.detailUrl,"资讯");
                    coreSwitchBean.getBundle().putBoolean("intent_isbackonce", false);
                    ((BaseActivity)mContext).startActivity(coreSwitchBean);
                }
            });
        }
    }

    private int getHeaderCount() {
        return mHeaders != null ? mHeaders.size() : 0;
    }

    private NewsBean getItem(int position) {
        // With 2 headers, adapter position 2 maps to mData index 0. Only row positions reach here,
        // because onBindViewHolder checks for MyHolderView first.
        return mData.get(position - getHeaderCount());
    }

    @Override
    public int getItemCount() {
        // Before any data is set, the count is just the headers, so no row is ever bound against a
        // null list.
        int result = mData == null ? 0 : mData.size();
        result += getHeaderCount();
        return result;
    }

    /**
     * Caches the four views of one item_news row so binding does not repeat findViewById.
     */
    public class MyHolderView extends RecyclerView.ViewHolder {
        TextView titlesTv, readTv, dateTv;
        ImageView picIV;

        public MyHolderView(View itemView) {
            super(itemView);
            titlesTv = (TextView) itemView.findViewById(R.id.news_title_tv);
            readTv = (TextView) itemView.findViewById(R.id.news_read_tv);
            dateTv = (TextView) itemView.findViewById(R.id.news_date_tv);
            picIV = (ImageView) itemView.findViewById(R.id.news_pic_tv);
        }
    }
}
