/*
 * Three public string fields with no logic.
 */
package cn.zalsazo.baoxianguanjia.bean;

/**
 * NavigationRightButton
 */
public class NavigationBarRightButtonBean {

    public String title;
    public String image;
    public String callback;
}
