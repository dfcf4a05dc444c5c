package com.tortalio.linglingqihd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.apache.cordova.CordovaWebView;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Launches MainActivity and calls its plug-ins through the bridge, as an H5 page does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected MainActivity activity;
    protected ViewGroup root;
    protected WebView webView;

    protected MainActivity launch(Intent intent) {
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The content view is CordovaActivity's root: the title bar, then the web view
        root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        webView = (WebView) root.getChildAt(root.getChildCount() - 1);
        return activity;
    }

    protected void exec(String service, String action, String argsJson) {
        CordovaWebView bridge = (CordovaWebView) shadowOf(webView).getJavascriptInterface("cordovaNative");
        bridge.exec(service, action, "cb", argsJson);
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last result that a plug-in handed to the page, or null. */
    protected String lastResult() {
        idle();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    protected void assertResult(String status, String messageJson) {
        assertEquals("cordova.callbackFromNative(\"cb\", \"" + status + "\", [" + messageJson + "]);", lastResult());
    }
}
