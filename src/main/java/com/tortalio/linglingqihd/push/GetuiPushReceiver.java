package com.tortalio.linglingqihd.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.PushManager;

/**
 * Keeps the client id that the push service hands this install, for AppUpdate's getDeviceToken.
 */
public class GetuiPushReceiver extends BroadcastReceiver {
    public static String clientId;

    @Override
    public void onReceive(Context context, Intent intent) {
        clientId = intent.getStringExtra(PushManager.EXTRA_CLIENT_ID);
    }
}
