/*
 * Calls SFPlatformImpl's rules directly and checks the answers. Each test first sets state through
 * SdkCore's config, domain config or Firebase data, or through the platform itself. All tests
 * share the platform singleton.
 */
package com.sf.sdk.platform;

import com.sf.sdk.SFFirebaseMessagingListener;
import com.sf.sdk.config.SdkConfig;
import com.sf.sdk.core.SdkCore;
import com.sf.sdk.data.SFFirebaseData;
import com.sf.sdk.data.SFFirebaseMessage;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.model.DomainConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import testsupport.TestSupport;

import static org.junit.Assert.*;

/** SFPlatformImpl's rules: domain / IP fallbacks, isGuest, feature flags, debug mode, ids, Firebase token and messages. */
@RunWith(RobolectricTestRunner.class)
public class SFPlatformRulesTest {
    /**
     * The field holds the singleton, so every test instance works on the same platform object.
     */
    private final SFPlatformImpl sf = SFPlatformImpl.getInstance();

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void domainFallbacks() throws Exception {
        domains("b.example");
        // Domains are a, b and c with backup b: a failing a gets the backup b, and a failing b
        // gets c instead of itself.
        assertEquals("b.example", sf.getGameServerDomainWhenOtherError("https://a.example/api"));
        assertEquals("the failing backup is not handed back", "c.example", sf.getGameServerDomainWhenOtherError("https://b.example/api"));
        domains("");
        // With an empty backup, a failing c gets a, and a host missing from the list also gets a.
        assertEquals("a.example", sf.getGameServerDomainWhenOtherError("https://c.example/api"));
        assertEquals("a.example", sf.getGameServerDomainWhenOtherError("https://other.example/api"));
        // The SSL-error and unknown-host fallbacks both return the configured gameIps list in its
        // order.
        assertEquals(List.of("127.0.0.2", "127.0.0.3"), sf.getGameServerIpWhenSSLError("https://a.example/api"));
        assertEquals(List.of("127.0.0.2", "127.0.0.3"), sf.getGameServerIpWhenUnknownHost("https://a.example/api"));
        SdkCore.getInstance().setDomainConfig(null);
        // Without a domain config, the IP fallback gives an empty list, not null.
        assertEquals(Collections.emptyList(), sf.getGameServerIpWhenSSLError("https://a.example/api"));
    }

    /**
     * Builds a fixed list of three game domains and two IPs, where only backupDomain varies
     * between calls.
     */
    private static void domains(String backup) throws Exception {
        SdkCore.getInstance().setDomainConfig(new DomainConfig(new JSONObject().put("apiUrl", "https://api.example/")
                .put("backupDomain", backup)
                .put("gameDomains", new JSONArray().put("a.example").put("b.example").put("c.example"))
                .put("gameIps", new JSONArray().put("127.0.0.2").put("127.0.0.3"))));
    }

    @Test
    public void guestIsAGuestAccountWithNoOtherLinkedType() throws Exception {
        // No user has logged in yet, so the platform reports no guest.
        assertFalse(sf.isGuest());
        sf.handleLoginSuccess(new SFUser(new JSONObject().put("uid", "9").put("accountType", 1)));
        assertTrue(sf.isGuest());
        sf.getAccountTypes().add(1);
        // Adding type 1 again to the account types keeps the user a guest, but adding type 3 ends
        // guest status, and a login as type 3 is never a guest.
        assertTrue(sf.isGuest());
        sf.getAccountTypes().add(3);
        assertFalse(sf.isGuest());
        sf.handleLoginSuccess(new SFUser(new JSONObject().put("uid", "9").put("accountType", 3)));
        assertFalse(sf.isGuest());
    }

    @Test
    public void featureFlagsDebugModeAndIds() throws Exception {
        // A feature counts as supported unless the config's features object sets it to false, so
        // names missing from the config stay supported.
        assertTrue(sf.isFeatureSupported("share"));
        SdkCore.getInstance().setConfig(new SdkConfig(new JSONObject().put("features", new JSONObject().put("share", false))));
        assertFalse(sf.isFeatureSupported("share"));
        assertTrue(sf.isFeatureSupported("unknown"));
        sf.setDebugMode(true);
        // Turning on debug mode also sets SdkLogger's debugEnabled flag.
        assertTrue(sf.isDebugMode() && com.sf.sdk.log.SdkLogger.debugEnabled);
        // The device ID is the value stored in Prefs under sf.device_id.
        assertEquals(sf.getDeviceID(), com.sf.sdk.util.Prefs.getString("sf.device_id", null));
        assertNotEquals(sf.getDeviceID(), sf.getAdvertisingId());
    }

    @Test
    public void firebaseTokenAndMessages() throws Exception {
        // The token is set on another thread before any listener exists, and until(() -> true, 0)
        // then lets the main looper run any posted work.
        Thread service = new Thread(() -> sf.setFirebaseToken("token-1"));
        service.start();
        service.join();
        TestSupport.until(() -> true, 0);
        SfSteps.Calls calls = new SfSteps.Calls();
        sf.setFirebaseMessagingListener(calls.as(SFFirebaseMessagingListener.class));
        // Registering the listener delivers the stored token once.
        assertEquals(List.of("onFirebaseToken token-1"), calls.lines);
        sf.setFirebaseToken("token-2");
        sf.dispatchFirebaseMessage(new SFFirebaseMessage("Gift", "A gift is waiting", Collections.emptyMap()));
        TestSupport.until(() -> true, 0);
        // The later token and the message arrive in call order, with the message's fields
        // serialised by Calls' Gson form.
        assertEquals(List.of("onFirebaseToken token-1", "onFirebaseToken token-2",
                "onMessageReceived {'title':'Gift','body':'A gift is waiting','data':{}}"), calls.lines);
        SdkCore.getInstance().setFirebaseData(new SFFirebaseData());
        // Even after SdkCore gets a fresh SFFirebaseData, getFirebaseData's JSON still carries the
        // latest token.
        assertTrue(sf.getFirebaseData().toJson().contains("token-2"));
    }
}
