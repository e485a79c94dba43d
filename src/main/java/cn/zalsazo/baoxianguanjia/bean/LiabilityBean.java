/*
 * Holds one liability decoded by InsuranceBean and orders liabilities so the larger SecurityMoney
 * comes first.
 */
package cn.zalsazo.baoxianguanjia.bean;

import cn.zalsazo.baoxianguanjia.utils.Utils;

import java.util.List;

public class LiabilityBean implements Comparable {

    public String id, companyName, Pid, liability, productName, shortName, SecurityMoney;
    public List<String> tags;
    public List<String> units;

    @Override
    public int compareTo(Object another) {
        int returnInt = 0;
        if (another instanceof LiabilityBean) {
            LiabilityBean liability = (LiabilityBean) another;
            // gap is other minus this: 500 against 200 gives 1 for the 200 bean, placing it after;
            // non-LiabilityBean arguments compare as 0.
            double gap = Utils.string2Double(liability.SecurityMoney)
                    - Utils.string2Double(this.SecurityMoney);
            if (gap > 0) {
                returnInt = 1;
            } else if (gap < 0) {
                returnInt = -1;
            }
        }
        return returnInt;
    }
}
