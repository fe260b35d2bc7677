/*
 * Hosts ProfileActivity, HomeFragment and TestFragment under Robolectric and checks their
 * component lists: the item count, a header view in the first row, and a pedal row carrying a
 * bottom list. Further tests pull the Home refresh while disconnected and rebuild the Test view
 * while a wheel is connected. One test also lays out screens at a fixed phone size, so the pedal
 * row is on screen without scrolling.
 */
package com.lanvaro.v900;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaro.v900.constant.Consoles;
import com.lanvaro.v900.host.Host;
import com.lanvaro.v900.host.Wheel;
import com.lanvaro.v900.ui.activity.ProfileActivity;
import com.lanvaro.v900.ui.fragment.HomeFragment;
import com.lanvaro.v900.ui.fragment.TestFragment;
import com.lanvaro.v900.ui.widget.ProgressSeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * The earlier variants of the Home, profile and Test screens open with their layouts, their
 * components listed below a header row.
 */
public class EarlierScreensTest extends AppTest {

    private static View show(Fragment fragment) {
        // The fragment sits in a bare FragmentActivity's content view. commitNow runs the
        // transaction at once, so getView is ready on return.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        Host.idle();
        return fragment.getView();
    }

    private static void assertRows(View screen, int rows, int header) {
        RecyclerView list = screen.findViewById(R.id.rv_component);
        // The item count is checked against the adapter, but the header only in child 0, the first
        // row laid out.
        assertEquals(rows, list.getAdapter().getItemCount());
        assertNotNull(list.getChildAt(0).findViewById(header));
    }

    /**
     * Scrolls the list to the row, after the header and the wheel the pedals, and has it laid out.
     */
    private static View row(View screen, int position) {
        RecyclerView list = screen.findViewById(R.id.rv_component);
        // scrollToPosition only requests a scroll. Measuring and laying out again at the list's
        // current size binds the row, so findViewHolderForAdapterPosition does not return null.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void openWithTheirLayouts() {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Opened with no extras, the profile screen shows Dinput mode and four rows.
        assertEquals("Dinput模式", text(profile.getWindow().getDecorView(), R.id.tv_mode));
        assertRows(profile.getWindow().getDecorView(), 4, R.id.ssb_sense);
        // Position 2 is the pedal row, as noted on row, and it holds the bottom list.
        assertNotNull(row(profile.getWindow().getDecorView(), 2).findViewById(R.id.rv_bottom));

        // With nothing connected, Home lists two rows and Test lists four.
        assertRows(show(new HomeFragment()), 2, R.id.psb_angle);
        assertRows(show(new TestFragment()), 4, R.id.psb_wheel);

        // A ProgressSeekBar built in code rather than inflated must still keep 450 within a
        // maximum of 900.
        ProgressSeekBar made = new ProgressSeekBar(profile);
        made.setMax(900);
        made.setProgress(450);
        assertEquals(450, made.getProgress());
    }

    @Test
    public void homePulledWhileDisconnectedStopsRefreshing() {
        ViewGroup refresh = show(new HomeFragment()).findViewById(R.id.refresh_layout);

        // The gesture pulls down from y 20 to y 200. With no wheel, the refresh layout's second
        // child must end up GONE.
        touch(refresh, 100, 20, 100, 60, 100, 200);

        assertEquals(View.GONE, refresh.getChildAt(1).getVisibility());
    }

    @Test
    public void testScreenShowsTheSameReportAfterItsViewIsMadeAgain() {
        Wheel wheel = new Wheel();
        Host.connect(wheel);
        TestFragment test = new TestFragment();
        show(test);
        wheel.turn(0xC0);
        Host.idle();

        test.getParentFragmentManager().beginTransaction().detach(test).commitNow();
        test.getParentFragmentManager().beginTransaction().attach(test).commitNow();
        // The second turn repeats 0xC0, so the rebuilt view has to show a value equal to one sent
        // before it existed.
        wheel.turn(0xC0);
        Host.idle();

        RecyclerView list = test.getView().findViewById(R.id.rv_component);
        assertEquals(0xC0, ((ProgressSeekBar) list.getChildAt(0).findViewById(R.id.psb_wheel)).getProgress());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void showThePedalRow() {
        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ProfileActivity.startActivityForAdd(from, Consoles.PS4.getId());
        // Host.follow builds the activity that startActivityForAdd launched with the PS4 id.
        ProfileActivity ps4 = Host.follow(from, ProfileActivity.class);
        RecyclerView list = ps4.findViewById(R.id.rv_component);
        assertNotNull(list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.rv_bottom));

        Host.start();
        View home = show(new HomeFragment());
        // Once this wheel is paired, Home grows from two rows to four, and its pedal row at
        // position 2 has the bottom list.
        Host.pair(new Wheel(2));
        assertRows(home, 4, R.id.psb_angle);
        assertNotNull(row(home, 2).findViewById(R.id.rv_bottom));
    }
}
