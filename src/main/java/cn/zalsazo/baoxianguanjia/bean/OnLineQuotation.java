/*
 * Holds one online pharmacy's reference quote and lets it cross process boundaries as a
 * Parcelable, with two comparators for sorting quotes by price. All four fields are strings, and
 * the nested comparators parse price with Utils.parseFloat before comparing.
 */
package cn.zalsazo.baoxianguanjia.bean;

import android.os.Parcel;
import android.os.Parcelable;

import cn.zalsazo.baoxianguanjia.utils.Utils;

import java.util.Comparator;

/**
 * @Description 在线报价实体
 */
public class OnLineQuotation implements Parcelable {
    public String drugStoreName;//线上药店名称
    public String price;//线上药店参考报价
    public String shopUrl;//跳转链接
    public String whetherQualified;//是否合格

    /**
     * Reads fields in exactly the order writeToParcel writes them. Reordering either side alone
     * would put values into the wrong fields.
     */
    protected OnLineQuotation(Parcel in) {
        drugStoreName = in.readString();
        price = in.readString();
        shopUrl = in.readString();
        whetherQualified = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(drugStoreName);
        dest.writeString(price);
        dest.writeString(shopUrl);
        dest.writeString(whetherQualified);
    }

    /**
     * The Android framework calls this to rebuild quotes from a Parcel, one at a time or as a
     * sized array.
     */
    public static final Creator<OnLineQuotation> CREATOR = new Creator<OnLineQuotation>() {
        @Override
        public OnLineQuotation createFromParcel(Parcel in) {
            return new OnLineQuotation(in);
        }

        @Override
        public OnLineQuotation[] newArray(int size) {
            return new OnLineQuotation[size];
        }
    };

    /**
     * Sorts cheapest first. For example, prices "12.5" and "8" give 12.5 compared to 8, which is
     * positive, so "8" comes first.
     */
    public static class QuotationPositiveOrder implements Comparator {

        @Override
        public int compare(Object o, Object t1) {
            Float price1 = Utils.parseFloat(((OnLineQuotation) o).price);
            Float price2 = Utils.parseFloat(((OnLineQuotation) t1).price);

            return price1.compareTo(price2);
        }
    }


    /**
     * Same parsing as QuotationPositiveOrder, but the arguments are swapped in compareTo, so the
     * most expensive quote comes first.
     */
    public static class QuotationReverseOrder implements Comparator {

        @Override
        public int compare(Object o, Object t1) {
            Float price1 = Utils.parseFloat(((OnLineQuotation) o).price);
            Float price2 = Utils.parseFloat(((OnLineQuotation) t1).price);

            return price2.compareTo(price1);
        }
    }
}
