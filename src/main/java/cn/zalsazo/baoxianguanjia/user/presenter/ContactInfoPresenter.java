/*
 * Deletes one contact on the server, sending the local contact store's version. On success it
 * removes the same contact locally and stores the version the server returns.
 */
package cn.zalsazo.baoxianguanjia.user.presenter;

import cn.zalsazo.baoxianguanjia.base.BaseBean;
import cn.zalsazo.baoxianguanjia.bean.ContactBean;
import cn.zalsazo.baoxianguanjia.data.Contact;
import cn.zalsazo.baoxianguanjia.mvp.BasePresenter;
import cn.zalsazo.baoxianguanjia.rxretrofit.api.ApiModel;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.OKHttpManager;
import cn.zalsazo.baoxianguanjia.rxretrofit.subscriber.ResponseSubscriber;
import cn.zalsazo.baoxianguanjia.user.view.ContactInfoView;
import cn.zalsazo.baoxianguanjia.utils.JsonUtil;

import com.google.gson.Gson;

import java.util.Map;

public class ContactInfoPresenter extends BasePresenter<ContactInfoView> {

    public void deleteContact(final ContactBean contactBean) {
        final Contact contact = new Contact();
        Map<String, Object> map = OKHttpManager.generalizeBaseParams(getContext());
        map.put("id", contactBean.id);
        map.put("Version", contact.getVersion());
        addSubscription(ApiModel.create().deleteContact(map), new ResponseSubscriber<BaseBean>(true) {
            @Override
            public void onNext(BaseBean response) {
                // The bean is turned into JSON with Gson so the store can match it by id and Uid.
                // If nothing is removed, neither the version nor the view is updated.
                if (contact.remove(JsonUtil.generateObject(new Gson().toJson(contactBean)), "id", "Uid")) {
                    contact.setVersion(response.Version);
                    getMvpView().onDeleteCallback();
                }
            }
        });
    }

}
