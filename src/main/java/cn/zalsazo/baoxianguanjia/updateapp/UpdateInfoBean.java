/*
 * Holds the update title, body, version, count, download URL and type; every field starts as an
 * empty string, and only an upType of "0" counts as a forced update.
 */
package cn.zalsazo.baoxianguanjia.updateapp;

import android.text.TextUtils;

public class UpdateInfoBean {
    public String upTitle = "";
    public String upContent = "";
    public String upVersion = "";
    public String upCount = "";
    public String upUrl= "";
    private String upType = "";//0 强制更新

    /**
     * 是否是强制更新
     */
    public boolean isForceUpdate(){
        return TextUtils.equals(upType,"0");
    }
}
