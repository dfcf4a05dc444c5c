/*
 * Tests the sheet picker dialog, which shows one wheel per column config and answers on OK with a
 * JSON array of the keys of each wheel's current item. Cancel answers nothing, and an empty config
 * shows no dialog. Helpers read the text rows a wheel shows, using [] for an empty row, and drag a
 * wheel with touch events. A column's start item comes from defaultIndex, else from a string match
 * of default against the keys, else from the first option.
 */
package com.tortalio.cordova.plugin.sheetpicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortalio.linglingqihd.AppTest;
import com.tortalio.linglingqihd.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SheetPickerTest extends AppTest {
    /**
     * Column one's defaultIndex is the string "1", so it starts at 二; column two's default ["b"]
     * starts it at B.
     */
    private static final String COLUMNS = "[[{\"options\": [{\"key\": 1, \"text\": \"一\"}, {\"key\": 2, \"text\": \"二\"},"
        + " {\"key\": 3, \"text\": \"三\"}], \"defaultIndex\": \"1\"},"
        + " {\"options\": [{\"key\": \"a\", \"text\": \"A\"}, {\"key\": \"b\", \"text\": \"B\"}], \"default\": [\"b\"]}]]";

    @Before
    public void start() {
        launch(null);
    }

    private AlertDialog show(String args) {
        exec("SheetPicker", "show", args);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private ViewGroup wheel(AlertDialog dialog, int column) {
        // The wheels are the children of sheetpicker_wrapper in column order.
        return (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.sheetpicker_wrapper)).getChildAt(column);
    }

    private String rows(ViewGroup wheel) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < wheel.getChildCount(); i++) {
            // Each row is itself a TextView; a row with no item shows empty text, so it reads as
            // [].
            rows.append('[').append(((TextView) wheel.getChildAt(i)).getText()).append(']');
        }
        return rows.toString();
    }

    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void wheelsStartAtTheirDefaultsAndOkReturnsTheKeys() {
        AlertDialog dialog = show(COLUMNS);
        // Three rows show, with the current item in the middle: index 1 of column one gives rows 0
        // to 2, and B (index 1) of column two leaves row 2 empty.
        assertEquals("[一][二][三]", rows(wheel(dialog, 0)));
        assertEquals("[A][B][]", rows(wheel(dialog, 1)));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertResult("OK", "[2,\"b\"]");
    }

    @Test
    public void draggingAWheelUpByARowPicksTheNextItem() {
        AlertDialog dialog = show(COLUMNS);
        ViewGroup wheel = wheel(dialog, 0);
        dragUpOneRow(wheel);
        // Current item 2 shows items 1 and 2 and an empty row past the end.
        assertEquals("[二][三][]", rows(wheel));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertResult("OK", "[3,\"b\"]");
    }

    private void dragUpOneRow(ViewGroup wheel) {
        // A third of the wheel height is one row, close to the wheel's own getHeight() /
        // visibleItems.
        float row = wheel.getHeight() / 3f;
        long now = SystemClock.uptimeMillis();
        // Trace with row height r: down at 2r, then a move to r/2 gives (2r - r/2) / r = 1.5,
        // truncated to 1 row, so the item goes from 1 to 2 and the touch point drops to r. The
        // move to 0 adds one more row, but index 3 is clamped to the last item 2, so nothing
        // changes.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 2 * row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, row / 2, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 0, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 0, 0));
    }

    @Test
    public void aSecondPickerLeavesTheFirstDialogsChoicesToItsOk() {
        AlertDialog first = show(COLUMNS);
        // A second dialog opens over the first; its single column must not change what the first
        // dialog's OK answers.
        show("[[{\"options\": [{\"key\": \"x\", \"text\": \"X\"}], \"defaultIndex\": 0}]]");
        dragUpOneRow(wheel(first, 0));
        press(first, DialogInterface.BUTTON_POSITIVE);
        assertResult("OK", "[3,\"b\"]");
    }

    @Test
    public void cancelAndAMissingConfigAnswerNothing() {
        press(show(COLUMNS), DialogInterface.BUTTON_NEGATIVE);
        // Cancel evaluates no callback at all.
        assertNull(lastResult());
        // Clears the latest dialog, so the next null shows that "[]" opened none.
        ShadowAlertDialog.reset();
        assertNull(show("[]"));
    }

    @Test
    public void defaultsComeFromDefaultIndexOrAStringMatchOfDefaultElseTheFirstKey() {
        String x = "{\"key\": \"x\", \"text\": \"X\"}";
        String z = "{\"key\": \"z\", \"text\": \"Z\"}";
        // Trace: column one defaultIndex 2 gives z even with duplicate x keys; the number 1
        // matches key "1" as a string; "none" matches no key, so the first key x; column four has
        // no default, so its first key z.
        AlertDialog dialog = show("[[{\"options\": [" + x + ", " + x + ", " + z + "], \"defaultIndex\": 2},"
            + " {\"options\": [" + x + ", {\"key\": \"1\", \"text\": \"1\"}], \"default\": [1]},"
            + " {\"options\": [" + x + ", " + z + "], \"default\": [\"none\"]}, {\"options\": [" + z + ", " + x + "]}]]");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertResult("OK", "[\"z\",\"1\",\"x\",\"z\"]");
    }
}
