package cn.zalsazo.baoxianguanjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.zalsazo.baoxianguanjia.main.MainActivity;
import cn.zalsazo.baoxianguanjia.utils.AndroidUtils;
import cn.zalsazo.baoxianguanjia.utils.FileUtils;
import cn.zalsazo.baoxianguanjia.utils.SharePreferenceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

public class StartTest extends AppTest {

    /** Starts the launcher and returns what it opens after its delay. */
    private Intent launch() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(start.isFinishing());
        return shadowOf(start).getNextStartedActivity();
    }

    @Test
    public void firstStartShowsGuideWhoseLastPageOpensMain() {
        Intent next = launch();
        assertEquals(GuidePageActivity.class.getName(), next.getComponent().getClassName());

        GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        LinearLayout dots = (LinearLayout) guide.findViewById(R.id.layout);
        assertEquals(R.drawable.dot_img_select, shadowOf(((ImageView) dots.getChildAt(2)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.dot_img, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());

        pager.getChildAt(pager.getChildCount() - 1).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterStartOpensMainAndReachesServer() throws Exception {
        SharePreferenceUtils.keepContent(app(), "app_version", AndroidUtils.getVersion(app()));
        Intent next = launch();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        waitFor(() -> !server.deviceUploads().isEmpty() && server.requests().contains(stubserver.StubServer.MAIN + "/startup/check"));
    }

    @Test
    public void backOnTheSplashOpensNothingAfterwards() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.onBackPressed();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    /** The promo picture decodes as the app does under the start command's native graphics. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void downloadedPromoShowsForItsDuration() throws Exception {
        SharePreferenceUtils.keepContent(app(), "app_version", AndroidUtils.getVersion(app()));
        String dir = FileUtils.DOWNLOAD_LOCDATA + "/generalize";
        FileUtils.writeToSDCard(dir, "data.json", "{\"duration\":\"3000\"}");
        for (String name : new String[]{"hdpi.png", "xdpi.png", "xxdpi.png"}) {
            FileOutputStream out = new FileOutputStream(new File(dir, name));
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
        GeneralizeActivity promo;
        try {
            Intent next = launch();
            assertEquals(GeneralizeActivity.class.getName(), next.getComponent().getClassName());
            promo = Robolectric.buildActivity(GeneralizeActivity.class, next).setup().get();
        } finally {
            FileUtils.deleteAll(dir);
        }
        assertNotNull(((ImageView) promo.findViewById(R.id.start_image)).getDrawable());
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertFalse(promo.isFinishing());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(promo).getNextStartedActivity().getComponent().getClassName());
    }
}
