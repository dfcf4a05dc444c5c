/*
 * Stand-in for the credit SDK, a sign-in service that can't be had here: authenticate starts the
 * credit authorisation screen for a result, and onActivityResult hands that screen's answer to
 * the listener. It makes no answer of its own.
 */
package com.android.moblie.zmxy.antgroup.creditsdk.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

public class CreditApp {
    public static final String ACTION_AUTHENTICATE = "com.android.moblie.zmxy.antgroup.creditsdk.AUTHENTICATE";
    public static final int REQUEST_CODE = 0x2d3a;
    private static CreditApp instance;
    private static ICreditListener listener;

    public static synchronized CreditApp getOrCreateInstance(Context context) {
        if (instance == null) {
            instance = new CreditApp();
        }
        return instance;
    }

    public void authenticate(Activity activity, String appId, String scene, String params, String sign,
            Map<String, String> extParams, ICreditListener listener) {
        CreditApp.listener = listener;
        Intent intent = new Intent(ACTION_AUTHENTICATE);
        intent.putExtra("appId", appId);
        intent.putExtra("scene", scene);
        intent.putExtra("params", params);
        intent.putExtra("sign", sign);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            listener.onComplete(data == null ? null : data.getExtras());
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else {
            listener.onError(data == null ? null : data.getExtras());
        }
    }
}
