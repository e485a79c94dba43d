/*
 * Fund data store whose version is the user's f_version and whose changes send a refresh
 * broadcast. Besides the shared add, remove and update paths, it removes by Gid, writes yearly
 * charge or consume arrays into one fund entry, and replaces entries in bulk from a bean list.
 * Each of these edits the cached object from getData and then flushes, so the file, the cache and
 * the broadcast follow the same flush path.
 */
package cn.zalsazo.baoxianguanjia.data;

import android.content.Intent;

import cn.zalsazo.baoxianguanjia.bean.FundBean;
import cn.zalsazo.baoxianguanjia.bean.UpdateDataBean;
import cn.zalsazo.baoxianguanjia.greendao.database.User;
import cn.zalsazo.baoxianguanjia.model.UserDataManager;
import cn.zalsazo.baoxianguanjia.rxretrofit.api.ApiModel;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.OKHttpManager;
import cn.zalsazo.baoxianguanjia.rxretrofit.subscriber.ResponseSubscriber;
import cn.zalsazo.baoxianguanjia.utils.JsonUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.schedulers.Schedulers;

public class Fund extends BaseData {

    public Fund() {
        super(FUND, FundBean.class);
    }

    @Override
    public int getVersion() {
        return UserDataManager.getUserDataVersion(mAPP).getF_version();
    }

    @Override
    public void setVersion(int version) {
        User user = UserDataManager.getUserDataVersion(mAPP);
        user.setF_version(version);
        UserDataManager.updateUserVersion(mAPP, user);
    }

    /**
     * Drops every entry whose "Gid" equals this id as a string; e.g. Gid 12 becomes "12" and is
     * compared with each entry's stored value.
     */
    public boolean remove(int Gid) {
        JSONObject cacheObject = getData();
        return remove(cacheObject, new String[]{"Gid"}, new Object[]{Gid});
    }

    /**
     * Acts on the first entry with this Gid: under key it sets year to value, creating the key's
     * object if missing and replacing an earlier array for the same year. Returns false when no
     * entry matches or an earlier entry lacks an integer Gid, since getInt then throws before
     * anything is flushed.
     */
    public boolean insertChargeOrConsume(int Gid, String year, JSONArray value, String key) {
        boolean boo = false;
        JSONObject cacheObject = null;
        try {
            cacheObject = getData();
            JSONArray array = JsonUtil.getArray(cacheObject, "data");
            if (array == null) {
                array = new JSONArray();
            }
            for (int i = 0; i < array.length(); i++) {
                if (Gid == array.getJSONObject(i).getInt("Gid")) {
                    if (array.getJSONObject(i).optJSONObject(key) != null) {
                        array.getJSONObject(i).getJSONObject(key).put(year, value);
                    } else {
                        array.getJSONObject(i).put(key, new JSONObject().put(year, value));
                    }
                    // Flushes a new object holding only the data array, which also becomes the
                    // cached object.
                    boo = flush(new JSONObject().put("data", array));
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return boo;
    }

    /**
     * 批量更新基金数据,对已有数据进行批量替换
     *
     * @param newList 新的基金数据
     */
    public boolean batchRefresh(List<FundBean> newList) {
        boolean success;
        // Keeps the stored order: each old bean is swapped for the first new bean equal to it by
        // FundBean.equals, and other old beans stay. New beans matching no old bean are not added.
        List<FundBean> allList = getList();
        List<FundBean> tempList = new ArrayList<>();
        for (int i = 0; i < allList.size(); i++) {
            FundBean oldBean = allList.get(i);
            //记录新老基金列表是否有相同部分
            boolean equals = false;
            for (int j = 0; j < newList.size(); j++) {
                FundBean newBean = newList.get(j);
                if (oldBean.equals(newBean)) {
                    tempList.add(newBean);
                    equals = true;
                    break;
                }
            }
            if (!equals) {
                tempList.add(oldBean);
            }
        }
        // Gson turns the beans back into JSON so the array can be flushed in the stored shape; the
        // method returns true once that JSON parses, whatever flush returns.
        String str = new Gson().toJson(tempList);
        JSONArray array;
        try {
            array = new JSONArray(str);
            flush(new JSONObject().put("data", array));
            success = true;
        } catch (JSONException e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    @Override
    public void updateFromWeb() {
        Map<String, Object> map = OKHttpManager.generalizeBaseParams(mAPP);
        map.put("Version", getVersion());
        ApiModel.create().getFund(map)
                .observeOn(Schedulers.io())
                .subscribe(new ResponseSubscriber<String>() {
                    @Override
                    public void onNext(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            JSONArray array = JsonUtil.getArray(jsonObject, "data");
                            if (array == null) {
                                array = new JSONArray();
                            }
                            JSONObject temp = new JSONObject();
                            JsonUtil.putValue(temp, "data", array);
                            // The version is saved only after the file write succeeds, taken from
                            // the response's "Version" field.
                            if (flush(temp)) {
                                setVersion(JsonUtil.getInt(jsonObject, "Version"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void notifyDataChanged() {
        mAPP.sendBroadcast(new Intent("broadcast_refresh_fund"));
    }

    public List<FundBean> getList() {
        UpdateDataBean<FundBean> updateDataBean = new UpdateDataBean<>(getData(), mClass);
        List<FundBean> list = updateDataBean.data;
        return list;
    }
}
