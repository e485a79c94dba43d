/*
 * Sorts companies by their order key: "@" comes before every other key, "#" comes after every
 * other key, and the remaining keys compare as plain strings.
 */
package cn.zalsazo.baoxianguanjia.sortlistview;

import cn.zalsazo.baoxianguanjia.bean.CompanyBean;

import java.util.Comparator;

public class PinyinComparator implements Comparator<CompanyBean> {

	public int compare(CompanyBean o1, CompanyBean o2) {
		if (o1.order.equals(o2.order)) {
			return 0;
		} else if (o1.order.equals("@")
				|| o2.order.equals("#")) {
			return -1;
		} else if (o1.order.equals("#")
				|| o2.order.equals("@")) {
			return 1;
		} else {
			return o1.order.compareTo(o2.order);
		}
	}

}
