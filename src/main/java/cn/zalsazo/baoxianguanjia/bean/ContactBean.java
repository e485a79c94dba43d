/*
 * Builds a contact from a JSONObject, reading each key of the same name into a String field
 * through JsonUtil.getValue. AddContactBean's response holds Uid and id as ints, but here they are
 * strings, so the two are not directly comparable.
 */
package cn.zalsazo.baoxianguanjia.bean;

import cn.zalsazo.baoxianguanjia.utils.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class ContactBean implements Serializable {
    public ContactBean(JSONObject obj) {
        id = JsonUtil.getValue(obj, "id");
        Uid = JsonUtil.getValue(obj, "Uid");
        Name = JsonUtil.getValue(obj, "Name");
        Phone = JsonUtil.getValue(obj, "Phone");
        BirthDate = JsonUtil.getValue(obj, "BirthDate");
        IDCard = JsonUtil.getValue(obj, "IDCard");
        AddTime = JsonUtil.getValue(obj, "AddTime");
        UpdateTime = JsonUtil.getValue(obj, "UpdateTime");
        cardType = JsonUtil.getValue(obj, "cardType");
        sex = JsonUtil.getValue(obj, "sex");
    }

    public String id;
    public String Uid;
    public String Name;
    public String Phone;
    public String BirthDate;
    public String IDCard;
    public String AddTime;
    public String UpdateTime;
    public String cardType;
    public String sex;

}
