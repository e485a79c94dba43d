/*
 * Card data store whose version lives in the user's record as c_version. A download is written to
 * the database through DBHelper rather than to the file BaseData reads; then the version is saved
 * and a card-changed broadcast goes out. The static updateCard does the same work with any Context
 * and an explicit version, without needing an instance.
 */
package cn.zalsazo.baoxianguanjia.data;

import android.content.Context;
import android.content.Intent;

import cn.zalsazo.baoxianguanjia.bean.CardBean;
import cn.zalsazo.baoxianguanjia.greendao.database.DBHelper;
import cn.zalsazo.baoxianguanjia.greendao.database.User;
import cn.zalsazo.baoxianguanjia.model.UserDataManager;
import cn.zalsazo.baoxianguanjia.rxretrofit.api.ApiModel;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.OKHttpManager;
import cn.zalsazo.baoxianguanjia.rxretrofit.subscriber.ResponseSubscriber;
import cn.zalsazo.baoxianguanjia.utils.JsonUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Cards extends BaseData {

    public Cards() {
        super(CARDS, CardBean.class);
    }

    /**
     * Passing true runs BaseData's file check, which may start a download.
     */
    public Cards(boolean checkFile) {
        super(checkFile, CARDS, CardBean.class);
    }

    @Override
    public int getVersion() {
        return UserDataManager.getUserDataVersion(mAPP).getC_version();
    }

    @Override
    public void setVersion(int version) {
        User user = UserDataManager.getUserDataVersion(mAPP);
        user.setC_version(version);
        UserDataManager.updateUserVersion(mAPP, user);
    }

    @Override
    public void updateFromWeb() {
        Map<String, Object> map = OKHttpManager.generalizeBaseParams(mAPP);
        map.put("Version", getVersion());
        ApiModel.create().getCard(map).subscribe(new ResponseSubscriber<String>() {
            @Override
            public void onNext(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    Object data = jsonObject.get("data");
                    if (data == null) {
                        data = new JSONObject();
                    }
                    // The database gets a wrapper object with the response's data under "data",
                    // the same shape BaseData files use.
                    JSONObject temp = JsonUtil.putValue(new JSONObject(), "data", data);
                    DBHelper.insertCard(mAPP, UserDataManager.getUserID(mAPP), temp.toString());
                    // If the response has no "version", getInt throws after the card was already
                    // stored, so c_version stays unchanged and no broadcast is sent.
                    setVersion(jsonObject.getInt("version"));
                    notifyDataChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads and writes the user record and broadcasts through the given context, so it works
     * without a Cards instance or the application field.
     */
    public static void updateCard(final Context context, int version){
        Map<String, Object> map = OKHttpManager.generalizeBaseParams(context);
        map.put("Version", version);
        ApiModel.create().getCard(map).subscribe(new ResponseSubscriber<String>() {
            @Override
            public void onNext(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    Object data = jsonObject.get("data");
                    if (data == null) {
                        data = new JSONObject();
                    }
                    JSONObject temp = JsonUtil.putValue(new JSONObject(), "data", data);
                    DBHelper.insertCard(context, UserDataManager.getUserID(context), temp.toString());

                    User user = UserDataManager.getUserDataVersion(context);
                    user.setC_version(jsonObject.getInt("version"));
                    UserDataManager.updateUserVersion(context, user);
                    context.sendBroadcast(new Intent("broadcast_card_changed"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same broadcast action that updateCard sends, so listeners see both paths alike.
     */
    @Override
    public void notifyDataChanged() {
        mAPP.sendBroadcast(new Intent("broadcast_card_changed"));
    }
}
