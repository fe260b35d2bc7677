/*
 * Checks the Home screen against a simulated Wheel. The cases cover the disconnected hint and its
 * shortcut to Bluetooth settings, the settings shown once paired, an angle drag written into the
 * wheel's stored profile, a key remap made through the popup keyboard, and a pull that rereads the
 * profile. Private widget fields, namely the thumb offset, slot coordinates and key lists, are
 * read with ReflectionHelpers to aim the touches and to check what the view shows.
 */
package com.lanvaro.v900;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PointF;
import android.graphics.RectF;
import android.provider.Settings;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lanvaro.v900.host.Host;
import com.lanvaro.v900.host.Wheel;
import com.lanvaro.v900.service.CommunityClient;
import com.lanvaro.v900.ui.activity.MainActivity;
import com.lanvaro.v900.ui.bean.DeviceProfile;
import com.lanvaro.v900.ui.widget.ProgressSeekBar2;
import com.lanvaro.v900.ui.widget.SectionSeekBar2;
import com.lanvaro.v900.ui.widget.WheelMappingView;
import com.lanvaro.v900.ui.widget.keyboard.KeyEntity;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

public class HomeTest extends AppTest {

    @Test
    public void showsTheDisconnectHintThenTheWheelsSettings() {
        Wheel wheel = new Wheel();
        MainActivity main = Host.start();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_bt_disconnect).getVisibility());
        main.findViewById(R.id.tv_open).performClick();
        // The shortcut opens the system Bluetooth settings screen.
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, started(main).getAction());

        Host.pair(wheel);

        assertEquals(View.GONE, main.findViewById(R.id.tv_bt_disconnect).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tv_open).getVisibility());
        assertEquals("Dinput模式", text(main.getWindow().getDecorView(), R.id.tv_mode));
        assertEquals(900, ((ProgressSeekBar2) main.findViewById(R.id.psb_angle)).getProgress());
        assertEquals(1, ((SectionSeekBar2) main.findViewById(R.id.ssb_sense)).getProgress());
        assertEquals(2, ((SectionSeekBar2) main.findViewById(R.id.ssb_vibrate)).getProgress());
        assertEquals(1, ((WheelMappingView) main.findViewById(R.id.map_wheel)).getMode());

        // The hint and the shortcut come back as soon as the link drops.
        wheel.disconnect();
        Host.idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_bt_disconnect).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_open).getVisibility());
    }

    @Test
    public void angleDragIsWrittenAndTheReplyShown() {
        Wheel wheel = new Wheel();
        MainActivity main = Host.connect(wheel);
        ProgressSeekBar2 angle = main.findViewById(R.id.psb_angle);
        // offsetX is the thumb's x. The drag starts 10 px right of it and ends 83 px left of it.
        float thumb = ReflectionHelpers.getField(angle, "offsetX");

        touch(angle, thumb + 10, 10, thumb - 40, 10, thumb - 83, 10);

        byte[] stored = wheel.storedProfile(1);
        // Bytes 36 and 37 hold the angle low byte first: 495 is 0x01EF, stored as 0xEF and then
        // 0x01.
        int written = (stored[36] & 0xFF) | (stored[37] & 0xFF) << 8;
        assertEquals(495, written);
        // The bar must show the value the wheel stored, not only where the finger stopped.
        assertEquals(written, angle.getProgress());
    }

    @Test
    public void keyRemapThroughThePopupKeyboard() {
        Wheel wheel = new Wheel();
        MainActivity main = Host.connect(wheel);
        WheelMappingView map = main.findViewById(R.id.map_wheel);
        SparseArray<PointF> slots = ReflectionHelpers.getField(map, "coords");
        // Slot 17 is tapped a few pixels inside its point. The same 17 is the stored profile's
        // byte index and the key in mappings checked below.
        PointF slot = slots.get(17);

        touch(map, slot.x + 5, slot.y + 5);
        // The popup is found through the application's shadow, because the test holds no reference
        // to it.
        PopupWindow popup = shadowOf(Host.app()).getLatestPopupWindow();
        // A quick slide from one wheel key to another picks neither.
        popup.getContentView().findViewById(R.id.rb_gamepad).performClick();
        Host.idleFor(Duration.ofMillis(100));
        View wheelKeys = popup.getContentView().findViewById(R.id.kb_wheel);
        List<KeyEntity> slide = ReflectionHelpers.getField(wheelKeys, "keys");
        // DOWN lands on the first wheel key and UP on the second, with no MOVE between them. The
        // popup must stay open.
        touch(wheelKeys, slide.get(0).rect.centerX(), slide.get(0).rect.centerY(),
                slide.get(1).rect.centerX(), slide.get(1).rect.centerY());
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.rb_keyboard).performClick();
        View letters = ((ViewGroup) popup.getContentView().findViewById(R.id.vp_keyboard)).getChildAt(0);
        List<KeyEntity> keys = ReflectionHelpers.getField(letters, "keys");
        RectF q = null;
        for (KeyEntity key : keys) {
            // Looks up the letter key whose code is 80 and takes its rectangle as the touch
            // target.
            if (key.code == 80) {
                q = key.rect;
            }
        }
        touch(letters, q.centerX(), q.centerY());

        assertFalse(popup.isShowing());
        // Tapping the key closes the popup, writes 80 into stored byte 17, and updates the view's
        // mapping for slot 17.
        assertEquals(80, wheel.storedProfile(1)[17]);
        SparseIntArray shown = ReflectionHelpers.getField(map, "mappings");
        assertEquals(80, shown.get(17));
    }

    @Test
    public void pullRereadsTheProfileAndAPedalReportTheState() {
        Wheel wheel = new Wheel();
        MainActivity main = Host.connect(wheel);
        DeviceProfile before = CommunityClient.getInstance().getDeviceProfile();

        touch(main.findViewById(R.id.refresh_layout), 100, 20, 100, 60, 100, 200);

        // The pull replaces the DeviceProfile object, and the refresh layout's second child is
        // GONE again afterwards.
        assertNotSame(before, CommunityClient.getInstance().getDeviceProfile());
        assertEquals(View.GONE, ((ViewGroup) main.findViewById(R.id.refresh_layout)).getChildAt(1).getVisibility());

        wheel.plugPedal(false);
        Host.idle();
        // Unplugging the pedal reaches the client as a state change, and pedalState becomes 0.
        assertEquals(0, CommunityClient.getInstance().getDeviceState().pedalState);
    }
}
