/*
 * Describes a list of drugs returned in a BaseBean response; each DrugsInfo carries text details,
 * an image and a list of OnLineQuotation entries. DrugsInfo is parcelled one field at a time in
 * matching read and write order. It can fill its blank text fields with "无" through
 * avoidNullpointException, and it sorts by a small score built from isMIDrugs and image.
 */
package cn.zalsazo.baoxianguanjia.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.zalsazo.baoxianguanjia.base.BaseBean;

import java.util.List;

public class DrugsInfoBean extends BaseBean {
    private static final long serialVersionUID = 300560992101757761L;
    public List<DrugsInfo> data;
    /**
     * Implements raw Comparable, so compareTo casts its argument to DrugsInfo and throws
     * ClassCastException on anything else.
     */
    public static class DrugsInfo implements Parcelable,Comparable{

        /**
         * Reads fields in the order writeToParcel writes them, with the onlineQuotation list
         * eleventh, between specifications and pinYin. A mismatch on either side would shift every
         * later string into the wrong field.
         */
        protected DrugsInfo(Parcel in) {
            id = in.readString();
            cnName = in.readString();
            produceEnterprise = in.readString();
            indicateFunction = in.readString();
            taboo = in.readString();
            price = in.readString();
            isMIDrugs = in.readString();
            image = in.readString();
            usageDosage = in.readString();
            specifications = in.readString();
            onlineQuotation = in.createTypedArrayList(OnLineQuotation.CREATOR);
            pinYin = in.readString();
            indication = in.readString();
            basis = in.readString();
            drugForm = in.readString();
            untowardEffect = in.readString();
            notice = in.readString();
            drugInteractions = in.readString();
            brand = in.readString();
            trademark = in.readString();
            licenseNumber = in.readString();
            enName = in.readString();
        }

        public static final Creator<DrugsInfo> CREATOR = new Creator<DrugsInfo>() {
            @Override
            public DrugsInfo createFromParcel(Parcel in) {
                return new DrugsInfo(in);
            }

            @Override
            public DrugsInfo[] newArray(int size) {
                return new DrugsInfo[size];
            }
        };

        /**
         * Replaces each null or empty String field with "无" and returns this so the call can be
         * chained; onlineQuotation is left untouched. For example, an empty price becomes "无",
         * while a price of "12" stays.
         */
        public DrugsInfo avoidNullpointException(){
            id = TextUtils.isEmpty(id) ? "无" : id;
            cnName = TextUtils.isEmpty(cnName) ? "无" : cnName;
            produceEnterprise = TextUtils.isEmpty(produceEnterprise) ? "无" : produceEnterprise;
            indicateFunction = TextUtils.isEmpty(indicateFunction) ? "无" : indicateFunction;
            taboo = TextUtils.isEmpty(taboo) ? "无" : taboo;
            price = TextUtils.isEmpty(price) ? "无" : price;
            isMIDrugs = TextUtils.isEmpty(isMIDrugs) ? "无" : isMIDrugs;
            image = TextUtils.isEmpty(image) ? "无" : image;
            usageDosage = TextUtils.isEmpty(usageDosage) ? "无" : usageDosage;
            specifications = TextUtils.isEmpty(specifications) ? "无" : specifications;
            pinYin = TextUtils.isEmpty(pinYin) ? "无" : pinYin;
            indication = TextUtils.isEmpty(indication) ? "无" : indication;
            basis = TextUtils.isEmpty(basis) ? "无" : basis;
            drugForm = TextUtils.isEmpty(drugForm) ? "无" : drugForm;
            untowardEffect = TextUtils.isEmpty(untowardEffect) ? "无" : untowardEffect;
            notice = TextUtils.isEmpty(notice) ? "无" : notice;
            drugInteractions = TextUtils.isEmpty(drugInteractions) ? "无" : drugInteractions;
            brand = TextUtils.isEmpty(brand) ? "无" : brand;
            trademark = TextUtils.isEmpty(trademark) ? "无" : trademark;
            licenseNumber = TextUtils.isEmpty(licenseNumber) ? "无" : licenseNumber;
            enName = TextUtils.isEmpty(enName) ? "无" : enName;

            return this;
        }

        /**
         * These public fields have no initializers, so any of them may be null until
         * avoidNullpointException runs.
         */
        public String id;
        public String cnName;
        public String produceEnterprise;
        public String indicateFunction;
        public String taboo;
        public String price;
        public String isMIDrugs;                //是否是医保药
        public String image;
        public String usageDosage;
        public String specifications;
        public List<OnLineQuotation> onlineQuotation;
        public String pinYin;
        public String indication;
        public String basis;
        public String drugForm;
        public String untowardEffect;
        public String notice;
        public String drugInteractions;
        public String brand;
        public String trademark;
        public String licenseNumber;
        public String enName;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(cnName);
            dest.writeString(produceEnterprise);
            dest.writeString(indicateFunction);
            dest.writeString(taboo);
            dest.writeString(price);
            dest.writeString(isMIDrugs);
            dest.writeString(image);
            dest.writeString(usageDosage);
            dest.writeString(specifications);
            dest.writeTypedList(onlineQuotation);
            dest.writeString(pinYin);
            dest.writeString(indication);
            dest.writeString(basis);
            dest.writeString(drugForm);
            dest.writeString(untowardEffect);
            dest.writeString(notice);
            dest.writeString(drugInteractions);
            dest.writeString(brand);
            dest.writeString(trademark);
            dest.writeString(licenseNumber);
            dest.writeString(enName);
        }

        /**
         * Scores each drug 2 when isMIDrugs is "1", plus 1 when image is non-empty, and returns b
         * - a so higher scores sort first. Example: a "1" drug with an image scores 3 and one with
         * neither scores 0, so compareTo gives -3 and the first sorts ahead. isMIDrugs must be
         * non-null on both drugs. After avoidNullpointException, a missing image reads "无" and
         * counts as present.
         */
        @Override
        public int compareTo(Object another) {
            DrugsInfo tDrug = (DrugsInfo) another;

            int a = 0;
            int b = 0;

            if(isMIDrugs.equals("1")){
                a = a + 2;
            }

            if(!TextUtils.isEmpty(image)){
                a = a + 1;
            }

            if(tDrug.isMIDrugs.equals("1")){
                b = b + 2;
            }

            if(!TextUtils.isEmpty(tDrug.image)){
                b = b + 1;
            }

            return b-a;
        }
    }
}
