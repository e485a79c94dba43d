package cn.zalsazo.baoxianguanjia.data;

import android.content.Intent;

import cn.zalsazo.baoxianguanjia.bean.InsuranceBean;
import cn.zalsazo.baoxianguanjia.bean.UpdateDataBean;
import cn.zalsazo.baoxianguanjia.greendao.database.User;
import cn.zalsazo.baoxianguanjia.model.UserDataManager;
import cn.zalsazo.baoxianguanjia.rxjava.rxbus.RxBus;
import cn.zalsazo.baoxianguanjia.rxjava.rxbus.event.PolicyChangedEvent;
import cn.zalsazo.baoxianguanjia.rxretrofit.api.ApiModel;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.OKHttpManager;
import cn.zalsazo.baoxianguanjia.rxretrofit.subscriber.ResponseSubscriber;
import cn.zalsazo.baoxianguanjia.utils.JsonUtil;
import cn.zalsazo.baoxianguanjia.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.schedulers.Schedulers;

/**
 * The family's policies. The version lives in the user's p_version. Every flush broadcasts
 * broadcast_refresh_insurance and posts PolicyChangedEvent on RxBus.
 */
public class Policy extends BaseData {

    /** getList(int) kinds. */
    public static final int KIND_ALL = 0;
    public static final int KIND_ENTERED = 1;
    public static final int KIND_MANUAL = 2;

    /** Status of a policy added by hand that the server has not filled in yet. */
    public static final int STATUS_MANUAL = -3;
    /** Status of a policy in force (保障中). */
    public static final int STATUS_PROTECTED = 4;

    public Policy() {
        super(POLICY, InsuranceBean.class);
    }

    @Override
    public int getVersion() {
        return UserDataManager.getUserDataVersion(mAPP).getP_version();
    }

    @Override
    public void setVersion(int version) {
        User user = UserDataManager.getUserDataVersion(mAPP);
        user.setP_version(version);
        UserDataManager.updateUserVersion(mAPP, user);
    }

    @Override
    public void updateFromWeb() {
        Map<String, Object> map = OKHttpManager.generalizeBaseParams(mAPP);
        map.put("Version", getVersion());
        ApiModel.create().getInsurance(map)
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
                            // The version advances only after the file is written.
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
        mAPP.sendBroadcast(new Intent("broadcast_refresh_insurance"));
        RxBus.get().post(new PolicyChangedEvent());
    }

    /**
     * Every stored policy, in stored order.
     */
    public List<InsuranceBean> getList() {
        UpdateDataBean<InsuranceBean> bean = new UpdateDataBean<>(getData(), mClass);
        return bean.data;
    }

    /**
     * KIND_ALL: every policy; KIND_ENTERED: every policy but those added by hand and still
     * waiting to be filled in (status -3); KIND_MANUAL: only those.
     */
    public List<InsuranceBean> getList(int kind) {
        List<InsuranceBean> all = getList();
        if (kind == KIND_ALL) {
            return all;
        }
        List<InsuranceBean> list = new ArrayList<>();
        for (InsuranceBean bean : all) {
            boolean manual = Utils.String2Int(bean.Status) == STATUS_MANUAL;
            if (manual == (kind == KIND_MANUAL)) {
                list.add(bean);
            }
        }
        return list;
    }

    public List<InsuranceBean> getAllList() {
        return getList(KIND_ALL);
    }

    /**
     * Policies whose Status equals status; for 4 also ids starting with "xx_" (see
     * UserDataManager.getInsuraceListByStatus).
     */
    public List<InsuranceBean> getListByStatus(int status) {
        return UserDataManager.getInsuraceListByStatus(getList(), String.valueOf(status));
    }

    /**
     * Policies in force, the base of the payment sums and charts.
     */
    public List<InsuranceBean> getProtectedList() {
        return getListByStatus(STATUS_PROTECTED);
    }

    /**
     * Removes the stored policy with the same id.
     */
    public boolean remove(InsuranceBean bean) {
        return remove(JsonUtil.putValue(new JSONObject(), "id", bean.id), "id");
    }
}
