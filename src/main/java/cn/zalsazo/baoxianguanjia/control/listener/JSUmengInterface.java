/*
 * Marker interface with no methods, so it declares no behaviour itself.
 */
package cn.zalsazo.baoxianguanjia.control.listener;

public interface JSUmengInterface {
}
