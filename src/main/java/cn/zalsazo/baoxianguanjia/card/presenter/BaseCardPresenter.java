/*
 * Presenter behind the card list views. It reads the cached card JSON from the local database and
 * listens for a card-changed broadcast to tell the view to refresh. It also carries out the card
 * actions from OnCardOperateInterface. Use and delete send the shared base parameters plus card
 * ids to the server through ApiModel, show a loading state and register the request with
 * addSubscription. Details open a web page directly. onViewAttached must run before onDeletedCard,
 * because it creates the dialog helper, and the context must be an Activity.
 */
package cn.zalsazo.baoxianguanjia.card.presenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import cn.zalsazo.baoxianguanjia.base.BaseActivity;
import cn.zalsazo.baoxianguanjia.bean.CardBean;
import cn.zalsazo.baoxianguanjia.card.DialogHelper;
import cn.zalsazo.baoxianguanjia.card.OnCardOperateInterface;
import cn.zalsazo.baoxianguanjia.card.view.BaseCardView;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreSwitchBean;
import cn.zalsazo.baoxianguanjia.data.Cards;
import cn.zalsazo.baoxianguanjia.greendao.database.DBHelper;
import cn.zalsazo.baoxianguanjia.model.DataManager;
import cn.zalsazo.baoxianguanjia.mvp.BasePresenter;
import cn.zalsazo.baoxianguanjia.rxretrofit.api.ApiModel;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.OKHttpManager;
import cn.zalsazo.baoxianguanjia.rxretrofit.subscriber.ResponseSubscriber;
import cn.zalsazo.baoxianguanjia.utils.JsonUtil;
import cn.zalsazo.baoxianguanjia.utils.Utils;

import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: V层接口名取成 BaseCardView
 */

public class BaseCardPresenter extends BasePresenter<BaseCardView> implements OnCardOperateInterface {

    private CardChangedReceiver mReceiver;
    private DialogHelper mDialogHelper;

    @Override
    public void onViewAttached() {
        // The context is cast to Activity, so a non-Activity context throws a ClassCastException
        // here.
        mDialogHelper = new DialogHelper((Activity) getContext());
    }

    public CardBean getData() {
        String card = DBHelper.getCard(getContext());
        CardBean cardBean = null;
        try {
            // Parse errors are only logged, and a null result is replaced below, so callers always
            // get a CardBean, never null.
            cardBean = new Gson().fromJson(card, CardBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cardBean == null) {
            cardBean = new CardBean();
        }
        return cardBean;
    }

    public void registerCardChangedReceiver() {
        if (mReceiver == null) {
            // The receiver is created once and kept, so unRegisterReceiver removes the same
            // instance that was registered.
            mReceiver = new CardChangedReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        // Only broadcasts with this exact action string reach the receiver, so senders must use
        // the same string.
        intentFilter.addAction("broadcast_card_changed");
        getContext().registerReceiver(mReceiver, intentFilter);
    }

    public void unRegisterReceiver() {
        // Does nothing if registerCardChangedReceiver never ran, which leaves mReceiver null.
        if (mReceiver != null) {
            getContext().unregisterReceiver(mReceiver);
        }
    }

    @Override
    public void onUseCard(CardBean.Card card) {
        Map<String, Object> map = OKHttpManager.generalizeBaseParams(getContext());
        // The card's Pid and Cid are added on top of the shared base parameters that every request
        // carries.
        map.put("Pid", card.Pid);
        map.put("Cid", card.Cid);
        getMvpView().showLoading("加载中...");
        addSubscription(ApiModel.create().useCard(map), new ResponseSubscriber<String>(true) {
            @Override
            public void onNext(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String url = JsonUtil.getValue(jsonObject, "url");
                    // A web page opens only when the response has a url (getValue gives "" when it
                    // has none). Unparsable JSON is logged and nothing opens.
                    if (!TextUtils.isEmpty(url)) {
                        // The url opens in the app's web page under a fixed page name and title.
                        CoreSwitchBean coreSwitchBean = DataManager.createWebCoreSwitchBean("UseCardPage", url, "使用保险券");
                        ((BaseActivity) getContext()).startActivity(coreSwitchBean);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onDeletedCard(final CardBean.Card card) {
        // Nothing is sent until the user confirms, and cancelling leaves the card untouched.
        mDialogHelper.show("确认删除该保险券吗？", new DialogHelper.OnConfirmCallback() {
            @Override
            public void onConfirm() {
                Map<String, Object> map = OKHttpManager.generalizeBaseParams(getContext());
                map.put("tableid", card.tableid);
                getMvpView().showLoading("正在删除...");
                addSubscription(ApiModel.create().deleteCard(map),
                        new ResponseSubscriber<String>(true) {
                    @Override
                    public void onNext(String s) {
                        JSONObject jsonObject = JsonUtil.generateObject(s);
                        // The server's reply carries a version number, which is passed to
                        // Cards.updateCard together with the context.
                        int version = JsonUtil.getInt(jsonObject, "version");
                        Cards.updateCard(getContext(), version);
                    }
                });
            }
        });
    }

    @Override
    public void onShareCard(CardBean.Card card) {
        boolean isEmpty = Utils.isEmpty(card.share_title, card.share_content, card.shareImgUrl, card.shareUrl);
    }

    @Override
    public void onCardDetail(CardBean.Card card) {
        // Opens the card's detailUrl in the web page right away, without any server request.
        CoreSwitchBean coreSwitchBean = DataManager.createWebCoreSwitchBean("UseCardPage", card.detailUrl, "投保须知");
        ((BaseActivity) getContext()).startActivity(coreSwitchBean);
    }

    class CardChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any matching broadcast only asks the view to reload; the intent's extras are never
            // read.
            getMvpView().notifyDataChanged();
        }
    }
}
