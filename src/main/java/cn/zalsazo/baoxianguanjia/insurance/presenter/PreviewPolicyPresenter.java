/*
 * Handles two view actions: emailing a policy and downloading a policy's HTML rendering into a
 * given file. sendPolicyByEmail checks the address and then posts the request. downloadPDFHtml
 * chains a lookup of the HTML url with the file download and hands the view either the saved file
 * or null.
 */
package cn.zalsazo.baoxianguanjia.insurance.presenter;

import android.text.TextUtils;

import cn.zalsazo.baoxianguanjia.base.BaseBean;
import cn.zalsazo.baoxianguanjia.insurance.view.PreviewPolicyView;
import cn.zalsazo.baoxianguanjia.mvp.BasePresenter;
import cn.zalsazo.baoxianguanjia.rxretrofit.api.ApiModel;
import cn.zalsazo.baoxianguanjia.rxretrofit.api.DownloadAPI;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.OKHttpManager;
import cn.zalsazo.baoxianguanjia.rxretrofit.subscriber.ResponseSubscriber;
import cn.zalsazo.baoxianguanjia.utils.JsonUtil;
import cn.zalsazo.baoxianguanjia.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class PreviewPolicyPresenter extends BasePresenter<PreviewPolicyView> {

    public void sendPolicyByEmail(final String id, final String url) {
        final String emailAddress = getMvpView().getEmailAddress();
        // A null or empty address fails the first test and never reaches isEmail; an invalid
        // address returns before any loading message or request.
        if (TextUtils.isEmpty(emailAddress) || !Utils.isEmail(emailAddress)) {
            getMvpView().toast("请输入正确的邮箱地址");
            return;
        }

        Map<String, Object> hMap = OKHttpManager.generalizeBaseParams(getContext());
        hMap.put("email", emailAddress);
        hMap.put("bxgsid", id);
        hMap.put("url", url);

        getMvpView().showLoading("发送中...");
        addSubscription(ApiModel.create().sendPolicyByEmail(hMap), new ResponseSubscriber<BaseBean>(true) {
            @Override
            public void onNext(BaseBean bean) {
                getMvpView().onSendCallback();
            }
        });
    }

    public void downloadPDFHtml(final File saveFile, String url) {
        // A plain map without the base params used by the other requests, carrying only pdfUrl.
        HashMap<String, Object> hMap = new HashMap<>();
        hMap.put("pdfUrl", url);

        // flatMap starts the download only after the url lookup emits its response string.
        addSubscription(ApiModel.create().getPolicyPdfUrl(hMap).flatMap(new Func1<String, Observable<File>>() {
            @Override
            public Observable<File> call(String s) {
                try {
                    String htmlUrl = JsonUtil.getValue(new JSONObject(s), "htmlUrl");
                    if (!TextUtils.isEmpty(htmlUrl)) {
                        // The file is saved in saveFile's parent folder under saveFile's name, so
                        // the caller decides the full path.
                        return new DownloadAPI.Builder().url(htmlUrl)
                                .folderPath(saveFile.getParent())
                                .fileName(saveFile.getName())
                                .build().download();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Reached both when htmlUrl is empty and when the JSON cannot be parsed, so both
                // cases end in onError.
                return Observable.error(new IllegalStateException("url is null"));
            }
        }), new Subscriber<File>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // An error from either step, the lookup or the download, reaches the view as a
                // null file.
                getMvpView().onFileDownloadCallback(null);
            }

            @Override
            public void onNext(File file) {
                getMvpView().onFileDownloadCallback(file);
            }
        });
    }
}
