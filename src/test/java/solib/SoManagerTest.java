/*
 * Exercises the hot-update path through PluginHandler. checkUrl downloads a file from a local HTTP
 * server; a zip is extracted into the app's cache under the zip's base name, with the result
 * reported through the onCheckUpdate events, while an apk download ends in an install intent.
 * cacheSo records a version for a url, and canUpdate, getApplicationMainSoPath and
 * getApplicationCache then answer from that record, so checking the same url again reports no
 * update. Before each call the test fetches TestSupport.game() again and reads that step's events
 * from it.
 */
package solib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.haxe.lime.GameActivity;
import org.haxe.lime.HaxeObject;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import rentebex.handler.PluginHandler;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class SoManagerTest {
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    /** Serves zips (password "pw") holding lib/arm64-v8a/libApplicationMain.so, and an apk. */
    private static HttpServer files() throws Exception {
        // Every served file is built in a new temporary directory.
        File dir = Files.createTempDirectory("tk3files").toFile();
        File so = new File(dir, "libApplicationMain.so");
        Files.write(so.toPath(), "so".getBytes());
        ZipParameters params = new ZipParameters();
        params.setEncryptFiles(true);
        params.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
        params.setFileNameInZip("lib/arm64-v8a/libApplicationMain.so");
        // v2.zip and v3.zip hold the same library under the same password, so the two cases differ
        // only in the password the test passes.
        for (String name : new String[]{"v2.zip", "v3.zip"}) new ZipFile(new File(dir, name), "pw".toCharArray()).addFile(so, params);
        // v4.zip is not encrypted and holds only v3.zip, so extracting it works but finds no main
        // library.
        new ZipFile(new File(dir, "v4.zip")).addFile(new File(dir, "v3.zip")); // a zip without the main so
        Files.write(new File(dir, "game.apk").toPath(), "apk".getBytes());
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The request path minus its leading slash names the file in the directory; a missing
            // file makes readAllBytes throw inside the handler.
            byte[] body = Files.readAllBytes(new File(dir, exchange.getRequestURI().getPath().substring(1)).toPath());
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) { os.write(body); }
        });
        server.start();
        return server;
    }

    @Test
    public void hotUpdateDownloadsExtractsCachesAndInstallsApks() throws Exception {
        Robolectric.buildActivity(GameActivity.class).setup();
        PluginHandler plugins = PluginHandler.getInstance();
        HttpServer files = files();
        String base = "http://127.0.0.1:" + files.getAddress().getPort() + "/";
        try {
            HaxeObject game = TestSupport.game();
            plugins.call("checkUrl", base + "v2.rar", "null");
            // The failure code for a .rar url is read at once without waiting, so the extension is
            // rejected before any download.
            assertEquals(1001, new JSONObject(TestSupport.event(game, "onCheckUpdateFail")).getInt("code"));

            game = TestSupport.game();
            plugins.call("checkUrl", base + "v2.zip", "pw");
            JSONObject done = new JSONObject(new JSONObject(TestSupport.awaitEvent(game, "onCheckUpdateSuccess", 10000)).getString("msg"));
            // The last progress event reports 1.0, the whole file.
            assertEquals("1.0", new JSONObject(TestSupport.event(game, "onCheckProgress")).getString("msg"));
            File cache = RuntimeEnvironment.getApplication().getCacheDir();
            String so = cache + "/v2/lib/arm64-v8a/libApplicationMain.so";
            assertEquals("v2", done.getString("lastVersion"));
            assertEquals(so, done.getString("mainSoPath"));
            assertTrue(new File(so).exists());

            // the game caches the new version; the next start loads its so, the same url is not fetched again
            plugins.call("cacheSo", so, "v2", base + "v2.zip", "99");
            // After caching with 99 as the last argument, the same url has nothing to update, and
            // the cached library and its directory are returned.
            assertEquals("false", plugins.callStringArgs("canUpdate", new JSONArray().put(base + "v2.zip")));
            assertEquals(so, plugins.callStringArgs("getApplicationMainSoPath", new JSONArray()));
            assertEquals(cache + "/v2", plugins.callStringArgs("getApplicationCache", new JSONArray()));
            game = TestSupport.game();
            plugins.call("checkUrl", base + "v2.zip", "pw");
            assertTrue(TestSupport.event(game, "onCheckUpdateNotUpdate") != null);
            // Caching again with 1 as the last argument makes the main library path fall back to
            // the plain library name.
            plugins.call("cacheSo", so, "v2", base + "v2.zip", "1");
            assertEquals("ApplicationMain", plugins.callStringArgs("getApplicationMainSoPath", new JSONArray()));

            game = TestSupport.game();
            plugins.call("checkUrl", base + "v3.zip", "null");
            // v3.zip needs pw, so with null as the password the extraction fails with 1003.
            assertEquals(1003, new JSONObject(TestSupport.awaitEvent(game, "onCheckUpdateFail", 10000)).getInt("code"));

            game = TestSupport.game();
            plugins.call("checkUrl", base + "v4.zip", "null");
            done = new JSONObject(new JSONObject(TestSupport.awaitEvent(game, "onCheckUpdateSuccess", 10000)).getString("msg"));
            assertEquals("v4", done.getString("lastVersion"));
            // The archive has no main library, so success carries no mainSoPath.
            assertTrue(done.toString(), !done.has("mainSoPath"));

            game = TestSupport.game();
            plugins.call("checkUrl", base + "game.apk", "null");
            assertTrue(TestSupport.awaitEvent(game, "onApkDownloadSuccess", 10000) != null);
            Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Other activities may have been started earlier; the loop skips ahead to the intent
            // typed as an Android package archive.
            while (install != null && !"application/vnd.android.package-archive".equals(install.getType())) {
                install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            // The apk is saved under a download directory with the name it was served under.
            assertTrue(install.getData().getPath().endsWith("/download/game.apk"));
        } finally {
            // Stops the file server even after a failure, so its port and thread are freed.
            files.stop(0);
        }
    }
}
