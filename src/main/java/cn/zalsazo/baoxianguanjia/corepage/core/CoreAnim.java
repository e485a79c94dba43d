/*
 * Five animation choices; their declaration order fixes each constant's ordinal value.
 */
package cn.zalsazo.baoxianguanjia.corepage.core;

public enum CoreAnim {
    none,
    present,
    slide,
    fade,
    rightSlide,
}
