/*
 * Checks that MessageActivity.gotoMessageByOp opens the right target for each entry of
 * startPage.json from the app's assets. A type 1 entry must start its own activity with the listed
 * params as extras, and any other entry except type 3 must start CurrencyActivity hosting the
 * listed class and page name. It also checks that an unlisted op starts nothing and that a
 * logged-out user is sent to login.
 */
package cn.zalsazo.baoxianguanjia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.zalsazo.baoxianguanjia.AppTest;
import cn.zalsazo.baoxianguanjia.base.BaseActivity;
import cn.zalsazo.baoxianguanjia.base.CurrencyActivity;
import cn.zalsazo.baoxianguanjia.corepage.core.CorePageManager;
import cn.zalsazo.baoxianguanjia.corepage.core.CoreSwitchBean;
import cn.zalsazo.baoxianguanjia.login.LoginActivity;
import cn.zalsazo.baoxianguanjia.main.MessageActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class PageDealTest extends AppTest {

    /** Every activity or fragment page of assets/startPage.json opens by its op from a message; an unlisted op opens nothing. */
    @Test
    public void eachListedOpOpensItsPage() throws Exception {
        signIn(server.addUser("13600002222", "secret"));
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // The page table is read with the same CorePageManager helper, from the app's assets.
        JSONArray pages = new JSONArray(CorePageManager.readFileFromAssets(app(), "startPage.json"));
        for (int i = 0; i < pages.length(); i++) {
            JSONObject page = pages.getJSONObject(i);
            if (page.getInt("type") == 3) {
                continue; // a web page asks the server for its address first (base/WebPagesTest)
            }
            messages.gotoMessageByOp(page.getInt("op"));
            Intent next = shadowOf(messages).getNextStartedActivity();
            // Class names in the table are relative to the app's package.
            String clazz = "cn.zalsazo.baoxianguanjia." + page.getString("class");
            if (page.getInt("type") == 1) {
                assertEquals(clazz, next.getComponent().getClassName());
                JSONObject params = page.optJSONObject("params");
                // Each param is compared as a string, so an int in the JSON matches an extra whose
                // string form is the same.
                for (int k = 0; params != null && k < params.names().length(); k++) {
                    String key = params.names().getString(k);
                    assertEquals(String.valueOf(params.get(key)), String.valueOf(next.getExtras().get(key)));
                }
            } else {
                assertEquals(CurrencyActivity.class.getName(), next.getComponent().getClassName());
                CoreSwitchBean bean = next.getParcelableExtra(BaseActivity.EXTRA_SWITCH_BEAN);
                // getmClazz gives the hosted class, whose name must match the table entry.
                assertEquals(clazz, bean.getmClazz().getName());
                assertEquals(page.getString("page"), bean.getPageName());
            }
        }
        // Op 99 must start nothing, as an op missing from the table.
        messages.gotoMessageByOp(99);
        assertNull(shadowOf(messages).getNextStartedActivity());

        // With isLogin false, op 17 must start LoginActivity.
        app().isLogin = false;
        messages.gotoMessageByOp(17);
        assertEquals(LoginActivity.class.getName(), shadowOf(messages).getNextStartedActivity().getComponent().getClassName());
    }
}
