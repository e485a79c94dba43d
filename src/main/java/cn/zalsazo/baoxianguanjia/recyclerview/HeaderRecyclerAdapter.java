/*
 * Base RecyclerView adapter that places a list of header views before the subclass's items.
 * Headers take the first positions, each with a view type derived from its index. Every other item
 * uses type 0 and is created and bound by the subclass. Header holders are never bound, because
 * they wrap the stored header view itself.
 */
package cn.zalsazo.baoxianguanjia.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.zalsazo.baoxianguanjia.application.BXApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持添加Header的Adapter
 */
public abstract class HeaderRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Header types are multiples of this, starting at twice it, so they never equal the list item
     * type 0.
     */
    protected static final int HEADER_BASE = 10000;
    protected List<View> mHeaders;

    public HeaderRecyclerAdapter() {

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder ret = null;
        if (viewType == 0) {
            ret = this.onCreateViewHolder(parent);
        } else {
            ret = new HeaderViewHolder(getHeaderByViewType(viewType));
        }

        return ret;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (!(holder instanceof HeaderRecyclerAdapter.HeaderViewHolder)) {
            // The position passed on is the adapter position, which counts the headers before the
            // list items.
            bindView(holder, position);
        }
    }

    public void addHeaders(View headerView) {

        // Appends after the last header. The two-argument form does not notify, so this one does.
        addHeaders(headerView, mHeaders != null ? mHeaders.size() : 0);
        notifyDataSetChanged();
    }

    public void removeHeader(View headerView) {

    }

    public void clearHeaders() {

        if (mHeaders != null) {
            mHeaders.clear();
            mHeaders = null;
            notifyDataSetChanged();
        }
    }

    public void addHeaders(View header, int position) {
        // Every header is forced to the window width and the height of its content.
        header.setLayoutParams(new ViewGroup.LayoutParams(BXApplication.getApplication().windowWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (mHeaders == null) {
            mHeaders = new ArrayList<>();
        }

        // position must lie from 0 to the current header count, or List.add throws.
        mHeaders.add(position, header);
    }

    @Override
    public int getItemViewType(int position) {

        int ret = 0;
        if (position < getHeaderCount()) {
            // Example: header index 3 gets (3 + 2) * 10000 = 50000.
            ret = (position + 2) * HEADER_BASE;
        }
        return ret;
    }

    public View getHeaderByViewType(int viewType) {
        viewType = (viewType / HEADER_BASE) - 2; // i.e.: 20000 => 0 (1st item)
        return mHeaders.get(viewType);
    }

    public int getHeaderCount() {
        return mHeaders != null ? mHeaders.size() : 0;
    }

    @Override
    public int getItemCount() {
        return getListItemCount() + getHeaderCount();
    }

    public abstract int getListItemCount();

    protected abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent);

    public abstract void bindView(RecyclerView.ViewHolder holder, int pos);

    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View view) {
            super(view);

        }
    }
}
