/*
 * Tests of the local Contact store against the stub server. The first test checks that a version
 * check fetches contacts only after the server's "I" version rises, and that the new version
 * number is recorded locally. The second test checks that query() returns a record only when every
 * key and value pair matches it.
 */
package cn.zalsazo.baoxianguanjia.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import cn.zalsazo.baoxianguanjia.AppTest;
import cn.zalsazo.baoxianguanjia.bean.ContactBean;
import cn.zalsazo.baoxianguanjia.model.UserDataManager;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;

import stubserver.StubServer;

public class ContactStoreTest extends AppTest {

    @Test
    public void storeIsReplacedOnlyWhenServerVersionIsNewer() throws Exception {
        StubServer.Account account = server.addUser("13800000003", "secret3");
        account.contacts.put(new JSONObject().put("id", "7").put("Name", "张三")
                .put("IDCard", "110101199003077777").put("Phone", "13900000007"));
        signIn(account);

        new Contact().checkVersion(1);
        // With the server version not raised, checkVersion(1) must not request the contact list at
        // all.
        assertFalse(server.requests().contains(StubServer.MAIN + "/index.php/Insured/readInsured"));

        server.bumpVersion(account, "I");
        new Contact().checkVersion(2);
        // Waits for both effects of the fetch: one stored contact and a local I_version of 2. A
        // check on the list alone could pass before the version is saved.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return new Contact().getList().size() == 1
                        && UserDataManager.getUserDataVersion(app()).getI_version() == 2;
            }
        });
        List<ContactBean> list = new Contact().getList();
        assertEquals("张三", list.get(0).Name);
    }

    @Test
    public void queryMatchesOnlyWhenEveryKeyMatches() throws Exception {
        signIn(server.addUser("13800000004", "secret4"));
        Contact contact = new Contact();
        contact.add(new JSONObject().put("id", "1").put("Name", "张三"), true);
        contact.add(new JSONObject().put("id", "2").put("Name", "李四"), true);

        // Record 1 matches the id but not the Name, and record 2 matches the Name but not the id.
        // A match on one key is not enough, so the result is null.
        assertNull(contact.query(new String[]{"id", "Name"}, new Object[]{"1", "李四"}));
        assertEquals("2", contact.query(new String[]{"id", "Name"}, new Object[]{"2", "李四"}).optString("id"));
    }
}
