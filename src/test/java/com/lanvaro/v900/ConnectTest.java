/*
 * Drives the Bluetooth link through Robolectric's shadows and a simulated Wheel. Scanning counts
 * as on while the LE scanner holds any callback. Results are read from CommunityClient's state and
 * profile and from the device's shadow GATT objects. In these tests, btn_negative on the pairing
 * dialog leads to a connection, while btn_positive closes the dialog without connecting. The cases
 * cover pairing, a failed link, ending the service, Bluetooth turned on after being refused, and
 * reconnecting after a disconnect.
 */
package com.lanvaro.v900;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;

import com.lanvaro.v900.host.Host;
import com.lanvaro.v900.host.Wheel;
import com.lanvaro.v900.service.CommunityClient;
import com.lanvaro.v900.service.CommunityObserver;
import com.lanvaro.v900.ui.activity.LaunchActivity;
import com.lanvaro.v900.ui.activity.MainActivity;
import com.lanvaro.v900.ui.bean.DeviceState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class ConnectTest extends AppTest {

    private static boolean scanning() {
        // True when at least one scan callback is registered with the shadow LE scanner.
        return !shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty();
    }

    @Test
    public void scanFindsTheWheelAndYesReadsStateThenProfile() {
        Wheel wheel = new Wheel();
        Host.start();
        List<String> states = new ArrayList<>();
        // Each state change is recorded as "state name address". The assertion at the end pins
        // exactly two changes, 1 and then 2.
        CommunityClient.getInstance().subscribe(new CommunityObserver() {
            @Override
            public void onStateChange(int state, String name, String address) {
                states.add(state + " " + name + " " + address);
            }
        });
        assertTrue(scanning());
        wheel.advertise();
        Host.idle();

        // While the pairing question is up, scanning has stopped.
        assertEquals("发现蓝牙设备PXN-V9，是否发起配对请求?", text(dialog(), R.id.tv_msg));
        assertFalse(scanning());
        Host.click(dialog(), R.id.btn_negative);
        // Only the profile is waited for. The state assertions below rely on the state already
        // being present once the profile is.
        Host.until(() -> CommunityClient.getInstance().getDeviceProfile() != null);

        DeviceState state = CommunityClient.getInstance().getDeviceState();
        assertEquals(wheel.mode(), state.mode);
        assertEquals(1, state.majorVer);
        assertEquals(3, state.minorVer);
        // Packing the parsed profile must give back the wheel's stored profile 1 byte for byte.
        assertArrayEquals(wheel.storedProfile(1), CommunityClient.getInstance().getDeviceProfile().pack());
        assertEquals(List.of("1 PXN-V9 " + Wheel.ADDRESS, "2 PXN-V9 " + Wheel.ADDRESS), states);
    }

    @Test
    public void aLinkThatFailsClosesItsGatt() throws Exception {
        Wheel wheel = new Wheel();
        Host.start();
        wheel.advertise();
        Host.idle();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(Wheel.ADDRESS);
        // A plain click with no idling is followed by real-time polling of up to 1000 waits of 5
        // ms, about 5 s. This lets the test act as soon as a GATT exists, before the link comes
        // up.
        dialog().findViewById(R.id.btn_negative).performClick();
        // The wheel goes out of range before the link comes up.
        for (int wait = 0; wait < 1000 && shadowOf(device).getBluetoothGatts().isEmpty(); wait++) {
            Thread.sleep(5);
        }
        // Once the link reports failure together with a disconnected state, the first GATT opened
        // for the device must be closed.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_FAILURE, BluetoothProfile.STATE_DISCONNECTED);
        assertTrue(shadowOf(shadowOf(device).getBluetoothGatts().get(0)).isClosed());
    }

    @Test
    public void endingTheServiceClosesTheConnection() {
        Host.connect(new Wheel());
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(Wheel.ADDRESS);
        // Host.connect opens the first and only GATT for the address.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);

        Host.service().destroy();
        Host.idle();
        assertTrue(shadowOf(gatt).isClosed());
        // Destroying the service also clears the state that CommunityClient holds.
        assertNull(CommunityClient.getInstance().getDeviceState());
    }

    @Test
    public void noScansOn() {
        Wheel wheel = new Wheel();
        Host.start();
        wheel.advertise();
        Host.idle();
        Dialog pair = dialog();

        // btn_positive dismisses the dialog without connecting, and scanning resumes: the next
        // advertisement brings a new dialog rather than the old one.
        Host.click(pair, R.id.btn_positive);

        assertFalse(pair.isShowing());
        assertFalse(wheel.isConnected());
        wheel.advertise();
        Host.idle();
        assertNotSame(pair, dialog());
        assertTrue(dialog().isShowing());
    }

    @Test
    public void bluetoothRefusedThenTurnedOnFindsTheWheel() {
        // Bluetooth is off and location is on before launch. Cancelling LaunchActivity's request
        // for a result stands for the user refusing to turn Bluetooth on.
        Host.bluetooth(false);
        Host.location(true);
        Host.bindService();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(launch).getNextStartedActivityForResult();
        shadowOf(launch).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        // After a second of idling, the intent LaunchActivity started is taken to build
        // MainActivity.
        Host.idleFor(Duration.ofSeconds(1));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, started(launch)).setup();

        // Bluetooth is turned on in the system settings, then the app comes back.
        main.pause().stop();
        Host.bluetooth(true);
        // Scanning must start again on the restart and resume path, with no other trigger.
        main.restart().resume();
        Host.idle();

        assertTrue(scanning());
        new Wheel().advertise();
        Host.idle();
        assertTrue(dialog().isShowing());
    }

    @Test
    public void disconnectClearsStateAndProfileAndScansAgain() {
        Wheel wheel = new Wheel();
        Host.connect(wheel);
        Dialog pair = dialog();

        // After the link drops, state and profile are both null, and scanning runs again. The next
        // advertisement shows a fresh dialog rather than the earlier one.
        wheel.disconnect();
        Host.idle();

        assertNull(CommunityClient.getInstance().getDeviceState());
        assertNull(CommunityClient.getInstance().getDeviceProfile());
        assertTrue(scanning());
        wheel.advertise();
        Host.idle();
        assertNotSame(pair, dialog());
        assertTrue(dialog().isShowing());
    }
}
