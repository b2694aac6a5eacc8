/*
 * Checks the config classes that ad and pay choices read: weighted platform draws in PlansConfig
 * and how review mode stops them, the call-count interval and type name of PointConfig, and the
 * parsed pay, plugin, ad and pay-code configs. The test server is started once for the class,
 * because failing pay-code lookups send error logs to it. Several checks change static state
 * (PublicizesHandler's config, PlansHandler.review, PublicizesConfig.adPlatfromNames), so the
 * weight test resets review in a finally block.
 */
package rentebex.config;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import rentebex.handler.PlansHandler;
import rentebex.handler.PublicizesHandler;
import server.KengRoutes;
import testsupport.TestSupport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Rules the ad and pay jobs rest on: plan weights and review, position interval, the asset configs. */
@RunWith(RobolectricTestRunner.class)
public class ConfigRulesTest {
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void weightsPickByShareAndNotInReview() {
        // every platform counts as tagged here, so the draw alone decides
        PublicizesHandler.getInstance().config = new PublicizesConfig("kengadv2.config") {
            @Override
            public Boolean isIncludeADTag(String key) {
                return true;
            }
        };
        PlansConfig plan = new PlansConfig();
        plan.put("a", 0);
        plan.put("b", 3);
        plan.put("c", 1);
        // maxWeight is the sum of the weights, 0 + 3 + 1 = 4, so each draw falls in a range of 4
        // in which a has no share.
        assertEquals(4, plan.maxWeight);
        int c = 0;
        // Over 400 draws, c with 1 share of 4 should come up about 100 times; the window 60..140
        // leaves room for chance so the check seldom fails by luck.
        for (int i = 0; i < 400; i++) {
            String key = plan.getWeightAdPlatformKey();
            assertFalse("weight 0 never drawn", "a".equals(key));
            if ("c".equals(key)) c++;
        }
        assertTrue("c drawn about 1 in 4: " + c, c > 60 && c < 140);
        // With review set, the draw returns null whatever the weights are; review is static, so it
        // is reset in finally to keep other tests unaffected.
        PlansHandler.review = true;
        try {
            assertNull(plan.getWeightAdPlatformKey());
        } finally {
            PlansHandler.review = false;
        }
    }

    @Test
    public void intervalShowsEveryNthCall() {
        PointConfig point = new PointConfig();
        StringBuilder shown = new StringBuilder();
        // canShow(3) is true on every third call, counting from the first, so six calls give FFT
        // twice; the count lives in the PointConfig, so a new instance starts from zero.
        for (int i = 0; i < 6; i++) shown.append(point.canShow(3) ? 'T' : 'F');
        assertEquals("FFTFFT", shown.toString());
        // Type code 5 maps to the name video.
        point.type = 5;
        assertEquals("video", point.getType());
    }

    @Test
    public void assetConfigs() throws Exception {
        PayConfig pay = new PayConfig("kengpayv2.config");
        // getPayClassName is static and maps a pay platform name to its class name from the
        // config.
        assertEquals("lib.core.libsofish.SDKPay", PayConfig.getPayClassName("sofish"));
        assertArrayEquals(new String[]{"sofish"}, pay.getSDKPlatformNames());
        PluginConfig plugins = new PluginConfig("kengpluginv2.config");
        assertEquals("solib.SoPlugin", plugins.getPluginClassName("solib"));
        assertEquals("lib.core.libsofish.SDKInit", plugins.getInitClassName("sofish"));
        assertNull(plugins.getInitClassName("solib"));
        String[] names = plugins.getSDKPlatformNames();
        Arrays.sort(names);
        assertArrayEquals(new String[]{"sofish", "solib"}, names);
        new PublicizesConfig("kengadv2.config");
        // Building the ad config fills the static adPlatfromNames, so it is read right after
        // construction.
        assertArrayEquals(new String[]{"max"}, PublicizesConfig.adPlatfromNames);
        // a file without the "Ad" list names no ad classes
        PublicizesConfig noAds = new PublicizesConfig("kengpluginv2.config");
        assertNull(noAds.getVideoClassName("max"));
        assertFalse(noAds.isIncludeADTag("max"));

        PayCodeConfig codes = new PayCodeConfig();
        // Pay codes are looked up by group and id; id 1002 in Base carries the sofish_shopid
        // value.
        assertEquals("gem_300", codes.getObjectPayCode("Base", 1002).getValue("sofish_shopid"));
        // The log count is taken before the two failing lookups, so the wait below counts exactly
        // their two reports, which reach the server asynchronously.
        int logs = KengRoutes.errorLogs.size();
        assertNull(codes.getObjectPayCode("Base", 9999));
        assertNull(codes.getStringPayCode("Gold", 1001));
        assertTrue(TestSupport.until(() -> KengRoutes.errorLogs.size() == logs + 2, 10000));
        // The first new log belongs to the Base 9999 lookup, and its errLog starts with the group
        // and id joined by an underscore.
        JSONObject log = KengRoutes.errorLogs.get(logs);
        assertEquals("2001", log.getString("type"));
        assertTrue(log.getString("errLog").startsWith("Base_9999"));
    }
}
