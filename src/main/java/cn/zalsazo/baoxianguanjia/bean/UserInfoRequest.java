package cn.zalsazo.baoxianguanjia.bean;

import cn.zalsazo.baoxianguanjia.base.BaseBean;

import java.io.Serializable;

/**
 * @Description 经纪人资料实体
 */
public class UserInfoRequest extends BaseBean {
    private static final long serialVersionUID = 7556699163154691783L;
    public UserInfo data;//用户资料

    public class UserInfo implements Serializable {
        /**
         * Uid is an int here but a String in RecommendBroker.
         */
        public int Uid;//uid，惟一标识
        public String CName;//姓名
        public String Address;//地址
        public String Sexy;//性别，0=>男；1=>女；
        public String AddTime;//注册日期
        public String BirthDate;//用户生日
        public String HeadImg;//头像地址
        public String Mobile;//手机号码
        public String IDCard;//身份证号码
        public String Email;//电子邮箱
        public String City;//所在城市
        public String UpdateTime;//更新时间
        public String source;//经纪人渠道
        public String score;//积分
        public String bindMobile;//绑定的电话，没有为空字符
        /**
         * emptyPSW is an int flag, not a boolean, so compare it against a number.
         */
        public int emptyPSW;//是否为空密码
    }
}
