/*
 * Builds a tree of coverage amounts for one insurance type and shows it in a list. The host passes
 * the type through setType and a per-person map of premium results through setData. onInitData
 * then makes each person with a positive total a root node and flattens that person's grouped Info
 * lists into child nodes. Each child's value is its summed securityMoney. The nodes are sorted and
 * handed to PremiumItemAdapter. Critical-illness data gets an extra group level between person and
 * item, while other types hang their items straight under the person.
 */
package cn.zalsazo.baoxianguanjia.insurance.security;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.BaseFragment;
import cn.zalsazo.baoxianguanjia.base.tree.bean.PremiumTagBean;
import cn.zalsazo.baoxianguanjia.base.tree.bean.TagBean;
import cn.zalsazo.baoxianguanjia.home.PremiumCalculateHelper;
import cn.zalsazo.baoxianguanjia.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class InsuranceTypeFragment extends BaseFragment {
    /**
     * Compared with "重疾" to choose the three-level layout; any other value, or null, gives the
     * two-level layout.
     */
    private String mType;
    /**
     * Keyed by person name; when null, no nodes are built and the list is hidden.
     */
    private Map<String, PremiumCalculateHelper.CommonPremium> mCommonPremium;
    private ListView mRecyclerView;

    private Context context;

    @Override
    public View setContentView(LayoutInflater inflater) {
        context = getActivity();
        return inflater.inflate(R.layout.fragement_insurance_type, null);
    }

    @Override
    public void onInitViews() {
        // onInitData reads this view, so this lookup must have run before it.
        mRecyclerView = (ListView) findViewById(R.id.listview);
    }

    private List<PremiumTagBean> mNodeList;

    @Override
    public void onInitData() {
        mNodeList = new ArrayList<>();
        final boolean isStricken = "重疾".equals(mType);
        if (mCommonPremium != null) {
            for (Map.Entry<String, PremiumCalculateHelper.CommonPremium> entry : mCommonPremium.entrySet()) {
                String name = entry.getKey();
                PremiumCalculateHelper.CommonPremium value = entry.getValue();
                double count = Utils.string2Double(value.getTotal());
                // A person whose parsed total is zero or negative gets no nodes at all, so a total
                // of "0" leaves that person out entirely.
                if (count <= 0) continue;

                // Each PremiumTagBean pairs a node id with its parent's id; "root" marks a
                // top-level row, and the person's name is the id that children point to.
                mNodeList.add(new PremiumTagBean(name, "root", new TagBean(name, count + "")));

                for (final Map.Entry<String, Map<String, List<PremiumCalculateHelper.Info>>> entry2 : value.getResult().entrySet()) {
                    final String key = entry2.getKey();
                    Map<String, List<PremiumCalculateHelper.Info>> value1 = entry2.getValue();

                    if (value1 == null) continue;

                    // The group total adds every item's amount, including items too small to be
                    // shown.
                    double total = 0;

                    boolean isForceShow = false;
                    boolean hasChild = false;

                    for (Map.Entry<String, List<PremiumCalculateHelper.Info>> entry1 : value1.entrySet()) {
                        String k = entry1.getKey();
                        List<PremiumCalculateHelper.Info> v = entry1.getValue();
                        double n = add(v);

                        // The first Info's isShow decides whether an item with a zero amount still
                        // appears; a null or empty list counts as not forced.
                        if (v != null && v.size() > 0) {
                            isForceShow = v.get(0).isShow;
                        } else {
                            isForceShow = false;
                        }
                        total += n;
                        if (n > 0 || isForceShow) {
                            hasChild = true;
                            // critical illness items are nested one level deeper, under a group node
                            if (isStricken) {
                                // Example: person "A", group "G" and item "X" worth 20000 give
                                // node "X" under parent "GA", and after the loop node "GA" under
                                // "A" carries the group total. Joining group and person keeps
                                // group ids apart between people.
                                mNodeList.add(new PremiumTagBean(k, key + name, new TagBean(k, n + "")));
                            } else {
                                mNodeList.add(new PremiumTagBean(k, name, new TagBean(k, n + "")));
                            }
                        }
                    }
                    // A group node is added only when at least one of its items was added, so
                    // groups with nothing to show leave no header.
                    if (isStricken && hasChild) {
                        mNodeList.add(new PremiumTagBean(key + name, name, new TagBean(key, total + "")));
                    }
                }
            }
        }
        if(mNodeList == null || mNodeList.isEmpty()){
            mRecyclerView.setVisibility(View.GONE);
        }else {
            // Makes the list visible again when a later call finds data after an earlier empty
            // result hid it.
            if(mRecyclerView.getVisibility() == View.GONE) mRecyclerView.setVisibility(View.VISIBLE);
            Collections.sort(mNodeList);
            PremiumItemAdapter adapter = null;
            try {
                // Expand level 10 is deeper than the three levels built here. If the constructor
                // throws IllegalAccessException, adapter stays null and no adapter is set.
                adapter = new PremiumItemAdapter<>(mRecyclerView, mActivity, mNodeList, 10);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            if (adapter != null) {
                mRecyclerView.setAdapter(adapter);
            }
        }
    }

    /**
     * Parses and sums securityMoney with Utils.string2Double; null or empty gives 0.0, and "50000"
     * plus "30000" gives 80000.0.
     */
    private double add(List<PremiumCalculateHelper.Info> list) {
        if (list == null || list.isEmpty()) return 0.0;
        double total = 0.0;
        for (PremiumCalculateHelper.Info i : list) {
            total += Utils.string2Double(i.securityMoney);
        }
        return total;
    }

    @Override
    public void onInitListener() {

    }

    public void setType(String s) {
        mType = s;
    }

    public void setData(Map<String, PremiumCalculateHelper.CommonPremium> data) {
        mCommonPremium = data;
    }

}
