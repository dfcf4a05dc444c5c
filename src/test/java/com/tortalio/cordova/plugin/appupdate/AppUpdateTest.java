/*
 * Tests the app-update plug-in against a local HTTP server that serves a version manifest, an APK
 * and a zip of web content. The manifest is built on each request from androidVer and h5Ver, so a
 * test sets these before calling. Setup clears the static lock, mounts external storage, launches
 * the activity and, after one first call, points appUpdateUrl at the server. The tests cover the
 * reported versions, the update dialog, the APK download and install intent, unzipping new
 * content, and the plug-in's clipboard, intent and phone-number actions.
 */
package com.tortalio.cordova.plugin.appupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;
import com.tortalio.linglingqihd.AppTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.cordova.CordovaWebView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class AppUpdateTest extends AppTest {
    /**
     * Only the length of these bytes is compared against the downloaded file.
     */
    private static final byte[] APK = "apk bytes".getBytes(StandardCharsets.UTF_8);
    private HttpServer server;
    private String base;
    /**
     * Defaults equal the local app version 1.0.0 and the page version 2.0.0 passed to
     * checkAndUpdate, so by default nothing is newer.
     */
    private String androidVer = "1.0.0";
    private String h5Ver = "2.0.0";

    /**
     * The supplier runs on every request, so a field changed after the server starts still changes
     * the response; the body length is sent as a fixed length.
     */
    private void serve(String path, Supplier<byte[]> content) {
        server.createContext(path, exchange -> {
            byte[] body = content.get();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    @Before
    public void startUpdateServer() throws IOException {
        // Port 0 lets the system pick a free port; base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        serve("/update.json", () -> ("{\"products\": {\"llq\": {"
            + "\"android\": {\"current\": \"" + androidVer + "\", \"updateUrl\": \"" + base + "/llq.apk\"},"
            + "\"h5\": {\"current\": \"" + h5Ver + "\", \"updateUrl\": \"" + base + "/update.zip\"}}}}")
            .getBytes(StandardCharsets.UTF_8));
        serve("/llq.apk", () -> APK);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            // A directory entry and then a file under it, so extraction goes through both the
            // directory and the file branch of UnZip.
            out.putNextEntry(new ZipEntry("build/"));
            out.putNextEntry(new ZipEntry("build/www/index.html"));
            out.write("<html></html>".getBytes(StandardCharsets.UTF_8));
        }
        byte[] update = zip.toByteArray();
        serve("/update.zip", () -> update);
        server.start();

        // isLock is static and outlives each test, so it is cleared before the next one starts.
        AppUpdate.isLock = false;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        launch(null);
        // The plug-in reads appUpdateUrl from config.xml when first called; point it at this server
        exec("AppUpdate", "getClipboard", "[]");
        // This must come after that first call, or the value read from config.xml would replace
        // it.
        AppUpdate.appUpdateUrl = base + "/update.json";
    }

    @After
    public void stopUpdateServer() {
        server.stop(0);
    }

    /**
     * The download runs off the main thread, so the result is polled every 20 ms for up to 500
     * tries (about 10 s); the final assert shows the last result on timeout.
     */
    private void awaitResult(String messageJson) throws InterruptedException {
        String expected = "cordova.callbackFromNative(\"cb\", \"OK\", [" + messageJson + "]);";
        for (int i = 0; i < 500 && !expected.equals(lastResult()); i++) {
            Thread.sleep(20);
        }
        assertEquals(expected, lastResult());
    }

    @Test
    public void getUpdateInfoReportsTheServersVersion() {
        androidVer = "1.0.1";
        exec("AppUpdate", "getUpdateInfo", "[\"llq\"]");
        // Server 1.0.1 against local 1.0.0 gives hasNew true.
        assertResult("OK", "{\"hasNew\":true,\"localVer\":\"1.0.0\",\"serverVer\":\"1.0.1\"}");
    }

    @Test
    public void aFailedVersionFetchAnswersAnErrorAndNotTheLastVersion() {
        exec("AppUpdate", "getUpdateInfo", "[\"llq\"]");
        // No context serves this path, so the server answers 404; the second call must give an
        // error rather than repeat the first answer.
        AppUpdate.appUpdateUrl = base + "/missing.json";
        exec("AppUpdate", "getUpdateInfo", "[\"llq\"]");
        assertResult("ERROR", "\"getUpdateInfo err\"");
    }

    @Test
    public void anOlderPartBeforeANewerOneOrEqualVersionsAreNotNewer() {
        // 0.9.9 is older and 1.0.0 equal to the local version; both must give hasNew false.
        for (String serverVer : new String[] {"0.9.9", "1.0.0"}) {
            androidVer = serverVer;
            exec("AppUpdate", "getUpdateInfo", "[\"llq\"]");
            assertResult("OK", "{\"hasNew\":false,\"localVer\":\"1.0.0\",\"serverVer\":\"" + serverVer + "\"}");
        }
    }

    @Test
    public void newerAppIsDownloadedAndHandedToTheInstaller() throws InterruptedException {
        androidVer = "1.0.1";
        // The page version equals h5Ver, so only the app part is newer and the dialog offers the
        // app.
        exec("AppUpdate", "checkAndUpdate", "[\"llq\", \"2.0.0\"]");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("检测版本更新", shadowOf(dialog).getTitle().toString());
        assertEquals("目前最新版本1.0.1，当前版本1.0.0", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitResult("\"updateApp\"");

        // The APK is expected under the external download folder, named from the product and
        // server version.
        File apk = new File(activity.getExternalFilesDir("download"), "llq1.0.1.apk");
        assertEquals(APK.length, apk.length());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());
        // The lock must be released once the update has finished.
        assertFalse(AppUpdate.isLock);
    }

    @Test
    public void aCallDuringADownloadLeavesTheUpdateResultToTheUpdatesCaller() throws Exception {
        h5Ver = "2.0.1";
        // The bridge is called directly, so the main looper does not run between the two calls and
        // getClipboard arrives while the update is still under way.
        CordovaWebView bridge = (CordovaWebView) shadowOf(webView).getJavascriptInterface("cordovaNative");
        bridge.exec("AppUpdate", "checkAndUpdate", "cb", "[\"llq\", \"2.0.0\"]");
        bridge.exec("AppUpdate", "getClipboard", "other", "[]");
        // The last callback must be cb's updateContent, so the update answers its own caller and
        // not "other".
        awaitResult("\"updateContent\"");
    }

    @Test
    public void afterACancelledDownloadTheNextUpdateStillFinishes() throws Exception {
        h5Ver = "2.0.1";
        exec("AppUpdate", "checkAndUpdate", "[\"llq\", \"2.0.0\"]");
        awaitResult("\"updateContent\"");
        // Cancels the latest dialog left after the content update; the app update that follows
        // must still reach updateApp.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        androidVer = "1.0.1";
        exec("AppUpdate", "checkAndUpdate", "[\"llq\", \"2.0.0\"]");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitResult("\"updateApp\"");
    }

    @Test
    public void laterClosesTheNoticeAndALaterCallChecksAgain() {
        androidVer = "1.0.1";
        exec("AppUpdate", "checkAndUpdate", "[\"llq\", \"2.0.0\"]");
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button closes the notice without updating.
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(first.isShowing());
        exec("AppUpdate", "checkAndUpdate", "[\"llq\", \"2.0.0\"]");
        // A different dialog shows that the second call checked the server again.
        assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void newerContentIsUnzippedIntoCachesAndTheWebCacheCleared() throws Exception {
        h5Ver = "2.0.1";
        // A file in the web cache that the content update is expected to remove.
        File cached = new File(activity.getCacheDir(), "page.cache");
        assertTrue(cached.createNewFile());
        exec("AppUpdate", "checkAndUpdate", "[\"llq\", \"2.0.0\"]");
        awaitResult("\"updateContent\"");
        File caches = activity.getExternalFilesDir("Caches");
        // The zip itself is kept in Caches and its entries are unpacked beside it.
        assertTrue(new File(caches, "update.zip").isFile());
        assertTrue(new File(caches, "build/www/index.html").isFile());
        assertFalse(cached.exists());
    }

    @Test
    public void nothingNewerDoesNothingAndALaterCallChecksAgain() {
        exec("AppUpdate", "checkAndUpdate", "[\"llq\", \"2.0.0\"]");
        // With nothing newer, no dialog is shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        androidVer = "1.0.1";
        exec("AppUpdate", "checkAndUpdate", "[\"llq\", \"2.0.0\"]");
        assertEquals("检测版本更新", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void clipboardKeepsTheText() {
        exec("AppUpdate", "getClipboard", "[]");
        assertResult("OK", "\"\"");
        exec("AppUpdate", "setClipboard", "[\"hello\"]");
        // setClipboard answers 0, and the next read returns the text set.
        assertResult("OK", "0");
        exec("AppUpdate", "getClipboard", "[]");
        assertResult("OK", "\"hello\"");
    }

    @Test
    public void browserCallAndSmsStartTheirIntents() {
        exec("AppUpdate", "openUrl", "[\"https://h5.test/help\"]");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://h5.test/help", view.getDataString());
        // tel uses ACTION_CALL and sms uses ACTION_SENDTO with an smsto: address.
        exec("AppUpdate", "tel", "[\"10086\"]");
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());
        exec("AppUpdate", "sms", "[\"10086\"]");
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:10086", sms.getDataString());
    }

    @Test
    public void getPhoneNumberReturnsLineOne() {
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13800138000");
        exec("AppUpdate", "getPhoneNumber", "[]");
        assertResult("OK", "\"13800138000\"");
    }
}
