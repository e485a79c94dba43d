/*
 * Supplies one styled TextView per tag string. It makes each view once per position, keeps it in a
 * list and hands the same view back on later calls instead of using convertView. setData swaps the
 * label array, and the overridden notifyDataSetChanged then also calls an optional OnDataChanged
 * listener, so the holding container can rebuild its children.
 */
package cn.zalsazo.baoxianguanjia.insurance;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;

import java.util.ArrayList;
import java.util.List;

public class InsuranceTagAdapter extends BaseAdapter {

    private Context mContext;
    private String[] mInsuranceTags;
    /**
     * Views cached by position; the list only grows, so views for positions beyond a shorter new
     * data set stay cached.
     */
    private List<TextView> mTagViews;
    private OnDataChanged mListener;

    public InsuranceTagAdapter(Context context) {
        this.mContext = context;
        mTagViews = new ArrayList<TextView>();
    }

    @Override
    public int getCount() {
        return mInsuranceTags == null ? 0 : mInsuranceTags.length;
    }

    @Override
    public Object getItem(int position) {
        return mInsuranceTags != null ? mInsuranceTags[position] : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Lets the caller fetch a tag view without supplying a convertView or parent.
     */
    public View getView(int position) {
        return getView(position, null, null);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view;
        // New views are appended, so positions must first be requested in order 0, 1, 2; a first
        // request for position 3 would store its view at index 0.
        if (position < mTagViews.size()) {
            view = mTagViews.get(position);
        } else {
            view = createTagView();
            mTagViews.add(view);
        }

        String tag = (String) getItem(position);
        view.setText(tag);
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // The listener runs after the normal adapter observers have been told of the change.
        if (mListener != null) {
            mListener.onDataChanged();
        }
    }

    public void setData(String[] labels) {
        this.mInsuranceTags = labels;
        notifyDataSetChanged();
    }

    public TextView createTagView() {
        TextView tv = new TextView(mContext);
        tv.setBackgroundResource(R.drawable.corner_yellow_bg);
        tv.setTextColor(Color.parseColor("#333333"));
        // setTextSize(12) is in sp, while the padding of 5 is in raw pixels.
        tv.setTextSize(12);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(5, 5, 5, 5);
        return tv;
    }

    public void setOnDataChangedListener(OnDataChanged listener) {
        this.mListener = listener;
    }

    public interface OnDataChanged {
        void onDataChanged();
    }
}
