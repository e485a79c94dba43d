/*
 * Models the card-wallet list: Data groups Card entries into three lists, and both Data and Card
 * pass between Android components as Parcelables. Each Card can also be sorted by receive time and
 * can report whether its start date has passed. Parcels are read and written field by field, so
 * the read order in each Parcel constructor must mirror the write order in writeToParcel.
 */
package cn.zalsazo.baoxianguanjia.bean;

import android.os.Parcel;
import android.os.Parcelable;

import cn.zalsazo.baoxianguanjia.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 卡包列表实体
 */

public class CardBean {
    /**
     * Starts as an empty Data, so a new CardBean has non-null data and three non-null lists.
     */
    public Data data = new Data();

    public static class Data implements Parcelable {

        public ArrayList<Card> status0 = new ArrayList<>();
        public ArrayList<Card> status1 = new ArrayList<>();
        public ArrayList<Card> status2 = new ArrayList<>();

        public Data() {
        }

        /**
         * Must read the lists in the same order writeToParcel writes them, status0 then status1
         * then status2; swapping one side would put cards into the wrong list.
         */
        protected Data(Parcel in) {
            status0 = in.createTypedArrayList(Card.CREATOR);
            status1 = in.createTypedArrayList(Card.CREATOR);
            status2 = in.createTypedArrayList(Card.CREATOR);
        }

        public static final Creator<Data> CREATOR = new Creator<Data>() {
            @Override
            public Data createFromParcel(Parcel in) {
                return new Data(in);
            }

            @Override
            public Data[] newArray(int size) {
                return new Data[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(status0);
            dest.writeTypedList(status1);
            dest.writeTypedList(status2);
        }
    }

    /**
     * Implements raw Comparable, so compareTo takes any Object and casts it; comparing with a
     * non-Card throws ClassCastException.
     */
    public static class Card implements Parcelable,Comparable {

        //        tableid	string	该记录在表里面的id号
        public String tableid = "";
        //        pid	string	商品的id
        public String Pid = "";
        //        startDate	String	类似p_startdate， t_startdate小技巧，精确到天，小时的再开放
        public String StartDate = "";
        //        endDate	String	有效期止
        public String EndDate = "";
        //        num	String	数量（目前之0，1）
        public String Num = "";
        //        title	string	优惠劵title
        public String title = "";
        //        description	string	券描述
        public String Description = "";
        //        prompt	string	警告信息，比如说红色，明天就过期了
        public String prompt = "";
        //        status	string	状态（0：待开放,1：使用中，2：已使用，3：已过期，4：已领完）
        public String Status = "";
        //        receiveTime	string	领取时间
        public String ReceiveTime = "";
        //        company	String	公司名
        public String company = "";
        //        shareTitle	String	分享标题
        public String share_title = "";
        //        shareContent	String	分享描述
        public String share_content = "";
        //        detailUrl	String	详情链接
        public String detailUrl = "";
        //        shareUrl	String	分享链接
        public String shareUrl = "";
        //        shareImgUrl	String	分享图片
        public String shareImgUrl = "";
        //        cid	string	卡券的id
        public String Cid = "";

        public Card(){

        }

        /**
         * Cid is declared last but read third, right after Pid, and writeToParcel writes it in
         * that same slot. Any new field must go in at the same position on both sides.
         */
        protected Card(Parcel in) {
            tableid = in.readString();
            Pid = in.readString();
            Cid = in.readString();
            StartDate = in.readString();
            EndDate = in.readString();
            Num = in.readString();
            title = in.readString();
            Description = in.readString();
            prompt = in.readString();
            Status = in.readString();
            ReceiveTime = in.readString();
            company = in.readString();
            share_title = in.readString();
            share_content = in.readString();
            detailUrl = in.readString();
            shareUrl = in.readString();
            shareImgUrl = in.readString();
        }

        public static final Creator<Card> CREATOR = new Creator<Card>() {
            @Override
            public Card createFromParcel(Parcel in) {
                return new Card(in);
            }

            @Override
            public Card[] newArray(int size) {
                return new Card[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(tableid);
            dest.writeString(Pid);
            dest.writeString(Cid);
            dest.writeString(StartDate);
            dest.writeString(EndDate);
            dest.writeString(Num);
            dest.writeString(title);
            dest.writeString(Description);
            dest.writeString(prompt);
            dest.writeString(Status);
            dest.writeString(ReceiveTime);
            dest.writeString(company);
            dest.writeString(share_title);
            dest.writeString(share_content);
            dest.writeString(detailUrl);
            dest.writeString(shareUrl);
            dest.writeString(shareImgUrl);
        }

        /**
         * Orders cards by ReceiveTime ascending by subtracting the two values from
         * Utils.parseInteger. For example, 5 against 3 returns 2, so the first card sorts after
         * the second.
         */
        @Override
        public int compareTo(Object another) {
            Card aCard = (Card) another;

            int a = Utils.parseInteger(ReceiveTime);
            int b = Utils.parseInteger(aCard.ReceiveTime);
            return a-b;

        }

        /**
         * Compares the parsed StartDate with the current time using the strict before(). If
         * parsing fails, parseDate returns a Date made just before now, so the card counts as
         * available unless both fall in the same millisecond.
         */
        public boolean isAvailable(){//是否有效
            Date start = parseDate(StartDate);
            Date now = new Date();
            if(start.before(now)){
                return true;
            }else {
                return false;
            }
        }

        /**
         * Each call builds its own SimpleDateFormat with the yyyy.MM.dd pattern, so no formatter
         * is shared between calls. A malformed string (ParseException) or a null one
         * (NullPointerException) has its stack trace printed, and the current time is returned
         * instead of null.
         */
        private Date parseDate(String dateStr){
            SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
            Date date;
            try {
                date = format.parse(dateStr);
                return date;
            } catch (ParseException e) {
                e.printStackTrace();
            }catch (NullPointerException e){
                e.printStackTrace();
            }
            return new Date();
        }
    }

}
