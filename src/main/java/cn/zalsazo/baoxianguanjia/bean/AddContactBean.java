/*
 * Wraps the response to adding a contact, with data holding the returned record. The record class
 * is non-static, so each instance is tied to an enclosing AddContactBean.
 */
package cn.zalsazo.baoxianguanjia.bean;

import cn.zalsazo.baoxianguanjia.base.BaseBean;

import java.io.Serializable;

public class AddContactBean extends BaseBean {
	private static final long serialVersionUID = 5435503456567704278L;
	public AddContactResponse data;

	public class AddContactResponse implements Serializable {
		private static final long serialVersionUID = -4836635476673475291L;
		public int Uid;
		public String Name;
		public String Phone;
		public String BirthDate;
		public String IDCard;
		public String AddTime;
		public String UpdateTime;
		public String cardType;
		public String sex;
		public int id;
	}
}
