/*
 * ApiModel is one shared instance, created on first use, that turns each endpoint of the Retrofit
 * service from RetroUtils.getApi() into an rx Observable. Most methods pass the raw reply through
 * one of the FlatResponseProvider flatMap variants (BXDD, PUSH or DATA). Each variant turns the
 * server envelope into the typed payload or into an error. A few methods return the reply
 * untouched, so the caller must read its status. Many requests start from
 * OKHttpManager.generalizeBaseParams on the application context, and some add their own keys.
 * Threading differs from method to method, and getImageCode and getFamilyPolicyImage add their own
 * checking or storage steps.
 */
package cn.zalsazo.baoxianguanjia.rxretrofit.api;

import android.content.Context;

import cn.zalsazo.baoxianguanjia.application.BXApplication;
import cn.zalsazo.baoxianguanjia.base.BaseBean;
import cn.zalsazo.baoxianguanjia.bean.DrugsInfoBean;
import cn.zalsazo.baoxianguanjia.bean.LoginFromOtherBean;
import cn.zalsazo.baoxianguanjia.bean.RecommendBrokerBean;
import cn.zalsazo.baoxianguanjia.bean.RegisterBean;
import cn.zalsazo.baoxianguanjia.bean.UpdateVersionBean;
import cn.zalsazo.baoxianguanjia.bean.UserInfoRequest;
import cn.zalsazo.baoxianguanjia.bean.WebImageVerifyCodeBean;
import cn.zalsazo.baoxianguanjia.greendao.database.DBHelper;
import cn.zalsazo.baoxianguanjia.rxjava.rxbus.FlatResponseProvider;
import cn.zalsazo.baoxianguanjia.rxretrofit.RetroUtils;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.OKHttpManager;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.exception.APIException;
import cn.zalsazo.baoxianguanjia.tools.CompanyDetailActivity;
import cn.zalsazo.baoxianguanjia.utils.SharePreferenceUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The only state the class keeps is its own instance and a constant tag. Calls share nothing
 * between them except the service objects returned by RetroUtils, so any method can be called in
 * any order and from any thread.
 */
public class ApiModel {
    private static final String TAG = "ApiModel";

    /**
     * volatile makes a thread that reads a non-null value in create() also see a fully constructed
     * object. Without it, the unlocked first check could hand out an instance that is not yet
     * initialised.
     */
    private static volatile ApiModel apiModel;

    /**
     * Double-checked locking. The outer null check skips the lock once the instance exists. The
     * inner check stops two threads that both saw null from each building their own instance.
     */
    public static ApiModel create() {
        if (apiModel == null) {
            synchronized (ApiModel.class) {
                if (apiModel == null) {
                    apiModel = new ApiModel();
                }
            }
        }
        return apiModel;
    }

    /**
     * Returns the application object, which outlives any activity. checkVersion passes it to
     * generalizeBaseParams, while other methods call BXApplication.getApplication() directly and
     * so get the same object.
     */
    public Context getContext() {
        return BXApplication.getApplication();
    }

    /**
     * Private, so the only way to get an instance is create().
     */
    private ApiModel() {
    }

    /**
     * 登录接口
     */
    public Observable<RegisterBean> login(Map<String, Object> params) {
        // No scheduler is added here. The thread the request runs on is left to the caller or to
        // how the Retrofit service is built, and the same holds for every method below that sets
        // none.
        return RetroUtils.getApi().login(params)
                .flatMap(FlatResponseProvider.<RegisterBean, BaseBean>flatMapBXDD());
    }

    /**
     * 上传图片
     */
    public Observable<BaseBean> upload(RequestBody body) {
        // subscribeOn(io) runs the upload and the unwrapping on an io thread. Without an
        // observeOn, results also arrive on that io thread, so callers that touch views must
        // switch threads themselves.
        return RetroUtils.getApi().upload(body)
                .flatMap(FlatResponseProvider.<BaseBean, BaseBean>flatMapBXDD())
                .subscribeOn(Schedulers.io());
    }

    /**
     * 版本更新
     */
    public Observable<UpdateVersionBean> checkVersion() {
        // The map is built when checkVersion is called, not when the Observable is subscribed.
        // Subscribing to the same Observable again sends the same parameters. Both subscribeOn and
        // observeOn use io, so onNext and onError never arrive on the Android main thread.
        Map<String, Object> map = OKHttpManager.generalizeBaseParams(getContext());
        return RetroUtils.getApi().checkVersion(map)
                .flatMap(FlatResponseProvider.<UpdateVersionBean, BaseBean>flatMapBXDD())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io());
    }

    /**
     * 基金
     */
    public Observable<String> getFund(Map<String, Object> map) {
        // The payload type String keeps the unwrapped data as text, which the subscriber parses
        // itself. The same holds for every String-typed method in this class.
        return RetroUtils.getApi().getFund(map)
                .flatMap(FlatResponseProvider.<String, BaseBean>flatMapBXDD())
                .subscribeOn(Schedulers.io());
    }
    /**
     * 保险
     */
    public Observable<String> getInsurance(Map<String, Object> map) {
        // Same shape as getFund: unwrap with the BXDD variant, then subscribe on io.
        return RetroUtils.getApi().getInsurance(map)
                .flatMap(FlatResponseProvider.<String, BaseBean>flatMapBXDD())
                .subscribeOn(Schedulers.io());
    }

    /**
     * 保单
     */
    public Observable<String> getMedical(Map<String, Object> map) {
        // Same shape as getFund, against the getMedical endpoint.
        return RetroUtils.getApi().getMedical(map)
                .flatMap(FlatResponseProvider.<String, BaseBean>flatMapBXDD())
                .subscribeOn(Schedulers.io());
    }
    /**
     * 消息及红点
     */
    public Observable<String> getMessage(Map<String, Object> map) {
        // This uses flatMapPUSH rather than flatMapBXDD, as do messageAct and registerAlias. Keep the same
        // variant when editing, because the unwrapping differs.
        return RetroUtils.getApi().getMessage(map)
                .flatMap(FlatResponseProvider.<String, BaseBean>flatMapPUSH())
                .subscribeOn(Schedulers.io());
    }
    /**
     * 消息中心
     */
    public Observable<String> messageAct(Map<String, Object> map) {
        // Unwraps with the PUSH variant like getMessage, but adds no subscribeOn.
        return RetroUtils.getApi().messageAct(map)
                .flatMap(FlatResponseProvider.<String, BaseBean>flatMapPUSH());
    }
    /**
     * 通讯录
     */
    public Observable<String> getContact(Map<String, Object> map) {
        // Same shape as getFund, against the getContact endpoint.
        return RetroUtils.getApi().getContact(map)
                .flatMap(FlatResponseProvider.<String, BaseBean>flatMapBXDD())
                .subscribeOn(Schedulers.io());
    }
    /**
     * 经纪人
     */
    public Observable<String> getBroker(Map<String, Object> map) {
        return RetroUtils.getApi().getBroker(map)
                .flatMap(FlatResponseProvider.<String, BaseBean>flatMapBXDD())
                .subscribeOn(Schedulers.io());
    }
    /**
     * 卡券
     */
    public Observable<String> getCard(Map<String, Object> map) {
        return RetroUtils.getApi().getCard(map)
                .flatMap(FlatResponseProvider.<String, BaseBean>flatMapBXDD())
                .subscribeOn(Schedulers.io());
    }
    /**
     * 上传手机信息
     */
    public Observable<String> uploadDeviceInfo(String dataJson, String deviceId) {
        // Goes through getUnEncryptApi instead of getApi and passes the JSON text and device id
        // directly rather than a parameter map. No unwrapping step is applied, so the subscriber
        // gets the raw reply string, and a server-side failure status arrives through onNext, not
        // onError.
        return RetroUtils.getUnEncryptApi().uploadDeviceInfo(dataJson, deviceId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io());
    }

    /**
     * 推送注册别名
     */
    public Observable<String> registerAlias(Map<String, Object> map) {
        // Unwraps with the PUSH variant, like getMessage, and runs on io.
        return RetroUtils.getApi().registerAlias(map)
                .flatMap(FlatResponseProvider.<String, BaseBean>flatMapPUSH())
                .subscribeOn(Schedulers.io());
    }

    /**
     * h5版本管理
     */
    public Observable<String> getH5Version(Map<String, Object> map) {
        // Same shape as getFund, against the getH5Version endpoint.
        return RetroUtils.getApi().getH5Version(map)
                .flatMap(FlatResponseProvider.<String, BaseBean>flatMapBXDD())
                .subscribeOn(Schedulers.io());
    }

    /**
     * 启动检查
     */
    public Observable<String> startUpCheck(Map<String, Object> map) {
        // Returns the raw reply with no unwrapping, so an error envelope from the server is
        // delivered as an ordinary item and the caller must check its status.
        return RetroUtils.getApi().startUpCheck(map)
                .subscribeOn(Schedulers.io());
    }

    /**
     * H5获取保单pdf
     */
    public Observable<String> getPolicyPdfUrl(Map<String, Object> map) {
        // Same shape as getFund, against the getPolicyPdfUrl endpoint.
        return RetroUtils.getApi().getPolicyPdfUrl(map)
                .flatMap(FlatResponseProvider.<String, BaseBean>flatMapBXDD())
                .subscribeOn(Schedulers.io());
    }

    /**
     * 上传h5点击事件
     */
    public Observable<String> uploadClickRecord(Map<String, Object> map) {
        // The public name differs from the service method it calls (uploadClickEvent). The reply
        // is passed through raw on io.
        return RetroUtils.getApi().uploadClickEvent(map)
                .subscribeOn(Schedulers.io());
    }

    /**
     * 第三方登录授权
     */
    public Observable<LoginFromOtherBean> loginFromThirdPlatform(Map<String, Object> map) {
        // Only observeOn(io) is applied. Results reach the subscriber on an io thread, while the
        // thread the request starts on is left to the caller.
        return RetroUtils.getApi().loginFromThirdPlatform(map)
                .flatMap(FlatResponseProvider.<LoginFromOtherBean, BaseBean>flatMapBXDD())
                .observeOn(Schedulers.io());
    }
    /**
     * 设置用户头像 H5调用
     */
    public Observable<BaseBean> setHeaderImg(Map<String, Object> map) {
        return RetroUtils.getApi().setHeaderImg(map)
                .flatMap(FlatResponseProvider.<BaseBean, BaseBean>flatMapBXDD());
    }
    /**
     * 获取短信验证码
     */
    public Observable<BaseBean> sendSmsCode(Map<String,Object> map) {
        return RetroUtils.getApi().sendSmsCode(map)
                .flatMap(FlatResponseProvider.<BaseBean, BaseBean>flatMapBXDD());
    }
    /**
     * 短信登录（注册）
     */
    public Observable<RegisterBean> loginBySms(Map<String,Object> map) {
        return RetroUtils.getApi().loginBySms(map)
                .flatMap(FlatResponseProvider.<RegisterBean, BaseBean>flatMapBXDD());
    }

    /**
     * Unwraps into RegisterBean, the same payload type as login and loginBySms.
     */
    public Observable<RegisterBean> register(Map<String, Object> map) {
        return RetroUtils.getApi().register(map)
                .flatMap(FlatResponseProvider.<RegisterBean, BaseBean>flatMapBXDD());
    }

    /**
     * 刷新保单
     */
    public Observable<String> refreshMedical(Map<String, Object> map) {
        return RetroUtils.getApi().refreshMedical(map)
                .flatMap(FlatResponseProvider.<String, BaseBean>flatMapBXDD());
    }

    /**
     * 添加保单 第一步 - 获取图形验证码
     */
    public Observable<WebImageVerifyCodeBean> getImageCode(Map<String, Object> map) {
        // Checks the reply here instead of using FlatResponseProvider, because success depends on
        // the nested data.status and data.url. For example, a reply whose data.status is 500
        // becomes APIException(500, bean). A reply with data null but a top-level status of 401
        // becomes APIException(401, bean). A reply with status 200 and a non-null url is emitted
        // as is. subscribeOn(io) applies to the whole chain.
        return RetroUtils.getApi().getImageCode(map)
                .<WebImageVerifyCodeBean>flatMap(new Func1<WebImageVerifyCodeBean, Observable<WebImageVerifyCodeBean>>() {
                    @Override
                    public Observable<WebImageVerifyCodeBean> call(final WebImageVerifyCodeBean bean) {
                        return Observable.create(new Observable.OnSubscribe<WebImageVerifyCodeBean>() {
                            @Override
                            public void call(Subscriber<? super WebImageVerifyCodeBean> subscriber) {
                                // Stays null only when every check passes. A null value here is
                                // the sole condition for emitting the bean.
                                APIException exception = null;
                                if (bean == null) {
                                    // A null reply gets the fixed code -102 and a readable
                                    // connection-failure message rather than carrying the bean.
                                    exception = new APIException(-102, "无法连接服务器，请检查网络");
                                } else if (bean.data == null || bean.data.status != 200 || bean.data.url == null) {
                                    // No data, a status other than 200, or a null url fails the
                                    // stream with the reply's own status code (the top-level one
                                    // when data is missing) and the whole bean attached, so the
                                    // subscriber can read the server's message.
                                    exception = new APIException(bean.data == null ? bean.getStatus() : bean.data.status, bean);
                                }
                                // If the subscriber has already unsubscribed, nothing is sent, not
                                // even completion.
                                if (!subscriber.isUnsubscribed()) {
                                    if (exception == null) {
                                        subscriber.onNext(bean);
                                    } else {
                                        subscriber.onError(exception);
                                    }
                                    // Each inner Observable sends at most one item or error and
                                    // then ends, so flatMap yields one result per reply.
                                    subscriber.onCompleted();
                                }
                            }
                        });
                    }
                }).subscribeOn(Schedulers.io());

    }

    /**
     * 刷新基金
     */
    public Observable<String> refreshFund(Map<String, Object> map) {
        // Same shape as refreshMedical, against the refreshFund endpoint.
        return RetroUtils.getApi().refreshFund(map)
                .flatMap(FlatResponseProvider.<String, BaseBean>flatMapBXDD());
    }

    /**
     * 添加保单 第三步 - 从保险公司官网查询数据入库
     */
    public Observable<String> checkPolicy(Map<String,Object> map) {
        // Unwraps with the BXDD variant and adds no scheduler.
        return RetroUtils.getApi().checkPolicy(map)
                .flatMap(FlatResponseProvider.<String, BaseBean>flatMapBXDD());
    }

    /**
     * 添加保单 第三步 - 添加手动保单
     */
    public Observable<String> addManualPolicy(Map<String, Object> map) {
        // Unwraps with the BXDD variant and adds no scheduler.
        return RetroUtils.getApi().addManualPolicy(map)
                .flatMap(FlatResponseProvider.<String, BaseBean>flatMapBXDD());
    }

    /**
     * 获取保单详情页的扫描图片地址串列表，并存入数据库
     */
    public Observable<String> getFamilyPolicyImage(Map<String, Object> map) {
        // After unwrapping, map stores part of the payload in the local database as a side effect
        // and passes the original string on unchanged. No scheduler is set, so the database write
        // runs on whichever thread the caller subscribes or observes on.
        return RetroUtils.getApi().getFamilyPolicyImage(map)
                .flatMap(FlatResponseProvider.<String, BaseBean>flatMapBXDD())
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String s) {
                        // Declared outside the try so the parse and the lookup of "data" share one
                        // handler.
                        JSONObject jsonObject = null;
                        try {
                            // JSONObject.get throws JSONException when the key is missing. Text
                            // that is not a JSON object, or an object without "data", therefore
                            // stores nothing but still lets the string through.
                            jsonObject = new JSONObject(s);
                            // toString of the "data" value writes it back as JSON text, whether it
                            // is an array, an object or a plain value.
                            DBHelper.insertInsuranceFamilyPic(jsonObject.get("data").toString());
                        } catch (JSONException e) {
                            // The exception is only printed. The stream does not fail, so
                            // subscribers cannot tell whether anything was stored.
                            e.printStackTrace();
                        }
                        // Returns the unwrapped payload itself, not the stored part, so
                        // subscribers see the same text as without this step.
                        return s;
                    }
                });
    }
    /**
     * 第三方保单流程进度查询
     */
    public Observable<String> checkPolicySchedule(Map<String, Object> map) {
        // Unwraps with the BXDD variant and adds no scheduler.
        return RetroUtils.getApi().checkPolicySchedule(map)
                .flatMap(FlatResponseProvider.<String, BaseBean>flatMapBXDD());
    }
    /**
     * 删除经纪人
     */
    public Observable<String> deleteBroker(Map<String, Object> map) {
        // Unwraps with the BXDD variant and adds no scheduler.
        return RetroUtils.getApi().deleteBroker(map)
                .flatMap(FlatResponseProvider.<String, BaseBean>flatMapBXDD());
    }
    /**
     * 添加经纪人
     */
    public Observable<String> addBroker(Map<String, Object> map) {
        // Unwraps with the BXDD variant and adds no scheduler.
        return RetroUtils.getApi().addBroker(map)
                .flatMap(FlatResponseProvider.<String, BaseBean>flatMapBXDD());
    }

    /**
     * 认证经纪人状态检查
     */
    public Observable<String> checkBrokerCertify(Map<String,Object> map) {
        // Unwraps with the BXDD variant and adds no scheduler.
        return RetroUtils.getApi().checkBrokerCertify(map)
                .flatMap(FlatResponseProvider.<String, BaseBean>flatMapBXDD());
    }

    /**
     * Unwraps straight into RecommendBrokerBean instead of a string, so parsing is left to the
     * converter behind the service.
     */
    public Observable<RecommendBrokerBean> getRecommendBrokerList(Map<String, Object> map) {
        return RetroUtils.getApi().getRecommendBrokerList(map)
                .flatMap(FlatResponseProvider.<RecommendBrokerBean, BaseBean>flatMapBXDD());
    }

    /**
     * Only success or failure matters here, so the payload type is BaseBean, as in the other
     * BaseBean-typed methods.
     */
    public Observable<BaseBean> notifyBrokerWhenChecked(Map<String, Object> map) {
        return RetroUtils.getApi().notifyBrokerWhenChecked(map)
                .flatMap(FlatResponseProvider.<BaseBean, BaseBean>flatMapBXDD());
    }


    /**
     * Unwraps into BaseBean and adds no scheduler.
     */
    public Observable<BaseBean> setDefaultBroker(Map<String, Object> map) {
        return RetroUtils.getApi().setDefaultBroker(map)
                .flatMap(FlatResponseProvider.<BaseBean, BaseBean>flatMapBXDD());
    }

    /**
     * Unwraps into BaseBean and adds no scheduler.
     */
    public Observable<BaseBean> setPolicyAuthorization(Map<String, Object> map) {
        return RetroUtils.getApi().setPolicyAuthorization(map)
                .flatMap(FlatResponseProvider.<BaseBean, BaseBean>flatMapBXDD());
    }

    /**
     * Unwraps into BaseBean and adds no scheduler.
     */
    public Observable<BaseBean> setAllPolicyAuthorization(Map<String, Object> map) {
        return RetroUtils.getApi().setAllPolicyAuthorization(map)
                .flatMap(FlatResponseProvider.<BaseBean, BaseBean>flatMapBXDD());
    }

    /**
     * Returns the payload as text for the caller to parse.
     */
    public Observable<String> getBrokerPolicyAuthorizeList(Map<String, Object> map) {
        return RetroUtils.getApi().getBrokerPolicyAuthorizeList(map)
                .flatMap(FlatResponseProvider.<String, BaseBean>flatMapBXDD());
    }

    /**
     * 卡券 - 立即使用
     */
    public Observable<String> useCard(Map<String,Object> map) {
        // Unwraps with the BXDD variant and adds no scheduler.
        return RetroUtils.getApi().useCard(map)
                .flatMap(FlatResponseProvider.<String, BaseBean>flatMapBXDD());
    }
    /**
     * 卡券 - 删除
     */
    public Observable<String> deleteCard(Map<String,Object> map) {
        // Unwraps with the BXDD variant and adds no scheduler.
        return RetroUtils.getApi().deleteCard(map)
                .flatMap(FlatResponseProvider.<String, BaseBean>flatMapBXDD());
    }
    /**
     * 删除基金
     */
    public Observable<BaseBean> deleteFund(Map<String,Object> map) {
        // Unwraps into BaseBean and adds no scheduler.
        return RetroUtils.getApi().deleteFund(map)
                .flatMap(FlatResponseProvider.<BaseBean, BaseBean>flatMapBXDD());
    }
    /**
     * 基金流
     */
    public Observable<String> getMoreFundStream(Map<String,Object> map) {
        // Unwraps with the BXDD variant and adds no scheduler.
        return RetroUtils.getApi().getMoreFundStream(map)
                .flatMap(FlatResponseProvider.<String, BaseBean>flatMapBXDD());
    }
    /**
     * 删除保单
     */
    public Observable<BaseBean> deletePolicy(Map<String,Object> map) {
        // Unwraps into BaseBean and adds no scheduler.
        return RetroUtils.getApi().deletePolicy(map)
                .flatMap(FlatResponseProvider.<BaseBean, BaseBean>flatMapBXDD());
    }


    /**
     * 修改联系人
     */
    public Observable<String> modifyContact(Map<String,Object> map) {
        // Unwraps with the BXDD variant and adds no scheduler.
        return RetroUtils.getApi().modifyContact(map)
                .flatMap(FlatResponseProvider.<String, BaseBean>flatMapBXDD());
    }
    /**
     * 保存用户
     */
    public Observable<String> modifyUser(Map<String,Object> map) {
        // Unwraps with the BXDD variant and adds no scheduler.
        return RetroUtils.getApi().modifyUser(map)
                .flatMap(FlatResponseProvider.<String, BaseBean>flatMapBXDD());
    }
    /**
     * 删除联系人
     */
    public Observable<BaseBean> deleteContact(Map<String,Object> map) {
        // Unwraps into BaseBean and adds no scheduler.
        return RetroUtils.getApi().deleteContact(map)
                .flatMap(FlatResponseProvider.<BaseBean, BaseBean>flatMapBXDD());
    }
    /**
     * 添加联系人
     */
    public Observable<String> addContact(Map<String,Object> map) {
        // Unwraps with the BXDD variant and adds no scheduler.
        return RetroUtils.getApi().addContact(map)
                .flatMap(FlatResponseProvider.<String, BaseBean>flatMapBXDD());
    }

    /**
     * 查看安全中心
     */
    public Observable<String> securityCenter() {
        // Takes no caller parameters. The request carries only the base parameters, which are
        // captured when this method is called.
        Map<String, Object> map = OKHttpManager.generalizeBaseParams(BXApplication.getApplication());
        // singleLoginUrlMap runs only after flatMapBXDD succeeds, so an error reply never reaches the
        // URL mapping.
        return RetroUtils.getApi().securityCenter(map)
                .flatMap(FlatResponseProvider.<String, BaseBean>flatMapBXDD())
                .map(FlatResponseProvider.<String, BaseBean>singleLoginUrlMap());
    }

    /**
     * Same chain as securityCenter: base parameters only, BXDD unwrapping, then the URL mapping on
     * success.
     */
    public Observable<String> scoreCenter() {
        Map<String, Object> map = OKHttpManager.generalizeBaseParams(BXApplication.getApplication());
        return RetroUtils.getApi().scoreCenter(map)
                .flatMap(FlatResponseProvider.<String, BaseBean>flatMapBXDD())
                .map(FlatResponseProvider.<String, BaseBean>singleLoginUrlMap());
    }


    public Observable<String> getSignInfo() {
        // A fresh base map is built on each call, so the extra key below never leaks into other
        // requests.
        Map<String, Object> map = OKHttpManager.generalizeBaseParams(BXApplication.getApplication());
        // Put after the base parameters are generated, so it replaces any base entry with the same
        // key.
        map.put("Order", "QUERY");
        return RetroUtils.getApi().getSignInfo(map)
                .flatMap(FlatResponseProvider.<String, BaseBean>flatMapBXDD());
    }

    /**
     * 药品信息查询
     */
    public Observable<DrugsInfoBean> findDrugs(Map<String, Object> map) {
        // findDrugs and findDrugsByBarCode use flatMapDATA, unlike the other calls.
        return RetroUtils.getApi().findDrugs(map)
                .flatMap(FlatResponseProvider.<DrugsInfoBean, BaseBean>flatMapDATA());
    }

    /**
     * 条码扫描药品信息查询
     */
    public Observable<DrugsInfoBean> findDrugsByBarCode(Map<String, Object> map) {
        // Unwraps with the DATA variant like findDrugs, into the same DrugsInfoBean type.
        return RetroUtils.getApi().findDrugsByBarCode(map)
                .flatMap(FlatResponseProvider.<DrugsInfoBean, BaseBean>flatMapDATA());
    }

    /**
     * 查看消息推送url
     */
    public Observable<String> getOpenMsgUrl(Map<String, Object> map) {
        // Same chain as securityCenter, but with parameters supplied by the caller.
        return RetroUtils.getApi().getOpenMsgUrl(map)
                .flatMap(FlatResponseProvider.<String, BaseBean>flatMapBXDD())
                .map(FlatResponseProvider.<String, BaseBean>singleLoginUrlMap());
    }

    /**
     * 获取手动添加医疗保单H5页面URL
     */
    public Observable<String> addMedical(Map<String, Object> map) {
        // Unwraps with the BXDD variant and adds no scheduler.
        return RetroUtils.getApi().addMedical(map)
                .flatMap(FlatResponseProvider.<String, BaseBean>flatMapBXDD());
    }

    /**
     * 获取保单查询URL
     */
    public Observable<String> queryMedical(Map<String, Object> map) {
        // Unwraps with the BXDD variant and adds no scheduler.
        return RetroUtils.getApi().queryMedical(map)
                .flatMap(FlatResponseProvider.<String, BaseBean>flatMapBXDD());
    }

    /**
     * 获取基金兑付URL
     */
    public Observable<String> queryFund(Map<String, Object> map) {
        // Unwraps with the BXDD variant and adds no scheduler.
        return RetroUtils.getApi().queryFund(map)
                .flatMap(FlatResponseProvider.<String, BaseBean>flatMapBXDD());
    }

    /**
     * 编辑保单名称
     */
    public Observable<BaseBean> editMedicalName(Map<String, Object> map) {
        // Unwraps into BaseBean and adds no scheduler.
        return RetroUtils.getApi().editMedicalName(map)
                .flatMap(FlatResponseProvider.<BaseBean, BaseBean>flatMapBXDD());
    }

    /**
     * 删除保单
     */
    public Observable<BaseBean> deleteMedical(Map<String, Object> map) {
        // Unwraps into BaseBean and adds no scheduler.
        return RetroUtils.getApi().deleteMedical(map)
                .flatMap(FlatResponseProvider.<BaseBean, BaseBean>flatMapBXDD());
    }

    /**
     * 意见反馈
     */
    public Observable<BaseBean> feedBack(Map<String, Object> map) {
        // Unwraps into BaseBean and adds no scheduler.
        return RetroUtils.getApi().feedBack(map)
                .flatMap(FlatResponseProvider.<BaseBean, BaseBean>flatMapBXDD());
    }

    /**
     * 上传头像
     */
    public Observable<String> uploadHeaderImage(RequestBody body) {
        // Calls uploadImageHeader and unwraps the payload as a string, whereas upload unwraps the
        // same kind of body into BaseBean and runs on io.
        return RetroUtils.getApi().uploadImageHeader(body)
                .flatMap(FlatResponseProvider.<String, BaseBean>flatMapBXDD());
    }

    /**
     * 车辆违法查询界面跳转URL
     */
    public Observable<String> carIllegalQuery() {
      // Login state is read once, when this method is called. Logging in or out afterwards does
      // not change the map of an Observable that has already been built.
      Map<String, Object> map;
        if (BXApplication.getApplication().isLogin) {
            // A logged-in user sends the full base parameter set.
            map = OKHttpManager.generalizeBaseParams(BXApplication.getApplication());
        } else {
            // When not logged in, the map holds only the single fixed cKey entry and none of the
            // base parameters.
            map = new HashMap<>();
            map.put("cKey", "5ZC05Yas");
        }
        // Both branches share the same unwrap and URL-mapping chain.
        return RetroUtils.getApi().carIllegal(map)
                .flatMap(FlatResponseProvider.<String, BaseBean>flatMapBXDD())
                .map(FlatResponseProvider.<String, BaseBean>singleLoginUrlMap());
    }
    /**
     * 添加基金赎回凭证
     */
    public Observable<String> addFund(Map<String,Object> map) {
        // Unwraps with the BXDD variant and adds no scheduler.
        return RetroUtils.getApi().addFund(map)
                .flatMap(FlatResponseProvider.<String, BaseBean>flatMapBXDD());
    }
    /**
     * 从云端移除保单或基金（隐藏保单或基金）
     */
    public Observable<BaseBean> deleteCloudPolicy(Map<String,Object> map) {
        // Unwraps into BaseBean and adds no scheduler.
        return RetroUtils.getApi().deleteCloudPolicy(map)
                .flatMap(FlatResponseProvider.<BaseBean, BaseBean>flatMapBXDD());
    }
    /**
     * 邮箱发送保单或基金凭证
     */
    public Observable<BaseBean> sendPolicyByEmail(Map<String,Object> map) {
        // Unwraps into BaseBean and adds no scheduler.
        return RetroUtils.getApi().sendPolicyByEmail(map)
                .flatMap(FlatResponseProvider.<BaseBean, BaseBean>flatMapBXDD());
    }

    /**
     * 从服务器请求用户信息
     */
    public Observable<UserInfoRequest> getUserInfo() {
        // The preference is written when getUserInfo is called, before any request is made. It
        // holds true even if the Observable is never subscribed or the request fails.
        SharePreferenceUtils.keepContent(BXApplication.getApplication(), "isLogined", true);
        // Built after the preference write, but the request takes only the base parameters.
        Map<String, Object> map = OKHttpManager.generalizeBaseParams(BXApplication.getApplication());
        return RetroUtils.getApi().getUserInfo(map)
                .flatMap(FlatResponseProvider.<UserInfoRequest, BaseBean>flatMapBXDD())
                .subscribeOn(Schedulers.io());
    }

    /**
     * 获取保险公司验证码地址
     */
    public Observable<String> getCompanyVerifyCode(Map<String, Object> map) {
        // subscribeOn(io) with observeOn(mainThread) runs the request off the main thread and
        // delivers results on it, so subscribers may update views directly.
        return RetroUtils.getApi().getCompanyVerifyCode(map)
                .flatMap(FlatResponseProvider.<String, BaseBean>flatMapBXDD())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 将保险公司数据添加到服务器
     */
    public Observable<String> insuranceQuery(Map<String, Object> map) {
        // Caller entries are copied over the base parameters, so a key present in both ends up
        // with the caller's value. For example, base {a=1} plus caller {a=2, b=3} sends {a=2,
        // b=3}.
        Map<String, Object> allParams = OKHttpManager.generalizeBaseParams(BXApplication.getApplication());
        allParams.putAll(map);
        // No unwrapping step is applied, so server-side failures arrive as ordinary items on the
        // main thread rather than as onError.
        return RetroUtils.getApi().insuranceQuery(allParams)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 保险公司推荐红条获取
     */
    public Observable<CompanyDetailActivity.HotServiceBean> getCompanyDetail(Map<String,Object> map) {
        // The payload type is a nested class of CompanyDetailActivity, so that class's shape
        // decides how the data is parsed.
        return RetroUtils.getApi().getCompanyDetail(map)
                .flatMap(FlatResponseProvider.<CompanyDetailActivity.HotServiceBean, BaseBean>flatMapBXDD());
    }

    /**
     * 绑定或更新手机号码
     */
    public Observable<String> bindMobilePhone(Map<String,Object> map) {
        // The public name differs from the service method it calls (bindNewMobilePhone). The reply
        // is unwrapped with BXDD and no scheduler is set.
        return RetroUtils.getApi().bindNewMobilePhone(map).flatMap(FlatResponseProvider.<String, BaseBean>flatMapBXDD());
    }

    /**
     * 检查老手机号码
     */
    public Observable<String> checkOldMobilePhone(Map<String,Object> map) {
        // Unwraps with the BXDD variant and adds no scheduler.
        return RetroUtils.getApi().checkOldMobilePhone(map).flatMap(FlatResponseProvider.<String, BaseBean>flatMapBXDD());
    }

    /**
     * 证件劫持查询专用接口
     */
    public Observable<String> checkHijack() {
        // Sends no parameters at all, not even the base set, and returns the raw reply on io.
        return RetroUtils.getApi().checkHijackQuery().subscribeOn(Schedulers.io());
    }

    /**
     * 按页面id获取H5访问地址
     */
    public Observable<String> getPageIdURL(int pageId) {
        Map<String, Object> map = OKHttpManager.generalizeBaseParams(BXApplication.getApplication());
        // The page id goes in as an Integer, not text, so the converter behind the service decides
        // how it is written into the request.
        map.put("pageid", pageId);
        return RetroUtils.getApi().getPageIdURL(map)
                .flatMap(FlatResponseProvider.<String, BaseBean>flatMapBXDD())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取理赔中转URL
     */
    public Observable<String> getClaimURL(Map<String, Object> map) {
        // Merges the same way as insuranceQuery, so caller keys override base keys. Unlike
        // insuranceQuery, the reply is then unwrapped, so failures arrive as onError on the main
        // thread.
        Map<String, Object> allMap = OKHttpManager.generalizeBaseParams(BXApplication.getApplication());
        allMap.putAll(map);
        return RetroUtils.getApi().getClaimURL(allMap)
                .flatMap(FlatResponseProvider.<String, BaseBean>flatMapBXDD())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

}
