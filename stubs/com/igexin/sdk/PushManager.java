/*
 * Stand-in for the push SDK's PushManager; the push service itself can't be had here. Initialising
 * registers this install: it gets a client id of its own, kept for later starts, which is handed
 * to the app in a broadcast that the app's manifest routes to its receiver.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    public static final String ACTION_CLIENT_ID = "com.igexin.sdk.action.CLIENT_ID";
    public static final String EXTRA_CLIENT_ID = "clientid";
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("push_stand_in", Context.MODE_PRIVATE);
        String clientId = prefs.getString(EXTRA_CLIENT_ID, null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(EXTRA_CLIENT_ID, clientId).apply();
        }
        Intent intent = new Intent(ACTION_CLIENT_ID);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_CLIENT_ID, clientId);
        context.sendBroadcast(intent);
    }
}
