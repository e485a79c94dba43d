/*
 * Calls ApiModel.checkVersion against the test server. A signed-in call returns the user with its
 * versions. A session the server has replaced comes back as an APIException carrying the server's
 * code and message.
 */
package cn.zalsazo.baoxianguanjia.rxretrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cn.zalsazo.baoxianguanjia.AppTest;
import cn.zalsazo.baoxianguanjia.greendao.database.User;
import cn.zalsazo.baoxianguanjia.rxretrofit.api.ApiModel;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.exception.APIException;

import org.junit.Test;

import stubserver.StubServer;

public class ApiModelTest extends AppTest {

    /** The server refuses plain bodies, so an answer means the body went encoded. */
    @Test
    public void callReachesServerEncodedAndReplyComesBackUnwrapped() {
        StubServer.Account account = server.addUser("13800000001", "secret1");
        // Raising P once takes the policy version to 2 while M stays at 1, as the asserts read
        // back.
        server.bumpVersion(account, "P");
        signIn(account);

        // toBlocking().single() waits for the one reply; data is the payload taken out of the
        // envelope.
        User user = ApiModel.create().checkVersion().toBlocking().single().data;

        assertEquals(account.uid, user.getUid());
        assertEquals(2, user.getP_version());
        assertEquals(1, user.getM_version());
    }

    @Test
    public void failingStatusBecomesApiExceptionWithServerMessage() {
        StubServer.Account account = server.addUser("13800000002", "secret2");
        signIn(account);
        // A new session replaces the key that signIn stored, so the key the app sends is stale.
        server.newSession(account);

        try {
            ApiModel.create().checkVersion().toBlocking().single();
            fail("an old session key must be refused");
        } catch (APIException e) {
            assertEquals(StubServer.NO_SESSION, e.code);
            assertEquals("用户未登录", e.getMessage());
        }
    }
}
