/*
 * Home-screen grid of category labels. Of the category names in a string array resource, only
 * those with at least one matching insurance entry are kept, in resource order. At most six cells
 * are shown, and when more than six labels qualify, the sixth cell becomes a "more" icon instead
 * of a label. notifyDataChanged rebuilds the labels and then refreshes the grid.
 */
package cn.zalsazo.baoxianguanjia.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.bean.InsuranceBean;
import cn.zalsazo.baoxianguanjia.data.Policy;
import cn.zalsazo.baoxianguanjia.model.UserDataManager;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView 分类标签
 */

public class TabGridAdapter extends RecyclerView.Adapter<TabGridAdapter.MyHolderView> {
    private List<String> mLabels;
    private String[] mLabelNames;
    private Context mContext;
    /**
     * Marker that getItem returns for the overflow cell; onBindViewHolder compares against it to
     * choose the icon background.
     */
    private static final String MORE = "more";

    public TabGridAdapter(Context context) {
        mLabelNames = context.getResources().getStringArray(R.array.category_type);
        mLabels = new ArrayList<>();
        mContext = context;
        resetLabel();
    }

    private void resetLabel() {
        Policy policy = new Policy();
        // Every label name is tested against this one list; a name is kept only when the lookup
        // returns a non-null, non-empty list.
        List<InsuranceBean> insuranceList = policy.getList(1);
        mLabels.clear();
        for (int i = 0; i < mLabelNames.length; i++) {
            String labelsName = mLabelNames[i];
            List<InsuranceBean> insuranceByType = UserDataManager.getInsuranceByTypeAndStatus(mContext, insuranceList, labelsName, true);
            if (insuranceByType != null && insuranceByType.size() > 0) {
                mLabels.add(labelsName);
            }
        }
    }

    public void notifyDataChanged() {
        resetLabel();
        notifyDataSetChanged();
    }

    public String getItem(int position) {
        // Example: with 8 labels, positions 0 to 4 return labels 0 to 4 and position 5 returns
        // MORE; with exactly 6 labels, position 5 returns the sixth label.
        if (mLabels.size() > 6 && position == 5) {
            return MORE;
        } else {
            return mLabels.get(position);
        }
    }

    @Override
    public MyHolderView onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.home_fragment_label_item, null);
        MyHolderView holder = new MyHolderView(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyHolderView holder, int position) {
        String label = getItem(position);
        if (!MORE.equals(label)) {
            holder.label.setText(label);
            holder.label.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.home_label_box));
        } else {
            holder.label.setText("");
            holder.label.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.home_label_icon_more));
        }
    }

    @Override
    public int getItemCount() {
        // Caps the grid at six cells, so when more than six labels qualify, those after the fifth
        // are not shown and the sixth cell holds the "more" icon.
        return mLabels.size() > 6 ? 6 : mLabels.size();
    }

    public class MyHolderView extends RecyclerView.ViewHolder {
        private TextView label;

        public MyHolderView(View view) {
            super(view);
            label = (TextView) view.findViewById(R.id.home_fragment_label_cb);
        }
    }
}
