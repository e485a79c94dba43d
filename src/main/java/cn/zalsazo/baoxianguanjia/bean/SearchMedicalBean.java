/*
 * Response wrapper for an insurance push. Its data carries a push address with parameters plus cid
 * and account balance strings.
 */
package cn.zalsazo.baoxianguanjia.bean;

import cn.zalsazo.baoxianguanjia.base.BaseBean;

/**
 * @Description 保险推送
 */

public class SearchMedicalBean extends BaseBean {
    public SearchMedicalResponse data;//保险推送返回对象

    public class SearchMedicalResponse {
        public String url;//保险推送地址(带有参数)
        public String cid;
        public String RemainSum;
        public String curAccountBalance;
        public String calAccountBalance;
    }

    private static final long serialVersionUID = -522707342174703260L;
}
