/*
 * Holds one news item parsed from JSON as strings and orders items by level, highest first, then
 * by update_time, latest first.
 */
package cn.zalsazo.baoxianguanjia.bean;

import cn.zalsazo.baoxianguanjia.utils.JsonUtil;
import cn.zalsazo.baoxianguanjia.utils.Utils;

import org.json.JSONObject;

public class NewsBean implements Comparable {

    public String id;
    public String title;
    public String cover_id;
    public String view;
    public String comment;
    public String level;
    public String category_id;
    public String category_name;
    public String create_time;
    public String update_time;
    public String status;
    public String path;
    public String detailUrl;

    /**
     * Each field gets the JsonUtil.getValue string for its key; level and update_time stay strings
     * and are parsed only in compareTo.
     */
    public NewsBean(JSONObject json) {
        id = JsonUtil.getValue(json, "id");
        title = JsonUtil.getValue(json, "title");
        cover_id = JsonUtil.getValue(json, "cover_id");
        view = JsonUtil.getValue(json, "view");
        comment = JsonUtil.getValue(json, "comment");
        level = JsonUtil.getValue(json, "level");
        category_id = JsonUtil.getValue(json, "category_id");
        category_name = JsonUtil.getValue(json, "category_name");
        create_time = JsonUtil.getValue(json, "create_time");
        update_time = JsonUtil.getValue(json, "update_time");
        status = JsonUtil.getValue(json, "status");
        path = JsonUtil.getValue(json, "path");
        detailUrl = JsonUtil.getValue(json, "detailUrl");

    }

    @Override
    public int compareTo(Object another) {

        int returnInt = 0;
        if (another instanceof NewsBean) {
            NewsBean bean = (NewsBean) another;
            // Levels are compared as strings first; when they differ, both are parsed with
            // Utils.String2Int and subtracted other minus this, so level 3 sorts before level 1.
            // Equal level strings fall back to update_time the same way: 1700 against 1600 gives
            // -100 for the 1700 item.
            if (!bean.level.equals(this.level)) {
                returnInt = Utils.String2Int(bean.level)
                        - Utils.String2Int(this.level);
            } else {
                returnInt = Utils.String2Int(bean.update_time)
                        - Utils.String2Int(this.update_time);
            }
        }
        return returnInt;
    }
}
