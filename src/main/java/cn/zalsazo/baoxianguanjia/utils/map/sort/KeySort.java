/*
 * Sorting contract: implementers extract the key K from a value V.
 */
package cn.zalsazo.baoxianguanjia.utils.map.sort;

/**
 * <p/>
 * 排序时候用的接口，所有需要排序的对象都得实现这个接口
 *
 */
public interface KeySort<K, V> {

    public K getKey(V value);
}
