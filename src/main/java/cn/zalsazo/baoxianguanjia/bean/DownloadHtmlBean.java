/*
 * A response bean that adds a single url string to BaseBean.
 */
package cn.zalsazo.baoxianguanjia.bean;

import cn.zalsazo.baoxianguanjia.base.BaseBean;

public class DownloadHtmlBean extends BaseBean{
    public String url;
}
