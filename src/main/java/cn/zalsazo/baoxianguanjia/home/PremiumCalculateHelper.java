/*
 * Sorts the user's in-force insurance policies into six benefit categories (critical illness,
 * medical, accident, death, pension, other) for each key of the grouped policy map and sums the
 * insured amounts per category. The constructor does all the work: init() filters the policy list,
 * UserDataManager groups it, and calculate() feeds every policy of a group through one fresh
 * CommonPremium of each kind. Five kinds match a policy's liabilities against either a JSON rule
 * string or a pension id list; a policy that none of them matches goes to OtherPremium. The
 * results stay in mDataMap and are read back through getByName, get and toKeyValue, which turn
 * each category's result into a total string.
 */
package cn.zalsazo.baoxianguanjia.home;

import cn.zalsazo.baoxianguanjia.application.BXApplication;
import cn.zalsazo.baoxianguanjia.base.POLICY;
import cn.zalsazo.baoxianguanjia.bean.InsuranceBean;
import cn.zalsazo.baoxianguanjia.bean.LiabilityBean;
import cn.zalsazo.baoxianguanjia.data.Policy;
import cn.zalsazo.baoxianguanjia.model.DataManager;
import cn.zalsazo.baoxianguanjia.model.UserDataManager;
import cn.zalsazo.baoxianguanjia.utils.JsonUtil;
import cn.zalsazo.baoxianguanjia.utils.LogUtils;
import cn.zalsazo.baoxianguanjia.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PremiumCalculateHelper {
    /**
     * Equals 31,104,000, which is 360 days counted in seconds; init() compares raw EndDate minus
     * StartDate with it, so the dates must be in that same unit for the one-year filter to mean
     * anything.
     */
    private int ONE_YEAR = 360 * 24 * 60 * 60;

    /**
     * Filled once by the constructor; maps each key from UserDataManager's grouping to its six
     * CommonPremium objects, already sorted by compareTo.
     */
    public Map<String, List<CommonPremium>> mDataMap;

    public PremiumCalculateHelper() {
        this.calculate();
    }

    /**
     * Linear search by tag; returns null for a null list or when no premium carries the tag, so
     * callers must check.
     */
    private CommonPremium get(List<CommonPremium> list, String s) {
        if (list != null) {
            for (CommonPremium premium : list) {
                if (s.equals(premium.tag)) {
                    return premium;
                }
            }
        }
        return null;
    }

    /**
     * Returns null for an unknown key, because it reads mDataMap directly.
     */
    public List<CommonPremium> getByName(String s) {
        return mDataMap.get(s);
    }

    /**
     * Takes one category across all groups: for the tag "医疗" it returns each key mapped to that
     * group's MedicalPremium, or to null if the tag is unknown.
     */
    public Map<String, CommonPremium> get(String s) {
        Map<String, CommonPremium> map = new HashMap<>(mDataMap.size());
        for (Map.Entry<String, List<CommonPremium>> entry : mDataMap.entrySet()) {
            String bName = entry.getKey();
            List<CommonPremium> cList = entry.getValue();
            map.put(bName, get(cList, s));
        }

        return map;
    }

    //遍历列表,条件满足的增加至对应的保险类别并计算
    private void calculate() {
        // The matchers below see only the policies that init() kept, grouped by the string keys
        // this call returns.
        Map<String, List<InsuranceBean>> map = UserDataManager.getAllContactByInsuranceListAndStatus(init());
        mDataMap = new HashMap<>(map.size());
        for (Map.Entry<String, List<InsuranceBean>> entry : map.entrySet()) {
            String bName = entry.getKey();
            List<InsuranceBean> bList = entry.getValue();
            // Each group gets its own six matchers, so results and totals never mix between
            // groups.
            List<CommonPremium> cList = new ArrayList<>(6);
            PremiumCalculateHelper.CommonPremium stricken = new StrickenPremium();
            PremiumCalculateHelper.CommonPremium medical = new MedicalPremium();
            PremiumCalculateHelper.CommonPremium accident = new AccidentPremium();
            PremiumCalculateHelper.CommonPremium dead = new DeadPremium();
            PremiumCalculateHelper.CommonPremium pasture = new PasturePremium();
            PremiumCalculateHelper.CommonPremium other = new OtherPremium();
            if (bList != null) {
                for (InsuranceBean insurance : bList) {
                    LogUtils.d("PremiumCalculateHelper/debug", "=================保单名====================");
                    LogUtils.d("PremiumCalculateHelper/debug", insurance.Name);
                    LogUtils.d("PremiumCalculateHelper/debug", "=================保单名====================");
                    // All five matchers run on every policy and none of them stops the others, so
                    // one policy can add amounts to several categories at once, for example a
                    // critical-illness and a death benefit.
                    boolean strickenMatched = stricken.calculate(insurance);
                    boolean medicalMatched = medical.calculate(insurance);
                    boolean accidentMatched = accident.calculate(insurance);
                    boolean deadMatched = dead.calculate(insurance);
                    boolean pastureMatched = pasture.calculate(insurance);

                    // PasturePremium counts as a match here, so a policy with only pension
                    // liabilities does not also fall into the other category.
                    if (!strickenMatched && !medicalMatched && !accidentMatched && !deadMatched && !pastureMatched) {
                        //以上类别都不匹配时归入其他
                        other.calculate(insurance);
                    }
                }
            }

            cList.add(stricken);
            cList.add(medical);
            cList.add(accident);
            cList.add(dead);
            cList.add(pasture);
            cList.add(other);

            // Puts the six entries in the order of POLICY.Premium.getArray() instead of the order
            // they were added in.
            Collections.sort(cList);
            mDataMap.put(bName, cList);
        }
    }

    //满足以下的,保单预处理
    private List<InsuranceBean> init() {
        // Keeps a policy only when its status parses to 4 and its coverage runs at least ONE_YEAR;
        // anything else never reaches any matcher.
        Policy policy = new Policy();
        List<InsuranceBean> allList = policy.getList();
        List<InsuranceBean> protectingList = new ArrayList<>();
        for (int i = 0, j = allList.size(); i < j; i++) {
            InsuranceBean insuranceBean = allList.get(i);
            if (Utils.String2Int(insuranceBean.Status) == 4) {//1.保障中
                long endDate = Utils.String2Long(insuranceBean.EndDate);
                long startDate = Utils.String2Long(insuranceBean.StartDate);
                // Example: StartDate 0 and EndDate 31,104,000 give a period equal to ONE_YEAR, so
                // the policy is kept; one unit less and it is dropped.
                long period = endDate - startDate;
                if (period >= ONE_YEAR) {//2.保单周期>=1年
                    protectingList.add(insuranceBean);
                }
            }
        }

        return protectingList;
    }

    //所有被保人各类别金额之和
    public Map<String, String> toKeyValue() {
        Map<String, String> map = new HashMap<>(6);
        for (Map.Entry<String, List<CommonPremium>> entry : mDataMap.entrySet()) {
            List<CommonPremium> mLists = entry.getValue();
            // Each getTotal string is parsed again and added to what is already stored for the
            // tag; for two groups with 100.0 and 50.0 under "身价" the entry becomes "150.0".
            for (CommonPremium premium : mLists) {
                put(map, premium.tag, premium.getTotal());
            }
        }

        return map;
    }

    //指定被保人各类别金额
    public Map<String, String> toKeyValue(String s) {
        // An unknown key gives an empty map rather than null, because the lookup result is
        // checked.
        Map<String, String> map = new HashMap<>(6);
        List<CommonPremium> mLists = mDataMap.get(s);
        if (mLists != null) {
            for (CommonPremium premium : mLists) {
                map.put(premium.tag, premium.getTotal());
            }
        }
        return map;
    }

    /**
     * Read, add and write back as strings; the stored value always comes from "" + double, e.g.
     * "150.0".
     */
    private void put(Map<String, String> map, String s1, String s2) {
        double one = Utils.string2Double(map.get(s1));
        double two = Utils.string2Double(s2);
        double total = one + two;
        map.put(s1, "" + total);
    }

    /**
     * ADD sums the amounts of every entry in a category; MAX keeps only the largest entry sum, see
     * getTotal.
     */
    public enum TOTAL_RULE {
        ADD, MAX
    }

    /**
     * One recorded amount for one matched rule entry or policy; isAddTotal and isShow are copied
     * from the rule that produced it.
     */
    public static class Info {
        public String securityMoney;//保额
        public String bName;
        public boolean isAddTotal = true;//是否计入总额
        public boolean isShow = false;//是否显示
    }


    //匹配成功的类型
    //1.对应的保单,如果选择组合中的则多个
    //2.满足的条件
    //3.保险金额
    public abstract class CommonPremium implements Comparable<CommonPremium> {
        /**
         * Category name, set by initTag() in the constructor; toKeyValue and compareTo use it as
         * the key.
         */
        public String tag = "";
        protected TOTAL_RULE totalRule = TOTAL_RULE.ADD;
        /**
         * Category name, then rule entry name or policy key, then the Info list; lists only grow,
         * because each matched policy appends to them.
         */
        protected Map<String, Map<String, List<Info>>> result = new HashMap<>(1);

        /**
         * Both calls are overridden in subclasses and run before the subclass's own field
         * initializers, so overrides may only set tag and totalRule and must not read fields such
         * as rule or idList.
         */
        public CommonPremium() {
            initTag();
            setTotalRule();
        }

        public abstract String getRule();

        public TOTAL_RULE getTotalRule() {
            return totalRule;
        }

        //Map的key是大类,value也是Map,其key为小类

        public Map<String, Map<String, List<Info>>> getResult() {
            return result;
        }

        /**
         * By default the rule's categories come in whatever order JSONObject.keys() gives;
         * StrickenPremium fixes the order, which its cancer logic depends on.
         */
        public Iterator<String> sortKey(JSONObject object) {
            return object.keys();
        }

        //盘判断,是否满足某个保责条件,逻辑不要乱
        protected boolean calculate(InsuranceBean insuranceBean) {
            String tag = "PremiumCalculateHelper/debug";
            boolean isMatcher = false;//是否匹配
            // OtherPremium and PasturePremium have no rule and override this method, so this early
            // exit keeps the generic matcher from running for them.
            if (getRule() == null) {
                return false;
            }

            List<LiabilityBean> liabilityBeanList = insuranceBean.getTagInfo();
            // Liabilities are compared in their sorted order, and the first one that matches an
            // entry is the only amount recorded for that entry.
            Collections.sort(liabilityBeanList);

            if (liabilityBeanList == null || liabilityBeanList.isEmpty()) {
                return false;
            }
            try {
                // Set after the 重疾（非癌症） category has matched; from then on the following
                // categories only look at the 肝癌 and 肺癌 entries.
                boolean isStrickenMatcher = false;//记录是否满足重疾匹配,只要一个都不满足就向下匹配
                JSONObject jsonObject = new JSONObject(getRule());
                Iterator<String> categories = sortKey(jsonObject);
                while (categories.hasNext()) {
                    String category = categories.next();
                    LogUtils.d(tag, "category-------->" + category);
                    // The only category name that can set isStrickenMatcher; only
                    // StrickenPremium's rule contains it.
                    boolean isStricken = category.equals("重疾（非癌症）");
                    JSONObject categoryRules = jsonObject.getJSONObject(category);
                    Iterator<String> tags = categoryRules.keys();

                    // Collects this category's matches for this one policy, and putMap merges them
                    // into result once the category is done.
                    Map<String, List<Info>> map = new HashMap<>(1);//Map的值限制为一个,只要满足就加上
                    while (tags.hasNext()) {
                        String entryName = tags.next();
                        LogUtils.d(tag, "    " + "entryName-------->" + entryName);

                        boolean isSpecialCancer = false;
                        if (entryName.equals("肝癌") || entryName.equals("肺癌")) {//值为肺癌/肝癌木有
                            isSpecialCancer = true;
                        }

                        // Example for StrickenPremium: if a liability tagged 重疾 matched first,
                        // then in 癌症 the entries 癌症确诊赔付 and 轻度癌症确诊赔付 are skipped while 肺癌 and 肝癌
                        // are still checked.
                        if (!isStrickenMatcher || isSpecialCancer) {//只要一个都不满足就向下匹配,获取肝癌和肺癌
                            JSONObject entryRule = categoryRules.getJSONObject(entryName);
                            // Rule flags and their defaults when absent: addToTotal true, equal
                            // true, isTag true, isShow false.
                            boolean addToTotal = true;//默认开启
                            if (entryRule.has("addToTotal")) {
                                addToTotal = entryRule.getBoolean("addToTotal");
                            }
                            boolean equal = true;
                            if (entryRule.has("equal")) {
                                equal = entryRule.getBoolean("equal");
                            }

                            boolean isTag = true;
                            if (entryRule.has("isTag")) {
                                isTag = entryRule.getBoolean("isTag");
                            }

                            boolean isShow = false;//默认false
                            if (entryRule.has("isShow")) {
                                isShow = entryRule.getBoolean("isShow");
                            }

                            // tags is required in every entry; a missing key throws JSONException,
                            // which ends this policy's matching for all later categories.
                            JSONArray tagsArray = entryRule.getJSONArray("tags");
                            JSONArray units = entryRule.has("units") ? entryRule.getJSONArray("units") : null;
                            int length = liabilityBeanList.size();

                            LogUtils.d(tag, "    " + "tagArray --- " + tagsArray.toString());
                            LogUtils.d(tag, "    " + "unitArray --- " + ((units != null) ? units.toString() : ""));//取出单位判断
                            LogUtils.d(tag, "|-----------------------------------------------------------------------------");
                            //变量遍历求得金额,满足只要一个就可以,剩下一个是必访,从而有金额
                            for (int index = 0; index < length; index++) {
                                LiabilityBean liabilityBean = liabilityBeanList.get(index);
                                //tag支持设置多个,取值时候依次判断
                                boolean isEquals = false;

                                LogUtils.d(tag, "|    " + "units --- " + ((liabilityBean.units != null) ? liabilityBean.units.toString() : ""));//取出单位判断
                                LogUtils.d(tag, "|    " + "tags --- " + liabilityBean.tags.toString());//条款区名称判断
                                LogUtils.d(tag, "|-----------------------------------------------------------------------------");

                                //必访,满足其中就匹配成功
                                if (liabilityBean.units != null && units != null) {//两者都有单位时按单位比对,否则按标签比对
                                    for (int i = 0, j = units.length(); i < j; i++) {
                                        String s = units.getString(i);
                                        isEquals = liabilityBean.units.contains(s);
                                        if (isEquals) {
                                            break;
                                        }
                                    }
                                } else {
                                    for (int i = 0, j = tagsArray.length(); i < j; i++) {
                                        String s = tagsArray.getString(i);
                                        // equal with isTag checks the liability's tag list; equal
                                        // without isTag needs an exact shortName; equal false
                                        // checks whether shortName contains the text, which is how
                                        // the 肺癌 and 肝癌 entries match.
                                        if (equal) {
                                            if (isTag) {
                                                isEquals = liabilityBean.tags.contains(s);
                                            } else {
                                                isEquals = liabilityBean.shortName.equals(s);
                                            }
                                        } else {//包含
                                            isEquals = liabilityBean.shortName.contains(s);
                                        }

                                        if (isEquals) {
                                            break;
                                        }
                                    }
                                }

                                //满足条件,添加至Map,用于UI显示
                                if (isEquals || ((length - 1 == index) && isShow)) {
                                    Info info = new Info();
                                    info.isAddTotal = addToTotal;
                                    // The amount comes from the matching liability itself, not
                                    // from the whole policy's SecurityMoney.
                                    info.securityMoney = isEquals ? liabilityBean.SecurityMoney : "0";
                                    info.bName = insuranceBean.BInsured;
                                    info.isShow = isShow;
                                    List<Info> list = map.get(entryName);
                                    if (list == null) {
                                        list = new ArrayList<>();
                                    }
                                    list.add(info);
                                    map.put(entryName, list);

                                    if (isEquals) {//既然已经匹配成功,就不需要匹配剩下的了
                                        isMatcher = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Runs even when nothing matched, so every category the rule walks appears in
                    // result, possibly with an empty map.
                    putMap(result, category, map);
                    // isMatcher covers all categories seen so far; because StrickenPremium walks
                    // 重疾（非癌症） first, here it means exactly that this category matched.
                    if (isStricken && isMatcher) {//记录一个标志
                        isStrickenMatcher = true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtils.d(tag, "isMatcher ====》 " + isMatcher);
            return isMatcher;
        }

        /**
         * Appends instead of replacing, so Infos of earlier policies under the same entry name are
         * kept.
         */
        private void put(Map<String, List<Info>> map, String key, List<Info> list) {
            if (list != null) {
                List<Info> infoList = map.get(key);
                if (infoList == null) {
                    infoList = new ArrayList<>();
                }
                infoList.addAll(list);
                map.put(key, infoList);
            }
        }

        /**
         * Merges one policy's category map into the shared result, creating the category map the
         * first time it is seen.
         */
        private void putMap(Map<String, Map<String, List<Info>>> map, String key, Map<String, List<Info>> mapChild) {
            Map<String, List<Info>> map1 = map.get(key);
            if (map1 == null) {
                map1 = new HashMap<>();
            }

            for (Map.Entry<String, List<Info>> entry : mapChild.entrySet()) {
                String s1 = entry.getKey();
                List<Info> info = entry.getValue();
                put(map1, s1, info);
            }

            map.put(key, map1);
        }

        /**
         * Same string add-up as the outer put, with protected access for subclasses.
         */
        protected void put(Map<String, String> map, String s1, String s2) {
            double one = Utils.string2Double(map.get(s1));
            double two = Utils.string2Double(s2);
            double total = one + two;
            map.put(s1, "" + total);
        }

        protected abstract void initTag();

        /**
         * For each entry, adds the amounts of the Infos marked isAddTotal, then combines the entry
         * sums by totalRule; for example, accident entries summing 150000 and 200000 give
         * "200000.0" under MAX and "350000.0" under ADD.
         */
        public String getTotal() {
            if (!result.isEmpty()) {
                double total = 0;
                for (Map.Entry<String, Map<String, List<Info>>> entry : result.entrySet()) {
                    Map<String, List<Info>> map = entry.getValue();
                    // putMap never stores a null map, so this early "0" only matters if result is
                    // filled some other way.
                    if (map == null) {
                        return "0";
                    }
                    for (Map.Entry<String, List<Info>> entry1 : map.entrySet()) {
                        List<Info> list = entry1.getValue();
                        if (list != null) {
                            double sum = 0;
                            for (Info info : list) {
                                if (info.isAddTotal) {
                                    sum += Utils.string2Double(info.securityMoney);
                                }
                            }

                            if (totalRule == TOTAL_RULE.MAX) {
                                total = total < sum ? sum : total;
                            } else {
                                total += sum;
                            }
                        }
                    }
                }
                return "" + total;
            } else {
                return "0";
            }
        }

        /**
         * Empty by default, leaving ADD in place; subclasses override it to pick MAX.
         */
        public void setTotalRule() {
        }

        @Override
        public int compareTo(CommonPremium o) {
            String v1 = this.tag;
            String v2 = o.tag;
            String[] array = POLICY.Premium.getArray();
            int i1 = 0, i2 = 0;
            for (int i = 0; i < array.length; i++) {
                String name = array[i];
                if (name.equals(v1)) {
                    i1 = i;
                }
                if (name.equals(v2)) {
                    i2 = i;
                }
            }

            return i1 - i2;
        }
    }

    //身价
    public class DeadPremium extends CommonPremium {
        //        {“条款区名称如重疾（非癌症）":{"分类如：身故保障":{"keys 以下是 ":["身故","身故全残","疾病身故等list"],"values如单位id=？？":["？？的值转字符串","175"],
        // 是否展示：isShow":Bool,"金额是否计入总和：addToTotal":是否Bool,"比对方式：equal":Bool,"是否比对标签tagName：isTag":Bool},}}
        private String rule = "{" +
                "\"非意外身故保障\":{" +
                "    \"非意外身故保障\":{" +
                "        \"isShow\":true," +
                "        \"tags\":[\"身故\",\"身故全残\",\"疾病身故\"]," +
                "        \"units\":[\"175\"]" +
                "    }" +
                "}" +
                "}";

        public DeadPremium() {
            super();
        }

        @Override
        protected void initTag() {
            tag = "身价";
        }

        @Override
        public String getRule() {
            return rule;
        }
    }

    //意外风险
    public class AccidentPremium extends CommonPremium {
        /**
         * Five accident categories with one entry each; 综合意外 appears in every tag list, so one
         * liability tagged that way with no units matches all five, and the MAX rule keeps the
         * total from counting it five times.
         */
        private String rule = "{" +
                "\"航空意外保障\":{" +
                "    \"航空意外保障\":{" +
                "        \"equal\":true," +
                "        \"tags\":[\"航空意外\",\"综合意外\"]," +
                "        \"units\":[\"98\"]" +
                "    }" +
                "}, " +
                "\"水陆公共交通意外保障\":{" +
                "    \"水陆公共交通意外保障\":{" +
                "        \"equal\":true," +
                "        \"tags\":[\"公共交通\",\"综合意外\"]," +
                "        \"units\":[\"82\"]" +
                "    }" +
                "}, " +
                "\"私家车意外保障\":{" +
                "    \"私家车意外保障\":{" +
                "        \"equal\":true," +
                "        \"tags\":[\"私家车\",\"综合意外\"]," +
                "        \"units\":[\"743\"]" +
                "    }" +
                "}, " +
                "\"自然灾害意外保障\":{" +
                "    \"自然灾害意外保障\":{" +
                "        \"equal\":true," +
                "        \"tags\":[\"自然灾害\",\"综合意外\"]," +
                "        \"units\":[\"128\"]" +
                "    }" +
                "}, " +
                "\"其他意外保障\":{" +
                "    \"其他意外保障\":{" +
                "        \"equal\":true," +
                "        \"tags\":[\"一般意外\",\"综合意外\"]," +
                "        \"units\":[\"138\"]" +
                "    }" +
                "}" +
                "}";

        public AccidentPremium() {
            super();
        }

        @Override
        public String getRule() {
            return rule;
        }

        @Override
        public void setTotalRule() {
            // Takes the largest entry sum instead of adding the different accident scenarios
            // together.
            totalRule = TOTAL_RULE.MAX;
        }

        @Override
        protected void initTag() {
            tag = "意外";
        }
    }

    //医疗保障
    public class MedicalPremium extends CommonPremium {
        /**
         * Only the two hospital entries count toward the total; the two accident entries are
         * stored with isAddTotal false and are left out of getTotal.
         */
        private String rule = "{" +
                "\"一般疾病住院最高报销\":{" +
                "    \"一般疾病住院最高报销\":{" +
                "        \"isShow\":true," +
                "        \"addToTotal\":true," +
                "        \"tags\":[\"住院医疗\",\"疾病住院医疗\",\"普通住院\"]" +
                "    }" +
                "}, " +
                "\"重大疾病住院报销\":{" +
                "    \"重大疾病住院报销\":{" +
                "        \"isShow\":true," +
                "        \"addToTotal\":true," +
                "        \"tags\":[\"住院医疗\",\"疾病住院医疗\",\"重疾住院\"]" +
                "    }" +
                "}, " +
                "\"意外医疗最高报销\":{" +
                "    \"意外医疗最高报销\":{" +
                "        \"addToTotal\":false," +
                "        \"tags\":[\"意外医疗\"]" +
                "    }" +
                "}, " +
                "\"意外住院每日津贴\":{" +
                "    \"意外住院每日津贴\":{" +
                "        \"addToTotal\":false," +
                "        \"tags\":[\"意外住院津贴\",\"住院津贴\"]" +
                "    }" +
                "}" +
                "}";

        public MedicalPremium() {
            super();
        }

        @Override
        public String getRule() {
            return rule;
        }

        @Override
        public void setTotalRule() {
            // MAX keeps the larger of the two counted hospital limits rather than adding them.
            totalRule = TOTAL_RULE.MAX;
        }

        @Override
        protected void initTag() {
            tag = "医疗";
        }
    }

    //重疾保障
    public class StrickenPremium extends CommonPremium {
        /**
         * Non-cancer first, then cancer; the 肺癌 and 肝癌 entries match shortName by substring and
         * are listed but kept out of the total.
         */
        private String rule = "{" +
                "\"重疾（非癌症）\":{" +
                "    \"轻度重疾确诊赔付\":{" +
                "        \"isShow\":true," +
                "        \"addToTotal\":true," +
                "        \"tags\":[\"轻症重疾\"]" +
                "    }," +
                "    \"重疾确诊赔付\":{" +
                "        \"isShow\":true," +
                "        \"addToTotal\":true," +
                "        \"tags\":[\"重疾\"]" +
                "    }" +
                "}," +
                "\"癌症\":{" +
                "    \"癌症确诊赔付\":{" +
                "        \"addToTotal\":true," +
                "        \"tags\":[\"癌症\"],\"units\":[\"204\"]" +
                "    }," +
                "    \"轻度癌症确诊赔付\":{" +
                "        \"addToTotal\":true," +
                "        \"tags\":[\"轻症癌症\"],\"units\":[\"832\"]" +
                "    }," +
                "    \"肺癌\":{" +
                "        \"isTag\":false," +
                "        \"equal\":false," +
                "        \"addToTotal\":false," +
                "        \"tags\":[\"肺癌\"],\"units\":[\"179\"]" +
                "    }," +
                "    \"肝癌\":{" +
                "        \"isTag\":false," +
                "        \"equal\":false," +
                "        \"addToTotal\":false," +
                "        \"tags\":[\"肝癌\"],\"units\":[\"178\"]" +
                "    }" +
                "}" +
                "}";

        @Override
        public Iterator<String> sortKey(JSONObject jsonObject) {
            List<String> list = new LinkedList<>();
            list.add("重疾（非癌症）");
            list.add("癌症");
            return list.iterator();
        }

        public StrickenPremium() {
            super();
        }

        @Override
        public String getRule() {
            return rule;
        }

        @Override
        protected void initTag() {
            tag = "重疾";
        }
    }

    //默认替补
    public class OtherPremium extends CommonPremium {

        @Override
        public String getRule() {
            return null;
        }

        @Override
        protected boolean calculate(InsuranceBean insuranceBean) {
            Map<String, List<Info>> map = new HashMap<>();
            String key = insuranceBean.Name;
            Info info = new Info();
            info.securityMoney = insuranceBean.SecurityMoney;
            info.bName = insuranceBean.BInsured;
            List<Info> list = new ArrayList<>(1);
            list.add(info);
            map.put(key, list);
            result.put(key + result.size(), map);
            return false;
        }

        public OtherPremium() {
            super();
        }

        @Override
        protected void initTag() {
            tag = "其他";
        }
    }

    //养老保障
    public class PasturePremium extends CommonPremium {
        /**
         * Pension liability ids from DataManager; filled when each PasturePremium is created,
         * which happens once per group in calculate().
         */
        List<String> idList = DataManager.parseCategory(BXApplication.getApplication(), "养老");

        @Override
        public String getRule() {
            return null;
        }

        @Override
        protected boolean calculate(InsuranceBean insuranceBean) {
            JSONArray array = insuranceBean.Liabilitys;
            boolean isMatcher = false;
            if (array != null) {
                outer:
                for (int i = 0; i < array.length(); i++) {
                    try {
                        JSONObject object = array.getJSONObject(i);
                        JSONArray tagInfo = object.getJSONArray("LiabilityTagInfo");
                        for (int j = 0; j < tagInfo.length(); j++) {
                            JSONObject jsonObject = tagInfo.getJSONObject(j);
                            String id = JsonUtil.getValue(jsonObject, "id");
                            if (idList.contains(id)) {
                                isMatcher = true;
                                break outer;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (isMatcher) {
                // Amount taken from the first LiabilityBean returned for the pension ids; the key
                // uses the same name-plus-size scheme as OtherPremium so repeated policy names
                // stay apart.
                List<LiabilityBean> liabilityBeanList = insuranceBean.getTagInfo(idList);
                //choose one
                String key = insuranceBean.Name;
                Map<String, List<Info>> map = new HashMap<>();
                Info info = new Info();
                info.securityMoney = liabilityBeanList.get(0).SecurityMoney;
                info.bName = insuranceBean.BInsured;
                List<Info> list = new ArrayList<>(1);
                list.add(info);
                map.put(key, list);
                result.put(key + result.size(), map);
            }
            return isMatcher;
        }

        public PasturePremium() {
            super();
        }

        @Override
        protected void initTag() {
            tag = "养老";
        }
    }
}
