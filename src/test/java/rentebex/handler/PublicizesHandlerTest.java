package rentebex.handler;

import org.haxe.lime.GameActivity;
import org.haxe.lime.HaxeObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import rentebex.listeners.CommonCallListener;
import server.KengRoutes;
import testsupport.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Ads by position on the game activity: the server's plans, the max video platform (AppLovin stand-in). */
@RunWith(RobolectricTestRunner.class)
public class PublicizesHandlerTest {
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    private static long rewards(HaxeObject game) {
        synchronized (game.calls) {
            return game.calls.stream().filter(c -> c[1].equals("onReward")).count();
        }
    }

    @Test
    public void adsByPosition() {
        Robolectric.buildActivity(GameActivity.class).setup();
        HaxeObject game = TestSupport.game();
        PublicizesHandler ads = PublicizesHandler.getInstance();
        assertTrue(TestSupport.until(() -> ads.isAvailable("video_reward"), 5000));
        assertFalse(ads.isAvailable("interstitial"));

        ads.showVideoAd("video_reward");
        assertTrue(TestSupport.until(() -> rewards(game) == 1, 3000));
        assertEquals("{\"type\":\"video\"}", TestSupport.event(game, "onReward"));
        // a position the server has no plan for falls back to the configured platforms (KENGSDK_PLANS_DISABLE=open)
        assertTrue(TestSupport.until(() -> ads.isAvailable("video_reward"), 3000));
        ads.showVideoAd("no_such_position");
        assertTrue(TestSupport.until(() -> rewards(game) == 2, 3000));

        // no banner, start or flow platform is configured: nothing shows, the start flow goes on
        ads.showBannerAd("banner");
        assertNull(ads.currentBannerAd);
        ads.closeBannerAd();
        final int[] startError = {0};
        StartAdHandler.getInstance().requestOtherStartAd(new CommonCallListener() {
            public void onSuccess() {
            }

            public void onError(int code, String msg) {
                startError[0] = code;
            }
        });
        assertEquals(2, startError[0]);
        assertNull(ads.createFlowAd());

        // in store review the server's plans hide the video platform (it has no ignoreAdReview channels)
        KengRoutes.reviewChannels.add("google");
        try {
            ads.plans = new PlansHandler();
            assertTrue(TestSupport.until(() -> PlansHandler.review && ads.plans.getPointConfig("video_reward") != null, 3000));
            TestSupport.until(() -> false, 300);
            assertFalse(ads.isAvailable("video_reward"));
            ads.showVideoAd("video_reward");
            TestSupport.until(() -> false, 1000);
            assertEquals(2, rewards(game));
        } finally {
            KengRoutes.reviewChannels.clear();
        }
    }
}
