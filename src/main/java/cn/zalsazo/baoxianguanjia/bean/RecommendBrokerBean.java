/*
 * Response wrapper listing recommended brokers. Each entry carries profile fields and helpers that
 * classify its revise status.
 */
package cn.zalsazo.baoxianguanjia.bean;

import android.text.TextUtils;

import cn.zalsazo.baoxianguanjia.base.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description 推荐的经纪人实体
 */
public class RecommendBrokerBean extends BaseBean {
    /**
     * Starts as an empty list, so code that reads it before any data is filled sees no entries
     * rather than null.
     */
    public List<RecommendBroker> data = new ArrayList<>(1);

    /**
     * An inner, non-static class, so each instance belongs to an enclosing RecommendBrokerBean.
     */
    public class RecommendBroker implements Serializable {
        public String describe;//说明
        public String authentication;
        public String revise;//用户的状态,1 已修改； 2 待完善; 0、3 待认证
        public String Uid;//Uid
        public String Aid;//经纪人ID
        public String CName;//昵称
        public String IDCard;//身份证号
        public String Email;
        public String Sexy;//性别
        public String Mobile;//手机
        public String Address;//地址
        public String HeadImg;//头像
        public String AddTime;//注册日期
        public String City;//城市
        public String BirthDate;//生日
        public String ChannelID;//邀请人ID
        public String Age;//年龄
        public String cardNum;//经代告证号
        public String qq;
        public String wx;
        public String position;
        public String vip;
        public String pKey;
        public String level;
        public String UpdateTime;//更新时间
        public String showTel;
        public String company;
        public String score;//积分
        public String companyAddress;
        public String updateTime;
        public String addTime;

        /**
         * TextUtils.equals accepts null, so a null revise makes all three status checks return
         * false.
         */
        public boolean isRevise() {
            return TextUtils.equals(revise, "1");
        }

        /**
         * Reads revise, not the authentication field. Both "0" and "3" count as awaiting
         * authentication.
         */
        public boolean isAuthentication() {
            return TextUtils.equals(revise, "0") || TextUtils.equals(revise, "3");
        }

        public boolean notRevise() {
            return TextUtils.equals(revise, "2");
        }
    }
}
