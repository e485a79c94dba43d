/*
 * Holds the custom JPush message permission name as a string constant.
 */
package cn.zalsazo.baoxianguanjia;

public final class Manifest { 
  public static final class permission {
    public static final String JPUSH_MESSAGE="cn.zalsazo.baoxianguanjia.permission.JPUSH_MESSAGE";
  }
}
