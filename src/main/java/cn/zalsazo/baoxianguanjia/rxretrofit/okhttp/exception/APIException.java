/*
 * Runtime exception that carries a numeric code and the raw reply. getMessage prefers a msg taken
 * from that reply over the message given to the constructor. The code-and-data constructor builds
 * its fallback text from the code.
 */
package cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.exception;

import android.text.TextUtils;

import cn.zalsazo.baoxianguanjia.base.BaseBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口错误：code 为服务器状态码或本地错误码(-100 ~ -104)，data 为服务器原始返回(String 接口保留原串)
 */
public class APIException extends RuntimeException {
    public int code;
    public Object data;

    public APIException(int code, String msg) {
        this(code, null, msg);
    }

    public APIException(int code, Object data) {
        this(code, data, "错误码：" + code);
    }

    public APIException(int code, Object data, String msg) {
        super(msg);
        this.code = code;
        this.data = data;
    }

    /**
     * 返回数据里带 msg 时用服务器的 msg，否则用给定的信息
     */
    @Override
    public String getMessage() {
        String msg = null;
        if (data instanceof BaseBean) {
            msg = ((BaseBean) data).msg;
        } else if (data != null) {
            // Other data is read as a JSON object; e.g. {"status":2,"msg":"expired"} gives
            // "expired", while plain text or a JSON null msg falls back to the constructor
            // message.
            try {
                JSONObject object = new JSONObject(data.toString());
                if (!object.isNull("msg")) {
                    msg = object.getString("msg");
                }
            } catch (JSONException e) {
                // 不是 JSON，没有服务器信息
            }
        }
        // An empty msg from the server also falls back to the constructor message.
        return TextUtils.isEmpty(msg) ? super.getMessage() : msg;
    }
}
