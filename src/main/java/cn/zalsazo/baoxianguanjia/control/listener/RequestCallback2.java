package cn.zalsazo.baoxianguanjia.control.listener;

/**
 * 请求回调
 */
public interface RequestCallback2 {

    /**
     * Response 回调
     *
     * @param response 返回执行结果对象
     */
    void onSuccess(Object response);

    /**
     * 错误回调
     *
     * @param msg 返回错误信息
     */
    void onFailed(String status, String msg);


}
