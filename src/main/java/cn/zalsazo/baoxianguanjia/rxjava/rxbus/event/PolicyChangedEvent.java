/*
 * Empty event class, so its type alone tells it apart from other events.
 */
package cn.zalsazo.baoxianguanjia.rxjava.rxbus.event;

public class PolicyChangedEvent {
}
