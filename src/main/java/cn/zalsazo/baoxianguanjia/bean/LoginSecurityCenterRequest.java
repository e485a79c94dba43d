/*
 * Extends BaseBean with a single url string field.
 */
package cn.zalsazo.baoxianguanjia.bean;

import cn.zalsazo.baoxianguanjia.base.BaseBean;

public class LoginSecurityCenterRequest extends BaseBean {
    public String url;
}
