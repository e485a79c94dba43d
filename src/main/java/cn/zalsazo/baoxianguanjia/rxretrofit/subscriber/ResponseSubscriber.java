/*
 * Base RxJava subscriber for network calls that closes the shared progress dialog on completion or
 * error. On error it turns any failure into an APIException and, if enabled, shows its message as
 * a toast. The static flat* helpers wrap a raw response in an Observable that checks a status or
 * code field. That Observable emits the value, or an APIException carrying the server's code, and
 * then completes. It runs on the io scheduler. Chaining a call through one of these helpers lets a
 * server-side failure reach onError as an APIException that keeps its original code.
 */
package cn.zalsazo.baoxianguanjia.rxretrofit.subscriber;

import cn.zalsazo.baoxianguanjia.application.BXApplication;
import cn.zalsazo.baoxianguanjia.base.BaseBean;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.exception.APIException;
import cn.zalsazo.baoxianguanjia.utils.JsonUtil;
import cn.zalsazo.baoxianguanjia.utils.LogUtils;
import cn.zalsazo.baoxianguanjia.utils.NetWorkUtils;
import cn.zalsazo.baoxianguanjia.utils.ToastUtils;
import cn.zalsazo.baoxianguanjia.view.utils.ProgressDialogUtil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public abstract class ResponseSubscriber<T> extends Subscriber<T> {

    private static final String TAG = "ResponseSubscriber/debug";
    /**
     * When true, apiError shows the mapped message as a toast; the no-argument constructor leaves
     * it false.
     */
    private boolean toast = false;

    public ResponseSubscriber(boolean toastError){
        this.toast=toastError;
    }

    public ResponseSubscriber(){
        this(false);
    }

    @Override
    public void onCompleted() {
        ProgressDialogUtil.close();
    }

    @Override
    public void onError(Throwable e) {
        // The order of checks matters: an APIException from the flat* helpers passes through with
        // its server code, and timeouts and connect failures map to -101 and -102. Only other
        // errors check the network state, giving -104 when there is no network and -103 otherwise.
        APIException apiException;
        if (e instanceof APIException) {
            LogUtils.d(TAG,"apiException-->"+e.getMessage());
            apiException = (APIException) e;
        } else if(e instanceof SocketTimeoutException){
            LogUtils.d(TAG,"timeout");
            apiException=new APIException(-101,"请求超时");
        } else if(e instanceof ConnectException){
            LogUtils.d(TAG,"connect error");
            apiException=new APIException(-102,"无法连接服务器，请检查网络");
        }else if(NetWorkUtils.getNetWorkType(BXApplication.getApplication())=="NONE"){
            LogUtils.d(TAG,"no netWork");
            apiException=new APIException(-104,"无网络连接");
        } else {
            LogUtils.d(TAG,"error-->"+e.getMessage());
            apiException=new APIException(-103,"出现未知错误");
        }
        apiError(apiException);
        ProgressDialogUtil.close();
    }

    /**
     * Default handling only toasts; subclasses can override this to react to the mapped code and
     * message, and onError still closes the dialog afterwards.
     */
    public void apiError(APIException exception){
        if (toast){
            ToastUtils.show(BXApplication.getApplication(),exception.getMessage());
        }
    }

    /**
     * Success here means status 1. A String is parsed as JSON: {"status":0} fails with code 0 and
     * message "错误码：0", and unparseable text fails with -100. Any other non-null value is treated
     * as a BaseBean and judged by isSuccess.
     */
    public static <R>Observable<R> flatBXDDResponse(final R t){
        return Observable.create(new Observable.OnSubscribe<R>() {
            @Override
            public void call(Subscriber<? super R> subscriber) {
                APIException exception=null;
                // A null response keeps this -102 error, because null is not a String and the
                // later branch needs a non-null value.
                if (t==null){
                    exception=new APIException(-102,t,"服务器数据错误");
                }
                if (t instanceof String){
                    try {
                        JSONObject object=new JSONObject((String)t);
                        int status=JsonUtil.getInt(object,"status");
                        if (status!=1){
                            exception=new APIException(status,t,"错误码："+status);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        exception=new APIException(-100,t,"服务器数据错误");
                    }
                }else if (t!=null){
                    BaseBean temp=(BaseBean)t;
                    if (!temp.isSuccess()){
                        exception=new APIException(temp.getStatus(),t);
                    }
                }
                // Nothing is emitted once the subscriber has unsubscribed; otherwise it gets
                // exactly one onNext or onError, followed by onCompleted.
                if (checkSubScribed(subscriber)) {
                    if (exception==null) {
                        subscriber.onNext(t);
                    }else{
                        subscriber.onError(exception);
                    }
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * For responses whose JSON uses a "code" field, where 0 means success: any other code becomes
     * an APIException with that code and no message, and a parse failure gives -100. The value is
     * always cast to String, with no null check.
     */
    public static <R>Observable<R> flatPUSHResponse(final R t){
        return Observable.create(new Observable.OnSubscribe<R>() {
            @Override
            public void call(Subscriber<? super R> subscriber) {
                APIException exception=null;
                try {
                    JSONObject object=new JSONObject((String)t);
                    int code=JsonUtil.getInt(object,"code");
                    if (code!=0){
                        exception=new APIException(code,t);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    exception=new APIException(-100,t,"服务器数据错误");
                }
                if (checkSubScribed(subscriber)) {
                    if (exception==null) {
                        subscriber.onNext(t);
                    }else{
                        subscriber.onError(exception);
                    }
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Same flow as flatBXDDResponse, except that success is status 200. For a BaseBean it compares
     * getStatus with 200 instead of calling isSuccess.
     */
    public static <R>Observable<R> flatDATAResponse(final R t){
        return Observable.create(new Observable.OnSubscribe<R>() {
            @Override
            public void call(Subscriber<? super R> subscriber) {
                APIException exception=null;
                if (t==null){
                    exception=new APIException(-102,t,"服务器数据错误");
                }
                if (t instanceof String){
                    try {
                        JSONObject object=new JSONObject((String)t);
                        int status=JsonUtil.getInt(object,"status");
                        if (status!=200){
                            exception=new APIException(status,t,"错误码："+status);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        exception=new APIException(-100,t,"服务器数据错误");
                    }
                }else if (t!=null){
                    BaseBean temp=(BaseBean)t;
                    if (temp.getStatus()!=200){
                        exception=new APIException(temp.getStatus(),t);
                    }
                }
                if (checkSubScribed(subscriber)) {
                    if (exception==null) {
                        subscriber.onNext(t);
                    }else{
                        subscriber.onError(exception);
                    }
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * True while the subscriber is still subscribed; the flat* helpers use it to avoid emitting to
     * a subscriber that has left.
     */
    public static boolean checkSubScribed(Subscriber subscriber){
        return !subscriber.isUnsubscribed();
    }

}
