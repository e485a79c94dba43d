/*
 * Holds one insurance policy parsed from a JSON object and derives lists from its embedded
 * liability array. The JSON constructor copies each key into a public field, keeping Liabilitys,
 * imagesUrl, imagesUrlThumb and SpecilInfo as raw org.json values. Both getTagInfo overloads and
 * getInsuranceTags walk Liabilitys afresh on each call, building LiabilityBean objects or a
 * distinct list of tag names. compareTo and two static comparators order policies, and getPayed
 * sums two amounts read from SpecilInfo.
 */
package cn.zalsazo.baoxianguanjia.bean;

import android.text.TextUtils;

import cn.zalsazo.baoxianguanjia.utils.JsonUtil;
import cn.zalsazo.baoxianguanjia.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * compareTo ranks beans through idCardRank, so a bean whose BType parses to 0 with a non-empty
 * BIDCard sorts ahead of all others.
 */
public class InsuranceBean implements Serializable, Comparable {

    private static final long serialVersionUID = 5350923855075303283L;

    public String BXGSid = "", Company = "", Version;
    public String BIDCard = "", BInsured = "", BPhone = "", Applicant = "",
            APhone = "", AIDCard = "";
    public String Name = "", SecurityMoney = "", Status = "", StartDate = "", EndDate = "", PolicyUrl = "";
    public String AType = ""; // 0个人 1 公司
    public String BType = ""; // 0个人 1 公司
    public String AddTime = "";
    public JSONArray imagesUrl = new JSONArray();
    public JSONArray imagesUrlThumb = new JSONArray();
    public String CurrencyString = "";
    public String id;
    public String remark = "";


    public int BPid;
    public String CurrencyType;
    public String SpecilType;
    public JSONObject SpecilInfo = new JSONObject();
    /**
     * Null in a bean from the no-argument constructor; getTagInfo then returns an empty list and
     * getInsuranceTags an empty array.
     */
    public JSONArray Liabilitys;

    /**
     * Field initializers run first and are overwritten here, so their defaults hold only for the
     * no-argument constructor; Version is not read and stays null.
     */
    public InsuranceBean(JSONObject insuranceJSON) {
        BXGSid = JsonUtil.getValue(insuranceJSON, "BXGSid");
        Company = JsonUtil.getValue(insuranceJSON, "Company");
        BIDCard = JsonUtil.getValue(insuranceJSON, "BIDCard");
        BInsured = JsonUtil.getValue(insuranceJSON, "BInsured");
        BPhone = JsonUtil.getValue(insuranceJSON, "BPhone");
        Applicant = JsonUtil.getValue(insuranceJSON, "Applicant");
        APhone = JsonUtil.getValue(insuranceJSON, "APhone");
        AIDCard = JsonUtil.getValue(insuranceJSON, "AIDCard");

        Name = JsonUtil.getValue(insuranceJSON, "Name");
        SecurityMoney = JsonUtil.getValue(insuranceJSON, "SecurityMoney");
        Status = JsonUtil.getValue(insuranceJSON, "Status");
        StartDate = JsonUtil.getValue(insuranceJSON, "StartDate");
        EndDate = JsonUtil.getValue(insuranceJSON, "EndDate");
        AType = JsonUtil.getValue(insuranceJSON, "AType");
        BType = JsonUtil.getValue(insuranceJSON, "BType");
        AddTime = JsonUtil.getValue(insuranceJSON, "AddTime");
        BPid = JsonUtil.getInt(insuranceJSON, "BPid");
        imagesUrl = JsonUtil.getArray(insuranceJSON, "imagesUrl");
        imagesUrlThumb = JsonUtil.getArray(insuranceJSON, "imagesUrlThumb");
        id = JsonUtil.getValue(insuranceJSON, "id");
        CurrencyType = JsonUtil.getValue(insuranceJSON, "CurrencyType");
        SpecilType = JsonUtil.getValue(insuranceJSON, "SpecilType");
        CurrencyString = JsonUtil.getValue(insuranceJSON, "CurrencyString");
        SpecilInfo = JsonUtil.getObject(insuranceJSON, "SpecilInfo");
        Liabilitys = JsonUtil.getArray(insuranceJSON, "Liabilitys");

        PolicyUrl = JsonUtil.getValue(insuranceJSON, "PolicyUrl");
        remark = JsonUtil.getValue(insuranceJSON, "remark");
    }

    /**
     * Keeps every field initializer and sets Version to an empty string; id, CurrencyType,
     * SpecilType and Liabilitys stay null and BPid stays 0.
     */
    public InsuranceBean() {
        Version = "";
    }


    /**
     * 获取tag信息，只保留标签id在tagNames中的责任
     */
    public List<LiabilityBean> getTagInfo(List<String> tagNames) {

        // Decodes each Liabilitys entry into a LiabilityBean and keeps it only when isContainer
        // finds one of its LiabilityTagInfo ids in tagNames, then sorts highest SecurityMoney
        // first. tags and units are left null here, unlike in the no-argument overload.
        List<LiabilityBean> liabilityBeans = new ArrayList<>();

        if (Liabilitys != null) {
            try {

                for (int i = 0; i < Liabilitys.length(); i++) {
                    JSONObject liabilitySON = Liabilitys.getJSONObject(i);
                    LiabilityBean liabilityBean = new LiabilityBean();
                    liabilityBean.id = JsonUtil.getValue(liabilitySON, "id");
                    liabilityBean.companyName = JsonUtil.getValue(liabilitySON, "companyName");
                    liabilityBean.Pid = JsonUtil.getValue(liabilitySON, "Pid");
                    liabilityBean.liability = JsonUtil.getValue(liabilitySON, "liability");
                    liabilityBean.productName = JsonUtil.getValue(liabilitySON, "productName");
                    liabilityBean.shortName = JsonUtil.getValue(liabilitySON, "shortName");
                    liabilityBean.SecurityMoney = JsonUtil.getValue(liabilitySON, "SecurityMoney");

                    JSONArray tagJsonArray = JsonUtil.getArray(liabilitySON, "LiabilityTagInfo");
                    // Matching uses each tag's id, not its name: tagNames ["7"] keeps a liability
                    // whose LiabilityTagInfo holds {"id":"7"}.
                    if (isContainer(tagJsonArray, tagNames)) {
                        liabilityBeans.add(liabilityBean);
                    }

                }

                // Sorting follows the loop, so a JSONException from a non-object entry or a tag
                // lacking id skips the sort and returns the beans added so far unsorted.
                Collections.sort(liabilityBeans);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return liabilityBeans;
    }

    /**
     * 获取责任信息
     */
    public List<LiabilityBean> getTagInfo() {

        // Decodes every Liabilitys entry without filtering, also filling tags from each
        // LiabilityTagInfo name and units from each LiabilityUnit id.
        List<LiabilityBean> liabilityBeans = new ArrayList<>();

        if (Liabilitys != null) {
            try {

                for (int i = 0; i < Liabilitys.length(); i++) {
                    JSONObject liabilitySON = Liabilitys.getJSONObject(i);
                    LiabilityBean liabilityBean = new LiabilityBean();
                    liabilityBean.id = JsonUtil.getValue(liabilitySON, "id");
                    liabilityBean.companyName = JsonUtil.getValue(liabilitySON, "companyName");
                    liabilityBean.Pid = JsonUtil.getValue(liabilitySON, "Pid");
                    liabilityBean.liability = JsonUtil.getValue(liabilitySON, "liability");
                    liabilityBean.productName = JsonUtil.getValue(liabilitySON, "productName");
                    liabilityBean.shortName = JsonUtil.getValue(liabilitySON, "shortName");
                    liabilityBean.SecurityMoney = JsonUtil.getValue(liabilitySON, "SecurityMoney");

                    JSONArray tagJsonArray = JsonUtil.getArray(liabilitySON, "LiabilityTagInfo");
                    // A missing or empty tag array yields an empty tags list, never null.
                    int tagJsonArraySize = tagJsonArray != null ? tagJsonArray.length() : 0;
                    List<String> tags = new ArrayList<String>(tagJsonArraySize);
                    if (tagJsonArraySize > 0) {
                        for (int j = 0; j < tagJsonArraySize; j++) {
                            JSONObject beanJSON = tagJsonArray.getJSONObject(j);
                            tags.add(JsonUtil.getValue(beanJSON, "name"));
                        }
                    }
                    liabilityBean.tags = tags;

                    JSONArray unitJsonArray = JsonUtil.getArray(liabilitySON, "LiabilityUnit");
                    int unitJsonArraySize = unitJsonArray != null ? unitJsonArray.length() : 0;
                    // Unlike tags, units stays null when LiabilityUnit is missing or empty, so
                    // callers must null-check it.
                    List<String> units = null;
                    if (unitJsonArraySize > 0) {
                        units = new ArrayList<String>();
                        for (int j = 0; j < unitJsonArraySize; j++) {
                            JSONObject beanJSON = unitJsonArray.getJSONObject(j);
                            units.add(JsonUtil.getValue(beanJSON, "id"));
                        }
                    }
                    liabilityBean.units = units;

                    liabilityBeans.add(liabilityBean);
                }

                // Same descending SecurityMoney order; a non-object liability, tag or unit entry
                // throws JSONException and leaves the list partly built and unsorted.
                Collections.sort(liabilityBeans);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return liabilityBeans;
    }

    /**
     * Returns true at the first element whose id is in tagNames and false for a null or empty
     * array; an element without id makes getString throw JSONException to the caller.
     */
    private boolean isContainer(JSONArray array, List<String> tagNames) throws JSONException {

        if (array != null && array.length() > 0) {
            JSONObject tagJson;
            String tag_Name;
            for (int i = 0; i < array.length(); i++) {
                tagJson = array.getJSONObject(i);
                tag_Name = tagJson.getString("id");
                if (tagNames.contains(tag_Name)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Gathers distinct tag names across all liabilities in first-seen order, e.g. tags [A,B] and
     * [B,C] give [A,B,C]. Never returns null: a null or empty Liabilitys, or any JSONException,
     * gives a zero-length array.
     */
    public String[] getInsuranceTags() {
        String[] strings = null;
        JSONArray array = Liabilitys;
        if (array != null && array.length() > 0) {
            try {
                List<String> stringDatas = new ArrayList<>();
                int size1 = array.length();
                JSONArray array2;
                JSONObject jsonObject;
                int size2;
                for (int i = 0; i < size1; i++) {

                    jsonObject = array.getJSONObject(i);
                    // getJSONArray throws when an entry lacks LiabilityTagInfo, so one such entry
                    // discards every name already gathered.
                    array2 = jsonObject.getJSONArray("LiabilityTagInfo");
                    size2 = array2.length();
                    for (int j = 0; j < size2; j++) {
                        String str = array2.getJSONObject(j).getString("name");
                        if (!stringDatas.contains(str)) {
                            stringDatas.add(str);
                        }
                    }

                }
                strings = new String[stringDatas.size()];
                stringDatas.toArray(strings);
            } catch (JSONException e) {
                e.printStackTrace();
                strings = new String[0];
            }

        } else {
            strings = new String[0];
        }
        return strings;
    }

    /**
     * 比较StartDate，按保单起始时间升序排序
     */
    public static Comparator mCompareTimeAsc = new Comparator<InsuranceBean>() {
        @Override
        public int compare(InsuranceBean lhs, InsuranceBean rhs) {
            // Each parsed StartDate is integer-divided by 1000 before subtracting, so 1500 and
            // 1999 both become 1 and compare equal while 2000 sorts after them.
            long lTime = Utils.String2Long(lhs.StartDate);
            long rTime = Utils.String2Long(rhs.StartDate);
            return (int) (lTime / 1000 - rTime / 1000);
        }
    };

    /**
     * 比较StartDate，按保单起始时间在当月的日期升序排序
     */
    public static Comparator mCompareTimeAscByDay = new Comparator<InsuranceBean>() {
        @Override
        public int compare(InsuranceBean lhs, InsuranceBean rhs) {
            // Multiplying by 1000 for setTimeInMillis reads the parsed StartDate as seconds.
            long lTime = Utils.String2Long(lhs.StartDate) * 1000;
            long rTime = Utils.String2Long(rhs.StartDate) * 1000;
            // One default-zone Calendar is reused for both values and only DAY_OF_MONTH is
            // compared, ignoring month and year: the 3rd against an earlier month's 28th gives 3 -
            // 28 = -25.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(lTime);
            int lDay = calendar.get(Calendar.DAY_OF_MONTH);
            calendar.setTimeInMillis(rTime);
            int rDay = calendar.get(Calendar.DAY_OF_MONTH);
            return lDay - rDay;
        }
    };

    @Override
    public int compareTo(Object another) {
        // Returns 0 for two InsuranceBeans of the same rank, otherwise 1 or -1. A non-InsuranceBean
        // compares as 0.
        int returnInt = -1;
        if (another instanceof InsuranceBean) {
            InsuranceBean anotherBean = (InsuranceBean) another;
            if (idCardRank(this) == idCardRank(anotherBean)) {
                return 0;
            }
            // Reached only when the ranks differ. Tracing the branches, 1 comes back only when
            // anotherBean is the rank-0 bean, via case 0 with a non-empty BIDCard; every other
            // path ends at -1, putting this first. E.g. this BType "1" against another BType "0"
            // with a BIDCard gives 1.
            String anotherBType = anotherBean.BType;
            if (!TextUtils.isEmpty(anotherBType)) {

                int anotherTypeInt = Utils.String2Int(anotherBType);// 个人为0，公司为1
                switch (anotherTypeInt) {
                    case -1:
                        break;

                    case 0://如果是个人，并且身份证号不为空就要放前面
                        if (!TextUtils.isEmpty(anotherBean.BIDCard))
                            return 1;
                        break;

                    default:
                        if (!TextUtils.isEmpty(BType)) {
                            int BTypeInt = Utils.String2Int(BType);
                            if (BTypeInt != 0 || TextUtils.isEmpty(BIDCard)) {
                                if (TextUtils.isEmpty(BIDCard))
                                    return 1;
                            }
                        } else {
                            return 1;
                        }
                        break;
                }
            }
        } else {
            return 0;
        }
        return returnInt;
    }

    /**
     * 保单已缴纳保费
     */
    public double getPayed() {
        // Adds CostPrice from SpecilInfo's paymentInformation to travelTax from
        // vehicleInformation, both parsed by Utils.string2Double; travelTax is 0 when
        // vehicleInformation is null, e.g. 1200.5 plus 300 gives 1500.5.
        double travelTax = 0;
        double costPrice = Utils.string2Double(JsonUtil.getValue(JsonUtil.getObject(SpecilInfo, "paymentInformation"), "CostPrice"));
        JSONObject vehicleInformation = JsonUtil.getObject(SpecilInfo, "vehicleInformation");
        if (vehicleInformation != null) {
            travelTax = Utils.string2Double(JsonUtil.getValue(vehicleInformation, "travelTax"));
        }
        return (costPrice + travelTax);
    }

    /**
     * Rank 0 needs a non-empty BType parsing to 0 and a non-empty BIDCard; every other bean is
     * rank 1.
     */
    private static int idCardRank(InsuranceBean bean) {
        boolean first = !TextUtils.isEmpty(bean.BType) && Utils.String2Int(bean.BType) == 0
                && !TextUtils.isEmpty(bean.BIDCard);
        return first ? 0 : 1;
    }
}
