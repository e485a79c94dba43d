package cn.zalsazo.baoxianguanjia.model;

import java.io.Serializable;
import java.util.Map;

/**
 * Wraps a map so it can travel in a Bundle/Intent as one Serializable. The values must be
 * Serializable too.
 */
public class SerialzableMap implements Serializable {

    private Map<String, Object> map;

    public Map<String, Object> getMap() {
        return map;
    }

    public void setMap(Map<String, Object> map) {
        this.map = map;
    }
}
