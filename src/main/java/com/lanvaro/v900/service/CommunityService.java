/*
 * Bound service that owns one BLE GATT connection and reports its progress and traffic to a single
 * registered ICallback. connect starts a ConnectThread, which reports CONNECTING and calls
 * connectGatt. GattCallback then discovers services, picks the command characteristic and enables
 * notifications by writing the client config descriptor. Only a successful descriptor write
 * reports CONNECTED. Binder write and read calls act on the command characteristic. Their results,
 * and the notify characteristic's updates, are forwarded as raw bytes. mBluetoothGatt is shared
 * between the GATT callback thread, which sets and clears it, and the binder calls, which read it.
 */
package com.lanvaro.v900.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.lanvaro.v900.ICallback;
import com.lanvaro.v900.ICommand;
import com.lanvaro.v900.constant.UUIDs;
import com.lanvaro.v900.utils.HexDump;

import java.util.List;

import timber.log.Timber;

public class CommunityService extends Service {

    /**
     * 设备状态
     */
    public static final int STATE_DISCONNECTED = 0;
    /**
     * A connection goes DISCONNECTED, then CONNECTING (from the ConnectThread constructor), then
     * CONNECTED (notification descriptor written); any GATT disconnect drops it back to
     * DISCONNECTED.
     */
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    private Context mContext;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Volatile so binder calls see the value most recently set or cleared by the GATT callback
     * thread.
     */
    private volatile BluetoothGatt mBluetoothGatt = null;
    /**
     * Used for writes and reads, found during service discovery.
     */
    private BluetoothGattCharacteristic mGattCharacteristic;

    /**
     * Last reported state and device; onConnectionChange updates all three together.
     */
    private int mCurrentState = STATE_DISCONNECTED;
    private String mCurrentAddress = "";
    private String mCurrentName = "";

    /**
     * 回调接口，通知APP
     */
    private ICallback mCallback = null;


    /**
     * Runs connectGatt off the binder thread; the GattCallback it creates drives every later step.
     */
    class ConnectThread extends Thread {
        private Context context;
        private BluetoothDevice device;

        ConnectThread(Context context, BluetoothDevice device) {
            this.context = context;
            this.device = device;

            // CONNECTING is reported from the constructor on the calling thread, so it reaches the
            // client before the thread starts.
            onConnectionChange(STATE_CONNECTING, device.getAddress(), device.getName());
        }

        @Override
        public void run() {
            super.run();
            // autoConnect false asks for a direct connection attempt. The returned BluetoothGatt
            // is not kept here; the callback stores it once the link is up.
            device.connectGatt(this.context, false, new GattCallback());
        }

    }

    /**
     * Walks the connection through link up, service discovery and notification setup, then
     * forwards characteristic traffic.
     */
    class GattCallback extends BluetoothGattCallback {

        // GATT 连接状态改变回调
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            // The status argument is not checked; only the new state decides what happens.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Timber.d("GATT Connected : %s", gatt.getDevice().getName());

                // Stored before discovery, so write and read find a connection from this point on.
                mBluetoothGatt = gatt;
                // 连接成功后开始发现设备服务
                mBluetoothGatt.discoverServices();
            }
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Timber.d("GATT Disconnected : %s", gatt.getDevice().getName());

                // 未连接成功时 mBluetoothGatt 可能为空, so the gatt handed to this callback is the one
                // closed.
                gatt.close();
                // Cleared after close, so later write and read calls throw instead of reaching a
                // closed client.
                mBluetoothGatt = null;

                onConnectionChange(STATE_DISCONNECTED, gatt.getDevice().getAddress(),
                        gatt.getDevice().getName());
            }
        }

        // GATT 服务发现回调
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {

            // A failed discovery or a missing service leaves the client at STATE_CONNECTING, since
            // CONNECTED comes only from the descriptor write.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                BluetoothGattService gattService = gatt.getService(UUIDs.DEVICE_SERVICE);

                if (gattService != null) {
                    mGattCharacteristic = gattService.getCharacteristic(UUIDs.COMMUNITY_CHARACTERISTIC);
                    // Writes go out without waiting for an acknowledgement from the peer.
                    mGattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

                    // Replies arrive as notifications on a separate characteristic, which must be
                    // enabled before the device counts as connected.
                    enableNotification(gatt, gattService.getCharacteristic(UUIDs.NOTIFY_CHARACTERISTIC));
                }
            }

        }

        private void enableNotification(final BluetoothGatt gatt, final BluetoothGattCharacteristic notificationCharacteristic) {
            // Enables delivery locally; the descriptor write below tells the peer to send
            // notifications.
            gatt.setCharacteristicNotification(notificationCharacteristic, true);
            List<BluetoothGattDescriptor> descriptors = notificationCharacteristic.getDescriptors();
            // With no matching descriptor nothing is written, so onDescriptorWrite never fires and
            // CONNECTED is never reported.
            if (descriptors != null && descriptors.size() > 0) {
                for (BluetoothGattDescriptor descriptor : descriptors) {
                    // Only the client configuration descriptor switches notifications on.
                    if (UUIDs.CLIENT_CONFIG.equals(descriptor.getUuid())) {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        gatt.writeDescriptor(descriptor);
                    }
                }

            }
        }

        //为Descriptor写入结果
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // The regex puts a space after every two hex digits, so a four-digit hex string logs
            // as two space-separated pairs.
            Timber.d("onDescriptorWrite(%s) : %s", descriptor.getValue().length,
                    HexDump.toHexString(descriptor.getValue()).replaceAll("(.{2})", "$1 "));

            //该Descriptor属于Notification时打开监听后触发，此时才算连接成功
            if (status == BluetoothGatt.GATT_SUCCESS && descriptor.getValue()[0] == 0x01) {
                // ENABLE_NOTIFICATION_VALUE begins with 0x01, which is what this check detects. A
                // failed write leaves the client at STATE_CONNECTING.
                onConnectionChange(STATE_CONNECTED, gatt.getDevice().getAddress(), gatt.getDevice().getName());
            }
        }

        //为Characteristic写入结果
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Timber.d("onCharacteristicWrite(%s) : %s", characteristic.getValue().length,
                    HexDump.toHexString(characteristic.getValue()).replaceAll("(.{2})", "$1 "));

            // Only writes to the command characteristic are reported back to the client.
            if (characteristic.getUuid().equals(UUIDs.COMMUNITY_CHARACTERISTIC)) {
                onWrite(status, characteristic.getValue());
            }
        }

        //Characteristic读取结果
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Timber.d("onCharacteristicRead(%s) : %s", characteristic.getValue().length,
                    HexDump.toHexString(characteristic.getValue()).replaceAll("(.{2})", "$1 "));

            // Read results are forwarded only for the same command characteristic.
            if (characteristic.getUuid().equals(UUIDs.COMMUNITY_CHARACTERISTIC)) {
                onRead(status, characteristic.getValue());
            }
        }

        //接收Characteristic变化的通知
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

            // Device replies arrive here. Only the notify characteristic is forwarded, as raw
            // bytes for the client to parse.
            if (characteristic.getUuid().equals(UUIDs.NOTIFY_CHARACTERISTIC)) {
                onNotify(characteristic.getValue());
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {

        // Stub handed to bound clients; its methods act on this service's shared fields.
        return new ICommand.Stub() {
            @Override
            public void bind(ICallback callback) throws RemoteException {
                // Only one callback is held: a later bind replaces the earlier one, and events go
                // only to the latest.
                mCallback = callback;
            }

            // Looks up the address on the default adapter and connects through a new
            // ConnectThread.
            @Override
            public void connect(String address) throws RemoteException {
                // GattCallback 中开启通知后，会下发 STATE_CONNECTED 状态
                new ConnectThread(mContext, mBluetoothAdapter.getRemoteDevice(address)).start();
            }

            @Override
            public void write(byte[] requestData) throws RemoteException {

                // The connection is judged by mBluetoothGatt alone, read once, so that a
                // disconnect on the GATT thread cannot clear it between the check and the write.
                BluetoothGatt gatt = mBluetoothGatt;
                // The write is asynchronous; completion comes through onCharacteristicWrite and
                // reaches the client's onWrite.
                if (gatt != null) {
                    //更新characteristic
                    mGattCharacteristic.setValue(requestData);

                    //触发onCharacteristicWrite()回调
                    gatt.writeCharacteristic(mGattCharacteristic);

                } else {
                    // Reaches the client as a RemoteException when there is no connection.
                    throw new RemoteException("Gatt disconnected.");
                }
            }

            @Override
            public void read() throws RemoteException {

                BluetoothGatt gatt = mBluetoothGatt;
                // Same rule as write; the value comes back through onCharacteristicRead and
                // onRead.
                if (gatt != null) {
                    //触发onCharacteristicRead()回调
                    gatt.readCharacteristic(mGattCharacteristic);

                } else {
                    throw new RemoteException("Gatt disconnected.");
                }
            }
        };
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The service itself is the context given to connectGatt.
        mContext = this;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A connection still open when the service ends is ended and its GATT client released.
        BluetoothGatt gatt = mBluetoothGatt;
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
    }

    /**
     * Records the new state and forwards it; with no callback bound the change is only recorded.
     */
    private void onConnectionChange(int state, String address, String name) {
        mCurrentState = state;
        mCurrentName = name;
        mCurrentAddress = address;

        if (mCallback != null) {
            try {
                mCallback.onStateChange(state, name, address);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards write completions. Events are dropped when no callback is bound, and remote
     * failures are printed.
     */
    private void onWrite(int status, byte[] requestData) {
        if (mCallback != null) {
            try {
                mCallback.onWrite(status, requestData);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same forwarding rule as onWrite, for read results.
     */
    private void onRead(int status, byte[] rawData) {
        if (mCallback != null) {
            try {
                mCallback.onRead(status, rawData);
            } catch (RemoteException e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Same forwarding rule, for raw notification bytes that the client parses.
     */
    private void onNotify(byte[] rawData) {
        if (mCallback != null) {
            try {
                mCallback.onNotify(rawData);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
