/*
 * Static helpers that keep per-user data in three places: User rows through a greenDAO DaoSession,
 * counts taken from Policy and Message lists, and JSON strings in SharedPreferences under keys
 * ending in the current user id. The family-picture string is a JSON object whose values are
 * objects carrying an "id" and a "UPid". insertInsuranceFamilyPic writes that string and
 * getInsuranceFamilyPic reads it. The count and delete helpers parse it, and delete writes the
 * filtered object back. No method keeps state between calls.
 */
package cn.zalsazo.baoxianguanjia.greendao.database;

import android.content.Context;
import android.text.TextUtils;

import cn.zalsazo.baoxianguanjia.application.BXApplication;
import cn.zalsazo.baoxianguanjia.bean.InsuranceBean;
import cn.zalsazo.baoxianguanjia.bean.MessageBean;
import cn.zalsazo.baoxianguanjia.data.Message;
import cn.zalsazo.baoxianguanjia.data.Policy;
import cn.zalsazo.baoxianguanjia.model.UserDataManager;
import cn.zalsazo.baoxianguanjia.utils.SharePreferenceUtils;
import cn.zalsazo.baoxianguanjia.utils.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DBHelper {

    private static final String TAG = "BXDD/DBHelper";
    /**
     * 插入user
     */
    public static void insertUser(DaoSession daoSession,User user) {

        // Loads every row and scans for a matching Uid, so cost grows with table size. A match is
        // updated under that row's key; otherwise the user is inserted.
        List<User> list = daoSession.getUserDao().loadAll();

        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getUid() == user.getUid()) {
                    user.setId(list.get(i).getId());
                    daoSession.getUserDao().update(user);
                    return;
                }
            }
            daoSession.getUserDao().insert(user);
        } else {
            daoSession.getUserDao().insert(user);
        }

    }

    /**
     * Scans all User rows in order and returns the first whose Uid equals uid, or null when the
     * table is empty or no row matches.
     */
    public static User getUserByUid(DaoSession daoSession,int uid) {
        List<User> list = daoSession.getUserDao().loadAll();
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getUid() == uid) {
                    return list.get(i);
                }
            }
        } else {
            return null;
        }
        return null;
    }

    /**
     * 获取联系人的保单数量
     */
    public static Map<String, Integer> getContactInsuranceNum(Context context) {
        // The context argument is not read. Policies from Policy.getList(1) are grouped per
        // contact by UserDataManager, and each contact name maps to its list's size, or to 0 when
        // that list is null.
        Map<String, Integer> numMap = new HashMap<>();
        List<InsuranceBean> list = new Policy().getList(1);
        HashMap<String,List<InsuranceBean>> allContactByInsuranceList = UserDataManager.getAllContactByInsuranceList(list);
        for (Map.Entry<String, List<InsuranceBean>> insuranceBeanList :
                allContactByInsuranceList.entrySet()) {
            String bName = insuranceBeanList.getKey();
            if (insuranceBeanList.getValue()!=null) {
                numMap.put(bName, insuranceBeanList.getValue().size());
            }else {
                numMap.put(bName,0);
            }
            }
        return numMap;
    }

    /**
     * 获取未读消息的数量
     */
    public static int getUnReadMessagenNum() {
        // Counts messages whose act_type is the string "0"; a null or empty list gives 0.
        int num = 0;
        List<MessageBean> list = new Message().getList();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if ("0".equals(list.get(i).act_type)) {
                    num++;
                }
            }
        }
        return num;
    }

    /**
     * 插入数据
     */
    public static void insertCard(Context context, int userId, String data) {
        // The key is "preference_card_data_" plus the given userId, while getCard builds its key
        // from UserDataManager's current id, so the two reach the same entry only when those ids
        // agree.
        SharePreferenceUtils.keepContent(context, "preference_card_data_" + userId, data);
    }

    public static String getCard(Context context) {
        int userId = UserDataManager.getUserID(context);
        return SharePreferenceUtils.readString(context, "preference_card_data_" + userId);
    }

    /**
     * 添加家庭云端照片
     */
    public static  void insertInsuranceFamilyPic(String myInsurance){
        // Always writes under the application's current user id, not a caller-supplied one, and
        // the value replaces the whole stored JSON string.
        BXApplication application=BXApplication.getApplication();
        int uid = UserDataManager.getUserID(application);
        SharePreferenceUtils.keepContent(application,"family_cloud_insurance_"+uid,myInsurance);
    }

    public static String getInsuranceFamilyPic(Context context){
        int uid = UserDataManager.getUserID(context);
        return SharePreferenceUtils.readString(context,"family_cloud_insurance_"+uid);
    }

    /**
     * 获取待录入保单数
     */
    public static int getExamineCameraInsuranceNum (){

        // Counts entries of the family-picture JSON whose UPid is empty, so one entry with an
        // empty UPid and one with a non-empty UPid give 1. An empty or absent string gives 0. A
        // JSONException, such as an entry with no UPid, stops the scan and returns the count
        // reached so far.
        int total = 0;
        String allCount=getInsuranceFamilyPic(BXApplication.getApplication());
        if(!TextUtils.isEmpty(allCount)){
            try {
                JSONObject allJson=new JSONObject(allCount);
                Iterator iterator = allJson.keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    JSONObject object = allJson.getJSONObject(key);
                    String upid = object.getString("UPid");
                    if (TextUtils.isEmpty(upid)){
                        total++;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
       return total;

    }



    /**
     * 获取手动添加待录入保单数
     */
    public static int getExamineManulInsuranceNum (){
        // Size of Policy.getList(2), or 0 when that call returns null.
        List<InsuranceBean> list = new Policy().getList(2);
        if (null != list) {
            return list.size();
        }

        return  0;

    }

    /**
     * 删除数据根据id
     */
    public static void deleteInsuranceFamilyPic(Context context,String id){
       // The string is parsed twice so keys are iterated on one copy while matches are removed
       // from the other, and the iterated object is never changed during the loop. Every entry
       // whose int id equals id as converted by Utils.String2Int is dropped, then the remaining
       // object is saved through insertInsuranceFamilyPic. A JSONException skips that save, so the
       // stored value stays as it was.
       String myInsurance= getInsuranceFamilyPic(context);
        JSONObject insuranceJson= null;
        try {
            insuranceJson = new JSONObject(myInsurance);
            JSONObject insuranceJsonNew = new JSONObject(myInsurance);
            Iterator iterator = insuranceJson.keys();
            while (iterator.hasNext()){
                String key= (String) iterator.next();
                JSONObject object=insuranceJson.getJSONObject(key);
                int idNew = object.getInt("id");
                if(idNew==Utils.String2Int(id)){
                    insuranceJsonNew.remove(key);
                }
            }

            insertInsuranceFamilyPic(insuranceJsonNew.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }
}
