/*
 * Stand-in for the customised Cordova host's activity: a vertical LinearLayout, root, holding the
 * web view, the plug-in bridge, activity results handed to one plug-in, and key hooks that may
 * consume the back key.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class CordovaActivity extends Activity implements CordovaInterface {
    protected CordovaWebView appView;
    protected LinearLayout root;
    private CordovaPlugin activityResultCallback;

    /** Reads config.xml, builds the views and opens the bridge to the plug-ins. */
    public void init() {
        Config.init(this);
        appView = new CordovaWebView(this);
        createViews();
    }

    protected void createViews() {
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(appView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
    }

    public void loadUrl(String url) {
        appView.loadUrl(url);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /** The host does nothing with a plug-in's message; an app that sends them overrides this. */
    @Override
    public void doHandler(Message msg) {
    }

    public void setActivityResultCallback(CordovaPlugin plugin) {
        activityResultCallback = plugin;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (activityResultCallback != null) {
            activityResultCallback.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /** Asked before the back key goes down; false consumes it. */
    public boolean onBeforeKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

    /** Asked before the back key comes up; false consumes it. */
    public boolean onBeforeKeyUp(int keyCode, KeyEvent event) {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && !onBeforeKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && !onBeforeKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
