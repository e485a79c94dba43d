package cn.zalsazo.baoxianguanjia.bean;

import cn.zalsazo.baoxianguanjia.base.BaseBean;

import java.io.Serializable;

/**
 * 注册结果实体
 */
public class RegisterBean extends BaseBean {
    /**
     * A fixed serialVersionUID keeps serialised data readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 8936562464576957918L;
    public AccountInfo data;//返回对象

    public static class AccountInfo {
        public int Uid;//用户ID，表示唯一的用户
        public String UserName;//用户名
        public String sKey;//登陆后服务器返回的sKey
        public FirstLoginData firstLoginData;
    }

    /**
     * act and isGif are "0"/"1" strings, not booleans.
     */
    public class FirstLoginData implements Serializable {
        public String act;//是否参加活动 0：否  1：是
        public String actTitle;//活动标题
        public String actUrl;//活动链接
        public String imageUrl;//第一次登录后需要弹出的图片地址
        public String isGif;//是否为GIf 1:是 0：否
    }
}
