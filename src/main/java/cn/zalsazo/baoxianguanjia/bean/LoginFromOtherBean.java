/*
 * Extends BaseBean with one nested Data object of login fields; bindMobile alone defaults to an
 * empty string, the other Data fields to Java defaults.
 */
package cn.zalsazo.baoxianguanjia.bean;

import cn.zalsazo.baoxianguanjia.base.BaseBean;

public class LoginFromOtherBean extends BaseBean {

    public Data data;

    public static class Data {
        public String sKey;
        public int Uid;
        public String UserName;
        public String headImg;
        public int is_newUser;
        public String DDID;
        public String type;
        public String bindMobile = "";
        public RegisterBean.FirstLoginData firstLoginData;
    }
}
