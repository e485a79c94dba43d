/*
 * Response wrapper whose data holds a single url string.
 */
package cn.zalsazo.baoxianguanjia.bean;

import cn.zalsazo.baoxianguanjia.base.BaseBean;

/**
 * @Description 获得单个地址实体
 */
public class SingleUrlBean extends BaseBean {
    public UrlBean data;

    public class UrlBean {
        public String url;
    }
}
