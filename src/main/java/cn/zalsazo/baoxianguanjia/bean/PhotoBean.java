/*
 * Photo record whose natural order puts the larger AddTime value first.
 */
package cn.zalsazo.baoxianguanjia.bean;

import cn.zalsazo.baoxianguanjia.utils.Utils;

import java.io.Serializable;

public class PhotoBean implements Comparable, Serializable {
    public String id;
    public String bigUrl;
    public String thumbUrl;
    public String AddTime;
    public String UPid;

    @Override
    public int compareTo(Object o) {
        int seq = 0;
        if (o instanceof PhotoBean) {
            PhotoBean photoBean = (PhotoBean) o;
            // The other photo's time is compared against this one's, which gives descending order.
            // A non-PhotoBean argument leaves seq at 0.
            seq = Long.compare(Utils.String2Long(photoBean.AddTime), Utils.String2Long(this.AddTime));
        }
        return seq;
    }
}
