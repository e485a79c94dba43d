/*
 * Wraps the response to adding an insurance entry; data holds the returned BPid and id strings.
 */
package cn.zalsazo.baoxianguanjia.bean;

import cn.zalsazo.baoxianguanjia.base.BaseBean;

import java.io.Serializable;

public class AddInsuranceBean extends BaseBean {
	private static final long serialVersionUID = 5435504430122404278L;
	public AddInsuranceResponse data;

	public class AddInsuranceResponse implements Serializable {
		private static final long serialVersionUID = 4731827530147817512L;
		public String BPid;
		public String id;
	}
}
