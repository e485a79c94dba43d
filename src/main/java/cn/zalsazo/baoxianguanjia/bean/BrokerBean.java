/*
 * Holds a broker's profile, which the constructor reads field by field from a JSONObject. Two
 * helpers turn the revise and rank codes into booleans. Every field except rank stays a String, as
 * JsonUtil.getValue returns it.
 */
package cn.zalsazo.baoxianguanjia.bean;

import android.text.TextUtils;

import cn.zalsazo.baoxianguanjia.utils.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class BrokerBean implements Serializable {
    public String Aid;
    public String Uid;
    public String pKey;
    public String vip;
    public String level;
    public String score;
    public String authentication;
    public String Age;
    public String position;
    public String company;
    public String companyAddress;
    public String qq;
    public String wx;
    public String describe;
    public String CName;
    public String IDCard;
    public String Sexy;
    public String BirthDate;
    public String HeadImg;
    public String City;
    public String Email;
    public String Mobile;
    public String Address;
    public String revise;// 认证：0：审核通过，1：审核中，2审核不通过，3未认证
    public String cardNum;
    public String addTime;
    public String updateTime;
    public String showTel;
    public String ChannelID;//ChannelID 1是默认的经纪人，2是自己经纪人。
    public String defaultBroker;
    public int rank;//是否默认显示为排名

    /**
     * Copies each key of the same name into its field through JsonUtil.getValue; only rank goes
     * through JsonUtil.getInt. JSONObject keys are case-sensitive, so names such as "CName" and
     * "Sexy" must match the JSON exactly.
     */
    public BrokerBean(JSONObject obj) {
        Aid = JsonUtil.getValue(obj, "Aid");
        Uid = JsonUtil.getValue(obj, "Uid");
        pKey = JsonUtil.getValue(obj, "pKey");
        vip = JsonUtil.getValue(obj, "vip");
        level = JsonUtil.getValue(obj, "level");
        score = JsonUtil.getValue(obj, "score");
        authentication = JsonUtil.getValue(obj, "authentication");
        Age = JsonUtil.getValue(obj, "Age");
        position = JsonUtil.getValue(obj, "position");
        company = JsonUtil.getValue(obj, "company");
        companyAddress = JsonUtil.getValue(obj, "companyAddress");
        qq = JsonUtil.getValue(obj, "qq");
        wx = JsonUtil.getValue(obj, "wx");
        describe = JsonUtil.getValue(obj, "describe");
        CName = JsonUtil.getValue(obj, "CName");
        IDCard = JsonUtil.getValue(obj, "IDCard");
        Sexy = JsonUtil.getValue(obj, "Sexy");
        BirthDate = JsonUtil.getValue(obj, "BirthDate");
        City = JsonUtil.getValue(obj, "City");
        Email = JsonUtil.getValue(obj, "Email");
        Mobile = JsonUtil.getValue(obj, "Mobile");
        Address = JsonUtil.getValue(obj, "Address");
        HeadImg = JsonUtil.getValue(obj, "HeadImg");
        revise = JsonUtil.getValue(obj, "revise");
        cardNum = JsonUtil.getValue(obj, "cardNum");
        addTime = JsonUtil.getValue(obj, "addTime");
        updateTime = JsonUtil.getValue(obj, "updateTime");
        showTel = JsonUtil.getValue(obj, "showTel");
        ChannelID = JsonUtil.getValue(obj, "ChannelID");
        defaultBroker = JsonUtil.getValue(obj,"defaultBroker");
        rank = JsonUtil.getInt(obj,"rank");
    }

    /**
     * True only when revise is "0" or "3". TextUtils.equals handles null, so a null revise, or any
     * other code such as "1" or "2", gives false.
     */
    public boolean isAuthentication(){
        return TextUtils.equals(revise,"0") || TextUtils.equals(revise,"3");
    }

    /**
     * Only a rank of exactly 1 counts; 0 or any other number gives false.
     */
    public boolean isRank(){
        return rank == 1;
    }
}
