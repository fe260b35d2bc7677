package com.lanvaro.v900.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;

import com.lanvaro.v900.constant.UUIDs;
import com.lanvaro.v900.utils.CRC16;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the steering wheel, a Bluetooth LE device, for the app run under Robolectric. It
 * advertises under the name MainActivity looks for, accepts the GATT connection with the app's
 * service and characteristics, and answers each write by the protocol of the app's packets,
 * posting its replies to the main looper as a device's replies arrive. It keeps its own state, so
 * what is written is what is read back, and offers the calls a person at the wheel would make.
 */
public class Wheel {

    public static final String NAME = "PXN-V9";
    public static final String ADDRESS = "00:11:22:33:44:55";
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int PROFILE_SIZE = 40;
    private static final int PIECE_SIZE = 17;

    private final BluetoothDevice device;
    private final Handler main = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;
    private volatile boolean connected;

    private int mode;
    private final int majorVer = 1;
    private final int minorVer = 3;
    private int pedalState = 1;
    private int leverState = 2;
    private int angleMode = 1;
    private final Map<Integer, byte[]> profiles = new HashMap<>();
    private final byte[] written = new byte[PIECE_SIZE * 3];
    private boolean testing;
    // Test report body: buttons 0-19, angle, pedal status, throttle, brake, clutch, gear status,
    // buttons 23-26, gear.
    private final byte[] inputs = new byte[12];

    public Wheel() {
        this(1);
    }

    /**
     * A wheel switched on in the given mode (1 to 11).
     */
    public Wheel(int mode) {
        this.mode = mode;
        inputs[4] = (byte) 0x80;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /**
     * Sends one advertisement to every scan that is running.
     */
    public void advertise() {
        ScanResult result = new ScanResult(device, null, -50, System.nanoTime());
        for (ScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    // Runs on the thread that connects; the link comes up on the main looper.
    private void accept(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(UUIDs.DEVICE_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(UUIDs.COMMUNITY_CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUIDs.NOTIFY_CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        this.gatt = gatt;
        this.notify = notify;
        this.app = shadow.getGattCallback();
        shadow.setGattCallback(new Link());
        main.post(() -> {
            connected = true;
            gatt.connect();
        });
    }

    /**
     * Passes the GATT events on to the app, and lets the wheel receive what the app writes.
     */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] data = characteristic.getValue().clone();
            app.onCharacteristicWrite(gatt, characteristic, status);
            main.post(() -> receive(data));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicRead(gatt, characteristic, status);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    private void send(byte... data) {
        if (!connected) {
            return;
        }
        notify.setValue(data);
        app.onCharacteristicChanged(gatt, notify);
    }

    private byte[] profile(int mode) {
        return profiles.computeIfAbsent(mode, m -> defaultProfile());
    }

    // Every key mapped to itself, 900 degrees, middle sensitivity, vibration 2.
    private static byte[] defaultProfile() {
        byte[] profile = new byte[PROFILE_SIZE];
        for (int i = 0; i < 36; i++) {
            profile[i] = (byte) i;
        }
        profile[36] = (byte) (900 & 0xFF);
        profile[37] = (byte) (900 >> 8);
        profile[38] = 1;
        profile[39] = 2;
        return profile;
    }

    private void receive(byte[] data) {
        int m = data.length > 2 ? data[2] & 0xFF : 0;
        switch (data[0] & 0xFF) {
            case 0x50:
                send((byte) 0xD0, (byte) 0x01, (byte) mode, (byte) minorVer, (byte) majorVer,
                        (byte) pedalState, (byte) leverState, (byte) angleMode);
                break;
            case 0x51: {
                int index = data[2];
                byte[] reply = new byte[3 + PIECE_SIZE];
                reply[0] = (byte) 0xD1;
                reply[1] = data[1];
                reply[2] = data[2];
                byte[] profile = profile(data[1] & 0xFF);
                int length = Math.max(0, Math.min(PIECE_SIZE, PROFILE_SIZE - index * PIECE_SIZE));
                System.arraycopy(profile, index * PIECE_SIZE, reply, 3, length);
                send(reply);
                break;
            }
            case 0x52: {
                int index = data[2];
                System.arraycopy(data, 3, written, index * PIECE_SIZE, data.length - 3);
                if (index == 2) {
                    profiles.put(data[1] & 0xFF, Arrays.copyOf(written, PROFILE_SIZE));
                }
                int crc = CRC16.CRC16_Check(data, data.length);
                send((byte) 0xD2, data[1], data[2], (byte) crc, (byte) (crc >> 8));
                break;
            }
            case 0x53:
                switch (data[1]) {
                    case 0x01:
                        mode = m;
                        break;
                    case 0x02:
                        profile(m)[data[3]] = data[4];
                        break;
                    case 0x03:
                        profile(m)[38] = data[3];
                        break;
                    case 0x04:
                        angleMode = data[3];
                        profile(m)[36] = data[4];
                        profile(m)[37] = data[5];
                        break;
                    case 0x05:
                        profile(m)[39] = data[3];
                        break;
                    case 0x08:
                        profiles.put(m, defaultProfile());
                        break;
                    default:
                        return;
                }
                data[0] = (byte) 0xD3;
                send(data);
                break;
            case 0x54:
                testing = data[1] == 0x01;
                send((byte) 0xD4, data[1]);
                break;
        }
    }

    private void report() {
        if (testing) {
            byte[] report = new byte[2 + inputs.length];
            report[0] = (byte) 0xD4;
            report[1] = 0x03;
            System.arraycopy(inputs, 0, report, 2, inputs.length);
            main.post(() -> send(report));
        }
    }

    // What a person at the wheel does.

    /**
     * Presses or releases a button: 0 to 19 on the wheel, 23 to 26 on the lever.
     */
    public void press(int key, boolean down) {
        int bytePos;
        int bit;
        if (key < 20) {
            bytePos = key / 8;
            bit = key % 8;
        } else {
            bytePos = 10;
            bit = new int[]{2, 3, 0, 1}[key - 23];
        }
        inputs[bytePos] = (byte) (down ? inputs[bytePos] | (1 << bit) : inputs[bytePos] & ~(1 << bit));
        report();
    }

    /**
     * Turns the wheel: 0x80 is the centre, 0 full left, 0xFF full right.
     */
    public void turn(int raw) {
        inputs[4] = (byte) raw;
        report();
    }

    public void pedals(int throttle, int brake, int clutch) {
        inputs[6] = (byte) throttle;
        inputs[7] = (byte) brake;
        inputs[8] = (byte) clutch;
        report();
    }

    /**
     * Puts the lever in a gear: 1 to 6, 0xFF reverse, 0 neutral.
     */
    public void gear(int gear) {
        inputs[11] = (byte) gear;
        report();
    }

    public void plugPedal(boolean plugged) {
        pedalState = plugged ? 1 : 0;
        main.post(() -> send((byte) 0xD3, (byte) 0x06, (byte) mode, (byte) pedalState));
    }

    public void plugLever(boolean plugged) {
        leverState = plugged ? 2 : 0;
        main.post(() -> send((byte) 0xD3, (byte) 0x07, (byte) mode, (byte) leverState));
    }

    /**
     * Drops the connection, as switching the wheel off does.
     */
    public void disconnect() {
        connected = false;
        shadowOf(gatt).notifyDisconnection(ADDRESS);
    }

    // What the wheel holds.

    public int mode() {
        return mode;
    }

    public byte[] storedProfile(int mode) {
        return profile(mode).clone();
    }

    public boolean testing() {
        return testing;
    }
}
