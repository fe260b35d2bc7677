/*
 * Base class for the Robolectric UI tests; Host.reset runs before every test. Its static helpers
 * read a TextView's text by id from a view or a dialog, fetch the latest dialog, and take the next
 * activity an activity started. A further helper replays a finger gesture as one DOWN, zero or
 * more MOVE events and one UP.
 */
package com.lanvaro.v900;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lanvaro.v900.host.Host;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs a test on a fresh start of the app under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void resetApp() {
        Host.reset();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static Dialog dialog() {
        // Robolectric's record of the most recently created dialog, whether or not it is still
        // showing.
        return ShadowDialog.getLatestDialog();
    }

    static Intent started(Activity activity) {
        // Each call consumes one started intent, so a second call returns the next one, or null if
        // there is none.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * A finger on the view: down at the first point, through each next one, up at the last.
     */
    static void touch(View view, float... xy) {
        long down = SystemClock.uptimeMillis();
        // xy holds x,y pairs, and last is the index of the final pair's x. For
        // (100,20,100,60,100,200), last is 4: DOWN at (100,20), MOVE at (100,60) and (100,200),
        // then UP at (100,200). A single pair gives only DOWN and UP, which is a tap.
        int last = xy.length - 2;
        for (int i = 0; i <= last; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i, action, xy[i], xy[i + 1], 0));
        }
        // Event times are down+i, and the UP is at down+xy.length, so times keep rising: 0, 2 and
        // 4 ms, then 6 ms for the UP.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + xy.length, MotionEvent.ACTION_UP, xy[last], xy[last + 1], 0));
        Host.idle();
    }
}
