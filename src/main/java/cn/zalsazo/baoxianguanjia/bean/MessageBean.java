/*
 * Holds one message parsed from JSON, compared and hashed by msg_id and msg_type together and
 * ordered by add_time, latest first. refresh copies every string field from another message so an
 * object can be updated in place.
 */
package cn.zalsazo.baoxianguanjia.bean;

import cn.zalsazo.baoxianguanjia.utils.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class MessageBean implements Serializable, Comparable<MessageBean> {

    private static final long serialVersionUID = 3593027512779350325L;
    public String msg_type = "";
    public String msg_id = "";
    public String add_time = "";
    public String act_time = "";
    public String act_type = "";
    public String url = "";
    public String title = "";
    public String content = "";
    public String op = "";

    public MessageBean(JSONObject object) {
        msg_type = JsonUtil.getValue(object, "msg_type");
        msg_id = JsonUtil.getValue(object, "msg_id");
        act_time = JsonUtil.getValue(object, "act_time");
        act_type = JsonUtil.getValue(object, "act_type");
        url = JsonUtil.getValue(object, "url");
        title = JsonUtil.getValue(object, "title");
        add_time = JsonUtil.getValue(object, "add_time");
        content = JsonUtil.getValue(object, "content");
        op = JsonUtil.getValue(object, "op");
    }

    /**
     * Copies all nine fields, msg_id and msg_type included, so this bean's equals and hashCode
     * results follow message's afterwards.
     */
    public void refresh(MessageBean message) {
        msg_type = message.msg_type;
        msg_id = message.msg_id;
        act_time = message.act_time;
        act_type = message.act_type;
        url = message.url;
        title = message.title;
        content = message.content;
        add_time = message.add_time;
        op = message.op;
    }

    @Override
    public int compareTo(MessageBean another) {

        // Both add_time values must be decimal integers within int range, or Integer.parseInt
        // throws NumberFormatException. Other minus this puts the larger add_time first: 200
        // against 100 gives -100 for the 200 bean.
        int anotherTime = Integer.parseInt(another.add_time);
        int thisTime = Integer.parseInt(this.add_time);
        return anotherTime - thisTime;
    }

    @Override
    public String toString() {
        return "Message [msg_id=" + msg_id + ", msg_type=" + msg_type + "]";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes the same two fields equals compares, so equal messages share a hash.
        result = prime * result + ((msg_id == null) ? 0 : msg_id.hashCode());
        result = prime * result
                + ((msg_type == null) ? 0 : msg_type.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        MessageBean other = (MessageBean) obj;

        // Both fields must match: the same msg_id with a different msg_type is not equal.
        if (other.msg_id.equals(this.msg_id)
                && other.msg_type.equals(this.msg_type)) {
            return true;
        } else
            return false;
    }

}
