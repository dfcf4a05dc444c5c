/*
 * Stand-in for the customised Cordova host's CallbackContext: hands a plug-in's result to the page
 * as cordova.callbackFromNative(callbackId, status, [message]), run on the web view's thread.
 */
package org.apache.cordova;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

public class CallbackContext {
    private final String callbackId;
    private final CordovaWebView webView;

    public CallbackContext(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    public void sendPluginResult(PluginResult pluginResult) {
        final String js = "cordova.callbackFromNative(" + JSONObject.quote(callbackId) + ", \""
            + pluginResult.getStatus() + "\", " + new JSONArray().put(pluginResult.getMessage()) + ");";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(js, null);
            }
        });
    }
}
