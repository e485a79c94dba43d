/*
 * Serializable base for parsed API replies. status holds the reply code as a string, getCode and
 * setCode read and write it, and isSuccess turns it into a number with Utils.String2Int and
 * compares it with API_SUCCESS_CODE.
 */
package cn.zalsazo.baoxianguanjia.base;

import cn.zalsazo.baoxianguanjia.utils.Utils;

import java.io.Serializable;

public class BaseBean implements Serializable {

	private static final long serialVersionUID = 1L;
    public String status = "";
    public String msg;
    protected static final int API_SUCCESS_CODE = 1;
	public int Version;
    public String getCode() {
        return status;
    }
    public void setCode(String code) {
        status = code;
    }

    //将status转为int
    public int getStatus(){
        return Utils.String2Int(status);
    }

    public boolean isSuccess(){
        return getStatus() == API_SUCCESS_CODE;//只有==1才成功
    }


}
