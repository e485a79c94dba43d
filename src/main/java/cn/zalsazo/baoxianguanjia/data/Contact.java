/*
 * Contact data store whose version is the user's i_version. Its download asks for all entries,
 * with "order" and "IDCard" set to "all", keeps only the response's data array (an empty one if
 * absent) and saves it through flush. The version from the response is stored only after the file
 * write succeeds, so a failed write leaves the old version and a later checkVersion can retry.
 */
package cn.zalsazo.baoxianguanjia.data;

import cn.zalsazo.baoxianguanjia.bean.ContactBean;
import cn.zalsazo.baoxianguanjia.bean.UpdateDataBean;
import cn.zalsazo.baoxianguanjia.greendao.database.User;
import cn.zalsazo.baoxianguanjia.model.UserDataManager;
import cn.zalsazo.baoxianguanjia.rxretrofit.api.ApiModel;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.OKHttpManager;
import cn.zalsazo.baoxianguanjia.rxretrofit.subscriber.ResponseSubscriber;
import cn.zalsazo.baoxianguanjia.utils.JsonUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.schedulers.Schedulers;

public class Contact extends BaseData {

    public Contact() {
        super(CONTACT, ContactBean.class);
    }

    @Override
    public int getVersion() {
        return UserDataManager.getUserDataVersion(mAPP).getI_version();
    }

    @Override
    public void setVersion(int version) {
        User user = UserDataManager.getUserDataVersion(mAPP);
        user.setI_version(version);
        UserDataManager.updateUserVersion(mAPP, user);
    }

    @Override
    public void updateFromWeb() {
        Map<String, Object> map = OKHttpManager.generalizeBaseParams(mAPP);
        map.put("order", "all");
        map.put("IDCard", "all");
        // Reads i_version directly, the same value getVersion returns.
        map.put("Version", UserDataManager.getUserDataVersion(mAPP).getI_version());
        ApiModel.create().getContact(map)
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
                            if (flush(temp)) {
                                // The response field here is "Version" with a capital V, read
                                // through JsonUtil.getInt.
                                setVersion(JsonUtil.getInt(jsonObject, "Version"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * No broadcast is sent, so flush's notification step has no effect for contacts.
     */
    @Override
    public void notifyDataChanged() {

    }

    /**
     * Turns the cached data into ContactBean items via UpdateDataBean, reading the file first on a
     * cache miss.
     */
    public List<ContactBean> getList(){
        UpdateDataBean<ContactBean> bean = new UpdateDataBean<>(getData(), mClass);
        return bean.data;
    }
}
