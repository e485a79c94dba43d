/*
 * Lists hot services, each row showing an icon loaded by URL through ImageLoader next to the
 * service name. A row is built in code the first time it is needed and then reused through a
 * ViewHolder kept in its tag. setData swaps the whole list and refreshes the view.
 */
package cn.zalsazo.baoxianguanjia.tools;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.utils.Utils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 保险公司详情页的热门服务列表，每行显示服务图标和名称。
 */
public class CompanyDetailHotServiceAdapter extends BaseAdapter {

    private Context mContext;
    private List<CompanyDetailActivity.HotServiceBean.HotService> mData = new ArrayList<>();

    public CompanyDetailHotServiceAdapter(Context context) {
        mContext = context;
    }

    /**
     * Keeps the given list object itself, so it must not be null. Later changes to that list
     * appear after the next refresh.
     */
    public void setData(List<CompanyDetailActivity.HotServiceBean.HotService> data) {
        mData = data;
        notifyDataSetChanged();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // 没有对应的布局文件，行视图在代码中创建
            int padding = Utils.dip2px(mContext, 12);
            int iconSize = Utils.dip2px(mContext, 32);
            LinearLayout row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            holder = new ViewHolder();
            holder.icon = new ImageView(mContext);
            row.addView(holder.icon, new LinearLayout.LayoutParams(iconSize, iconSize));
            holder.name = new TextView(mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = padding;
            row.addView(holder.name, params);
            // The else branch reads this holder back, so a recycled row skips the building step
            // and only rebinds the text and image.
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CompanyDetailActivity.HotServiceBean.HotService hotService = mData.get(position);
        holder.name.setText(hotService.name);
        // Runs on every bind, fresh or recycled, so a reused ImageView is given this row's image
        // URL.
        ImageLoader.getInstance().displayImage(hotService.img, holder.icon);
        return convertView;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView name;
    }
}
