/*
 * Shared string keys and numeric codes for the app: storage location names, server response codes,
 * broadcast action names, Intent and Bundle extra keys, request codes for edit screens, and
 * message ids for the JavaScript bridge. Most fields are compile-time constants that javac copies
 * into the code that uses them. deviceID, currentYear and the two boxed Long fields are not, so
 * the first read of any of them runs the class initializer. That initializer calls
 * AndroidUtils.getDeviceId with BXApplication.getApplication() and Utils.getCurrentYear(0) at that
 * moment.
 */
package cn.zalsazo.baoxianguanjia.utils;

import cn.zalsazo.baoxianguanjia.application.BXApplication;

/**
 * 常量类
 */
public class Constants {
    public static final String NEWS_VERSION = "news_version";

    // 公司名字列表的跟目录
    public static final String LOCATION_COMPANIES_NAME = "companies";
    // 公司的图标根目录
    public static final String LOCATION_COMPANYICONS_NAME = "companyIcons";
    // 公司的银行贷款列表的跟目录
    public static final String LOCATION_FUNDLOANS_NAME = "fundLoans";
    // 提示信息的根目录
    public static final String LOCATION_TIPS_NAME = "tips";
    // 公司的支持接口产品列表的根目录
    public static final String LOCATION_ONLINEPREFS_NAME = "onlinePrefs";
    // 公司的上传推广信息列表的根目录
    public static final String LOCATION_GENERALIZE_NAME = "generalize";
    // 公司的社保接口列表的上传推广信息列表的根目录
    public static final String LOCATION_MEDICALCITIES_NAME = "medicalCities";
    // 公司的公积金接口列表的上传推广信息列表的根目录
    public static final String LOCATION_FUNDSCITIES_NAME = "fundCities";
    // 公司单个公司数据的跟目录
    public static final String LOCATION_SINGLECARD_NAME = "singleCard";
    // 公司政策详情的接口
    public static final String LOCATION_POLICYDETAIL_NAME = "policyDetail";

    /**
     * Response codes are kept as strings, so compare them to a response's code with equals, not
     * ==.
     */
    public static final String RESPONSE_ERROR_CODE = "10016";

  	/**发送验证码次数超过两次的错误码	*/
  	public static final String RESPONSE_ERROR_MORE = "10010";
 	  /** 今日用户验证码已用完*/
    public static final String RESPONSE_OUT_NUM = "10205";
  	/**	已达最大报单量，请次日继续*/
    public static final String RESPONSE_ERROR_CONTINUE = "10105";
    
    /**
     * 24*60*60 is computed as int (86400) and then widened by the 1000L factor, giving 86,400,000
     * ms. Because the type is boxed Long, this is not a compile-time constant, and reading it
     * initializes the class.
     */
    public static final Long ONE_DAY = 24 * 60 * 60 * 1000L;

    /**
     * 8*60*1000 = 480,000 ms, which is eight minutes. It is computed in int, where it fits easily,
     * and then cast to long.
     */
    public static final Long ONCE_USER_UPDATE = (long) (8 * 60 * 1000);

    /**
     * Receivers match on these string values, not on the field names. A changed value only works
     * if every sender and receiver reads it through the constant.
     */
    public static final String BROADCAST_REFRESH_UI = "broadcast_refresh_UI";
    public static final String BROADCAST_REFRESH_INSURANCE = "broadcast_refresh_insurance";
    public static final String BROADCAST_REFRESH_MEDICAL = "broadcast_refresh_medial";
    public static final String BROADCAST_REFRESH_FUND = "broadcast_refresh_fund";
    public static final String BROADCAST_LOGIN = "broadcast_login";

    public static final String BROADCAST_RECEIVER_MESSAGE = "broadcast_receiver_message";
    public static final String REFRESH_ALL = "refresh_all";
    public static final String BROADCAST_TO_FOREGROUND = "broadcast_to_foreground";
    public static final String BROADCAST_REFRESH_HEADER = "broadcast_refreshHeader";

    public static final String BROADCAST_CARD_REDDOT = "broadcast_card_reddot";
    public static final String BROADCAST_CARD_CHANGED = "broadcast_card_changed";
    /** 首页财富指南 默认选中的tab名称 */
    public final static String BROADCAST_HOME_TREASUREGUIDE = "broadcast_treasure_guide";
    /**
     * These identify which fragment a refresh targets. The values 0, 1 and 2 must stay distinct.
     */
    public static final int REFRESH_MEDICAL_FRAGMENT = 0;
    public static final int REFRESH_INSURANCE_FRAGMENT = 1;
    public static final int REFRESH_FUND_FRAGMENT = 2;

    /**
     * Dialog对话框显示模式所携带的参数固定key
     **/
    public static final String BUNDLE_PARAM_MAIN_FRAGMENT_NAME = "bundle_params_framgment_name";
    /**
     * Keys for extras stored in a Bundle; the writer and the reader must use the same constant.
     */
    public static final String BUNDLE_PARAM_OP = "bundle_params_op";
    public static final String BUNDLE_PARAM_OPID = "bundle_params_opid";

    /* 设备编号 */
    public static final String deviceID = AndroidUtils.getDeviceId(BXApplication.getApplication());
    
    /**
     * Fixed at class initialization. A process that keeps running past New Year still holds the
     * earlier year.
     */
    public static final String currentYear=Utils.getCurrentYear(0);

    /********** Intent INTENT PARAMS **********/
    public static final String INTENT_ISURL="intent_isUrl";
    /**
     * Extra names for Intent data. A reader gets nothing back unless it uses the exact same key.
     */
    public static final String INTENT_URL = "intent_url";
    public static final String INTENT_PAGENAME = "intent_pageName";
    public static final String INTENT_PARAMS = "intent_params";
    public static final String INTENT_WEBVIEW_TITLE = "intent_webview_title";
    public static final String INTENT_WEBVIEW_SHOW_TITLE = "intent_show_title";
	public static final String INTENT_type = "intent_type";
    public static final String INTENT_CITY = "intent_city";
    public static final String INTENT_IS_HTML = "intent_is_html";
    public static final String INTENT_IS_LOAD_DIALOG = "intent_is_load_dialog";
    public static final String INTENT_ADD_INSURED = "intent_add_insured";
    public static final String INTENT_isBackOnce = "intent_isbackonce";
    public static final String INTENT_USER_UID = "intent_Uid";

    /**
     * Request codes for edit screens. The values 151 to 158 are kept distinct so the result of one
     * edit cannot be taken for another.
     */
    public static final int INTENT_REFRESH = 1011;
    public static final int INTENT_MODIFY_USER_NAME = 151;
    public static final int INTENT_MODIFY_USER_IDCARD = 152;
    public static final int INTENT_MODIFY_USER_LOCATION = 153;
    public static final int INTENT_MODIFY_USER_PHONE = 154;
    public static final int INTENT_MODIFY_USER_BAODAN_NUM = 155;
    public static final int INTENT_MODIFY_CONTACT_NAME = 156;
    public static final int INTENT_MODIFY_CONTACT_IDCARD = 157;
    public static final int INTENT_MODIFY_CONTACT_PHONE = 158;
    /**
     * Extra keys that go with the modify request codes above.
     */
    public static final String INTENT_MODIFY = "intent_modify";
    public static final String INTENT_MODIFY_RESPONSE = "modify_response";


    /**
     * 与js交互获取验证码
     **/
    public static final int MSG_JS_GETVERIFYCODE = 1022;

    /**
     * 与js交互获取验证码——成功刷新textview
     **/
    public static final int MSG_getVerifyCode = 1005;

    /**
     * 与js交互，注意==>在M层中打开查询界面的标识
     **/
    public static final int MSG_JS_OPENQUERYAPGE = 1023;

    /**
     * 与js交互，注意==>在M层中打开附近保险信息界面的标识
     **/
    public static final int MSG_JS_OPENNEARBY = 1024;

    /**
     * 与js交互，打开登录界面的标识
     **/
    public static final int MSG_JS_OPENLOGINPAGE = 1025;
    /**
     * 与JS交互，获取登录用户名的标识
     */
    public static final int MSG_JS_GETNAME = 1026;
    /**
     * 与JS交互，打开公积金贷款申请界面的标识
     */
    public static final int MSG_JS_ADDFUND = 1027;
    /**
     * 与JS交互，提交公积金贷款申请成功的标识
     */
    public static final int MSG_JS_ADDFUN_SUCCESS = 1029;
    /**
     * 与JS交互，查询公积金贷款进度的标识*
     */
    public static final int MSG_JS_QUERYFUND = 1031;
    /**
     * 与JS交互，添加社保代办业务
     */
    public static final int MSG_JS_ADDMEDICAL = 1033;
    /*与JS交互，查询社保代办业务进度*/
    public static final int MSG_JS_QUERYMEDICAL = 1034;

    /**
     * 与MW端交互，显示Dialog对话框
     * */
    public static final int MSG_JS_SHOW_DIALOG=1041;
}
