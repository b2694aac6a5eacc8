package com.sf.sdk.analytics;

import android.app.Activity;
import android.util.Pair;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sf.sdk.SFRequestListener;
import com.sf.sdk.core.SdkCore;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import testsupport.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** AnalyticsManager with the three plug-ins the SDK loads (ThinkingData, Firebase, AppsFlyer) on their stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void eventAndParameterNamesAreValidated() {
        List<String> answers = new ArrayList<>();
        String[] rejected = {"level2", "level-up", "", "GameObject"};
        for (String name : rejected) {
            AnalyticsManager.getInstance().trackEventOnPlugin("firebase", name, null, listener(answers));
        }
        AnalyticsManager.getInstance().trackEventOnPlugin("firebase", "bad_key", Collections.singletonMap("lvl2", 1), listener(answers));
        AnalyticsManager.getInstance().trackEventOnPlugin("firebase", "bad_key", Collections.singletonMap("my_object", 1), listener(answers));
        AnalyticsManager.getInstance().trackEventOnPlugin("firebase", "bad_value", Collections.singletonMap("role", new Object()), listener(answers));
        AnalyticsManager.getInstance().trackEventOnPlugin("firebase", "bad_key", Collections.singletonMap("", 1), listener(answers));
        AnalyticsManager.getInstance().trackEventOnPlugin("firebase", "level_up", Collections.singletonMap("role_level", 3), listener(answers));
        assertEquals(Collections.singletonList("success"), answers);
        List<String> sent = firebase();
        assertTrue(sent.contains("level_up"));
        for (String name : new String[]{"level2", "level-up", "GameObject", "bad_key", "bad_value"}) {
            assertFalse(name, sent.contains(name));
        }
    }

    @Test
    public void eventsGoToOnePluginOrAllAndQueuedOnesRunWhenThePluginIsReady() {
        // AppsFlyer loads only once an activity is there: its events wait for it
        AnalyticsManager.getInstance().reportLogout();
        assertTrue(thinking().contains("logout"));
        assertFalse(thinking().contains("tutorial_begin"));
        assertFalse(appsFlyer().contains("logout"));
        Robolectric.buildActivity(Activity.class).setup();
        assertTrue(TestSupport.until(() -> appsFlyer().contains("logout"), 3000));

        AnalyticsManager.getInstance().trackEventOnPlugin("thinkingdata", "one_plugin", null, null);
        assertTrue(thinking().contains("one_plugin"));
        assertFalse(firebase().contains("one_plugin") || appsFlyer().contains("one_plugin"));

        // to all: each plug-in gets it, the listener goes with AppsFlyer's (asynchronous) upload
        List<String> answers = new ArrayList<>();
        AnalyticsManager.getInstance().trackEvent("to_all", null, listener(answers));
        assertTrue(thinking().contains("to_all") && firebase().contains("to_all") && appsFlyer().contains("to_all"));
        assertTrue(answers.isEmpty());
        assertTrue(TestSupport.until(() -> !answers.isEmpty(), 2000));
        TestSupport.until(() -> false, 300);
        assertEquals(Collections.singletonList("success"), answers);
    }

    public static SFRequestListener listener(List<String> answers) {
        return new SFRequestListener() {
            @Override
            public void onSuccess() {
                answers.add("success");
            }

            @Override
            public void onFailed(int code, String message) {
                answers.add("failed " + code);
            }
        };
    }

    static List<String> thinking() {
        return names(ThinkingAnalyticsSDK.sharedInstance(TDConfig.getInstance(RuntimeEnvironment.getApplication(),
                SdkCore.getInstance().getConfig().getThinkingAppId(), SdkCore.getInstance().getConfig().getThinkingServerUrl())).events);
    }

    static List<String> firebase() {
        return names(FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).events);
    }

    static List<String> appsFlyer() {
        return names(AppsFlyerLib.getInstance().events);
    }

    private static <T> List<String> names(List<Pair<String, T>> events) {
        List<String> names = new ArrayList<>();
        synchronized (events) {
            for (Pair<String, T> e : events) {
                names.add(e.first);
            }
        }
        return names;
    }
}
