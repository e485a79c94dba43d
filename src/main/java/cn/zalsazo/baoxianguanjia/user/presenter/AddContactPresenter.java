/*
 * Validates the insured person's name, phone and ID card from the view and sends them to the
 * server with the local contact store's version. On success it adds the returned contact locally,
 * advances the stored version and tells the view.
 */
package cn.zalsazo.baoxianguanjia.user.presenter;

import android.text.TextUtils;

import cn.zalsazo.baoxianguanjia.data.Contact;
import cn.zalsazo.baoxianguanjia.mvp.BasePresenter;
import cn.zalsazo.baoxianguanjia.rxretrofit.api.ApiModel;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.OKHttpManager;
import cn.zalsazo.baoxianguanjia.rxretrofit.subscriber.ResponseSubscriber;
import cn.zalsazo.baoxianguanjia.user.view.AddContactView;
import cn.zalsazo.baoxianguanjia.utils.IDCardUtils;
import cn.zalsazo.baoxianguanjia.utils.JsonUtil;
import cn.zalsazo.baoxianguanjia.utils.Utils;

import java.util.Map;

import org.json.JSONObject;

public class AddContactPresenter extends BasePresenter<AddContactView> {


    public void addContact() {
        String Name = getMvpView().getName();
        String Phone = getMvpView().getPhone();
        String IDCard = getMvpView().getIDCard();
        // Checks run in order and only the first failing one is shown: empty name, empty phone,
        // empty ID card, then a name that is not Chinese, phone format, and ID card format. For
        // example, an empty name plus a bad phone shows only the name prompt.
        if (TextUtils.isEmpty(Name)) {
            getMvpView().toast("请输入被保人姓名");
        } else if (TextUtils.isEmpty(Phone)) {
            getMvpView().toast("请输入被保人手机号");
        } else if (TextUtils.isEmpty(IDCard)) {
            getMvpView().toast("请输入被保人身份证");
        } else if (!Utils.isChineseChar(Name)) {
            getMvpView().toast("姓名格式不正确,请输入中文");
        } else if (!Utils.isMobileNO(Phone)) {
            getMvpView().toast("手机格式不正确");
        } else if (!IDCardUtils.validateCard(IDCard)) {
            getMvpView().toast("身份证格式不正确");
        } else {
            final Contact contact = new Contact();
            Map<String, Object> hMap = OKHttpManager.generalizeBaseParams(getContext());
            hMap.put("Name", Name);
            hMap.put("Phone", Phone);
            hMap.put("IDCard", IDCard);
            hMap.put("cardType", 1);
            // The version read here and the store written in the callback belong to the same
            // captured Contact instance.
            hMap.put("Version", contact.getVersion());
            getMvpView().showLoading("正在添加");
            addSubscription(ApiModel.create().addContact(hMap), new ResponseSubscriber<String>(true) {
                @Override
                public void onNext(String response) {
                    JSONObject jsonObject = JsonUtil.generateObject(response);
                    // The top-level "Version" is saved only when the local add returns true; the
                    // toast and onAddCallback run either way.
                    if (contact.add(JsonUtil.getObject(jsonObject, "data"), true)) {
                        contact.setVersion(JsonUtil.getInt(jsonObject, "Version"));
                    }
                    getMvpView().toast("添加成功");
                    getMvpView().onAddCallback();
                }
            });
        }
    }

}
