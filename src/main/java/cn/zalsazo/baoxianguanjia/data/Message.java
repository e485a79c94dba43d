/*
 * Keeps the push messages of the current alias in one JSON store and syncs it from the server by
 * version. updateFromWeb merges new messages into the store, writes it, and only then advances the
 * version and posts ReceiveMessageEvent. remove deletes messages by the same msg_id plus msg_type
 * match. Both lock Message.class, so a merge and a removal never interleave their read and write
 * of the store.
 */
package cn.zalsazo.baoxianguanjia.data;

import cn.zalsazo.baoxianguanjia.bean.MessageBean;
import cn.zalsazo.baoxianguanjia.bean.UpdateDataBean;
import cn.zalsazo.baoxianguanjia.model.UserDataManager;
import cn.zalsazo.baoxianguanjia.rxjava.rxbus.RxBus;
import cn.zalsazo.baoxianguanjia.rxjava.rxbus.event.ReceiveMessageEvent;
import cn.zalsazo.baoxianguanjia.rxretrofit.api.ApiModel;
import cn.zalsazo.baoxianguanjia.rxretrofit.subscriber.ResponseSubscriber;
import cn.zalsazo.baoxianguanjia.utils.JpushUtils;
import cn.zalsazo.baoxianguanjia.utils.JsonUtil;
import cn.zalsazo.baoxianguanjia.utils.MD5Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.schedulers.Schedulers;

/**
 * Push messages of the current JPush alias ("01_uid" logged in, "02_deviceId" not). The store and
 * its version are kept per alias; the version lives in UserDataManager's message config. A message
 * is identified by msg_id together with msg_type.
 */
public class Message extends BaseData {

    public Message() {
        super(MESSAGE, MessageBean.class);
    }

    /**
     * Read again on every call, so the key and version below follow whatever alias is current when
     * they are used.
     */
    private String getAlias() {
        return JpushUtils.getAlias(mAPP);
    }

    /**
     * Keyed by the alias rather than the uid, so logged-out devices keep their messages too.
     */
    @Override
    protected String getKey() {
        // A login or logout changes the alias and so switches to a different store and version.
        return MD5Utils.MD5(type + "_" + getAlias());
    }

    @Override
    public int getVersion() {
        return UserDataManager.getMessageVersion(getAlias());
    }

    @Override
    public void setVersion(int version) {
        UserDataManager.insertMessageVersion(getAlias(), version);
    }

    /**
     * Asks the push server for the messages newer than the local version. Each received message
     * replaces the stored one with the same msg_id and msg_type or is appended; when any came,
     * ReceiveMessageEvent is posted.
     */
    @Override
    public void updateFromWeb() {
        Map<String, Object> map = new HashMap<>();
        map.put("alias", getAlias());
        // The local version is sent so that the reply carries only messages newer than it.
        map.put("version", getVersion());
        ApiModel.create().getMessage(map)
                .observeOn(Schedulers.io())
                .subscribe(new ResponseSubscriber<String>() {
                    @Override
                    public void onNext(String s) {
                        JSONObject jsonObject = JsonUtil.generateObject(s);
                        JSONArray array = JsonUtil.getArray(jsonObject, "data");
                        // An empty reply writes nothing and leaves the version as it was.
                        if (array == null || array.length() <= 0) {
                            return;
                        }
                        // Class-level lock, so two Message instances still serialize their
                        // read-merge-write cycles.
                        synchronized (Message.class) {
                        try {
                            JSONObject cacheObject = getData();
                            JSONArray saved = JsonUtil.getArray(cacheObject, "data");
                            // Stored messages also present in the reply are dropped here and the
                            // reply's copies are appended after the rest. For example, stored [A1,
                            // B2] with reply [B2', C3] gives [A1, B2', C3], so a replaced message
                            // moves to the end.
                            JSONArray merged = new JSONArray();
                            if (saved != null) {
                                for (int i = 0; i < saved.length(); i++) {
                                    JSONObject old = saved.getJSONObject(i);
                                    if (!contains(array, old)) {
                                        merged.put(old);
                                    }
                                }
                            }
                            for (int i = 0; i < array.length(); i++) {
                                merged.put(array.getJSONObject(i));
                            }
                            // The version and event follow only a successful write; after a failed
                            // write the next call asks again from the old version.
                            if (flush(JsonUtil.putValue(new JSONObject(), "data", merged))) {
                                setVersion(JsonUtil.getInt(jsonObject, "version"));
                                RxBus.get().post(new ReceiveMessageEvent());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        }
                    }
                });
    }

    /**
     * Linear scan comparing both msg_id and msg_type, so two messages with the same id but
     * different types are distinct. Each merge costs saved times received comparisons.
     */
    private static boolean contains(JSONArray array, JSONObject message) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            if (JsonUtil.getValue(item, "msg_id").equals(JsonUtil.getValue(message, "msg_id"))
                    && JsonUtil.getValue(item, "msg_type").equals(JsonUtil.getValue(message, "msg_type"))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void notifyDataChanged() {
    }

    public List<MessageBean> getList() {
        // Parses the stored JSON again on each call, so the list reflects the latest flush.
        UpdateDataBean<MessageBean> bean = new UpdateDataBean<>(getData(), mClass);
        return bean.data;
    }

    /**
     * Removes every stored message matching one of the beans by msg_id and msg_type, with a
     * single write.
     */
    public boolean remove(List<MessageBean> messages) {
        // Only the msg_id and msg_type of each bean are kept, since contains compares nothing
        // else.
        JSONArray remove = new JSONArray();
        for (MessageBean bean : messages) {
            JSONObject object = new JSONObject();
            JsonUtil.putValue(object, "msg_id", bean.msg_id);
            JsonUtil.putValue(object, "msg_type", bean.msg_type);
            remove.put(object);
        }
        synchronized (Message.class) {
        JSONObject cacheObject = getData();
        JSONArray saved = JsonUtil.getArray(cacheObject, "data");
        JSONArray kept = new JSONArray();
        try {
            if (saved != null) {
                for (int i = 0; i < saved.length(); i++) {
                    JSONObject old = saved.getJSONObject(i);
                    if (!contains(remove, old)) {
                        kept.put(old);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        // With an empty list every message is kept, but the store is still rewritten once.
        return flush(JsonUtil.putValue(cacheObject, "data", kept));
        }
    }
}
