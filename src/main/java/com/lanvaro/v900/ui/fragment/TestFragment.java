/*
 * Shows a live test of the device's inputs. While the fragment is resumed and visible it sends
 * SwitchTestPacket(true) to start the stream, and it sends SwitchTestPacket(false) when paused or
 * hidden. Each cmd 3 reply whose body differs from the previous one is unpacked into testData. The
 * wheel angle and three pedal values go to read-only bars with a maximum of 255 in the list
 * header. The pedal and gear values decide the pressed flags in testData's press map, which the
 * adapter reads for its wheel, pedal and lever key groups. A connection state change sets the
 * title and rebuilds those groups.
 */
package com.lanvaro.v900.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.headerfooter.songhang.library.SmartRecyclerAdapter;
import com.lanvaro.v900.R;
import com.lanvaro.v900.constant.KeyTable;
import com.lanvaro.v900.service.CommunityClient;
import com.lanvaro.v900.service.CommunityObserver;
import com.lanvaro.v900.service.CommunityService;
import com.lanvaro.v900.service.ICommunityObserver;
import com.lanvaro.v900.service.packet.IRespPacket;
import com.lanvaro.v900.service.packet.SwitchTestPacket;
import com.lanvaro.v900.ui.adapter.TestComponentAdapter;
import com.lanvaro.v900.ui.bean.ComponentItem;
import com.lanvaro.v900.ui.bean.DeviceProfile;
import com.lanvaro.v900.ui.bean.TestData;
import com.lanvaro.v900.ui.widget.ListSpaceDivide;
import com.lanvaro.v900.ui.widget.ProgressSeekBar;
import com.lanvaro.v900.utils.ProtocolTools;
import com.lanvaro.v900.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

public class TestFragment extends BaseFragment {
    private RecyclerView rv_component;
    private TextView tv_title;
    /**
     * The same list goes to the adapter, and initData clears and refills it in place so the
     * adapter keeps seeing this instance.
     */
    private List<ComponentItem> components;
    private TestComponentAdapter adapter;
    /**
     * A new instance is made for each view, and its press map is given to the adapter once, so
     * later puts show up at the next notifyDataSetChanged.
     */
    private TestData testData;
    private ProgressSeekBar psb_wheel;
    private ProgressSeekBar psb_clutch;
    private ProgressSeekBar psb_brake;
    private ProgressSeekBar psb_acc;
    /**
     * Starts as null with each view, so the first non-null body always differs and is shown.
     * Equal bodies skip the redraw.
     */
    private byte[] lastBody;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        testData = new TestData();
        lastBody = null;

        components = new ArrayList<>();
        tv_title = view.findViewById(R.id.tv_title);
        rv_component = view.findViewById(R.id.rv_component);

        adapter = new TestComponentAdapter(components, getContext());
        adapter.setPressMap(testData.getPressMap());
        // The keymap comes from the cached profile only when one exists; this file never sets it
        // again after the view is created.
        DeviceProfile deviceProfile = CommunityClient.getInstance().getDeviceProfile();
        if (deviceProfile != null)
            adapter.setKeymap(deviceProfile.getKeymap());
        View head = LayoutInflater.from(view.getContext()).inflate(R.layout.head_test, null);
        psb_wheel = head.findViewById(R.id.psb_wheel);
        // Each bar runs from 0 to 255 and cannot be dragged, so it only displays values.
        psb_wheel.setMax(255);
        psb_wheel.setDraggable(false);
        psb_clutch = head.findViewById(R.id.psb_clutch);
        psb_clutch.setMax(255);
        psb_clutch.setDraggable(false);
        psb_brake = head.findViewById(R.id.psb_brake);
        psb_brake.setMax(255);
        psb_brake.setDraggable(false);
        psb_acc = head.findViewById(R.id.psb_acc);
        psb_acc.setMax(255);
        psb_acc.setDraggable(false);
        // The bars live in a header view that wraps the component adapter, not in the list items.
        SmartRecyclerAdapter recyclerAdapter = new SmartRecyclerAdapter(adapter);
        recyclerAdapter.setHeaderView(head);
        rv_component.setAdapter(recyclerAdapter);
        ListSpaceDivide divide = new ListSpaceDivide((int) ScreenUtil.getDpValue(view.getContext(), 10));
        divide.setMarginTop(true);
        divide.setMarginBottom(true);
        rv_component.addItemDecoration(divide);
        initData();
    }

    private void initData() {
        // Clearing first keeps repeated calls, one per state change, from adding duplicate groups.
        components.clear();
        // Three groups are added in order: wheel keys split into two lists, bottom pedal keys in
        // one list, and lever keys split into two lists.
        ComponentItem wheelItem = new ComponentItem(1);
        for (int key : ProtocolTools.DINPUT_WHEEL_LEFT)
            wheelItem.getList1().add(key);
        for (int key : ProtocolTools.DINPUT_WHEEL_RIGHT)
            wheelItem.getList2().add(key);
        components.add(wheelItem);

        ComponentItem bottomPedalItem = new ComponentItem(2);
        for (int key : ProtocolTools.PEDAL_BOTTOM)
            bottomPedalItem.getList1().add(key);
        components.add(bottomPedalItem);

        ComponentItem leverItem = new ComponentItem(3);
        for (int key : ProtocolTools.SIX_LEVER_LEFT)
            leverItem.getList1().add(key);
        for (int key : ProtocolTools.SIX_LEVER_RIGHT)
            leverItem.getList2().add(key);
        components.add(leverItem);
    }

    @Override
    public void onResume() {
        super.onResume();
        CommunityClient.getInstance().subscribe(observer);
        // Paired with onPause and onHiddenChanged, so hiding the fragment without pausing also
        // stops the stream, and resuming while hidden does not start it.
        if (!isHidden())
            CommunityClient.getInstance().write(new SwitchTestPacket(true).pack());
    }

    @Override
    public void onPause() {
        super.onPause();
        // On pause the stream is stopped whether or not the fragment is hidden.
        CommunityClient.getInstance().unsubscribe(observer);
        CommunityClient.getInstance().write(new SwitchTestPacket(false).pack());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden)
            CommunityClient.getInstance().write(new SwitchTestPacket(false).pack());
        else
            CommunityClient.getInstance().write(new SwitchTestPacket(true).pack());
    }

    private ICommunityObserver observer = new CommunityObserver() {
        @Override
        public void onStateChange(int state, String name, String address) {
            // The title tells apart only the disconnected state and any other state.
            tv_title.setText(state == CommunityService.STATE_DISCONNECTED ? R.string.home_title_disconnected : R.string.home_title_connected);
            initData();
        }

        @Override
        public void onNotify(IRespPacket resp) {
            if (resp instanceof SwitchTestPacket) {
                SwitchTestPacket pack = (SwitchTestPacket) resp;
                // Only cmd 3 carries readings; other SwitchTestPacket replies are ignored.
                if (pack.getCmd() == 3) {
                    byte[] body = pack.getBody();
                    // Arrays.equals treats a null lastBody as different from any non-null body, so
                    // the first reading after the view is created is always shown.
                    if (!Arrays.equals(lastBody, body)) {
                        testData.unpack(body);
                        Timber.d(testData.toString());
                        psb_wheel.setProgress(testData.getAngle());
                        psb_clutch.setProgress(testData.getClutch());
                        psb_brake.setProgress(testData.getBrake());
                        psb_acc.setProgress(testData.getAcc());
                        // pedal keys are pressed while their value is above zero
                        testData.getPressMap().put(KeyTable.Wheel.KEYCODE_ACCELERATOR, testData.getAcc() > 0);
                        testData.getPressMap().put(KeyTable.Wheel.KEYCODE_BRAKE, testData.getBrake() > 0);
                        testData.getPressMap().put(KeyTable.Wheel.KEYCODE_CLUTCH, testData.getClutch() > 0);
                        // gear keys are pressed when the gear level matches
                        testData.getPressMap().put(KeyTable.Wheel.KEYCODE_GEAR_R, testData.getGearLevel() == 255);
                        // Gear 255 maps to GEAR_R and gears 1 to 6 map to GEAR_1 to GEAR_6. For
                        // example, gear 4 presses only GEAR_4, and gear 0 leaves all seven released.
                        testData.getPressMap().put(KeyTable.Wheel.KEYCODE_GEAR_1, testData.getGearLevel() == 1);
                        testData.getPressMap().put(KeyTable.Wheel.KEYCODE_GEAR_2, testData.getGearLevel() == 2);

                        testData.getPressMap().put(KeyTable.Wheel.KEYCODE_GEAR_3, testData.getGearLevel() == 3);
                        testData.getPressMap().put(KeyTable.Wheel.KEYCODE_GEAR_4, testData.getGearLevel() == 4);
                        testData.getPressMap().put(KeyTable.Wheel.KEYCODE_GEAR_5, testData.getGearLevel() == 5);
                        testData.getPressMap().put(KeyTable.Wheel.KEYCODE_GEAR_6, testData.getGearLevel() == 6);
                        // One redraw is done per changed body, after all nine press flags are set.
                        adapter.notifyDataSetChanged();
                    }
                    // The body is stored even when it matched, so each packet is compared with the
                    // one just before it.
                    lastBody = body;
                }
            }
        }
    };

    @Override
    int getLayoutRes() {
        return R.layout.fragment_test;
    }
}
