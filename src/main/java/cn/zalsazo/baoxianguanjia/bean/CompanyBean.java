/*
 * Holds a company's name, contact, icon, ordering and link strings. Both Parcel and clone copy the
 * same eight String fields.
 */
package cn.zalsazo.baoxianguanjia.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CompanyBean implements Cloneable,Parcelable{


    /**
     * Reads the eight strings in exactly the order writeToParcel writes them, so a new field must
     * be added to both methods at the same position.
     */
    protected CompanyBean(Parcel in) {
        name = in.readString();
        shortname = in.readString();
        phone = in.readString();
        icon = in.readString();
        order = in.readString();
        website = in.readString();
        claim = in.readString();
        intro = in.readString();
    }

    public static final Creator<CompanyBean> CREATOR = new Creator<CompanyBean>() {
        @Override
        public CompanyBean createFromParcel(Parcel in) {
            return new CompanyBean(in);
        }

        @Override
        public CompanyBean[] newArray(int size) {
            return new CompanyBean[size];
        }
    };

    public CompanyBean(){

    }

    /**
     * Builds a fresh CompanyBean and copies the eight field references into it. The fields are
     * immutable Strings, so later changes to either copy's fields do not affect the other.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        super.clone();

        CompanyBean bean = new CompanyBean();
        bean.name = name;
        bean.shortname = shortname;
        bean.phone = phone;
        bean.icon = icon;
        bean.order = order;
        bean.website = website;
        bean.claim = claim;
        bean.intro = intro;
        
        return bean;
    }

    /**
     * Joins order and shortname with a space; a null field prints as "null".
     */
    @Override
    public String toString() {
        return order+" "+shortname;
    }

    public String name;
    public String shortname;
    public String phone;
    public String icon;
    public String order ;
    public String website;
    public String claim;//理赔查询页面
    public String intro;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(shortname);
        dest.writeString(phone);
        dest.writeString(icon);
        dest.writeString(order);
        dest.writeString(website);
        dest.writeString(claim);
        dest.writeString(intro);
    }
}
