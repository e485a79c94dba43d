/*
 * Reads the feedback text from the view and rejects empty input with a toast. Otherwise it posts
 * the text with the shared base parameters, shows a loading message, and calls the view back once
 * a successful response arrives.
 */
package cn.zalsazo.baoxianguanjia.user.presenter;

import android.text.TextUtils;

import cn.zalsazo.baoxianguanjia.base.BaseBean;
import cn.zalsazo.baoxianguanjia.mvp.BasePresenter;
import cn.zalsazo.baoxianguanjia.rxretrofit.api.ApiModel;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.OKHttpManager;
import cn.zalsazo.baoxianguanjia.rxretrofit.subscriber.ResponseSubscriber;
import cn.zalsazo.baoxianguanjia.user.view.FeedBackView;

import java.util.Map;

public class FeedBackPresenter extends BasePresenter<FeedBackView> {
    public void feedBack() {
        final String content = getMvpView().getContent();
        // TextUtils.isEmpty counts both null and "" as empty, so no request is sent for either.
        if (TextUtils.isEmpty(content)) {
            getMvpView().toast("请输入反馈意见");

            return;
        }

        Map<String, Object> hMap = OKHttpManager.generalizeBaseParams(getContext());

        // The text goes into the same map as the base parameters, so everything travels in one
        // request body.
        hMap.put("Contents", content);

        getMvpView().showLoading("正在提交");

        addSubscription(ApiModel.create().feedBack(hMap), new ResponseSubscriber<BaseBean>(true) {
            @Override
            public void onNext(BaseBean bean) {
                getMvpView().onSubmitCallback();
            }
        });
    }
}
