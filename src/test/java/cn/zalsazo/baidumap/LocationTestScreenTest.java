package cn.zalsazo.baidumap;

import static org.junit.Assert.assertEquals;

import cn.zalsazo.baoxianguanjia.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class LocationTestScreenTest extends AppTest {

    @Test
    public void devScreenToastsTheLocatedCity() {
        System.setProperty("bx.location", "39.915119,116.403963,北京市,北京市东城区东长安街");
        try {
            Robolectric.buildActivity(LocationTest.class).setup();
            ShadowLooper.idleMainLooper();
            assertEquals("北京市", ShadowToast.getTextOfLatestToast());
        } finally {
            System.clearProperty("bx.location");
        }
    }
}
