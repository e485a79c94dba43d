/*
 * Response wrapper for an image verification code: image url, code key cid and a refresh status
 * flag.
 */
package cn.zalsazo.baoxianguanjia.bean;

import cn.zalsazo.baoxianguanjia.base.BaseBean;

/**
 * @Description 带图片的网络验证码
 */
public class WebImageVerifyCodeBean extends BaseBean {
    public VerifyCodeResponse data;

    public class VerifyCodeResponse {
        public String url;//图片地址
        public String cid;//验证码的key
        public int status;//是否刷新每日验证码
    }

    private static final long serialVersionUID = 7680721112443691018L;
}
