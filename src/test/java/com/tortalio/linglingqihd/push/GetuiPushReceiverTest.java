/*
 * Checks that once the app has started, the push receiver holds a client id, and AppUpdate's
 * getDeviceToken answers OK with that id as a JSON string.
 */
package com.tortalio.linglingqihd.push;

import static org.junit.Assert.assertNotNull;

import com.tortalio.linglingqihd.AppTest;

import org.junit.Test;

public class GetuiPushReceiverTest extends AppTest {
    @Test
    public void deviceTokenIsTheClientIdThatThePushServiceHandedOnAtStart() {
        // Cleared first, so a client id left over from an earlier test can't make the assertion
        // pass.
        GetuiPushReceiver.clientId = null;
        launch(null);
        idle();
        assertNotNull(GetuiPushReceiver.clientId);
        exec("AppUpdate", "getDeviceToken", "[]");
        assertResult("OK", "\"" + GetuiPushReceiver.clientId + "\"");
    }
}
