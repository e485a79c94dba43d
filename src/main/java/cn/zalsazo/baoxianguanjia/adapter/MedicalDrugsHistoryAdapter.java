/*
 * Lists saved drug-search keywords read from MedicalDrugsHistoryDBHelper, one
 * medical_drugs_search_history_item row each with a delete icon. The list starts empty and is
 * filled only by refreshData, which reloads every keyword from queryRecord. Tapping a row's delete
 * icon removes that keyword through the helper and reloads the list. The new count then goes first
 * to the refresh listener, if one is set, and then to the OnDeleteListener.
 */
package cn.zalsazo.baoxianguanjia.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.database.MedicalDrugsHistoryDBHelper;

import java.util.ArrayList;
import java.util.List;

public class MedicalDrugsHistoryAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> mData;
    private ViewHolder mHolder;
    private MedicalDrugsHistoryDBHelper mHistoryDbHelper;
    private OnRefreshCompletedListener mRefreshCompletedListener;
    private OnDeleteListener mListener;

    public MedicalDrugsHistoryAdapter(Context context,OnDeleteListener listener){
        mContext = context;
        mHistoryDbHelper = new MedicalDrugsHistoryDBHelper(context);
        mListener = listener;
        // Starts empty, so getCount returns 0 until refreshData runs.
        mData = new ArrayList<String>(1);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null){
            view = LayoutInflater.from(mContext).inflate(R.layout.medical_drugs_search_history_item,null);
            mHolder = new ViewHolder();
            mHolder.nameTv = (TextView)view.findViewById(R.id.medical_drugs_history_name_tv);
            mHolder.deleteIv = (ImageView) view.findViewById(R.id.medical_drugs_history_delete_iv);
            view.setTag(mHolder);
        }else {
            mHolder = (ViewHolder)view.getTag();
        }
        // Final copy of the row's keyword, so the delete listener removes exactly the word this
        // row shows when it is bound.
        final String keyword = mData.get(position);
        mHolder.nameTv.setText(keyword);
        mHolder.deleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHistoryDbHelper.deletedRecord(keyword);
                int count = refreshData();
                if (null != mListener){
                    mListener.onDelete(count);
                }
            }
        });

        return view;
    }


    class ViewHolder{
        TextView nameTv;
        ImageView  deleteIv;
    }

    /**
     * Clears the list and rebuilds it from a fresh cursor, reading the "keyword" column of each
     * row in cursor order. The cursor is closed after its count is read. That count, for example 0
     * after the last keyword is deleted, goes to the refresh listener and is also returned.
     */
    public int refreshData(){
        mData.clear();
        Cursor cursor = mHistoryDbHelper.queryRecord();
        while (cursor.moveToNext()){
            int index = cursor.getColumnIndex("keyword");
            String keywrod = cursor.getString(index);
            mData.add(keywrod);
        }
        int count = cursor.getCount();
        cursor.close();
        if (null != mRefreshCompletedListener){
            mRefreshCompletedListener.onRefreshCompleted(count);
        }
        notifyDataSetChanged();
        return count;
    }

    public void setOnRefreshCompletedListener(OnRefreshCompletedListener refreshCompletedListener){
        mRefreshCompletedListener = refreshCompletedListener;
    }

    public interface OnRefreshCompletedListener{
        void onRefreshCompleted(int count);
    }

    public interface OnDeleteListener{
        void onDelete(int count);
    }
}
