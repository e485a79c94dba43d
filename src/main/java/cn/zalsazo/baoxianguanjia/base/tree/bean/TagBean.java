/*
 * Two public, mutable strings: key for the name and value for the amount.
 */
package cn.zalsazo.baoxianguanjia.base.tree.bean;

/**
 * 树节点显示的数据：名称和金额（数字字符串）。
 */
public class TagBean {
    public String key;
    public String value;

    public TagBean(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
