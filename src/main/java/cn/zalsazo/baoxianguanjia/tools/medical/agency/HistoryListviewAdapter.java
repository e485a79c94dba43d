/*
 * Lists saved search keywords as text rows. setData copies the keywords out of a Cursor into an
 * in-memory list, so the rows stay usable after the cursor is closed. getView binds one keyword
 * per row.
 */
package cn.zalsazo.baoxianguanjia.tools.medical.agency;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址搜索历史列表，每行显示一个关键字。
 */
public class HistoryListviewAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> mKeywords = new ArrayList<>();

    public HistoryListviewAdapter(Context context) {
        mContext = context;
    }

    /**
     * 读出Cursor中的关键字后关闭它
     */
    public void setData(Cursor cursor) {
        // Clearing first makes each call replace the list instead of appending to it. Reading
        // starts from the cursor's current position, so a fresh cursor yields every row. The
        // cursor is closed here, and callers must not use it afterwards.
        mKeywords.clear();
        int index = cursor.getColumnIndex(DatabaseHelper.HISTORY_KEY_WORD);
        while (cursor.moveToNext()) {
            mKeywords.add(cursor.getString(index));
        }
        cursor.close();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mKeywords.size();
    }

    @Override
    public Object getItem(int position) {
        return mKeywords.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.medical_drugs_search_history_item, parent, false);
            // 历史地址不能单条删除
            convertView.findViewById(R.id.medical_drugs_history_delete_iv).setVisibility(View.GONE);
        }
        ((TextView) convertView.findViewById(R.id.medical_drugs_history_name_tv)).setText(mKeywords.get(position));
        return convertView;
    }
}
