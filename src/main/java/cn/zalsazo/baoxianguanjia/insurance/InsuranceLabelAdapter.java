/*
 * Supplies the cells of a FamilyInsuranceLabelView, each showing a label name and how many
 * insurance records fall under it, from one of two sets: by type or by status. setInsuranceList
 * copies the records and rebuilds both sets, counting them through InsuranceLabelHelper's label
 * names and UserDataManager's filters; only the type set is then ordered by descending count.
 * setLabelType points the shown list at one set by reference, so later rebuilds show through
 * without calling it again. Cells are built once per position and kept, so switching sets rebinds
 * the same views. setInsuranceView must be called before the first getView.
 */
package cn.zalsazo.baoxianguanjia.insurance;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.bean.InsuranceBean;
import cn.zalsazo.baoxianguanjia.model.UserDataManager;
import cn.zalsazo.baoxianguanjia.utils.WindowUtils;
import cn.zalsazo.baoxianguanjia.view.FamilyInsuranceLabelView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @ClassName InsuranceLabelAdapter
 * @Description 保险标签的适配器
 */

public class InsuranceLabelAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * 保险labels的缓存View
     */
    private List<View> mChildView;

    /**
     * 当前的标签类型
     */
    private LabelType mCurrentType;

    /**
     * 局部的按类型的labels
     */
    private List<LabelBean> mTypeLabels;

    /**
     * 局部的按状态的labels
     */
    private List<LabelBean> mStatusLabels;

    /**
     * 当前的Label
     */
    private List<LabelBean> mLabelNames;

    /**
     * 保险的集合
     */
    private List<InsuranceBean> mInsuranceBean;
    /**
     * Host view: it supplies the context for inflating cells, receives their clicks and is redrawn
     * on every notifyDataSetChanged; it is null until setInsuranceView.
     */
    private FamilyInsuranceLabelView mFamilyInsuranceLabelView;

    /**
     * Only the cache and the two label lists are created here; the record list stays null until
     * setInsuranceList and mLabelNames until setLabelType, so getCount returns 0 before then.
     */
    public InsuranceLabelAdapter(Context context) {
        this.mContext = context;
        this.mChildView = new ArrayList<>(4);
        this.mStatusLabels = new ArrayList<>();
        this.mTypeLabels = new ArrayList<>();
    }

    public int getCount() {
        return (mLabelNames == null) ? 0 : mLabelNames.size();
    }

    public Object getItem(int position) {
        return mLabelNames.get(position);
    }

    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell cells apart.
        return 0;
    }

    /**
     * With no convertView or parent the cached cell is still returned, since the three-argument
     * version ignores both.
     */
    public View getView(int position) {
        return getView(position, null, null);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        // The cache assumes positions are requested from 0 upward: a new view is appended to the
        // end, not stored at its position's index.
        if (this.mChildView.size() > position) {
            view = this.mChildView.get(position);
        } else {
            view = makeView(position);
            this.mChildView.add(view);
        }
        LabelBean labelBean = (LabelBean)getItem(position);
        // Binding runs on cached views too, so a cell shows the current set's name and count after
        // a set switch or a data rebuild.
        applyData(view, labelBean);

        return view;
    }

    private void applyData(View view, LabelBean labelBean) {
        LinearLayout layout = (LinearLayout)view;

        TextView labelNameTv = (TextView) layout.findViewById(R.id.family_insurance_label_name_tv);
        labelNameTv.setText(labelBean.name);

        TextView moneyTV = (TextView) layout.findViewById(R.id.family_insurance_label_amount_tv);
        // Concatenating with an empty string turns the int into its decimal text; passing the int
        // itself to setText would be read as a resource id.
        moneyTV.setText(""+labelBean.count);
    }

    private int getCountByType(String typeName) {
        int count = 0;

        // "全部"只统计保障中（状态码"4"）的保险
        if(TextUtils.equals(InsuranceLabelHelper.LABEL_ALL,typeName)){
            count = (mInsuranceBean == null ? 0 : UserDataManager.getInsuraceListByStatus(mInsuranceBean, "4").size());
        }else{
            List<InsuranceBean> byTypeInsuranceList = UserDataManager.getInsuranceByTypeAndStatus(mContext,mInsuranceBean,typeName,true);
            count =  byTypeInsuranceList.size();
        }

        return count;
    }

    private int getCountByStatus(String statusName) {
        int count = 0;
        // 全部的特殊处理下，直接把全部数目加起来
        if (TextUtils.equals(InsuranceLabelHelper.LABEL_ALL, statusName)) {
            count += (mInsuranceBean == null ? 0 : mInsuranceBean.size());
        } else {
            // A status label may stand for several codes (待续保 yields "7" and "8"), so its count is
            // the sum over each code; an unknown name yields no codes and a count of 0.
            List<String> values = InsuranceLabelHelper.getHelper().getLabelValuesByName(statusName);
            for (String valueName : values) {
                List<InsuranceBean> byStatusList = UserDataManager.getInsuraceListByStatus(mInsuranceBean, valueName);
                count += byStatusList.size();

            }
        }

        return count;
    }

    private LinearLayout makeView(int index) {
        // Inflation uses the host view's context, so this throws a NullPointerException if
        // setInsuranceView has not been called.
        LinearLayout layout = (LinearLayout) View.inflate(this.mFamilyInsuranceLabelView.getContext(),R.layout.family_insurance_label_view_item,null);
        // The position is stored as the view id, so the click listener receives a view whose id
        // equals its position.
        layout.setId(index);

        // Width is a quarter of the screen less a margin, height fills the row, and weight 1 lets
        // cells share any leftover width.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getCellWidth(), LinearLayout.LayoutParams.MATCH_PARENT,1);
        layout.setLayoutParams(layoutParams);

        layout.setOnClickListener(this.mFamilyInsuranceLabelView);
        return layout;
    }

    public int getCellWidth() {
        int totalWidth = WindowUtils.getScreenWidth(mContext);
        int diver = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,20,
                mContext.getResources().getDisplayMetrics());
        // Example: a 1080 px screen at density 3 turns 20dp into 60 px, and (1080 - 60) >> 2 = 255
        // px per cell; the shift divides by four, rounding down.
        return (totalWidth - diver) >> 2;
    }

    public void setInsuranceView(FamilyInsuranceLabelView familyInsuranceLabelView) {
        this.mFamilyInsuranceLabelView = familyInsuranceLabelView;
    }

    public void setInsuranceList(List<InsuranceBean> insuranceBeanList) {
        // The list is cleared and refilled rather than replaced, so the adapter owns its copy and
        // later changes to the caller's list are not seen.
        if (this.mInsuranceBean == null) {
            this.mInsuranceBean = new ArrayList<>();
        }
        this.mInsuranceBean.clear();
        this.mInsuranceBean.addAll(insuranceBeanList);

        // 更新当前的labels排序
        sortingLabels();

        // Counts are rebuilt before notifying because mLabelNames refers to one of the rebuilt
        // lists.
        this.notifyDataSetChanged();
    }

    private void sortingLabels() {
        // 重新生成按类型的labels
        this.mTypeLabels.clear();
        // Both lists are cleared and refilled in place, not replaced, which keeps mLabelNames in
        // step with them.
        String[] typeArray = InsuranceLabelHelper.getHelper().getTypeLabelNames();
        for (String typeLabelName : typeArray) {
            int label_count = getCountByType(typeLabelName);
            this.mTypeLabels.add(new LabelBean(label_count, typeLabelName));
        }

        // 进行排序
        Collections.sort(this.mTypeLabels);

        // 重新生成按状态的labels
        this.mStatusLabels.clear();
        // Status labels are not sorted: they keep the order of the helper's status names.
        String[] tempLabels = InsuranceLabelHelper.getHelper().getStatusLabelNames();
        for (String statusLabelName : tempLabels) {
            int label_count = getCountByStatus(statusLabelName);
            this.mStatusLabels.add(new LabelBean(label_count, statusLabelName));
        }
    }

    /**
     * 设置当前的label类型
     *
     * @param  type 标签类型
     * @param isForceNotify  需要强制刷新数据
     */
    public void setLabelType(LabelType type, boolean isForceNotify) {
        // Without force, selecting the current type again does nothing; pass true when the display
        // should refresh anyway.
        if (this.mCurrentType != type || isForceNotify) {
            // 当状态不匹配，或者需要强行刷新的时候才去赋值。
            this.mCurrentType = type;

            switch (this.mCurrentType) {
                case STATUS:
                    this.mLabelNames = this.mStatusLabels;
                    break;
                case TYPE:
                    this.mLabelNames = this.mTypeLabels;
                    break;
                // LabelType has only these two constants, so this branch is never taken for a
                // non-null type.
                default:
                    break;
            }

            // 刷新显示的内容
            this.notifyDataSetChanged();
        }
    }

    /**
     * 获取标签条目中的TextView
     *
     * @param  view 保险条目显示
     * @param  key 0为名字，1为数目
     */
    public TextView getTextView(View view, int key) {
        int id = 0;

        switch (key) {
            case 0:
                id = R.id.family_insurance_label_name_tv;
                break;
            case 1:
                id = R.id.family_insurance_label_amount_tv;
                break;
        }

        // A key other than 0 or 1 leaves id at 0, and the lookup is made with that id.
        return (TextView) view.findViewById(id);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        // 强迫mFamilyInsuranceLabelView的重新刷新
        if (this.mFamilyInsuranceLabelView != null) {
            // postInvalidate queues the redraw on the UI thread, so this also works when called
            // from another thread.
            this.mFamilyInsuranceLabelView.postInvalidate();
        }
    }

    /**
     * 获取当前标签类型
     */
    public LabelType getCurrentType() {
        return mCurrentType;
    }

    /**
     * 获取指定标签在当前labels中的下标，找不到时返回0
     */
    public int getLabelIndex(String title) {
        int ishowIndex = 0;
        if(this.mLabelNames != null){
            for (int i = 0; i < this.mLabelNames.size() ; i++) {
                if(TextUtils.equals(title,this.mLabelNames.get(i).name)){
                    ishowIndex = i;
                    break;
                }
            }
        }
        return ishowIndex;
    }


    /**
     * 显示标签的类型
     */
    public enum LabelType {
        STATUS, TYPE
    }

    /**
     * 标签的数据保存的类
     */
    public class LabelBean implements Comparable<LabelBean> {

        /**
         * 标签的数目
         */
        public int count;

        /**
         * 标签的名字
         */
        public String name;

        /**
         * 标签的值
         */
        public String value;

        public LabelBean(int count, String labelName) {
            super();
            this.count = count;
            this.name = labelName;
            // value always mirrors name; nothing here sets it differently.
            this.value = this.name;
        }

        @Override
        public int compareTo(LabelBean another) {

            // Subtraction gives descending order by count: for counts 5 and 3, comparing the 5
            // against the 3 gives 3 - 5 < 0, so the 5 sorts first. Equal counts compare as 0, and
            // because Collections.sort is stable, tied labels keep their order from the type name
            // array.
            return another.count - this.count;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }

}
