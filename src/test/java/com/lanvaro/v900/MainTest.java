/*
 * Checks MainActivity's bottom tabs and settings icon, and that a recreated MainActivity shows its
 * tab again without adding fragments. shown() scans the fragment manager and fails if more than
 * one fragment is visible at once.
 */
package com.lanvaro.v900;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.Fragment;

import com.lanvaro.v900.host.Host;
import com.lanvaro.v900.ui.activity.MainActivity;
import com.lanvaro.v900.ui.activity.SettingActivity;
import com.lanvaro.v900.ui.fragment.GameFragment;
import com.lanvaro.v900.ui.fragment.HomeFragment2;
import com.lanvaro.v900.ui.fragment.TestFragment2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainTest extends AppTest {

    /**
     * Returns the class of the one visible fragment, or null if none is visible. The assert inside
     * the loop fails as soon as a second visible fragment appears.
     */
    private static Class<?> shown(MainActivity main) {
        Class<?> shown = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                assertEquals(null, shown);
                shown = fragment.getClass();
            }
        }
        return shown;
    }

    @Test
    public void tabsSwitchFragmentsAndSettingsOpens() {
        MainActivity main = Host.start();
        // Host.start registers the service binder, so exactly one connection means MainActivity
        // bound CommunityService once.
        assertEquals(1, shadowOf(Host.app()).getBoundServiceConnections().size());
        assertEquals(HomeFragment2.class, shown(main));

        main.findViewById(R.id.rb_game).performClick();
        Host.idle();
        assertEquals(GameFragment.class, shown(main));
        main.findViewById(R.id.rb_test).performClick();
        Host.idle();
        assertEquals(TestFragment2.class, shown(main));
        main.findViewById(R.id.rb_home).performClick();
        Host.idle();
        assertEquals(HomeFragment2.class, shown(main));
        // After visiting all three tabs and returning home, exactly three fragments exist, so a
        // tab switch reuses fragments already added rather than adding one per click.
        assertEquals(3, main.getSupportFragmentManager().getFragments().size());

        main.findViewById(R.id.img_set).performClick();
        assertEquals(SettingActivity.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void aRecreatedScreenShowsItsTabOnce() {
        Host.start();
        // A second MainActivity is built directly, after Host.start has set up Bluetooth, location
        // and the service binding.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.rb_game).performClick();
        Host.idle();

        // recreate() destroys the activity and builds a new one from its saved state, which
        // restores the fragments.
        MainActivity main = controller.recreate().get();
        Host.idle();

        assertEquals(GameFragment.class, shown(main));
        // Only the home and game fragments were created before recreation. A count of two means
        // restoring did not add another home fragment.
        assertEquals(2, main.getSupportFragmentManager().getFragments().size());
    }
}
