/*
 * Checks how StatisticsHandler.reportErrorLog picks its API. While the KENG_V3_APPKEY meta-data is
 * present, the log goes to the v3 route and its level stays a number; with the key removed from
 * the package meta-data, the log goes to v2 and its level arrives as the string 2. A direct
 * ApiHandler.post with a wrong key shows that the v3 route refuses with code 403 and stores
 * nothing. Every check polls KengRoutes.errorLogs on the test server through logged().
 */
package rentebex.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import rentebex.listeners.PostListener;
import server.KengRoutes;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class StatisticsHandlerTest {
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    /**
     * Returns the first server log whose position matches, or null; the list is read while holding
     * the KengRoutes class monitor.
     */
    private static JSONObject logged(String position) {
        synchronized (KengRoutes.class) {
            for (JSONObject log : KengRoutes.errorLogs) if (position.equals(log.optString("position"))) return log;
        }
        return null;
    }

    /** With a v3 app key the report goes signed to v3 (a wrong key is refused); without one to v2. */
    @Test
    public void reportsErrorLogsSignedOnV3ElseOnV2() throws Exception {
        StatisticsHandler.reportErrorLog("payV3", "boom", "{\"id\":1}", "1002", 2);
        assertTrue(TestSupport.until(() -> logged("payV3") != null, 10000));
        JSONObject v3 = logged("payV3");
        assertEquals("v3", v3.getString("api"));
        assertEquals(2, v3.get("level"));
        assertEquals("boom", v3.getString("errLog"));

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("position", "forged");
        final JSONObject[] reply = new JSONObject[1];
        // The last argument is the key the request is made with; here it is not the app's key.
        ApiHandler.post(ApiHandler.rootv3 + "statistics/nl/report/error", params, new PostListener() {
            public void onSuccess(JSONObject json) { reply[0] = json; }
            public void onError(String error) { }
        }, "wrongkey");
        assertTrue(TestSupport.until(() -> reply[0] != null, 10000));
        assertEquals(403, reply[0].getInt("code"));

        Application app = RuntimeEnvironment.getApplication();
        // The meta-data Bundle is reached through Robolectric's package manager shadow, so
        // removing the key changes what the app reads at its next lookup.
        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        String key = meta.getString("KENG_V3_APPKEY");
        meta.remove("KENG_V3_APPKEY");
        try {
            StatisticsHandler.reportErrorLog("payV2", "boom", "", "1002", 2);
            assertTrue(TestSupport.until(() -> logged("payV2") != null, 10000));
        } finally {
            // Restored in finally, so the key is back even if the wait fails.
            meta.putString("KENG_V3_APPKEY", key);
        }
        JSONObject v2 = logged("payV2");
        assertEquals("v2", v2.getString("api"));
        assertEquals("2", v2.get("level"));
        assertNotNull(key);
        // The refused post left no log with its position.
        assertEquals(null, logged("forged"));
    }
}
