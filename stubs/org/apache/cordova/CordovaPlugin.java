/*
 * Stand-in for the customised Cordova host's plug-in base class.
 */
package org.apache.cordova;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Plug-in base class: execute wraps a JSONArray in CordovaArgs, and any action a subclass doesn't
 * handle returns false.
 */
public class CordovaPlugin {
    public CordovaInterface cordova;
    public CordovaWebView webView;

    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        this.cordova = cordova;
        this.webView = webView;
    }

    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return execute(action, new CordovaArgs(args), callbackContext);
    }

    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        return false;
    }

    public void onResume(boolean multitasking) {
    }

    public void onPause(boolean multitasking) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }
}
