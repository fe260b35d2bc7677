/*
 * Connects a simulated Wheel and opens the test tab. Showing the tab turns the wheel's test
 * reports on, and returning home turns them off. The reports move the angle and pedal bars and
 * mark entries in the lever map's pressed set.
 */
package com.lanvaro.v900;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.SparseBooleanArray;
import android.view.View;

import com.lanvaro.v900.host.Host;
import com.lanvaro.v900.host.Wheel;
import com.lanvaro.v900.ui.activity.MainActivity;
import com.lanvaro.v900.ui.widget.AngleSeekBar;
import com.lanvaro.v900.ui.widget.ProgressSeekBar2;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class TestTabTest extends AppTest {

    @Test
    public void reportsMoveTheBarsAndLightTheKeysWhileShown() {
        Wheel wheel = new Wheel();
        MainActivity main = Host.connect(wheel);
        main.findViewById(R.id.rb_test).performClick();
        Host.idle();
        // Showing the test tab alone turns reporting on.
        assertTrue(wheel.testing());

        // An angle, three pedal values, a gear and a key press are sent, then the looper runs so
        // the tab applies them.
        wheel.turn(0xC0);
        wheel.pedals(200, 100, 50);
        wheel.gear(3);
        wheel.press(8, true);
        Host.idle();

        // The test fragment is the second one added, after the home fragment, so it is at index 1.
        View tab = main.getSupportFragmentManager().getFragments().get(1).getView();
        AngleSeekBar angle = tab.findViewById(R.id.psb_angle);
        // The raw angle 0xC0 (192) reads as 225 in the bar's private value field.
        assertEquals(225, (int) ReflectionHelpers.getField(angle, "value"));
        assertEquals(200, ((ProgressSeekBar2) tab.findViewById(R.id.psb_acc)).getProgress());
        assertEquals(100, ((ProgressSeekBar2) tab.findViewById(R.id.psb_brake)).getProgress());
        assertEquals(50, ((ProgressSeekBar2) tab.findViewById(R.id.psb_clutch)).getProgress());
        // After gear 3 and key 8, entries 29, 8 and 21 of the map's private pressed set are on and
        // 27 is off.
        SparseBooleanArray pressed = ReflectionHelpers.getField(tab.findViewById(R.id.map_lever), "presses");
        assertTrue(pressed.get(29));
        assertFalse(pressed.get(27));
        assertTrue(pressed.get(8));
        assertTrue(pressed.get(21));

        main.findViewById(R.id.rb_home).performClick();
        Host.idle();
        // Leaving the tab turns reporting off again.
        assertFalse(wheel.testing());
    }
}
