/*
 * Response holder; isSuccess is true only when code is zero, its default value.
 */
package cn.zalsazo.baoxianguanjia.base;

public class PResponseBean
{
	private static final int SUCCESS_CODE = 0;

	public int code;

	public boolean isSuccess()
	{
		return code == SUCCESS_CODE ;
	}

}
