/*
 * Builds schedule-center entries as SchedulePolicyBean items from two sources. getPsIdArray reads
 * the locally saved insurance query record, returns its keys (psIds) as a JSONArray and caches
 * each psId's startTime in timeMap. parseResult then turns a reply JSON into type 1 items, taking
 * the upload time from that cache and the company name from the same record. getFamilyPolicy
 * builds type 0 items from picture data stored in the database, matched against entered policies
 * by UPid. Both builders return a map holding the in-progress list under key 0 and the other items
 * under key 1, each list sorted.
 */
package cn.zalsazo.baoxianguanjia.insurance.model;

import android.text.TextUtils;

import cn.zalsazo.baoxianguanjia.application.BXApplication;
import cn.zalsazo.baoxianguanjia.bean.InsuranceBean;
import cn.zalsazo.baoxianguanjia.bean.SchedulePolicyBean;
import cn.zalsazo.baoxianguanjia.data.Policy;
import cn.zalsazo.baoxianguanjia.greendao.database.DBHelper;
import cn.zalsazo.baoxianguanjia.model.DataManager;
import cn.zalsazo.baoxianguanjia.utils.JsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleCenterModel {
    /**
     * Maps psId to startTime and is filled only by getPsIdArray. It stays null until then, in
     * which case parseResult leaves uploadTime unset.
     */
    private Map<String,String> timeMap;

    public JSONArray getPsIdArray(){
        JSONObject jsonObject = DataManager.getInsuranceQueryRecord();
        JSONArray result = null;
        // With no saved record the result is null rather than an empty array, and timeMap keeps
        // its previous value.
        if(jsonObject!=null){
            Iterator<String> iterator = jsonObject.keys();
            result = new JSONArray();
            timeMap = new HashMap<>(jsonObject.length());

            while (iterator.hasNext()){
                String key = iterator.next();
                String time = null;
                // A record without a startTime is logged and left out of timeMap, but its key is
                // still added to the result.
                try {
                    time = jsonObject.getJSONObject(key).getString("startTime");
                    timeMap.put(key, time);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                result.put(key);
            }
        }

        return result;
    }

    public Map<Integer, List<SchedulePolicyBean>> parseResult(JSONObject result){
        Map<Integer, List<SchedulePolicyBean>> policyMap = new HashMap<>(1);
        // A null reply, or one whose data array is missing or empty, yields an empty map with
        // neither key 0 nor key 1.
        if(result==null) return policyMap;

        try {
            JSONArray jsonArray = result.getJSONArray("data");
            if(jsonArray!=null && jsonArray.length()>0){
                policyMap = new HashMap<>();

                List<SchedulePolicyBean> ing = new ArrayList<>();
                List<SchedulePolicyBean> complete = new ArrayList<>();

                JSONObject recordJson = DataManager.getInsuranceQueryRecord();
                for(int i=0; i<jsonArray.length(); i++){
                    JSONObject policy = jsonArray.getJSONObject(i);
                    SchedulePolicyBean bean = new SchedulePolicyBean();

                    // Concatenating with "" turns a numeric or a string status into the same text,
                    // so 50005 matches either way.
                    String status = policy.get("status") + "";
                    // getString throws when psId is absent. The catch below then ends the whole
                    // parse, keeping only the entries parsed before it.
                    String psId = policy.getString("psId");

                    bean.policyNum = JsonUtil.getValue(policy, "count");
                    bean.overTime = JsonUtil.getValue(policy, "time");

                    if(timeMap!=null){
                        bean.uploadTime = timeMap.get(psId);
                    }

                    bean.companyName = getCompanyNameByPsId(psId, recordJson);
                    bean.type = 1;

                    // 50005 is the only in-progress status code; every other status counts as
                    // complete with state 2.
                    if("50005".equals(status)){ //正在处理中
                        bean.state = 1;
                        ing.add(bean);
                    }else{
                        bean.state = 2;
                        complete.add(bean);
                    }
                    Collections.sort(ing); //排序
                    Collections.sort(complete);

                    // The same two list objects are stored again on each pass, so the map always
                    // refers to the current lists.
                    policyMap.put(0, ing);
                    policyMap.put(1, complete);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return policyMap;
    }

    private String getCompanyNameByPsId(String psId, JSONObject recordJson){
        // Falls back to an empty name when there is no record, or when the psId or its companyName
        // is missing from it.
        String company = "";
        try {
            company =
                    recordJson==null ? "" : recordJson.getJSONObject(psId).getString("companyName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return company;
    }

    public Map<Integer, List<SchedulePolicyBean>> getFamilyPolicy(){
        // Stays null when nothing is stored or the stored text is not a JSON object, so callers
        // must handle null as well as an empty map.
        Map<Integer, List<SchedulePolicyBean>> schedulePolicy = null;

        String cloudPolicyStr =
                DBHelper.getInsuranceFamilyPic(BXApplication.getApplication());
        if(!TextUtils.isEmpty(cloudPolicyStr)){
            try {
                JSONObject cloudPolicy = new JSONObject(cloudPolicyStr);
                Iterator<String> it = cloudPolicy.keys();

                schedulePolicy = new HashMap<>();

                List<SchedulePolicyBean> ing = new ArrayList<>();
                List<SchedulePolicyBean> complete = new ArrayList<>();

                // Entered policies are loaded once and reused for every UPid lookup in the loop.
                List<InsuranceBean> allEntryInsurances = new Policy().getList(0);
                while (it.hasNext()){
                    SchedulePolicyBean bean = new SchedulePolicyBean();

                    String policyUrlID = it.next();
                    JSONObject obj = cloudPolicy.getJSONObject(policyUrlID);
                    String UPid = JsonUtil.getValue(obj, "UPid");
                    int surviveStatus = JsonUtil.getInt(obj, "surviveStatus");

                    bean.type = 0;
                    bean.bigUrl = JsonUtil.getValue(obj, "big");
                    // A UPid equal to the text "null" gets no lookup, so its identity fields keep
                    // their defaults. Because it is not empty, it is still counted as recognised
                    // below.
                    if(!TextUtils.isEmpty(UPid) && !"null".equalsIgnoreCase(UPid)){
                        InsuranceBean insuranceBean = getPolicyIdByUPid(UPid, allEntryInsurances);
                        if(insuranceBean!=null){
                            bean.policyID = insuranceBean.BXGSid; //保单号
                            bean.bName = insuranceBean.BInsured; //被保人的名字
                            bean.insuranceID = insuranceBean.id; //ID
                        }else{
                            bean.policyID = "";
                            bean.bName = "";
                            bean.insuranceID = "";
                        }
                    }
                    bean.uploadTime = JsonUtil.get(obj, "AddTime") + "";
                    Object ot = JsonUtil.get(obj, "ProcessTime");
                    bean.overTime = (ot==null ? "" : ot.toString()) ;

                    // Empty UPid with surviveStatus 3 gives state 3, and any other empty UPid
                    // gives state 1; any non-empty UPid gives state 2. Only state 1 goes to the
                    // in-progress list, so states 2 and 3 share the complete list.
                    if(TextUtils.isEmpty(UPid)){
                        if(surviveStatus==3){
                            bean.state = 3;
                        }else{
                            bean.state = 1; //显示正在识别的图片
                        }
                    }else{
                        bean.state = 2; //识别完毕
                    }

                    if(bean.state==1){ //正在处理的
                        ing.add(bean);
                    }else{
                        complete.add(bean);
                    }
                }
                Collections.sort(ing); //排序
                Collections.sort(complete);

                schedulePolicy.put(0, ing);
                schedulePolicy.put(1, complete);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return schedulePolicy;
    }

    private InsuranceBean getPolicyIdByUPid(String UPid, List<InsuranceBean> policies){
        // Linear search that returns the first policy whose id equals UPid, or null for an empty
        // list, an empty UPid or no match.
        if(policies==null || policies.size()<=0 || TextUtils.isEmpty(UPid)) return null;

        for(int i=0; i<policies.size(); i++){
            InsuranceBean bean = policies.get(i);
            if(UPid.equals(bean.id)){
                return bean;
            }
        }

        return null;
    }
}
