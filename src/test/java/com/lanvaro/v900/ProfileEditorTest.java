/*
 * Opens ProfileActivity2 from the Game tab's list and checks three things. Saving a new profile
 * asks for a name, stores a row through the DAO and reloads the list. Applying a profile writes it
 * to a simulated Wheel and switches the wheel's mode. Apply is refused when the wheel's mode
 * differs or no wheel is connected. Rows are located through GameTest's helpers.
 */
package com.lanvaro.v900;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvaro.v900.app.PxnApp;
import com.lanvaro.v900.host.Host;
import com.lanvaro.v900.host.Wheel;
import com.lanvaro.v900.ui.activity.MainActivity;
import com.lanvaro.v900.ui.activity.ProfileActivity2;
import com.lanvaro.v900.ui.bean.DeviceProfile;
import com.lanvaro.v900.ui.bean.ProfileEntity;
import com.lanvaro.v900.utils.Tools;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class ProfileEditorTest extends AppTest {

    /**
     * Opens the editor from row `row` of the Game tab's list.
     */
    private static ProfileActivity2 open(MainActivity main, int row) {
        RecyclerView games = GameTest.gameTab(main).findViewById(R.id.rv_game);
        // The last row is the "+" entry, which takes the click itself; every other row takes it on
        // its content view.
        if (row == games.getChildCount() - 1) {
            games.getChildAt(row).performClick();
        } else {
            games.getChildAt(row).findViewById(R.id.content).performClick();
        }
        return Host.follow(main, ProfileActivity2.class);
    }

    @Test
    public void saveOfANewProfileAsksForANameAndTheListReloads() {
        MainActivity main = Host.start();
        // Before saving, the list holds two profiles and "+", so row 2 is the "+" entry, which
        // opens an editor for a new profile.
        ProfileActivity2 editor = open(main, 2);
        assertEquals("Dinput模式", text(editor.getWindow().getDecorView(), R.id.tv_mode));

        editor.findViewById(R.id.tv_save).performClick();
        ((EditText) dialog().findViewById(R.id.et_input)).setText("我的配置");
        Host.click(dialog(), R.id.btn_positive);

        assertTrue(editor.isFinishing());
        // The new profile is read as the seventh stored row, so six rows are expected to exist
        // before it.
        ProfileEntity saved = PxnApp.getDaoSession().getProfileEntityDao().loadAll().get(6);
        assertEquals("我的配置", saved.getName());
        assertEquals(1, saved.getConsole());
        assertEquals(1, saved.getMode());
        // The list is read again after the editor finishes, and the new name appears just before
        // "+".
        assertEquals(List.of("拉力赛", "卡车模拟", "我的配置", "+"),
                GameTest.rows(main.findViewById(R.id.rv_game), R.id.tv_name));
    }

    @Test
    public void applyWritesTheProfileThenSyncsTheModeAndSaves() {
        Wheel wheel = new Wheel(1);
        // The test treats row 1 of the list and loadAll().get(1) as the same profile.
        ProfileActivity2 editor = open(Host.connect(wheel), 1);
        ProfileEntity truck = PxnApp.getDaoSession().getProfileEntityDao().loadAll().get(1);

        editor.findViewById(R.id.tv_apply).performClick();
        // Apply completes only after the wheel's replies come back through the service, so the
        // looper is run until the editor finishes, failing after five seconds.
        Host.until(editor::isFinishing);

        // What the wheel stored under 2 must equal pack() of the profile parsed from the entity's
        // JSON, and the wheel's mode must afterwards be 2.
        assertArrayEquals(Tools.gson.fromJson(truck.getProfile(), DeviceProfile.class).pack(), wheel.storedProfile(2));
        assertEquals(2, wheel.mode());
    }

    @Test
    public void applyInAnotherModeOrDisconnected() {
        ProfileActivity2 editor = open(Host.connect(new Wheel(5)), 0);
        editor.findViewById(R.id.tv_apply).performClick();
        // In this mismatched case only a toast is shown.
        assertEquals("此配置模式与当前设备模式不一致", ShadowToast.getTextOfLatestToast());

        // Clears the static CommunityClient, the default EventBus and the Timber trees, so the
        // next start has no connected wheel.
        Host.reset();
        editor = open(Host.start(), 0);
        editor.findViewById(R.id.tv_apply).performClick();
        assertEquals("设备未连接", text(dialog(), R.id.tv_title));
        // The positive button closes the "not connected" alert and finishes the editor as well.
        Host.click(dialog(), R.id.btn_positive);
        assertFalse(dialog().isShowing());
        assertTrue(editor.isFinishing());
    }
}
