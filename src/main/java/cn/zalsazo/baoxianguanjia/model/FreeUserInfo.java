/*
 * Serializable record holding a UserName, a Uid and an sKey as public fields, with no logic.
 */
package cn.zalsazo.baoxianguanjia.model;

import java.io.Serializable;

/**
 * <p>管理自由人信息</p>
 */
public class FreeUserInfo implements Serializable{
    private static final long serialVersionUID = 9040590249293163387L;

	public String UserName;
	public int Uid;
	public String sKey;
}
