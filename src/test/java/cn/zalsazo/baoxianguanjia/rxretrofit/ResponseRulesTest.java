/*
 * Checks the envelope rules of FlatResponseProvider and the connection error from ApiModel. The
 * main server's envelope passes only with status "1"; any other status fails with that status as
 * the code and msg as the message, and text that cannot be parsed fails with -100. The push
 * envelope passes with code 0 and fails with the code it carries. A closed local port gives -102
 * through ResponseSubscriber.apiError.
 */
package cn.zalsazo.baoxianguanjia.rxretrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cn.zalsazo.baoxianguanjia.AppTest;
import cn.zalsazo.baoxianguanjia.base.BaseBean;
import cn.zalsazo.baoxianguanjia.bean.UpdateVersionBean;
import cn.zalsazo.baoxianguanjia.rxjava.rxbus.FlatResponseProvider;
import cn.zalsazo.baoxianguanjia.rxretrofit.api.ApiModel;
import cn.zalsazo.baoxianguanjia.rxretrofit.host.HostConfig;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.exception.APIException;
import cn.zalsazo.baoxianguanjia.rxretrofit.subscriber.ResponseSubscriber;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

import org.junit.Test;

import rx.Observable;
import rx.functions.Func1;

public class ResponseRulesTest extends AppTest {

    /**
     * Runs one reply through the check and returns the APIException it raised; a reply that passes
     * fails the test, naming the reply.
     */
    private static APIException failure(String reply, Func1<String, Observable<String>> check) {
        try {
            Observable.just(reply).flatMap(check).toBlocking().single();
        } catch (APIException e) {
            return e;
        }
        throw new AssertionError("accepted " + reply);
    }

    @Test
    public void mainEnvelopeNeedsStatusOne() {
        Func1<String, Observable<String>> check = FlatResponseProvider.<String, BaseBean>flatMapBXDD();
        assertEquals("{\"status\":\"1\"}", Observable.just("{\"status\":\"1\"}").flatMap(check).toBlocking().single());
        APIException e = failure("{\"status\":\"10004\",\"msg\":\"密码错误\"}", check);
        assertEquals(10004, e.code);
        assertEquals("密码错误", e.getMessage());
        // Text that is not JSON fails with code -100.
        assertEquals(-100, failure("<html>", check).code);
    }

    @Test
    public void pushEnvelopeNeedsCodeZero() {
        Func1<String, Observable<String>> check = FlatResponseProvider.<String, BaseBean>flatMapPUSH();
        assertEquals("{\"code\":0}", Observable.just("{\"code\":0}").flatMap(check).toBlocking().single());
        assertEquals(3, failure("{\"code\":3}", check).code);
    }

    @Test
    public void unreachableServerGivesConnectError() throws Exception {
        // Binding port 0 picks a free port, and closing it leaves a port nothing listens on, so
        // the connection is refused.
        ServerSocket socket = new ServerSocket(0);
        String closed = "http://127.0.0.1:" + socket.getLocalPort();
        socket.close();
        // The server address comes from a system property; the finally block restores the test
        // server's url so later tests still reach it.
        System.setProperty(HostConfig.SERVER_SETTING, closed);
        // A one-element array lets the anonymous subscriber hand back the error it receives on
        // another thread.
        final APIException[] error = new APIException[1];
        try {
            ApiModel.create().checkVersion().subscribe(new ResponseSubscriber<UpdateVersionBean>() {
                @Override
                public void onNext(UpdateVersionBean bean) {
                    fail("no server, no answer");
                }

                @Override
                public void apiError(APIException exception) {
                    error[0] = exception;
                }
            });
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return error[0] != null;
                }
            });
        } finally {
            System.setProperty(HostConfig.SERVER_SETTING, server.url());
        }
        // A refused connection gives code -102 with a network message.
        assertEquals(-102, error[0].code);
        assertEquals("无法连接服务器，请检查网络", error[0].getMessage());
    }
}
