/*
 * Singleton client that binds to CommunityService, registers a callback with it and passes the
 * service's events to subscribed observers on the main thread. Commands (connect, write, read) go
 * through the bound ICommand and do nothing while the service is not bound. Each device reply is
 * parsed into a packet. A state reply caches a DeviceState and starts a three-page profile read.
 * The pages are joined in a shared buffer and unpacked into a DeviceProfile. Reaching the
 * connected state starts this state load on its own, and a disconnect clears both cached values.
 */
package com.lanvaro.v900.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import com.lanvaro.v900.ICallback;
import com.lanvaro.v900.ICommand;
import com.lanvaro.v900.service.packet.IReqPacket;
import com.lanvaro.v900.service.packet.IRespPacket;
import com.lanvaro.v900.service.packet.ReadProfilePacket;
import com.lanvaro.v900.service.packet.ReadStatePacket;
import com.lanvaro.v900.ui.bean.DeviceProfile;
import com.lanvaro.v900.ui.bean.DeviceState;
import com.lanvaro.v900.utils.HexDump;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class CommunityClient {

    /**
     * Receives the service's events. Each handler updates the cached values where needed and then
     * posts a message. The message's what code (0 state, 1 write, 2 notify) picks the observer
     * method in handleMessage.
     */
    private ICallback mCallback = new ICallback.Stub() {
        @Override
        public void onStateChange(int state, String name, String address) throws RemoteException {

            // The state and profile load starts here, before observers hear of the connection.
            if (state == CommunityService.STATE_CONNECTED) {
                loadState();
            }
            //如果device断开连接，清空数据
            if (state == CommunityService.STATE_DISCONNECTED) {
                Timber.d("CommunityClient：STATE_DISCONNECTED");
                // Cleared so getDeviceState and getDeviceProfile return null until the next load
                // after reconnecting.
                mState = null;
                mProfile = null;
            }

            Message message = handler.obtainMessage(0);
            message.arg1 = state;
            Bundle bundle = message.getData();
            if (bundle == null) {
                bundle = new Bundle();
            }
            // Read back under the same keys in handleMessage case 0.
            bundle.putString("name", name);
            bundle.putString("address", address);
            message.setData(bundle);

            message.sendToTarget();

        }

        @Override
        public void onWrite(int status, byte[] rawData) throws RemoteException {
            // Empty writes are not reported; the status travels in arg1.
            if (rawData.length > 0) {
                Message message = handler.obtainMessage(1);
                message.arg1 = status;
                message.obj = null;

                message.sendToTarget();
            }
        }

        @Override
        public void onRead(int status, byte[] rawData) throws RemoteException {

        }

        @Override
        public void onNotify(byte[] rawData) throws RemoteException {
            if (rawData.length > 0) {
                // Null when the report id or command is not recognised; the reply is still posted
                // below with a null packet.
                IRespPacket responsePacket = PacketParser.parse(rawData);

                if (responsePacket != null) {
                    //数据包解析
                    responsePacket.unpack(rawData);
                    Timber.d(responsePacket.toString());

                    if (responsePacket instanceof ReadStatePacket) {
                        ReadStatePacket statePacket = (ReadStatePacket)responsePacket;
                        // Cached before the profile request, which takes its mode from this state.
                        mState = statePacket.getDeviceState();
                        //设备信息获取完成后立即获取设备配置
                        write(new ReadProfilePacket(mState.mode, 0).pack());
                    }

                    if (responsePacket instanceof ReadProfilePacket) {
                        ReadProfilePacket profilePacket = (ReadProfilePacket)responsePacket;

                        // Page 0 starts a new profile, so bytes left from an earlier read are
                        // discarded.
                        if (profilePacket.getIndex() == 0) {
                            buffer.reset();
                        }

                        // Pages are appended in arrival order, so the final byte array is their
                        // concatenation.
                        buffer.write(profilePacket.getData(), 0, profilePacket.getData().length);

                        /*
                            需要读3包才能完成
                         */
                        if (profilePacket.getIndex() < 2) {
                            // Requests the next page: a reply for page 0 asks for page 1, page 1
                            // asks for page 2, and page 2 falls to the else branch.
                            write(new ReadProfilePacket(mState.mode, profilePacket.getIndex() + 1).pack());

                        } else {
                            byte[] profileBytes = buffer.toByteArray();
                            Timber.d("读取Profile[%s]:%s", profileBytes.length, HexDump.toHexString(profileBytes).replaceAll("(.{2})", "$1 "));
                            // Unpacked before it is published, so a reader never gets it half filled.
                            DeviceProfile profile = new DeviceProfile();
                            profile.unpack(profileBytes);
                            mProfile = profile;
                        }
                    }
                }

                // Every non-empty notification reaches observers, even unparsed ones, after the
                // cached values above are updated.
                Message message = handler.obtainMessage(2);
                message.obj = responsePacket;
                message.sendToTarget();
            }
        }
    };

    private ICommand mCommand;
    private DeviceState mState;
    private volatile DeviceProfile mProfile;

    /**
     * Observers are notified in the order they subscribed.
     */
    private List<ICommunityObserver> observers = new ArrayList<>();

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the binder, then registers mCallback so the service can push events back.
            mCommand = ICommand.Stub.asInterface(service);

            if (mCommand != null) {
                try {
                    mCommand.bind(mCallback);

                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Later connect, write and read calls do nothing until the service is bound again.
            mCommand = null;
        }
    };

    /**
     * Bound to the main looper, so every observer callback runs on the main thread whatever thread
     * the event arrived on.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {

            // Iterates a copy so an observer may subscribe or unsubscribe during delivery without
            // a ConcurrentModificationException.
            for (ICommunityObserver observer : new ArrayList<>(observers)) {
                switch (msg.what) {
                    case 0:
                        Bundle bundle = msg.getData();
                        if (bundle != null) {
                            observer.onStateChange(msg.arg1, bundle.getString("name"),
                                    bundle.getString("address"));
                        }
                        break;
                    case 1:
                        observer.onWrite(msg.arg1, (IReqPacket) msg.obj);
                        break;
                    case 2:
                        observer.onNotify((IRespPacket) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    //读取Profile 3个包，用于保存3个包的数据字段
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();


    /**
     * The JVM runs this class's initialisation once, on the first getInstance call, so all callers
     * share one instance.
     */
    private static class Holder {
        private static CommunityClient INSTANCE = new CommunityClient();
    }

    //getInstance()方法
    public static CommunityClient getInstance() {
        return Holder.INSTANCE;
    }

    //私有化构造器
    private CommunityClient() {
    }

    public void bindService(Context context) {
        // The application context keeps the binding apart from the caller's lifetime;
        // BIND_AUTO_CREATE starts the service if it is not running.
        Intent intent = new Intent(context.getApplicationContext(), CommunityService.class);
        context.getApplicationContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    public void unbindService(Context context) {
        // Pairs with bindService: both use the application context and the same connection object.
        context.getApplicationContext().unbindService(mConnection);
    }

    /**
     * 订阅
     *
     * @param observer 观察者
     */
    public void subscribe(ICommunityObserver observer) {
        // Duplicates, judged by equals, are ignored so an observer gets each event once.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    /**
     * 取消订阅
     *
     * @param observer 观察者
     */
    public void unsubscribe(ICommunityObserver observer) {
        // Removing an observer that is not subscribed does nothing.
        observers.remove(observer);
    }

    public void connect(String address) {
        // Does nothing before the service is bound; remote failures are printed and swallowed.
        if (mCommand != null) {
            try {
                mCommand.connect(address);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void write(byte[] requestData) {
        // When the service has no GATT connection it throws, and that exception ends here as a
        // printed stack trace.
        if (mCommand != null) {
            try {
                mCommand.write(requestData);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void read() {
        // Same no-op and error handling as write.
        if (mCommand != null) {
            try {
                mCommand.read();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void loadState() {
        // The reply arrives through onNotify, which caches the state and then requests the profile
        // pages.
        write(new ReadStatePacket().pack());
    }

    public DeviceState getDeviceState() {
        // Null before the first state reply and after a disconnect.
        return mState;
    }

    public DeviceProfile getDeviceProfile() {
        // Null until all three profile pages have arrived. Volatile, so a reader on another thread
        // sees the fully unpacked object.
        return mProfile;
    }

}
