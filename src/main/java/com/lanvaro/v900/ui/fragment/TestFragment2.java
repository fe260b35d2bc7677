/*
 * Shows live readings from the connected device: a steering angle bar, three pedal bars and three
 * mapping views that light up pressed keys. In onResume the fragment registers an observer on the
 * CommunityClient singleton. If the fragment is not hidden, it then writes a packed
 * SwitchTestPacket(true). Pausing or hiding writes SwitchTestPacket(false). Each SwitchTestPacket
 * with command 3 is unpacked into one TestData. That object's press map is the same object held by
 * all three mapping views, so filling it and calling invalidate is enough to redraw the
 * highlights. The views are found in onViewCreated, which runs before onResume, so they exist by
 * the time notifications arrive.
 */
package com.lanvaro.v900.ui.fragment;

import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanvaro.v900.R;
import com.lanvaro.v900.constant.KeyTable;
import com.lanvaro.v900.constant.ProtocolCons;
import com.lanvaro.v900.service.CommunityClient;
import com.lanvaro.v900.service.CommunityObserver;
import com.lanvaro.v900.service.ICommunityObserver;
import com.lanvaro.v900.service.packet.IRespPacket;
import com.lanvaro.v900.service.packet.SwitchTestPacket;
import com.lanvaro.v900.ui.bean.DeviceProfile;
import com.lanvaro.v900.ui.bean.TestData;
import com.lanvaro.v900.ui.widget.AngleSeekBar;
import com.lanvaro.v900.ui.widget.LeverMappingView;
import com.lanvaro.v900.ui.widget.PedalMappingView;
import com.lanvaro.v900.ui.widget.ProgressSeekBar2;
import com.lanvaro.v900.ui.widget.WheelMappingView;

import java.util.Arrays;
import java.util.Map;

import timber.log.Timber;

public class TestFragment2 extends BaseFragment {

    /**
     * Holds the most recently unpacked readings. Its press map is passed by reference to every
     * mapping view, so entries written here show up in their next draw.
     */
    private TestData testData;
    /**
     * The previous packet body, used to skip unpacking and redrawing when a body repeats. It
     * starts null, so the first non-null body always differs under Arrays.equals.
     */
    private byte[] lastBody;
    private WheelMappingView map_wheel;
    private PedalMappingView map_pedal;
    private LeverMappingView map_lever;
    private ProgressSeekBar2 psb_clutch;
    private ProgressSeekBar2 psb_brake;
    private ProgressSeekBar2 psb_acc;
    private AngleSeekBar psb_angle;
    /**
     * Slot-to-key table copied from the device profile and shared by all three mapping views.
     */
    private SparseIntArray keymap;


    @Override
    int getLayoutRes() {
        return R.layout.fragment_test_v2;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        testData = new TestData();
        keymap = new SparseIntArray();
        psb_angle = view.findViewById(R.id.psb_angle);
        psb_clutch = view.findViewById(R.id.psb_clutch);
        // The pedal bars use a 0 to 255 scale and only display values; the user cannot drag them.
        psb_clutch.setMax(255);
        psb_clutch.setDraggable(false);
        psb_brake = view.findViewById(R.id.psb_brake);
        psb_brake.setMax(255);
        psb_brake.setDraggable(false);
        psb_acc = view.findViewById(R.id.psb_acc);
        psb_acc.setMax(255);
        psb_acc.setDraggable(false);
        // With no profile the keymap stays empty, so the lever view labels each slot with its own
        // code.
        DeviceProfile deviceProfile = CommunityClient.getInstance().getDeviceProfile();
        if (null != deviceProfile) {
            for (Map.Entry<Integer, Integer> entry : deviceProfile.getKeymap().entrySet()) {
                keymap.put(entry.getKey(), entry.getValue());
            }
        }
        map_wheel = view.findViewById(R.id.map_wheel);
        // All three views receive the same press map instance, so one update from the observer
        // reaches each of them.
        map_wheel.setPresses(testData.getPressMap());
        map_wheel.setKeymap(keymap);
        map_wheel.setMode(ProtocolCons.Mode.MODE_PC_DINPUT);
        map_pedal = view.findViewById(R.id.map_pedal);
        map_pedal.setPresses(testData.getPressMap());
        map_pedal.setKeymap(keymap);
        map_lever = view.findViewById(R.id.map_lever);
        map_lever.setPresses(testData.getPressMap());
        map_lever.setKeymap(keymap);
    }

    /**
     * Called with every packet the client delivers while subscribed, between onResume and onPause.
     */
    private ICommunityObserver observer = new CommunityObserver() {
        @Override
        public void onNotify(IRespPacket packet) {
            if (packet instanceof SwitchTestPacket) {
                SwitchTestPacket testPacket = (SwitchTestPacket) packet;
                // Only command 3 is treated as carrying readings; other SwitchTestPacket commands
                // are ignored.
                if (3 == testPacket.getCmd()) {
                    byte[] data = testPacket.getBody();
                    // A body equal to the last one causes no unpack and no redraw.
                    if (!Arrays.equals(lastBody, data)) {
                        testData.unpack(data);
                        Timber.d(testData.toString());
                        psb_angle.setProgress(testData.getAngle());
                        psb_clutch.setProgress(testData.getClutch());
                        psb_brake.setProgress(testData.getBrake());
                        psb_acc.setProgress(testData.getAcc());
                        // pedal keys
                        testData.getPressMap().put(KeyTable.Wheel.KEYCODE_ACCELERATOR, testData.getAcc() > 0);
                        testData.getPressMap().put(KeyTable.Wheel.KEYCODE_BRAKE, testData.getBrake() > 0);
                        testData.getPressMap().put(KeyTable.Wheel.KEYCODE_CLUTCH, testData.getClutch() > 0);
                        // gear lever positions
                        testData.getPressMap().put(KeyTable.Wheel.KEYCODE_GEAR_R, testData.getGearLevel() == 0xff);
                        testData.getPressMap().put(KeyTable.Wheel.KEYCODE_GEAR_1, testData.getGearLevel() == 0x01);
                        testData.getPressMap().put(KeyTable.Wheel.KEYCODE_GEAR_2, testData.getGearLevel() == 0x02);
                        testData.getPressMap().put(KeyTable.Wheel.KEYCODE_GEAR_3, testData.getGearLevel() == 0x03);
                        testData.getPressMap().put(KeyTable.Wheel.KEYCODE_GEAR_4, testData.getGearLevel() == 0x04);
                        testData.getPressMap().put(KeyTable.Wheel.KEYCODE_GEAR_5, testData.getGearLevel() == 0x05);
                        testData.getPressMap().put(KeyTable.Wheel.KEYCODE_GEAR_6, testData.getGearLevel() == 0x06);
                        // The views read the press map only while drawing, so they must be
                        // invalidated after it changes.
                        map_wheel.invalidate();
                        map_pedal.invalidate();
                        map_lever.invalidate();
                    }
                    // Updated even when the body repeats, which keeps the comparison against the
                    // newest packet.
                    lastBody = data;
                }
            }
        }
    };


    @Override
    public void onResume() {
        super.onResume();
        // The observer is subscribed before onVisible writes its request, so a reply that arrives
        // right away is not missed.
        CommunityClient.getInstance().subscribe(observer);
        // A tab hidden behind another one stays off until it is shown.
        if (!isHidden())
            onVisible();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Unsubscribed first, so readings still in flight after the off request are not handled.
        CommunityClient.getInstance().unsubscribe(observer);
        onInvisible();
    }

    /**
     * Does nothing without a device state. The angle range is set before the request is written,
     * so the first reading is scaled with the current profile angle.
     */
    private void onVisible() {
        if (null != CommunityClient.getInstance().getDeviceState()) {
            psb_angle.setMaxValue(CommunityClient.getInstance().getDeviceProfile().getAngle());
            Timber.e("Angle : %s", CommunityClient.getInstance().getDeviceProfile());
            CommunityClient.getInstance().write(new SwitchTestPacket(true).pack());
        }
    }


    /**
     * Sends the off request only while a device state exists.
     */
    private void onInvisible() {
        if (null != CommunityClient.getInstance().getDeviceState()) {
            CommunityClient.getInstance().write(new SwitchTestPacket(false).pack());
        }
    }

    /**
     * Hiding or showing a tab does not pause the fragment, so the same on and off requests are
     * sent from here.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onInvisible();
        } else {
            onVisible();
        }
    }
}
