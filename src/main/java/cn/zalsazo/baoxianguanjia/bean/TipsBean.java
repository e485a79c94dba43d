/*
 * Product tip shown with a title and text. The one-argument constructor sets only text.
 */
package cn.zalsazo.baoxianguanjia.bean;

/**
 * @Description 产品小贴士实体
 */
public class TipsBean {
    public String id;
    public String text;
    public String title;//类型：String  说明：显示底部，标题
    public Long updateTime;
    public String url;

    public TipsBean() {

    }

    public TipsBean(String text) {
        this.text = text;
    }
}
