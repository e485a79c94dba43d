/*
 * Declares the app's Retrofit endpoints as RxJava 1 Observables, each of which sends its request
 * only when subscribed. Most methods pass a Map<String, Object> as the @Body, and Retrofit
 * serializes it with whatever converter the Retrofit instance registers. The two RequestBody
 * methods instead send a body the caller has already built, such as a multipart upload. Relative
 * paths resolve against the Retrofit base URL, while entries written as full http URLs go to their
 * own hosts. Methods typed as String leave parsing to the caller; methods typed with a bean class
 * are parsed by the converter.
 */
package cn.zalsazo.baoxianguanjia.rxretrofit.api;

import cn.zalsazo.baoxianguanjia.base.BaseBean;
import cn.zalsazo.baoxianguanjia.bean.DrugsInfoBean;
import cn.zalsazo.baoxianguanjia.bean.LoginFromOtherBean;
import cn.zalsazo.baoxianguanjia.bean.RecommendBrokerBean;
import cn.zalsazo.baoxianguanjia.bean.RegisterBean;
import cn.zalsazo.baoxianguanjia.bean.UpdateVersionBean;
import cn.zalsazo.baoxianguanjia.bean.UserInfoRequest;
import cn.zalsazo.baoxianguanjia.bean.WebImageVerifyCodeBean;
import cn.zalsazo.baoxianguanjia.tools.CompanyDetailActivity;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

import rx.Observable;

/**
 * Only the path string in each annotation decides which endpoint a call reaches. Renaming a method
 * changes nothing on the wire, but editing a path changes the server route.
 */
public interface ApiService {


    //<editor-fold desc="========保险========">
    // region==================================== 保险 =======================================

    @POST("util/checkPolicy")
    Observable<String> checkPolicy(@Body Map<String, Object> map);

    /**
     * The index.php/ prefix is part of the relative path, so entries with and without it resolve
     * to different URLs under the same base.
     */
    @POST("index.php/PolicyQuery/checkInput")
    Observable<String> checkPolicySchedule(@Body Map<String, Object> map);

    /**
     * The caller-built RequestBody is sent as it is, bypassing the map converter, so the caller
     * sets its content type. The reply is parsed into BaseBean.
     */
    @POST("index.php/Policy/addTemporaryPolicy")
    Observable<BaseBean> upload(@Body RequestBody file);

    /**
     * The reply is parsed into BaseBean rather than returned as text, like the other delete calls
     * in this group.
     */
    @POST("index.php/Policy/deletePolicyImg")
    Observable<BaseBean> deleteCloudPolicy(@Body Map<String, Object> map);

    /**
     * Reads from the same Policy controller that upload and addManualPolicy post to, and returns
     * the raw String body.
     */
    @POST("index.php/Policy/readtemporarypolicy")
    Observable<String> getFamilyPolicyImage(@Body Map<String, Object> map);

    /**
     * Shares its exact path with upload above, but the body here is a map rather than a prebuilt
     * RequestBody, and the reply comes back as a String instead of BaseBean.
     */
    @POST("index.php/Policy/addTemporaryPolicy")
    Observable<String> addManualPolicy(@Body Map<String, Object> map);

    /**
     * The InsuranceQuery calls here and below both send maps and return raw strings for the caller
     * to parse.
     */
    @POST("index.php/InsuranceQuery/submitUserInfo")
    Observable<String> insuranceQuery(@Body Map<String, Object> map);

    @POST("index.php/InsuranceQuery/getSiteCode")
    Observable<String> getCompanyVerifyCode(@Body Map<String, Object> map);

    /**
     * Pairs with deletePolicy below on the Policy controller: the read returns raw text, while the
     * delete returns BaseBean.
     */
    @POST("index.php/Policy/readPolicyInfo")
    Observable<String> getInsurance(@Body Map<String, Object> map);

    /**
     * The reply is typed BaseBean, so a non-JSON reply fails in the converter rather than reaching
     * the caller as text.
     */
    @POST("index.php/Policy/deletePolicyInfo")
    Observable<BaseBean> deletePolicy(@Body Map<String, Object> map);

    /**
     * This path has no index.php/ prefix and starts with a capitalised segment; Retrofit sends the
     * path exactly as written.
     */
    @POST("PolicyClaims/sign")
    Observable<String> getClaimURL(@Body Map<String, Object> map);

    // endregion================================================================================

    //</editor-fold>

    //<editor-fold desc="========注册========">

    // region=================================注册=============================================

    // 发送短信
    @POST("util/sms")
    Observable<BaseBean> sendSmsCode(@Body Map<String, Object> map);

    // 获取图形验证码
    @POST("util/webImageUrl")
    Observable<WebImageVerifyCodeBean> getImageCode(@Body Map<String, Object> map);

    // 注册
    @POST("user/regist")
    Observable<RegisterBean> register(@Body Map<String, Object> map);

    // 保险管家自己的登录
    @POST("user/login")
    Observable<RegisterBean> login(@Body Map<String, Object> map);

    // 自动登录
    @POST("user/autoLogin")
    Observable<String> securityCenter(@Body Map<String, Object> map);


    // 其他客户端登录保险管家
    @POST("http://110.appservice.example/user/user_from_other")
    Observable<LoginFromOtherBean> loginFromThirdPlatform(@Body Map<String, Object> map);

    // 短信登录
    @POST("user/loginByMsg")
    Observable<RegisterBean> loginBySms(@Body Map<String, Object> map);

    // 获取H5版本
    @POST("startup/getH5Version")
    Observable<String> getH5Version(@Body Map<String, Object> map);

    // 检查版本
    @POST("user/checkVersion")
    Observable<UpdateVersionBean> checkVersion(@Body Map<String, Object> map);

    // 验证旧手机号
    @POST("index.php/BindMobile/oldMobileCheck")
    Observable<String> checkOldMobilePhone(@Body Map<String, Object> map);

    // 换绑新手机号
    @POST("index.php/BindMobile/bindNewMobile")
    Observable<String> bindNewMobilePhone(@Body Map<String, Object> map);

    // endregion================================================================================

    //</editor-fold>

    //<editor-fold desc="========经纪人========">

    // region=================================经纪人=============================================

    @POST("broker/getBrokerInfoByMobile")
    Observable<String> checkBrokerCertify(@Body Map<String, Object> map);

    /**
     * Returns raw String, unlike setHeaderImg below, whose reply is parsed into BaseBean.
     */
    @POST("user/editInfo")
    Observable<String> modifyUser(@Body Map<String, Object> map);

    /**
     * Takes a map body, whereas uploadImageHeader below sends a caller-built RequestBody.
     */
    @POST("user/user_from_other_headImg")
    Observable<BaseBean> setHeaderImg(@Body Map<String, Object> map);

    // 上传头像(multipart)
    @POST("user/uploadHeadImg")
    Observable<String> uploadImageHeader(@Body RequestBody body);


    // endregion================================================================================

    //</editor-fold>

    //<editor-fold desc="========人员========">
    // region=================================人员=============================================

    @POST("index.php/Insured/readInsured")
    Observable<String> getContact(@Body Map<String, Object> map);

    /**
     * Unlike the other Insured calls in this group, this path has no index.php/ prefix, so it
     * resolves to a different URL under the base.
     */
    @POST("Insured/addInsured")
    Observable<String> addContact(@Body Map<String, Object> map);

    /**
     * The modify and delete calls keep the index.php/ prefix. Modify returns raw text and delete
     * returns BaseBean.
     */
    @POST("index.php/Insured/modifyInsured")
    Observable<String> modifyContact(@Body Map<String, Object> map);

    /**
     * Typed BaseBean, so the reply goes through the converter.
     */
    @POST("index.php/Insured/deleteInsured")
    Observable<BaseBean> deleteContact(@Body Map<String, Object> map);

    /**
     * The reply is parsed into the typed RecommendBrokerBean instead of a String.
     */
    @POST("Broker/recommendList")
    Observable<RecommendBrokerBean> getRecommendBrokerList(@Body Map<String, Object> map);

    /**
     * Reads through Broker/getPolicyAuth, the same controller segment that
     * setAllPolicyAuthorization writes to.
     */
    @POST("Broker/getPolicyAuth")
    Observable<String> getBrokerPolicyAuthorizeList(@Body Map<String, Object> map);

    /**
     * The reply is typed BaseBean, like the other Broker write calls below.
     */
    @POST("Broker/noticeAfterView")
    Observable<BaseBean> notifyBrokerWhenChecked(@Body Map<String, Object> map);

    /**
     * Posts to Broker/policyAuthorization, while setAllPolicyAuthorization below posts to
     * Broker/setPolicyAuth. The two paths differ, so keep them distinct when editing.
     */
    @POST("Broker/policyAuthorization")
    Observable<BaseBean> setPolicyAuthorization(@Body Map<String, Object> map);

    /**
     * Shares the setPolicyAuth path name with the reader above only in its Broker/ prefix; the
     * full path is Broker/setPolicyAuth.
     */
    @POST("Broker/setPolicyAuth")
    Observable<BaseBean> setAllPolicyAuthorization(@Body Map<String, Object> map);

    /**
     * The reply is typed BaseBean.
     */
    @POST("Broker/setDefaultBroker")
    Observable<BaseBean> setDefaultBroker(@Body Map<String, Object> map);

    /**
     * Returns raw text, unlike the BaseBean writes above it.
     */
    @POST("Broker/addBroker")
    Observable<String> addBroker(@Body Map<String, Object> map);

    /**
     * Uses a lower-case broker/ segment, unlike the Broker/ calls above; the path is sent with the
     * case as written.
     */
    @POST("broker/getInfo")
    Observable<String> getBroker(@Body Map<String, Object> map);

    /**
     * Also lower-case broker/. The reply is returned as raw text.
     */
    @POST("broker/del")
    Observable<String> deleteBroker(@Body Map<String, Object> map);

    // endregion================================================================================

    //</editor-fold>

    //<editor-fold desc="========反馈========">

    // region=================================反馈=============================================

    // 提交意见反馈
    @POST("user/feedback")
    Observable<BaseBean> feedBack(@Body Map<String, Object> map);

    // endregion================================================================================

    //</editor-fold>

    //<editor-fold desc="========配置========">

    // region=================================配置=============================================

    // 统计用
    @POST("http://c.appservice.example/ybx/index.php")
    Observable<String> uploadClickEvent(@Body Map<String, Object> map);

    //点击服务记录 网址等
    @POST("http://fw.appservice.example/ToUrl/getToUrl")
    Observable<String> getPageIdURL(@Body Map<String, Object> map);

    // 积分中心接口
    @POST("Score/signOn")
    Observable<String> scoreCenter(@Body Map<String, Object> map);

    // endregion================================================================================

    //</editor-fold>

    //<editor-fold desc="========基金========">

    // region=================================基金=============================================

    @POST("fund/getInfoNoLogin")
    Observable<String> queryFund(@Body Map<String, Object> map);

    /**
     * The fund calls share the fund/ prefix and have no index.php/ segment.
     */
    @POST("fund/familyDetail")
    Observable<String> getFund(@Body Map<String, Object> map);

    /**
     * refresh, getConsume and add return raw strings; only delete in this group is parsed into
     * BaseBean.
     */
    @POST("fund/refresh")
    Observable<String> refreshFund(@Body Map<String, Object> map);

    /**
     * Returns raw text for the caller to parse.
     */
    @POST("fund/getConsume")
    Observable<String> getMoreFundStream(@Body Map<String, Object> map);

    /**
     * The only fund call typed BaseBean.
     */
    @POST("fund/delete")
    Observable<BaseBean> deleteFund(@Body Map<String, Object> map);

    /**
     * Returns raw text.
     */
    @POST("fund/add")
    Observable<String> addFund(@Body Map<String, Object> map);


    // endregion================================================================================

    //</editor-fold>

    //<editor-fold desc="========车辆========">

    // region=================================车辆=============================================

    @POST("index.php/IllegalQuery/getUrl")
    Observable<String> carIllegal(@Body Map<String, Object> map);

    // endregion================================================================================

    //</editor-fold>

    //<editor-fold desc="========普通卡========">

    // region=================================普通卡============================================

    @POST("index.php/card/query")
    Observable<String> getCard(@Body Map<String, Object> map);

    /**
     * All card/ calls keep the index.php/ prefix and return raw strings.
     */
    @POST("index.php/card/used")
    Observable<String> useCard(@Body Map<String, Object> map);

    /**
     * Returns raw text, like the other card/ calls.
     */
    @POST("index.php/card/del")
    Observable<String> deleteCard(@Body Map<String, Object> map);


    // endregion================================================================================

    //</editor-fold>

    //<editor-fold desc="========企业========">

    // region===================================企业===========================================

    @POST("util/getUrl")
    Observable<CompanyDetailActivity.HotServiceBean> getCompanyDetail(@Body Map<String, Object> map);

    // endregion================================================================================

    //</editor-fold>

    //<editor-fold desc="========推送========">

    // region===================================推送===========================================

    // 推送相关
    @POST("http://p.appservice.example/index.php?c=Alias&a=addAlias")
    Observable<String> registerAlias(@Body Map<String, Object> map);

    // 处理消息页面
    @POST("http://p.appservice.example/index.php?c=Alias&a=actMsg")
    Observable<String> messageAct(@Body Map<String, Object> map);

    // 获取消息
    @POST("http://p.appservice.example/index.php?c=Alias&a=queryMsg")
    Observable<String> getMessage(@Body Map<String, Object> map);

    /**
     * Uses a relative path, so unlike the three push calls above it goes to the base URL rather
     * than the push host.
     */
    @POST("Util/openMsgUrl")
    Observable<String> getOpenMsgUrl(@Body Map<String, Object> map);
    // endregion================================================================================

    //</editor-fold>

    //<editor-fold desc="========就医购药========">

    // region===================================就医购药===========================================

    @POST("GeographicalPosition/findHospital")
    Observable<String> queryHospital(@Body Map<String, Object> map);

    /**
     * Uses the same action names as the fund group (getInfoNoLogin, add, familyDetail, refresh,
     * delete) under medical/, plus editName.
     */
    @POST("medical/getInfoNoLogin")
    Observable<String> queryMedical(@Body Map<String, Object> map);

    /**
     * Returns raw text.
     */
    @POST("medical/add")
    Observable<String> addMedical(@Body Map<String, Object> map);

    /**
     * Returns raw text.
     */
    @POST("medical/familyDetail")
    Observable<String> getMedical(@Body Map<String, Object> map);

    /**
     * Returns raw text.
     */
    @POST("medical/refresh")
    Observable<String> refreshMedical(@Body Map<String, Object> map);

    /**
     * editName and delete return BaseBean; the other medical calls return raw strings.
     */
    @POST("medical/editName")
    Observable<BaseBean> editMedicalName(@Body Map<String, Object> map);

    /**
     * Typed BaseBean.
     */
    @POST("medical/delete")
    Observable<BaseBean> deleteMedical(@Body Map<String, Object> map);

    /**
     * A full URL on the data host, so it bypasses the base URL. The reply is parsed into
     * DrugsInfoBean, the same type as findDrugsByBarCode.
     */
    @POST("http://data.appservice.example/MedicalDrugs/findDrugs")
    Observable<DrugsInfoBean> findDrugs(@Body Map<String, Object> map);

    /**
     * Same host and reply type as findDrugs; only the path differs.
     */
    @POST("http://data.appservice.example/MedicalDrugs/findDrugsByBarCode")
    Observable<DrugsInfoBean> findDrugsByBarCode(@Body Map<String, Object> map);
    // endregion================================================================================

    //</editor-fold>

    //<editor-fold desc="========其他========">

    // region===================================其他===========================================

    @POST("AppSign/sign")
    Observable<String> getSignInfo(@Body Map<String, Object> map);

    /**
     * Returns raw text.
     */
    @POST("startup/check")
    Observable<String> startUpCheck(@Body Map<String, Object> map);

    /**
     * Keeps the index.php/ prefix and returns raw text.
     */
    @POST("index.php/FileConvert/pdfToHtml")
    Observable<String> getPolicyPdfUrl(@Body Map<String, Object> map);


    /**
     * The reply is parsed into BaseBean.
     */
    @POST("policy/policyEmail")
    Observable<BaseBean> sendPolicyByEmail(@Body Map<String, Object> map);


    /**
     * The reply is parsed into UserInfoRequest rather than returned as text.
     */
    @POST("user/userInfo")
    Observable<UserInfoRequest> getUserInfo(@Body Map<String, Object> map);

    @GET("Util/checkQuery")
    Observable<String> checkHijackQuery();
    // endregion================================================================================

    //</editor-fold>
}
