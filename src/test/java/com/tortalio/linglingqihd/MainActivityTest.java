/*
 * Tests MainActivity's start-up, deep links, the title bar page opened by openUrlInner, and the
 * back key. Helpers read the last URL the web view loaded after running queued main-thread work,
 * and send a full back key press. The bar tests open a page with a title, URL, backUrl and confirm
 * text, then check the bar's visibility and title, the confirm dialog, and the URL loaded on
 * leaving, which carries a feedback query parameter. A last test checks that a second back press
 * within two seconds finishes the activity.
 */
package com.tortalio.linglingqihd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tortalio.linglingqihd.push.GetuiPushReceiver;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {
    /**
     * The start page in the app's assets; links and leaving without a backUrl load it with a
     * fragment or query added.
     */
    private static final String START = "file:///android_asset/www/index.html";

    private String loaded() {
        // Runs queued main-thread work first, so a load that was posted has happened.
        idle();
        return shadowOf(webView).getLastLoadedUrl();
    }

    private void pressBack() {
        // A whole press, down then up, as a real key sends it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void startBuildsHiddenTitleBarAndLoadsStartPage() {
        launch(null);
        View bar = root.getChildAt(0);
        assertEquals(R.id.title, bar.findViewById(R.id.title).getId());
        assertEquals(View.GONE, bar.getVisibility());
        String userAgent = webView.getSettings().getUserAgentString();
        // The user agent must end with the llq_app marker and 1.0.0.
        assertTrue(userAgent.endsWith(" llq_app/1.0.0"));
        // Start-up is expected to create the public Pictures folder.
        assertTrue(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).isDirectory());
        assertEquals(START, loaded());
        // clientId stays null unless the push receiver has had a broadcast.
        System.out.println("MainActivity started: title bar hidden at index 0 of root, user agent \"" + userAgent
            + "\", Pictures folder made, loaded " + loaded() + ", push client id " + GetuiPushReceiver.clientId);
    }

    @Test
    public void linkOpensTheStartPageAtItsTarget() {
        // The link's to parameter becomes the start page's fragment: to=orders gives START#orders,
        // and an empty to gives plain START.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("linglingqihd://open?to=orders")));
        assertEquals(START + "#orders", loaded());
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("linglingqihd://open?to=")));
        assertEquals(START, loaded());
    }

    @Test
    public void openUrlInnerShowsTheBarOnceAndItsBackWordLeavesAfterConfirming() {
        launch(null);
        exec("AppUpdate", "openUrlInner", "[\"Orders\", \"https://h5.test/orders\", \"https://h5.test/list?x=1\", \"Leave?\"]");
        assertEquals(View.VISIBLE, root.getChildAt(0).getVisibility());
        assertEquals("Orders", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("https://h5.test/orders", loaded());

        // While the bar page is open, a second openUrlInner changes neither the title nor the
        // page.
        exec("AppUpdate", "openUrlInner", "[\"Other\", \"https://h5.test/other\", \"\", \"\"]");
        assertEquals("Orders", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("https://h5.test/orders", loaded());

        // With confirm text set, the bar's back button first asks under the title 消息 and stays on
        // the page.
        activity.findViewById(R.id.back).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("消息", shadowOf(dialog).getTitle().toString());
        assertEquals("Leave?", shadowOf(dialog).getMessage().toString());
        assertEquals("https://h5.test/orders", loaded());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The backUrl already has a query, so feedback is appended with &; the bar is hidden
        // again.
        assertEquals("https://h5.test/list?x=1&feedback=back", loaded());
        assertEquals(View.GONE, root.getChildAt(0).getVisibility());
    }

    @Test
    public void leavingWithoutBackUrlGoesToTheStartPageAndCloseUrlInnerAddsFeedback() {
        launch(null);
        // "undefined" and "null" count as empty: no backUrl, no confirmation
        exec("AppUpdate", "openUrlInner", "[\"Pay\", \"https://h5.test/pay\", \"undefined\", \"null\"]");
        activity.findViewById(R.id.back).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Without a backUrl the start page is loaded with ?feedback=back.
        assertEquals(START + "?feedback=back", loaded());

        exec("AppUpdate", "openUrlInner", "[\"Pay\", \"https://h5.test/pay\", \"\", \"\"]");
        // closeUrlInner loads its URL with its second argument as the feedback value.
        exec("AppUpdate", "closeUrlInner", "[\"https://h5.test/done\", \"done\"]");
        assertEquals("https://h5.test/done?feedback=done", loaded());
        assertEquals(View.GONE, root.getChildAt(0).getVisibility());
    }

    @Test
    public void backKeyClosesTheBarPageElseAsksForASecondPressWithinTwoSeconds() throws InterruptedException {
        launch(null);
        exec("AppUpdate", "openUrlInner", "[\"Orders\", \"https://h5.test/orders\", \"https://h5.test/list\", \"\"]");
        // With the bar page open, back leaves it like the bar's back button, and no toast appears.
        pressBack();
        assertEquals(View.GONE, root.getChildAt(0).getVisibility());
        assertEquals("https://h5.test/list?feedback=back", loaded());
        assertNull(ShadowToast.getLatestToast());

        pressBack();
        // The first press on the start page only shows the toast.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Waiting past two seconds makes the next press count as a first press again.
        Thread.sleep(2300);
        pressBack();
        assertFalse(activity.isFinishing());
        // A second press within two seconds finishes the activity.
        pressBack();
        assertTrue(activity.isFinishing());
    }
}
