/*
 * Drives the message list screen by loading messages from a Message store, sorting them, and
 * feeding them to a main adapter and to a separate search adapter that shows title matches.
 * Tapping an item first reports it as read, then opens either a server-supplied web URL or a
 * native page chosen by the item's op code. Checked items are deleted in one batch request. Each
 * server action sends the alias read in the constructor plus the stored message version, and on
 * success updates the store and saves the version the server returns.
 */
package cn.zalsazo.baoxianguanjia.main.presenter;

import android.text.TextUtils;

import cn.zalsazo.baoxianguanjia.application.BXApplication;
import cn.zalsazo.baoxianguanjia.bean.MessageBean;
import cn.zalsazo.baoxianguanjia.data.Message;
import cn.zalsazo.baoxianguanjia.main.MessageAdapter;
import cn.zalsazo.baoxianguanjia.main.view.MessageView;
import cn.zalsazo.baoxianguanjia.model.UserDataManager;
import cn.zalsazo.baoxianguanjia.mvp.BasePresenter;
import cn.zalsazo.baoxianguanjia.rxjava.rxbus.RxBus;
import cn.zalsazo.baoxianguanjia.rxjava.rxbus.RxBusSubscriber;
import cn.zalsazo.baoxianguanjia.rxjava.rxbus.event.ReceiveMessageEvent;
import cn.zalsazo.baoxianguanjia.rxretrofit.api.ApiModel;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.OKHttpManager;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.exception.APIException;
import cn.zalsazo.baoxianguanjia.rxretrofit.subscriber.ResponseSubscriber;
import cn.zalsazo.baoxianguanjia.utils.JpushUtils;
import cn.zalsazo.baoxianguanjia.utils.JsonUtil;
import cn.zalsazo.baoxianguanjia.utils.Utils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessagePresenter  extends BasePresenter<MessageView> {
    private String mAlias;
    private Message mMessage = new Message();
    /**
     * Sorted snapshot of the store's list, which notifySearchChanged filters, so it has to be
     * loaded by getAdapter or an event before any search.
     */
    private List<MessageBean> mAllMessages;
    private MessageAdapter mAdapter;
    private MessageAdapter mSearchAdapter;

    public MessagePresenter() {
        mAlias = JpushUtils.getAlias(BXApplication.getApplication());
    }

    /**
     * RxBus Bus注册
     */
    @Override
    public void onViewAttached() {
        // On every ReceiveMessageEvent the list is re-read from the store and re-sorted, and the
        // view gets the new count. The main adapter is refreshed only if it has already been
        // built, and the search adapter keeps its current results.
        addSubscription(RxBus.get().toObservable(ReceiveMessageEvent.class), new RxBusSubscriber<ReceiveMessageEvent>() {
            @Override
            protected void onEvent(ReceiveMessageEvent receiveMessageEvent) {
                mAllMessages = mMessage.getList();
                Collections.sort(mAllMessages);
                getMvpView().messageEmpty(mAllMessages.size());
                if (mAdapter != null) {
                    mAdapter.notifyDataChanged(mAllMessages);
                }
            }
        });
    }

    /**
     * Builds the main adapter once, and later calls return the same instance without reloading.
     * The first call also loads, sorts and reports the count, so a view must already be attached.
     */
    public MessageAdapter getAdapter() {
        if (mAdapter != null) {
            return mAdapter;
        }
        mAllMessages = mMessage.getList();
        Collections.sort(mAllMessages);
        getMvpView().messageEmpty(mAllMessages.size());
        mAdapter = new MessageAdapter(getContext(), mAllMessages);
        mAdapter.setListener(new MessageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(MessageBean messageBean, int position) {
                // Taps that Utils.isFastDoubleClick flags are ignored. Otherwise the read request
                // goes out first, and navigation starts without waiting for it. An op of 0 opens a
                // web page fetched by getMsgUrl, and any other value, for example 3, goes straight
                // to gotoMessageByOp(3).
                if (!Utils.isFastDoubleClick()) {
                        setMessageReaded(messageBean);
                        int op = Utils.String2Int(messageBean.op);
                        if (op == 0) {
                            //进入H5
                            getMsgUrl(messageBean);
                        } else {
                            //进入对应的原生页面
                            getMvpView().gotoMessageByOp(op);
                        }

                }
            }

            @Override
            public void onCheckedChanged(boolean isCheckAll) {
                getMvpView().toggleCheckAllCB(isCheckAll);
            }

        });
        return mAdapter;
    }

    /**
     * The search adapter starts with no data, shows only what notifySearchChanged gives it, and
     * handles clicks the same way as the main adapter.
     */
    public MessageAdapter getSearchAdapter() {
        if (mSearchAdapter != null){
            return mSearchAdapter;
        }
        mSearchAdapter = new MessageAdapter(getContext());
        mSearchAdapter.setListener(new MessageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(MessageBean messageBean, int position) {
                if (!Utils.isFastDoubleClick()) {
                    setMessageReaded(messageBean);
                    int op = Utils.String2Int(messageBean.op);
                    if (op == 0) {
                        //进入H5
                        getMsgUrl(messageBean);
                    } else {
                        //进入对应的原生页面
                        getMvpView().gotoMessageByOp(op);
                    }
                }
            }

            @Override
            public void onCheckedChanged(boolean isCheckAll) {
                getMvpView().toggleCheckAllCB(isCheckAll);
            }
        });
        return mSearchAdapter;
    }

    /**
     * 设置消息已读
     * @param bean
     */
    public void setMessageReaded(final MessageBean bean){
        // The request body holds the alias, a one-element data array {act_type 1, msg_type,
        // msg_id}, and the locally stored message version for this alias.
        Map<String, Object> map = new HashMap<String, Object>();
        Map<String, Object> data = new HashMap<String, Object>();
        map.put("alias", this.mAlias);
        data.put("act_type", 1);
        data.put("msg_type", Utils.String2Int(bean.msg_type));
        data.put("msg_id", Utils.String2Int(bean.msg_id));
        JSONObject json = new JSONObject(data);
        JSONArray array = new JSONArray();
        array.put(json);
        map.put("data", array);
        map.put("version", UserDataManager.getMessageVersion(this.mAlias));
        addSubscription(ApiModel.create().messageAct(map), new ResponseSubscriber<String>() {
            public void onNext(String response) {
                //1 标记为已读  2 删除
                bean.act_type = "1";//设置为已读
                // The bean is marked read in place, then the store entry with the same msg_id and
                // msg_type is replaced by its JSON. The server's version is saved only if that
                // update succeeded.
                if (mMessage.update(JsonUtil.generateObject(new Gson().toJson(bean)), "msg_id", "msg_type")) {
                    mMessage.setVersion(JsonUtil.getInt(JsonUtil.generateObject(response), "version"));
                }
            }
            public void apiError(APIException e) {
                getMvpView().toast(e.getMessage());
            }
        });
    }

    public void deleteMessage() {
        // Acts on the main adapter's checked items, and nothing is sent when none are checked.
        final List<MessageBean> messages = this.mAdapter.getChecked();
        if (messages == null || messages.size() <= 0) {
            return;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("alias", this.mAlias);
        JSONObject json;
        JSONArray array = new JSONArray();
        // All checked messages go in one request, each as {act_type 2, msg_type, msg_id}, so three
        // checked items give a three-element data array.
        for (int i = 0; i < messages.size(); i++) {
            MessageBean m = messages.get(i);
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("act_type", 2);
            data.put("msg_type", Utils.String2Int(m.msg_type));
            data.put("msg_id", Utils.String2Int(m.msg_id));
            json = new JSONObject(data);
            array.put(json);
        }
        map.put("data", array);
        map.put("version", UserDataManager.getMessageVersion(this.mAlias));
        getMvpView().showLoading("加载中...");
        addSubscription(ApiModel.create().messageAct(map), new ResponseSubscriber<String>() {
            public void onNext(String s) {
                // Local state changes only if the store removal succeeds. In that case the version
                // is saved, the rows leave the adapter, mAllMessages is re-read (not re-sorted),
                // action mode ends and the count is shown.
                if (mMessage.remove(messages)) {
                    mMessage.setVersion(JsonUtil.getInt(JsonUtil.generateObject(s), "version"));
                    mAdapter.deleteMessage(messages);
                    mAllMessages = mMessage.getList();
                    getMvpView().quitActionMode();
                    getMvpView().messageEmpty(mAllMessages.size());
                }
            }
            public void apiError(APIException e) {
                getMvpView().toast(e.getMessage());
            }
        });
    }

    /**
     * Asks the server which address to open, sending the base parameters plus the message's url,
     * id and type. The returned string is opened as a URL, titled with the message title.
     */
    public void getMsgUrl(final MessageBean bean) {
        Map<String, Object> map = OKHttpManager.generalizeBaseParams(BXApplication.getApplication());
        map.put("url", bean.url);
        map.put("msgId", bean.msg_id);
        map.put("msgType", bean.msg_type);
        addSubscription(ApiModel.create().getOpenMsgUrl(map), new ResponseSubscriber<String>(true) {
            public void onNext(String url) {
                getMvpView().gotoMessageByUrl(url, bean.title);
            }
        });
    }

    /**
     * An empty key passes null to clear the search adapter. Otherwise the adapter gets every
     * message in mAllMessages whose title contains the key, case-sensitively and in sorted order.
     * getSearchAdapter must have run first.
     */
    public void notifySearchChanged(String searchKey) {
        if (TextUtils.isEmpty(searchKey)) {
            this.mSearchAdapter.notifyDataChanged(null);
        } else {
            List<MessageBean> matchedBean = new ArrayList();
            for (MessageBean msg : this.mAllMessages) {
                if (msg.title.contains(searchKey)) {
                    matchedBean.add(msg);
                }
            }
            this.mSearchAdapter.notifyDataChanged(matchedBean);
        }
    }

}
