/*
 * Checks that AnalyticsManager drops the AppsFlyer plug-in when its delayed load fails. Before
 * loading, an event sent to it answers "failed 41". An SdkConfig without an AppsFlyer dev key is
 * then set and the first activity starts, which triggers the load. After that, an event sent to
 * the plug-in gets no answer, and an event sent to all plug-ins completes at once with success.
 */
package com.sf.sdk.plugin;

import android.app.Activity;

import com.sf.sdk.analytics.AnalyticsManager;
import com.sf.sdk.analytics.AnalyticsManagerTest;
import com.sf.sdk.config.SdkConfig;
import com.sf.sdk.core.SdkCore;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import testsupport.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PluginLoaderTest {
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void analyticsPluginThatFailsToLoadIsUnregistered() throws Exception {
        List<String> answers = new ArrayList<>();
        AnalyticsManager.getInstance().trackEventOnPlugin("appsflyer", "before_load", null, AnalyticsManagerTest.listener(answers));
        // Waits up to 1 s for the answer.
        TestSupport.until(() -> !answers.isEmpty(), 1000);
        assertEquals(Collections.singletonList("failed 41"), answers);

        // the config has no AppsFlyer dev key when the delayed plug-in loads with the first activity
        SdkCore.getInstance().setConfig(new SdkConfig(new JSONObject().put("source", "thinkingdata")
                .put("thinkingAppId", "ta-app-01").put("thinkingServerUrl", "http://127.0.0.1:18090/sf/ta")));
        // Starting the first activity triggers the delayed plug-in load, using the config set just
        // before.
        Robolectric.buildActivity(Activity.class).setup();
        answers.clear();
        AnalyticsManager.getInstance().trackEventOnPlugin("appsflyer", "after_load", null, AnalyticsManagerTest.listener(answers));
        TestSupport.until(() -> !answers.isEmpty(), 1000);
        // The full second passes with no answer, since the event now has no plug-in to go to.
        assertTrue(answers.isEmpty());
        // the listener of an event to all now goes with the last plug-in left, Firebase, at once
        AnalyticsManager.getInstance().trackEvent("to_all", null, AnalyticsManagerTest.listener(answers));
        // Checked without waiting: the answer is already there when trackEvent returns.
        assertEquals(Collections.singletonList("success"), answers);
    }
}
