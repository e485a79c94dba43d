/*
 * Shows one person's coverage analysis as a chart header above an expandable list of amounts. The
 * person's name comes from the "bName" intent extra. initData asks PremiumCalculateHelper for that
 * person's results, one CommonPremium per coverage tag, and builds a flat list of PremiumTagBean
 * nodes. PersonalPremiumAdapter then arranges those nodes as a tree. Each tag becomes a root row,
 * and critical-illness data adds a group level beneath it. A root's amount is either a sum of
 * selected items or the helper's own total.
 */
package cn.zalsazo.baoxianguanjia.insurance.security;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.zalsazo.baoxianguanjia.R;
import cn.zalsazo.baoxianguanjia.base.BaseActivity;
import cn.zalsazo.baoxianguanjia.base.tree.bean.PremiumTagBean;
import cn.zalsazo.baoxianguanjia.base.tree.bean.TagBean;
import cn.zalsazo.baoxianguanjia.home.PremiumCalculateHelper;
import cn.zalsazo.baoxianguanjia.home.chart.FamilyProtectChartView;
import cn.zalsazo.baoxianguanjia.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PersonPolicyAnalysisActivity extends BaseActivity {

    private ListView mListView;
    private List<PremiumTagBean> mNodeList;

    private String bName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_policy_analysis);
        bName = getIntent().getStringExtra("bName");
        if (bName == null) {
            finish();
        }

        enableSystemBarTint();

        setLeft(true, true, "个人保障分析");

        FamilyProtectChartView chartView = new FamilyProtectChartView(this, bName);
        mListView = (ListView) findViewById(R.id.listview);
        // The chart becomes part of the list, so hiding the list for empty data below also hides
        // the chart.
        mListView.addHeaderView(chartView.getContent());

        // Must run before the emptiness check below, which reads mNodeList.
        initData();

        if (mNodeList.isEmpty()) {
            mListView.setVisibility(View.GONE);
        } else {
            try {
                // Expand level 10 is deeper than the three levels initData builds.
                PersonalPremiumAdapter adapter = new PersonalPremiumAdapter<>(mListView, this, mNodeList, 10);
                mListView.setAdapter(adapter);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

    }

    private void initData() {
        mNodeList = new ArrayList<>();
        PremiumCalculateHelper helper = new PremiumCalculateHelper();
        List<PremiumCalculateHelper.CommonPremium> commonPremiumList = helper.getByName(bName);
        if (commonPremiumList != null) {
            for (PremiumCalculateHelper.CommonPremium commonPremium : commonPremiumList) {
                Map<String, Map<String, List<PremiumCalculateHelper.Info>>> result = commonPremium.getResult();
                String tag = commonPremium.tag;
                // The root amount sums only items whose first Info has isAddTotal set, while each
                // group's count sums all of its items.
                double largeCount = 0;
                final boolean isStricken = "重疾".equals(tag);
                boolean isForceShow = false;

                for (Map.Entry<String, Map<String, List<PremiumCalculateHelper.Info>>> e1 : result.entrySet()) {
                    double count = 0;
                    // Group count and forced visibility reset for every group.
                    boolean isGroupForceShow = false;
                    final String k1 = e1.getKey();
                    Map<String, List<PremiumCalculateHelper.Info>> value = e1.getValue();
                    // A null or empty group adds nothing, not even a header row.
                    if (value == null || value.isEmpty()) continue;
                    for (Map.Entry<String, List<PremiumCalculateHelper.Info>> e2 : value.entrySet()) {
                        final String k2 = e2.getKey();
                        List<PremiumCalculateHelper.Info> list = e2.getValue();

                        double total = add(list);

                        if (list != null && list.size() > 0) {
                            isForceShow = list.get(0).isShow;
                        } else {
                            isForceShow = false;
                        }

                        // Defaults to true so a null or empty list still counts, though it
                        // contributes 0.
                        boolean isAddTotal = true;

                        if (list != null && list.size() > 0) {
                            isAddTotal = list.get(0).isAddTotal;
                        }

                        // Example: items of 30000 with isAddTotal true and 20000 with isAddTotal
                        // false give a group count of 50000 but add only 30000 to the root.
                        count += total;
                        if (isAddTotal) {
                            largeCount += total;
                        }
                        if (total > 0 || isForceShow) {
                            // OR-ing keeps the group header if any of its items was forced shown,
                            // even when every amount is zero.
                            isGroupForceShow |= isForceShow;
                            if (isStricken) {
                                // Critical-illness items hang under the group id k1 + tag, which
                                // the group node added after the loop carries; other tags put
                                // items directly under the tag.
                                mNodeList.add(new PremiumTagBean(k2, k1 + tag, new TagBean(k2, total + "")));
                            } else {
                                mNodeList.add(new PremiumTagBean(k2, tag, new TagBean(k2, total + "")));
                            }
                        }
                    }

                    if (isStricken && (isGroupForceShow || count > 0)) {
                        mNodeList.add(new PremiumTagBean(k1 + tag, tag, new TagBean(k1, count + "")));
                    }

                }

                // Under the MAX rule the summed value is discarded and the helper's total string
                // is used for the root instead.
                if (commonPremium.getTotalRule() == PremiumCalculateHelper.TOTAL_RULE.MAX) {
                    largeCount = Utils.string2Double(commonPremium.getTotal());
                }
                // A root is added for every tag, even with a zero amount, and it is added after
                // its children in the list.
                mNodeList.add(new PremiumTagBean(tag, "root", new TagBean(tag, largeCount + "")));

            }
        }

    }

    private double add(List<PremiumCalculateHelper.Info> list) {
        if (list == null || list.isEmpty()) return 0.0;
        double total = 0.0;
        for (PremiumCalculateHelper.Info i : list) {
            total += Utils.string2Double(i.securityMoney);
        }
        return total;
    }

}
