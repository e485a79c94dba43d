/*
 * Serializable BaseBean subclass carrying a business code plus tsid and dict strings.
 */
package cn.zalsazo.baoxianguanjia.bean;

import cn.zalsazo.baoxianguanjia.base.BaseBean;

import java.io.Serializable;

public class HandShakeBean extends BaseBean implements Serializable{


	private static final long serialVersionUID = 0L;

	public String code; //业务代码
	public String tsid;
	public String dict;
	

}
