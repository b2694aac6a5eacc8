/*
 * Calls plugin methods by name through PluginHandler on the game activity: call returns whether
 * the method ran, and callStringArgs returns the method's string result or null. The test first
 * waits for SDKInit's automatic visitor login, because loginAccount and getLinkPlatform answer
 * from that state.
 */
package rentebex.handler;

import org.haxe.lime.GameActivity;
import org.haxe.lime.HaxeObject;
import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lib.core.libsofish.SDKInit;
import lib.core.libsofish.SDKPlugin;
import testsupport.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The game calls plug-in methods by name (SDKPlugin, SoPlugin) through PluginHandler. */
@RunWith(RobolectricTestRunner.class)
public class PluginHandlerTest {
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void callsReachPluginMethods() throws Exception {
        Robolectric.buildActivity(GameActivity.class).setup();
        HaxeObject game = TestSupport.game();
        PluginHandler plugins = PluginHandler.getInstance();
        assertTrue(TestSupport.until(() -> SDKInit.loginString != null && "Visitor".equals(SDKInit.linkPlatfrom), 10000));

        // loginAccount replays the stored login to the game as onLoginSuccess, carrying the same
        // login string.
        assertTrue(plugins.call("loginAccount"));
        assertEquals(SDKInit.loginString, TestSupport.awaitEvent(game, "onLoginSuccess", 2000));
        assertEquals("Visitor", plugins.callStringArgs("getLinkPlatform", new JSONArray()));
        // canUpdate answers true for a url that no version has been cached for.
        assertEquals("true", plugins.callStringArgs("canUpdate", new JSONArray().put("http://127.0.0.1/none.zip")));

        // role submit: six arguments
        assertTrue(plugins.call("submitGameData", "2", "r42", "Hero", "10", "3", "S1"));
        // The six string arguments reach SDKPlugin.userData in order: the second as role id, the
        // third as role name and the sixth as server name.
        assertEquals("r42", SDKPlugin.userData.getRoleID());
        assertEquals("Hero", SDKPlugin.userData.getRoleName());
        assertEquals("S1", SDKPlugin.userData.getServerName());

        // unknown methods and failing calls end in the handler's error path
        assertFalse(plugins.call("noSuchMethod"));
        // The same call with x as its first argument returns false, so a failure inside the method
        // is reported as false and not thrown.
        assertFalse(plugins.call("submitGameData", "x", "r1", "Hero", "1", "0", "S1"));
        // An unknown method name gives null from callStringArgs.
        assertNull(plugins.callStringArgs("noSuchMethod", new JSONArray().put("a")));
    }
}
