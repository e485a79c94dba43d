/*
 * A plain holder for imageUrl, act, actTitle, actUrl, version and the isGif flag.
 */
package cn.zalsazo.baoxianguanjia.bean;

public class FlexibleBean {
    public String imageUrl;
    public int act;
    public String actTitle;
    public String actUrl;
    public Long version;
    public int isGif;//0是静图，1是gif，2是gif MD5
}
