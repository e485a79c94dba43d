/*
 * Binds a list of CompanyBean rows to a ListView grouped by first letter. getView reuses row views
 * through ViewHolder tags and shows a letter header only on the first row whose order starts with
 * that letter, found by scanning from the top with getPositionForSection. It loads each icon
 * through the disk bitmap cache and wires the call button to a confirm dialog that places a phone
 * call. The list is held by reference, not copied: the constructor appends topList to the caller's
 * own list, and updateListView and setData swap the reference and refresh.
 */
package cn.zalsazo.baoxianguanjia.sortlistview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.bean.CompanyBean;
import cn.zalsazo.baoxianguanjia.cache.DiskBitmapCacheUtil;
import cn.zalsazo.baoxianguanjia.data.StartUpDataManager;
import cn.zalsazo.baoxianguanjia.tools.CompanyListActivity;
import cn.zalsazo.baoxianguanjia.utils.ClickStatisticsUtils;
import cn.zalsazo.baoxianguanjia.view.utils.DialogUtils;
import cn.zalsazo.baoxianguanjia.view.utils.PhoneDialogUtils;

import java.util.List;

public class CompanyAdapter extends BaseAdapter implements SectionIndexer {

    /**
     * Backing rows read by getCount, getItem, getView and both section lookups, so it must be
     * non-null before the adapter is attached.
     */
    private List<CompanyBean> list = null;
    /**
     * Used to inflate rows and dialogs, to load icons and to start the call activity, so it must
     * be able to start activities.
     */
    private Context mContext;
    /**
     * Compared in getView with CompanyListActivity's flag constants to decide whether the phone
     * number and call button are hidden.
     */
    private int mFlag;

    /**
     * topList rows go onto the end of the passed list itself, so the caller's list grows; rows
     * sharing a first letter must be adjacent, or later runs of that letter get no header.
     */
    public CompanyAdapter(Context mContext, List<CompanyBean> list, List<CompanyBean> topList, int flag) {
        this.mContext = mContext;
        this.list = list;
        this.mFlag = flag;
        if (topList != null) {
            this.list.addAll(topList);
        }
    }

    /**
     * Passes a null topList, so nothing is appended.
     */
    public CompanyAdapter(Context mContext, List<CompanyBean> list, int flag) {
        this(mContext, list, null, flag);
    }

    /**
     * Later changes to the passed list appear on the next refresh, because only the reference is
     * kept.
     */
    public void updateListView(List<CompanyBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * The id is just the position, so ids change whenever rows are inserted or reordered.
     */
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
    public View getView(int position, View convertview, ViewGroup arg2) {
        ViewHolder viewHolder = null;
        // A null convertview means no recycled row exists, so a new one is inflated and its child
        // views are cached in the tag.
        if (convertview == null) {
            viewHolder = new ViewHolder();
            convertview = LayoutInflater.from(mContext).inflate(R.layout.item_on_key, null);
            viewHolder.tvTitle = (TextView) convertview.findViewById(R.id.item_one_key_title);
            viewHolder.tvLetter = (TextView) convertview.findViewById(R.id.item_one_key_catalog);
            viewHolder.tvPhone = (TextView) convertview.findViewById(R.id.item_one_key_phone);
            viewHolder.ivhead = (ImageView) convertview.findViewById(R.id.item_one_key_head);
            viewHolder.ivCall = (ImageView) convertview.findViewById(R.id.item_one_key_call_iv);
            convertview.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertview.getTag();
        }

        // these list kinds show no phone number or call button
        if (mFlag == CompanyListActivity.FLAG_TYPE_NETWORK || mFlag == CompanyListActivity.FLAG_TYPE_CHOICE_COMPANY) {
            viewHolder.tvPhone.setVisibility(View.GONE);
            viewHolder.ivCall.setVisibility(View.GONE);
        }

        //根据position获取分类的首字母的Char ascii值
        int section = getSectionForPosition(position);

        // Final so the click listener below captures this row's bean.
        final CompanyBean companyBean = list.get(position);
        //如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
        if (position == getPositionForSection(section)) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            // "@" marks the hot-company group; with orders "@", "@", "A", row 0 shows the
            // hot-company title, row 1 no header, and row 2 shows "A".
            if ("@".equals(companyBean.order)) {
                viewHolder.tvLetter.setText("☆热门保险公司\uFE0F");
            } else {
                viewHolder.tvLetter.setText(companyBean.order);
            }
        } else {
            viewHolder.tvLetter.setVisibility(View.GONE);
        }
        // Held in a final local so the anonymous load listener can set the bitmap on this row's
        // image view.
        final ImageView imageView = viewHolder.ivhead;
        // The path is the "companyIcons" source path, a slash, and the bean's icon file name.
        DiskBitmapCacheUtil.getInstance().loadBitmaps(mContext, StartUpDataManager.getInstance().getSourcePath("companyIcons") + "/" + companyBean.icon, new DiskBitmapCacheUtil.OnLoadListener() {
            @Override
            public void onLoadListener(String imagePath, Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }
        });
        viewHolder.tvTitle.setText(companyBean.shortname);
        viewHolder.tvPhone.setText(companyBean.phone);
        // The listener is set again on every bind, so a reused row dials the phone number of its
        // current bean.
        viewHolder.ivCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the click under event code "H0101" before the dialog opens.
                ClickStatisticsUtils.click(mContext, "H0101");
                showPhoneDialog(companyBean.phone);
            }
        });
        return convertview;

    }

    /**
     * Behaves like updateListView: it keeps the reference and refreshes.
     */
    public void setData(List<CompanyBean> companyBeans) {
        this.list = companyBeans;
        notifyDataSetChanged();
    }

    /**
     * Caches the five child views found once per inflated row, so rebinding skips findViewById.
     */
    final static class ViewHolder {
        TextView tvLetter;
        TextView tvTitle;
        TextView tvPhone;
        ImageView ivhead;
        ImageView ivCall;
    }


    /**
     * The section is the char code of order's upper-cased first character; e.g. order "b" or "B"
     * gives 66. An empty order throws.
     */
    public int getSectionForPosition(int position) {
        return list.get(position).order.toUpperCase().charAt(0);
    }


    /**
     * Returns the first index whose order starts with the given char code, or -1 if none does;
     * with orders "@", "A", "A", "B", section 65 gives 1. getView calls this for every row, so
     * each bind scans the list.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).order;
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }


    /**
     * Takes the first character after trimming and upper-cases it; " bank" gives "B", while a
     * non-Latin first character gives "#". An empty or all-space string makes substring throw.
     */
    private String getAlpha(String str) {
        String sortStr = str.trim().substring(0, 1).toUpperCase();
        if (sortStr.matches("[A-Z]")) {
            return sortStr;
        } else {
            return "#";
        }
    }


    /**
     * No section objects are offered; lookups go through the two position methods instead.
     */
    public Object[] getSections() {
        return new Object[0];
    }


    /**
     * Shows the number on the first line of a two-line layout and hides the second. Confirming
     * closes the dialog, then starts ACTION_CALL with a "tel:" URI, which needs the call-phone
     * permission at run time.
     */
    private void showPhoneDialog(final String number) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.vertical_muti_text, null);
        TextView tv1 = (TextView) view.findViewById(R.id.tv1);
        TextView tv2 = (TextView) view.findViewById(R.id.tv2);
        tv1.setText(number);
        tv2.setVisibility(View.GONE);
        PhoneDialogUtils.showDialog(mContext, view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.dismissDialog();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + number));
                mContext.startActivity(intent);
            }
        }, true);
    }

}
