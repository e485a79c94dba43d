/*
 * Builds and edits an authorization payload from JSON. The payload has two lists of string maps:
 * data entries with authType and authName, and policyInfo entries with policyId. The constructor
 * parses both arrays; append, remove and changAll edit the lists in place; toString serializes
 * them back to JSON.
 */
package cn.zalsazo.baoxianguanjia.bean;

import android.text.TextUtils;

import cn.zalsazo.baoxianguanjia.utils.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PolicyAuthorBean {
    public List<Map<String,String>> data;
    public List<Map<String,String>> policyInfo;
    public String Aid;

    /**
     * An empty or null string returns early and leaves both lists null. A malformed document is
     * logged, and whatever was parsed before the error is kept.
     */
    public PolicyAuthorBean(String json) {
        if(TextUtils.isEmpty(json)){
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            if(jsonObject.has("data")){
                parseData(jsonObject.getJSONArray("data"));
            }
            if(jsonObject.has("policyInfo")){
                parsePolicyInfo(jsonObject.getJSONArray("policyInfo"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends to any existing list rather than replacing it. An empty array leaves data untouched,
     * possibly null.
     */
    public void parseData(JSONArray jsonArray){
        if(jsonArray == null || jsonArray.length()<=0){
            return;
        }
        if(data == null){
            data = new ArrayList<>();
        }

        int count = jsonArray.length();
        for(int i = 0;i < count;i++){
            // The try sits inside the loop, so an element missing authType or authName is logged
            // and skipped while later elements are still read.
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String authType = jsonObject.getString("authType");
                String authName = jsonObject.getString("authName");

                Map<String,String> map = new HashMap<>(2);
                map.put("authType",authType);
                map.put("authName",authName);

                this.data.add(map);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirrors parseData for policy ids. An element without policyId is logged and skipped, and the
     * rest are still read.
     */
    public void parsePolicyInfo(JSONArray jsonArray){
        if(jsonArray == null || jsonArray.length()<=0){
            return;
        }

        if(this.policyInfo == null){
            this.policyInfo = new ArrayList<>();
        }

        int count = jsonArray.length();
        for(int i = 0;i < count;i++){
            String policyId = null;
            try {
                JSONObject obj = jsonArray.getJSONObject(i);
                policyId = obj.getString("policyId");

                Map<String,String> map = new HashMap<>();
                map.put("policyId",policyId);

                this.policyInfo.add(map);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //添加保单
    public void append(List<String> policyIds){
        if(policyIds == null || policyIds.isEmpty()){
            return;
        }

        if(this.policyInfo == null){
            this.policyInfo = new ArrayList<>();
        }

        for(String id : policyIds){
            Map<String,String> map = new HashMap<>(1);
            map.put("policyId",id);
            this.policyInfo.add(map);
        }
    }

    //移除保单
    public void remove(List<String> policyIds){
        if(policyIds == null || policyIds.isEmpty()){
            return;
        }

        if(this.policyInfo == null || this.policyInfo.isEmpty()){
            return;
        }

        // Decrementing i after a removal re-checks the element that shifted into the slot. For
        // example, with [A,B,C] and ids [A,B], A is removed at 0, B then moves to 0 and is
        // removed, and C stays.
        for(int i = 0;i < this.policyInfo.size();i++){
            String polId = this.policyInfo.get(i).get("policyId");
            if(policyIds.contains(polId)){
                this.policyInfo.remove(i);
                i--;
            }
        }
    }

    //切换状态
    public void changAll(boolean open){
        if(this.data == null){
            this.data = new ArrayList<>();
        }

        if(open){
            Map<String,String> map = new HashMap<>(2);
            map.put("authType","0");
            map.put("authName","0");
            this.data.add(map);
        }else{
            for(int i = 0;i < this.data.size();i++){
                if(this.data.get(i).get("authType").equals("0")){
                    this.data.remove(i);
                    i--;
                }
            }
        }
    }

    //判断是否全部授权
    public boolean isAllOpen(){
        if(data != null){
            for(int i = 0;i < data.size();i++){
                if(this.data.get(i).get("authType").equals("0")){
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Also replaces null lists with empty ones, so after this call both fields are non-null. The
     * output is always an object with "data" and "policyInfo" arrays, even when both are empty.
     */
    @Override
    public String toString() {
        if(this.data == null){
            this.data = new ArrayList<Map<String,String>>(0);
        }

        if(this.policyInfo == null){
            this.policyInfo = new ArrayList<Map<String,String>>(0);
        }

        JSONObject jsonObject = new JSONObject();
        JsonUtil.putValue(jsonObject,"data",new JSONArray(this.data));
        JsonUtil.putValue(jsonObject,"policyInfo",new JSONArray(this.policyInfo));

        return jsonObject.toString();
    }
}
