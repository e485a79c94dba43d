/*
 * Holds a list of places from a BaseBean response and sorts it by distance.
 */
package cn.zalsazo.baoxianguanjia.bean;

import cn.zalsazo.baoxianguanjia.base.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public class FindHospitalCardList extends BaseBean {
    private static final long serialVersionUID = 910518724113960030L;

    public ArrayList<FindHospitalResponse> data;

    /**
     * Sorts data in place, nearest first, using FindHospitalResponse.compareTo.
     */
    public void sort(){
        Collections.sort(data);
    }

    public class FindHospitalResponse implements Serializable,Comparable<FindHospitalResponse> {
        private static final long serialVersionUID = 2520458424944L;
        public String type;
        public String placeName;
        public String longitude;
        public String latitude;
        public String address;
        public String city;
        public String district;
        int id;
        public String tel;
        public String otherInfos;
        public String distance;

        /**
         * Parses both distance strings as floats and compares them with Float.compare; "0.8"
         * against "1.5" gives a negative result, so the nearer place sorts first. A null distance
         * throws NullPointerException and a non-numeric one throws NumberFormatException, either
         * of which aborts the whole sort.
         */
        @Override
        public int compareTo(FindHospitalResponse another) {
            float distance1 = Float.parseFloat(distance);
            float distance2 = Float.parseFloat(another.distance);
            return Float.compare(distance1,distance2);
        }
    }
}
