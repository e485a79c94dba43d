/*
 * Event object carrying one string value that is set when it is constructed.
 */
package cn.zalsazo.baoxianguanjia.rxjava.rxbus.event;

public class FromBackgroundEvent {
    public FromBackgroundEvent(String value) {
        this.value = value;
    }

    public String value;
}
