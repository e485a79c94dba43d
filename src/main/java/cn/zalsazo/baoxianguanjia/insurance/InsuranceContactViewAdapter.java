/*
 * Feeds the family insurance header view a row of at most five cells, one per key of a
 * contact-to-policy map, plus a load-more cell when there are more than five keys.
 * setInsuranceData copies the map, sorts its keys and passes them to the inner CustomStack, which
 * keeps the window of keys currently shown. getView builds or reuses a cell for each position and
 * fills it from that window. Refreshes go to the header view's refresh with the cell to select,
 * posted to the view; setInsuranceView must therefore be called before cells are built.
 */
package cn.zalsazo.baoxianguanjia.insurance;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.application.BXApplication;
import cn.zalsazo.baoxianguanjia.bean.InsuranceBean;
import cn.zalsazo.baoxianguanjia.model.DataManager;
import cn.zalsazo.baoxianguanjia.utils.ImageUtils;
import cn.zalsazo.baoxianguanjia.utils.Utils;
import cn.zalsazo.baoxianguanjia.utils.WindowUtils;
import cn.zalsazo.baoxianguanjia.view.FamilyInsuranceHeaderView;
import cn.zalsazo.baoxianguanjia.view.RoundImageDrawable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class: 保险联系人适配器
 */
public class InsuranceContactViewAdapter extends BaseAdapter {
    private Map<String, List<InsuranceBean>> mInsuranceContactMap;
    private CustomStack mKeyStack;
    /**
     * All keys in ascending order; reset builds the window from this list.
     */
    private List<String> mKeySet;
    private FamilyInsuranceHeaderView mFamilyInsuranceHeaderView;
    /**
     * Cached cells, where index equals position.
     */
    private List<View> mChildView = new ArrayList<View>(CustomStack.MAX_SIZE);

    public InsuranceContactViewAdapter() {
        super();
        mKeyStack = new CustomStack();
    }

    @Override
    public int getCount() {
        // Five keys or fewer give one cell each; six or more give MAX_SIZE cells, which are four
        // keys and the load-more cell.
        if (mKeyStack != null) {
            if (mKeyStack.hasMore()) {
                return CustomStack.MAX_SIZE;
            } else {
                return mKeyStack.size();
            }
        }

        return 0;
    }

    @Override
    public Object getItem(int position) {
        return mKeyStack.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position) {
        return getView(position, null, null);
    }

    public boolean hasMore() {
        return mKeyStack.hasMore();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        // A new view is appended at index mChildView.size(), so it lands at its own position only
        // when positions are first requested in order from 0. convertView and parent are ignored.
        if (mChildView.size() > position) {
            view = mChildView.get(position);
        } else {
            view = makeView(position);
            mChildView.add(view);
        }

        // When more keys exist than cells, position 4 always shows the load-more icon instead of a
        // key.
        if (hasMore() && position == CustomStack.MAX_SIZE - 1) {
            applyLoadMore(view);
        } else {
            String key = (String) getItem(position);
            applyData(view, key);
        }
        return view;
    }

    private LinearLayout makeView(int id) {
        LinearLayout layout = (LinearLayout) View.inflate(mFamilyInsuranceHeaderView.getContext(), R.layout.family_insurance_header_view_item, null);
        layout.setId(id);
        // Each cell takes a fifth of the screen width less 20dp; for example, a 1080px screen at
        // density 3 gives (1080 - 60) / 5 = 204px.
        int totalWidth = WindowUtils.getScreenWidth(mFamilyInsuranceHeaderView.getContext());
        int paddingSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, mFamilyInsuranceHeaderView.getResources().getDisplayMetrics());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((totalWidth - paddingSize) / 5, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(params);
        layout.setOnClickListener(mFamilyInsuranceHeaderView);
        return layout;
    }

    private void applyLoadMore(View view) {
        ImageView iv = (ImageView) view.findViewById(R.id.family_insurance_icon_criv);
        iv.setImageResource(R.drawable.gengduobeibaoren);
        TextView nameTv = (TextView) view.findViewById(R.id.family_insurance_name_tv);

        if (nameTv.getVisibility() == View.VISIBLE) {
            nameTv.setVisibility(View.GONE);
        }
    }

    private void applyData(View view, String key) {
        if (null != mInsuranceContactMap) {
            // A key missing from the map leaves the cell as it was; an empty list still sets the
            // label but keeps the old icon.
            List<InsuranceBean> InsuranceBeans = mInsuranceContactMap.get(key);
            if (null != InsuranceBeans) {
                ImageView icon = (ImageView) view.findViewById(R.id.family_insurance_icon_criv);
                InsuranceBean InsuranceBean = null;
                if (InsuranceBeans.size() > 0) {
                    InsuranceBean = InsuranceBeans.get(0);
                }

                if (null != InsuranceBean) {
                    String idCard = InsuranceBean.BIDCard;
                    String name = InsuranceBean.BInsured;
                    Bitmap bitmap;
                    Context context = mFamilyInsuranceHeaderView.getContext();
                    BXApplication application = (BXApplication) context.getApplicationContext();
                    // When the insured name matches the logged-in user's CName, the app-wide
                    // header image is used, or a default user drawable if none is loaded. Anyone
                    // else gets an icon chosen from the ID card number.
                    if (name.equals(DataManager.getUserInfo(context).CName)) {
                        if (application.headerImg != null) {
                            bitmap = application.headerImg;
                        } else {
                            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.number_touxiang_user);
                        }
                    } else {
                        int resId = Utils.getDefaultContactIcon(idCard);
                        bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
                    }
                    // The bitmap is scaled to 75dp square (225px at density 3) and wrapped in a
                    // round drawable.
                    RoundImageDrawable drawable = new RoundImageDrawable(ImageUtils.scaleBitmap(bitmap, 75 * BXApplication.getApplication().density, 75 * BXApplication.getApplication().density));
                    icon.setImageDrawable(drawable);
                }

                //初始化名字
                TextView nameTv = (TextView) view.findViewById(R.id.family_insurance_name_tv);
                // The key itself is the label; visibility is restored because a cached cell may
                // have been hidden earlier by applyLoadMore.
                nameTv.setText(key);
                if (nameTv.getVisibility() == View.GONE) {
                    nameTv.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void setInsuranceView(FamilyInsuranceHeaderView familyInsuranceHeaderView) {
        mFamilyInsuranceHeaderView = familyInsuranceHeaderView;
    }

    public void setInsuranceData(Map<String, List<InsuranceBean>> insuranceData) {
        setInsuranceData(insuranceData, 0);
    }

    public void setInsuranceData(Map<String, List<InsuranceBean>> insuranceData, String middleKey) {
        // An empty middle key falls back to selecting the first cell. Otherwise the window is
        // rebuilt around that key and its cell is selected.
        if (TextUtils.isEmpty(middleKey)) {
            setInsuranceData(insuranceData, 0);
        } else {
            refreshMap(insuranceData);
            insertKey(middleKey);
        }
    }

    public void setInsuranceData(Map<String, List<InsuranceBean>> insuranceData, int selectedItem) {
        refreshMap(insuranceData);

        // Clamps the selection into the window: 7 with four visible keys becomes 3, and an empty
        // window gives -1, which then becomes 0.
        if (selectedItem >= mKeyStack.size()) {
            selectedItem = mKeyStack.size() - 1;
        }

        notifyDataSetChanged(selectedItem < 0 ? 0 : selectedItem);
    }

    private void refreshMap(Map<String, List<InsuranceBean>> insruranceContact) {
        if (mInsuranceContactMap == null) {
            mInsuranceContactMap = new HashMap<String, List<InsuranceBean>>();
        }

        mInsuranceContactMap.clear();
        // Entries from the previous data are dropped, and each list is copied into a new
        // ArrayList, so later changes to the caller's lists don't reach this map.
        for (Map.Entry<String, List<InsuranceBean>> entry : insruranceContact.entrySet()) {
            List<InsuranceBean> list = entry.getValue();
            String key = entry.getKey();
            List<InsuranceBean> temp = new ArrayList<InsuranceBean>();
            temp.addAll(list);
            mInsuranceContactMap.put(key, temp);
        }

        Set<String> set = mInsuranceContactMap.keySet();

        if (mKeySet == null) {
            mKeySet = new ArrayList<String>();
        }

        mKeySet.clear();
        mKeySet.addAll(set);
        // mKeySet and the array passed to setData use the same ascending string order, so windows
        // built by setData and by reset follow one order.
        Collections.sort(mKeySet);
        String[] tKeySet = new String[set.size()];
        set.toArray(tKeySet);
        Arrays.sort(tKeySet); // 按照升序排序
        mKeyStack.setData(tKeySet);
    }

    public List<TextView> getTextViews(View parent) {
        List<TextView> textViews = new ArrayList<TextView>();
        TextView textView = (TextView) parent.findViewById(R.id.family_insurance_name_tv);
        textViews.add(textView);
        textView = (TextView) parent.findViewById(R.id.family_insurance_amount_tv);
        textViews.add(textView);

        return textViews;
    }

    public ImageView getIconView(View view) {
        return (ImageView) view.findViewById(R.id.family_insurance_icon_criv);
    }

    @Override
    public void notifyDataSetChanged() {
        notifyDataSetChanged(0);
    }

    public void notifyDataSetChanged(final int selectedItem) {
        if (mFamilyInsuranceHeaderView != null) {
            // Posted so the refresh runs on the header view's UI thread after current work;
            // nothing happens if setInsuranceView was never called.
            mFamilyInsuranceHeaderView.post(new Runnable() {
                @Override
                public void run() {
                    mFamilyInsuranceHeaderView.refresh(selectedItem);
                }
            });
        }
    }

    public int insertKey(String key) {
        // Recentres the window on key and selects the cell it lands in; the index is -1 when key
        // is not among the data.
        int index = mKeyStack.reset(key);
        notifyDataSetChanged(index);
        return index;
    }

    public boolean contains(String key) {
        int index = indexOf(key);

        //当存在其它key，并且在界面上看不到
        if (index == getCount() - 1 && hasMore()) {
            return false;
        }
        return mKeyStack.contains(key);
    }

    public int indexOf(String key) {
        return mKeyStack.indexOf(key);
    }


    /**
     * Holds the window of keys shown in the cells, in sorted order. mSize is the visible count,
     * and mHasMore is set when there are more keys than MAX_SIZE. setData, reset and compareKeys
     * rebuild the list by position.
     */
    public class CustomStack {

        public static final int MAX_SIZE = 5; //五个格子

        /**
         * Keys shown when the fifth cell is taken by load-more.
         */
        public static final int SIZE = MAX_SIZE - 1; //最多四个家庭保险联系人

        private List<String> mStack;
        private boolean mHasMore;
        /**
         * Visible key count; reset leaves it stale, and getItem refreshes it from the list size.
         */
        private int mSize;


        public CustomStack() {
            mStack = new LinkedList<String>();
        }

        //只保证SIZE个数据
        public void push(String key) {
            // Drops the last key only when the list already holds more than mSize, then appends
            // key.
            if (mStack.size() > mSize) {
                pop();
            }

            mStack.add(key);
        }

        //用中间的数据来重置stack里面的元素:返回中间元素在stack里的下标
        private int reset(String middleKey) {

            // Builds a window of size keys centred on middleKey where possible. With 10 keys (size
            // 4, halfIndex 2), index 5 starts at 3, giving keys 3-6 and returning 2; index 9
            // starts at 10 - 4 = 6 and returns 3; index 1 starts at 0 and returns 1. Without more
            // keys, the window is the whole list.
            int count = mKeySet.size(); //总的接触人个数
            int size = 0; //中间元素在界面显示那个格子上,最好是size/2
            if (mKeySet == null) {
                size = 0;
            } else if (mHasMore) {
                size = SIZE;
            } else {
                size = count;
            }

            mStack.clear();

            int halfIndex = size / 2;

            int middleKeyIndexInAll = mKeySet.indexOf(middleKey);

            int startInsertIndex;
            if (middleKeyIndexInAll - halfIndex <= 0) { //距离前面不足
                startInsertIndex = 0;
            } else if (middleKeyIndexInAll + halfIndex >= count) { //距离后面不足
                startInsertIndex = count - size;
            } else { //中间
                startInsertIndex = middleKeyIndexInAll - halfIndex;
            }

            while (mStack.size() < size) {
                mStack.add(mKeySet.get(startInsertIndex++));
            }

            // If middleKey is absent, its index is -1, so the window starts at 0 and -1 is
            // returned.
            return mStack.indexOf(middleKey);
        }

        public String pop() {
            String str = mStack.remove(mStack.size() - 1);
            return str;
        }

        public String getItem(int position) {
            // mSize is refreshed when it differs from the list size, for example after reset.
            // Positions are clamped into 0..mSize-1, and an empty window yields an empty string
            // rather than throwing.
            if (mSize != mStack.size()) {
                updateSize();
            }

            if (mSize == 0) {
                return "";
            }

            if (position < 0) {
                position = 0;
            }

            if (position >= mSize) {
                position = mSize - 1;
            }

            String str = mStack.get(position);

            return str;
        }

        public void updateSize() {
            // More than five listed keys count as four visible ones; otherwise every listed key is
            // visible.
            mSize = mStack.size() > MAX_SIZE ? SIZE : mStack.size();
        }

        public int size() {
            return mSize;
        }

        public boolean contains(String key) {
            return mStack.contains(key);
        }

        public int indexOf(String key) {
            return mStack.indexOf(key);
        }

        //更新
        public void setData(String[] keys) {
            // Six or more keys set mHasMore and show four; up to five keys are all shown. An empty
            // window takes the first size keys, while a filled one is reconciled so its existing
            // keys stay where possible.
            mHasMore = keys.length > MAX_SIZE; //是否有更多
            int size = 0;
            if (keys == null) {
                size = 0;
            } else if (mHasMore) {
                size = SIZE;
            } else {
                size = keys.length;
            }

            mSize = size;

            //没有原数据，直接添加
            if (mStack.size() <= 0) {
                addKeys(keys, size);
            } else {
                compareKeys(keys, size);
            }
        }

        private void addKeys(String[] keys, int size) {
            for (int i = 0; i < size; i++) {
                push(keys[i]);
            }
        }

        //对比数据
        private void compareKeys(String[] keys, int size) {

            List<String> allKeys = Arrays.asList(keys);

            List<String> list = mStack;
            Iterator<String> it = list.iterator();

            while (it.hasNext()) {
                String key = it.next();
                boolean stillExist = false;
                for (int i = 0; i < keys.length; i++) {
                    if (TextUtils.equals(key, keys[i])) {
                        stillExist = true;
                        break;
                    }
                }

                if (!stillExist) {
                    it.remove();
                }
            }

            // The window is only grown here, never trimmed.
            if (list.size() < size) {
                int stackSize = mStack.size();

                if (stackSize > 0) {
                    //从头开始
                    while (mStack.size() < size) {
                        int firstIndex = allKeys.indexOf(mStack.get(0)); //栈中第一个元素在所有元素中的下标
                        if (firstIndex > 0) { //将该元素前面的那个元素插入Stack
                            mStack.add(0, allKeys.get(firstIndex - 1));
                        } else {
                            int lastIndex = allKeys.indexOf(mStack.get(mStack.size() - 1));
                            // No earlier or later key is left to add, so the window stays shorter
                            // than size.
                            if (lastIndex >= allKeys.size() - 1) {
                                return;
                            }
                            mStack.add(mStack.size(), allKeys.get(lastIndex + 1));
                        }
                    }

                } else {
                    // Every previous key vanished, so the window refills with all keys, not only
                    // the first size; updateSize later caps the visible count at four.
                    for (int i = 0; i < keys.length; i++) {
                        mStack.add(keys[i]);
                    }
                }
            }
        }

        public void clear() {
            if (mStack != null) {
                mStack.clear();
            }
            // mHasMore keeps its last value until the next setData.
            mSize = 0;
        }

        public boolean hasMore() {
            return mHasMore;
        }
    }
}
