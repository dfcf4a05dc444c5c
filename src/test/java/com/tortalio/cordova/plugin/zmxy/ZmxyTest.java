/*
 * Tests queryUserAuthReq of the authorisation plug-in, which starts a screen for result with the
 * scene, params and sign arguments as extras. Each test plays the screen's answer back through the
 * shadow activity and checks what the page receives. OK passes open_id on, cancel and other codes
 * answer errors, and a missing argument starts nothing.
 */
package com.tortalio.cordova.plugin.zmxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tortalio.linglingqihd.AppTest;

import org.junit.Before;
import org.junit.Test;

public class ZmxyTest extends AppTest {
    @Before
    public void start() {
        launch(null);
    }

    /** Asks for authorisation and lets the credit screen answer with the code and extras given. */
    private Intent authorise(int resultCode, Intent answer) {
        exec("Zmxy", "queryUserAuthReq", "[\"scene1\", \"p=1\", \"sig\"]");
        // Takes the started request; handing it back to receiveResult routes the answer to that
        // request.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, resultCode, answer);
        return request;
    }

    @Test
    public void completedAuthorisationIsHandedToThePage() {
        // The second argument is the intent the screen answers with; open_id from it is expected
        // in the page's result.
        Intent request = authorise(Activity.RESULT_OK, new Intent().putExtra("open_id", "u1"));
        assertEquals("scene1", request.getStringExtra("scene"));
        assertEquals("p=1", request.getStringExtra("params"));
        assertEquals("sig", request.getStringExtra("sign"));
        assertResult("OK", "{\"msg\":\"请求完成\",\"open_id\":\"u1\"}");
        // The activity's result callback is cleared: a later result no longer reaches the page
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertResult("OK", "{\"msg\":\"请求完成\",\"open_id\":\"u1\"}");
    }

    @Test
    public void cancelledOrFailedAuthorisationIsAnError() {
        authorise(Activity.RESULT_CANCELED, null);
        assertResult("ERROR", "{\"msg\":\"请求被取消\"}");
        // A code that is neither OK nor cancelled is expected to give 请求错误, with the error extra
        // copied in.
        authorise(Activity.RESULT_FIRST_USER, new Intent().putExtra("error", "x"));
        assertResult("ERROR", "{\"msg\":\"请求错误\",\"error\":\"x\"}");
    }

    @Test
    public void missingArgumentStartsNothingAndAnswersAnError() {
        // Only two of the three arguments are given.
        exec("Zmxy", "queryUserAuthReq", "[\"scene1\", \"p=1\"]");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertResult("ERROR", "false");
    }
}
