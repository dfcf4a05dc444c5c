/*
 * Stand-in for the customised Cordova host's web view: config.xml's preferences, and the bridge
 * through which a page runs exec(service, action, callbackId, args) on the plug-ins that
 * config.xml names.
 */
package org.apache.cordova;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class CordovaWebView extends WebView {
    private final CordovaInterface cordova;
    private final Map<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();

    public CordovaWebView(CordovaInterface cordova) {
        super(cordova.getActivity());
        this.cordova = cordova;
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, "cordovaNative");
    }

    public String getProperty(String name, String defaultValue) {
        String value = Config.preferences.get(name);
        return value != null ? value : defaultValue;
    }

    /** Runs one plug-in action for the page; the plug-in answers through the callback id. */
    @JavascriptInterface
    public void exec(String service, String action, String callbackId, String argsJson) {
        CallbackContext callbackContext = new CallbackContext(callbackId, this);
        try {
            getPlugin(service).execute(action, new JSONArray(argsJson), callbackContext);
        } catch (Exception e) {
            // An unknown service or arguments that are not a JSON array.
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, e.toString()));
        }
    }

    /** Creates a service's plug-in the first time that a page calls it. */
    private CordovaPlugin getPlugin(String service) throws ReflectiveOperationException {
        CordovaPlugin plugin = plugins.get(service);
        if (plugin == null) {
            plugin = (CordovaPlugin) Class.forName(Config.plugins.get(service)).getDeclaredConstructor().newInstance();
            plugin.initialize(cordova, this);
            plugins.put(service, plugin);
        }
        return plugin;
    }
}
