/*
 * Keeps the locally stored medical records, saved under the "medical" key as MedicalBean entries,
 * in step with the server. updateFromWeb sends the stored version, writes the returned "data"
 * array through flush, and saves the new version only after that write succeeds. Lookups and
 * removals go by the Mid field, batchRefresh rewrites the whole list from edited beans, and
 * notifyDataChanged announces changes by broadcast.
 */
package cn.zalsazo.baoxianguanjia.data;

import android.content.Intent;

import cn.zalsazo.baoxianguanjia.bean.MedicalBean;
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

public class Medical extends BaseData{

    public Medical() {
        super("medical", MedicalBean.class);
    }

    @Override
    public int getVersion() {
        // The version is read from the M_version field of the user record held by UserDataManager,
        // not from the stored data itself.
        int version = UserDataManager.getUserDataVersion(mAPP).getM_version();
        return version;
    }

    @Override
    public void setVersion(int version) {
        // Fetches the current user record, changes only M_version and writes the whole record
        // back.
        User mVersionDB = UserDataManager.getUserDataVersion(mAPP);
        mVersionDB.setM_version(version);
        UserDataManager.updateUserVersion(mAPP, mVersionDB);
    }

    public JSONArray getMedicalConsume(int Mid) {
        JSONArray results = null;
        JSONObject result = query(new String[]{"Mid"}, new Object[]{Mid});
        // When no record has this Mid, the caller gets null rather than an empty array.
        if (result == null) return results;
        MedicalBean queryMedicalBean = new MedicalBean(result);
        results = queryMedicalBean.ConsumeList;
        return results;
    }


    public boolean remove(int MID) {
        return remove(getData(), new String[]{"Mid"}, new Object[]{MID});
    }

    /**
     * Each stored bean is replaced by the first bean in tempListMedical that MedicalBean.equals
     * judges equal, and is otherwise kept. The result follows the stored order, and temp beans
     * that match no stored entry are not added: stored [A, B] with temp [B2, C], where B2 equals
     * B, gives [A, B2]. Returns true once flush has been called without a JSONException.
     */
    public boolean batchRefresh(List<MedicalBean> tempListMedical) {
        List<MedicalBean> list = getList();
        List<MedicalBean> beanList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            boolean isAdd = false;
            MedicalBean listGeneralBean = list.get(i);
            for (int j = 0; j < tempListMedical.size(); j++) {
                MedicalBean tempMedicalBean = tempListMedical.get(j);
                if(listGeneralBean.equals(tempMedicalBean)) {
                    isAdd = true;
                    beanList.add(tempMedicalBean);
                    break;
                }
            }
            if(!isAdd){
                beanList.add(listGeneralBean);
            }
        }
        // The list is wrapped as {"data": [...]}, the same shape updateFromWeb writes.
        Gson gson = new Gson();
        String json = gson.toJson(beanList);
        JSONArray mArray = null;
        boolean isFlush = false;
        try {
            mArray = new JSONArray(json);
            JSONObject data = new JSONObject();
            data.put("data", mArray);
            flush(data);
            isFlush = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isFlush;
    }


    @Override
    public void updateFromWeb() {
        Map<String, Object> mParams = OKHttpManager.generalizeBaseParams(mAPP);
        mParams.put("Version", getVersion());

        // onNext runs on an io scheduler thread, so flush and setVersion run off the main thread.
        ApiModel.create().getMedical(mParams).observeOn(Schedulers.io())
                .subscribe(new ResponseSubscriber<String>() {
                    @Override
                    public void onNext(String responseBody) {
                        try {
                            JSONObject json = new JSONObject(responseBody);
                            String action = null;
                            JSONArray mArray = JsonUtil.getArray(json, "data");
                            // A response without "data" is written as an empty list.
                            if (null == mArray) {
                                action = "[]";
                                mArray = new JSONArray(action);
                            }
                            JSONObject mO = new JSONObject();
                            JsonUtil.putValue(mO, "data", mArray);
                            // If flush fails, the version stays old, so the next call asks from
                            // the old version again.
                            if(Medical.this.flush(mO)){
                                Medical.this.setVersion(JsonUtil.getInt(json, "Version"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void notifyDataChanged() {
        // Receivers must register for exactly this action string.
        mAPP.sendBroadcast(new Intent("broadcast_refresh_medial"));
    }

    public List<MedicalBean> getList() {
         UpdateDataBean<MedicalBean> basicBean =
                 new UpdateDataBean<>(getData(), mClass);
        return basicBean.data;
    }

}
