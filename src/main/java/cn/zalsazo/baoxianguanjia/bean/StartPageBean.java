package cn.zalsazo.baoxianguanjia.bean;

import org.json.JSONObject;

/**
 * Describes a page to open. params and webPageInfo stay null unless set.
 */
public class StartPageBean {
    public String clazz;//类型：String  说明：跳转页面类名
    public String page;//类型：String  说明：跳转页面的key，只需传key
    public boolean checkLogin;//类型：boolean  说明：跳转页面前是否需要检测登录
    public JSONObject params;//类型：JSONObject  说明：跳转传参
    public int type;//类型：int  说明：1：本地页面，2:web页面
    public int op;//类型：int  说明：页面处理do：1,3
    public JSONObject webPageInfo;//类型：JSONObject  说明：仅当type为2时有效
}
