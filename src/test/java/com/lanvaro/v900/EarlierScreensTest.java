package com.lanvaro.v900;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaro.v900.host.Host;
import com.lanvaro.v900.ui.activity.ProfileActivity;
import com.lanvaro.v900.ui.fragment.HomeFragment;
import com.lanvaro.v900.ui.fragment.TestFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The earlier variants of the Home, profile and Test screens open with their layouts, their
 * components listed below a header row.
 */
public class EarlierScreensTest extends AppTest {

    private static View show(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        Host.idle();
        return fragment.getView();
    }

    private static void assertRows(View screen, int rows, int header) {
        RecyclerView list = screen.findViewById(R.id.rv_component);
        assertEquals(rows, list.getAdapter().getItemCount());
        assertNotNull(list.getChildAt(0).findViewById(header));
    }

    @Test
    public void openWithTheirLayouts() {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("Dinput模式", text(profile.getWindow().getDecorView(), R.id.tv_mode));
        assertRows(profile.getWindow().getDecorView(), 4, R.id.ssb_sense);

        assertRows(show(new HomeFragment()), 2, R.id.psb_angle);
        assertRows(show(new TestFragment()), 4, R.id.psb_wheel);
    }
}
