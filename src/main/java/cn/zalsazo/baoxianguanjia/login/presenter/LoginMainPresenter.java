/*
 * Drives third-party sign-in through the Umeng share helper. The user first authorizes on the
 * chosen platform, then the platform profile is fetched, then the platform user id and a numeric
 * platform type are posted to the server's third-party login. On success the returned keys are
 * copied into a RegisterBean.AccountInfo and handed to AppLifecycle, and for a new user a
 * follow-up request sets the avatar from the platform's profile picture. The helper is created in
 * onViewAttached, so doOauthVerify and onShareResult need the view attached first.
 */
package cn.zalsazo.baoxianguanjia.login.presenter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import cn.zalsazo.baoxianguanjia.application.BXApplication;
import cn.zalsazo.baoxianguanjia.base.BaseBean;
import cn.zalsazo.baoxianguanjia.bean.LoginFromOtherBean;
import cn.zalsazo.baoxianguanjia.bean.RegisterBean;
import cn.zalsazo.baoxianguanjia.login.view.LoginMainView;
import cn.zalsazo.baoxianguanjia.model.AppLifecycle;
import cn.zalsazo.baoxianguanjia.model.UserDataManager;
import cn.zalsazo.baoxianguanjia.mvp.BasePresenter;
import cn.zalsazo.baoxianguanjia.rxretrofit.api.ApiModel;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.exception.APIException;
import cn.zalsazo.baoxianguanjia.rxretrofit.subscriber.ResponseSubscriber;
import cn.zalsazo.baoxianguanjia.utils.SharePreferenceUtils;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.soexample.shareutils.UMShareHelper;

import java.util.HashMap;
import java.util.Map;

public class LoginMainPresenter extends BasePresenter<LoginMainView> {

    /**
     * Compared against the WeChat headimgurl field, and when the two are equal no avatar url is
     * used.
     */
    private static final String DEFAULT_WE_CHAT_HEADER_URL = "http://fake_icon";
    /**
     * Created on each attach and shared by the authorization step, the profile fetch and the
     * forwarding of activity results.
     */
    private UMShareHelper mShareHelper;

    @Override
    public void onViewAttached() {
        mShareHelper = new UMShareHelper(getContext());
        getMvpView().hideContainer();
    }

    /**
     * The tapped view is disabled for the whole flow and re-enabled in every final callback of
     * both the authorization and the profile step, which blocks repeated taps while a login is in
     * flight.
     */
    public void doOauthVerify(final SHARE_MEDIA platform, final View view) {
        view.setEnabled(false);
        mShareHelper.doOauthVerify(platform, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, final Map<String, String> map) {
                // The uid comes from the authorization result, not from the profile, and the
                // profile map is used only for the avatar url.
                final String uid = getUid(share_media, map);
                getMvpView().showLoading("获取用户数据");
                mShareHelper.getPlatformInfo(platform, new UMAuthListener() {
                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int i, final Map<String, String> info) {
                        view.setEnabled(true);
                        // A null profile ends the flow with a toast, and no login request is sent.
                        if (info != null) {
                            int type = getPlatformTypeCode(platform);
                            Map<String, Object> parmas = new HashMap<>();
                            parmas.put("fromID", uid);
                            parmas.put("type", type);
                            parmas.put("device", "1");
                            addSubscription(ApiModel.create().loginFromThirdPlatform(parmas), new ResponseSubscriber<LoginFromOtherBean>() {
                                @Override
                                public void onNext(final LoginFromOtherBean bean) {
                                    // The avatar url is worked out here, before the login state
                                    // changes, so the new-user branch below can reuse it.
                                    final String url = getHeaderUrl(platform, info);
                                    BXApplication.getApplication().isLogin = true;
                                    RegisterBean.AccountInfo data = new RegisterBean.AccountInfo();
                                    data.firstLoginData = bean.data.firstLoginData;
                                    data.Uid = bean.data.Uid;
                                    // The third-party response carries no user name, so an empty
                                    // one is stored.
                                    data.UserName = "";
                                    data.sKey = bean.data.sKey;
                                    AppLifecycle.get().onUserLogin(data);
                                    SharePreferenceUtils.keepContent(BXApplication.getApplication(), "login_type", 2);
                                    // 需要初始化头像
                                    if (bean.data.is_newUser == 1) {
                                        // The new map shadows the login parameters, which have
                                        // already been sent. sKey and Uid come from the login
                                        // response just received.
                                        Map<String, Object> parmas = new HashMap<String, Object>();
                                        parmas.put("Uid", bean.data.Uid);
                                        parmas.put("cKey", "YOUR_C_KEY");
                                        parmas.put("sKey", bean.data.sKey);
                                        parmas.put("Url", url);
                                        addSubscription(ApiModel.create().setHeaderImg(parmas), new ResponseSubscriber<BaseBean>() {
                                            @Override
                                            public void onNext(BaseBean baseBean) {
                                                // The image is loaded through UserDataManager only
                                                // after the server accepts the url.
                                                UserDataManager.getHeaderBitmap(getMvpView().getViewContext(), url);
                                            }
                                        });
                                    }
                                    // resultBack runs as soon as the avatar request is queued and
                                    // does not wait for it to finish.
                                    getMvpView().resultBack(null);
                                }

                                @Override
                                public void apiError(APIException e) {
                                    getMvpView().toast(e.getMessage());
                                }
                            });
                        } else {
                            getMvpView().dismissDialog();
                            getMvpView().toast("无法获取用户信息");
                        }
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                        view.setEnabled(true);
                        throwable.printStackTrace();
                        getMvpView().dismissDialog();
                        getMvpView().toast("获取用户信息失败");
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media, int i) {
                        view.setEnabled(true);
                        getMvpView().dismissDialog();
                    }
                });
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                view.setEnabled(true);
                getMvpView().dismissDialog();
                getMvpView().toast("授权错误");
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                view.setEnabled(true);
                getMvpView().dismissDialog();
            }
        });
    }

    /**
     * WeChat identifies users by openid and the other platforms by uid. A missing key gives null,
     * which is then sent as fromID.
     */
    private String getUid(SHARE_MEDIA shareMedia, Map<String, String> map) {
        String uid = "";
        if (shareMedia == SHARE_MEDIA.WEIXIN) {
            uid = map.get("openid");
        } else {
            uid = map.get("uid");
        }
        return uid;
    }

    /**
     * Forwards the activity result to Umeng's share API, which the platform SDK needs in order to
     * deliver the authorization callbacks above. It should be called from the hosting activity's
     * onActivityResult.
     */
    public void onShareResult(int requestCode, int resultCode, Intent data) {
        mShareHelper.getShareAPI().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Always returns a string, never null, and an empty string means no avatar. For WeChat, a
     * headimgurl equal to the default constant gives empty, and otherwise profile_image_url is
     * used. For Sina, an empty url or one containing the segment /0/ gives empty. QQ takes
     * profile_image_url as it is, and any other platform gives empty.
     */
    private String getHeaderUrl(SHARE_MEDIA shareMedia, Map<String, String> map) {
        String result = "";
        if (shareMedia == SHARE_MEDIA.WEIXIN) {
            if (!DEFAULT_WE_CHAT_HEADER_URL.equals(map.get("headimgurl"))) {
                result = map.get("profile_image_url") != null ? map.get("profile_image_url") : "";
            }
        } else if (shareMedia == SHARE_MEDIA.SINA) {
            String url = map.get("profile_image_url") != null ? map.get("profile_image_url") : "";
            if (!TextUtils.isEmpty(url) && !url.contains("/0/")) {
                result = url;
            }
        } else if (shareMedia == SHARE_MEDIA.QQ) {
            result = map.get("profile_image_url") != null ? map.get("profile_image_url") : "";
        }
        return result;
    }

    /**
     * Maps WeChat to 1, QQ to 2 and Sina to 3, and any other platform falls through to 0. The
     * result is sent as the type field of the third-party login.
     */
    private int getPlatformTypeCode(SHARE_MEDIA shareMedia) {
        int type = 0;
        switch (shareMedia) {
            case WEIXIN: {
                type = 1;
                break;
            }
            case QQ: {
                type = 2;
                break;
            }
            case SINA: {
                type = 3;
                break;
            }
        }
        return type;
    }
}
