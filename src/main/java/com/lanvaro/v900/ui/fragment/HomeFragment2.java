/*
 * Shows and edits a connected device's profile for the current mode: steering angle, sensitivity,
 * vibration and key mappings across wheel, pedal and lever views. User actions only send packets
 * through the CommunityClient singleton, and the screen changes when the observer's onNotify gets
 * the device's reply. That reply rewrites the mode, the bars and the keymap that all three mapping
 * views share. The observer is attached in onResume and removed in onPause, so replies that arrive
 * while paused are not applied. A WriteEvent arriving through EventBus sets needRefresh so that
 * the next resume reloads the device state.
 */
package com.lanvaro.v900.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.lanvaro.v900.R;
import com.lanvaro.v900.constant.KeyTable;
import com.lanvaro.v900.constant.ProtocolCons;
import com.lanvaro.v900.eventbus.WriteEvent;
import com.lanvaro.v900.service.CommunityClient;
import com.lanvaro.v900.service.CommunityObserver;
import com.lanvaro.v900.service.CommunityService;
import com.lanvaro.v900.service.ICommunityObserver;
import com.lanvaro.v900.service.packet.IRespPacket;
import com.lanvaro.v900.service.packet.ReadProfilePacket;
import com.lanvaro.v900.service.packet.ReadStatePacket;
import com.lanvaro.v900.service.packet.ResetProfilePacket;
import com.lanvaro.v900.service.packet.UpdateAnglePacket;
import com.lanvaro.v900.service.packet.UpdateLeverPacket;
import com.lanvaro.v900.service.packet.UpdateMappingPacket;
import com.lanvaro.v900.service.packet.UpdateModePacket;
import com.lanvaro.v900.service.packet.UpdatePedalPacket;
import com.lanvaro.v900.service.packet.UpdateSensitivityPacket;
import com.lanvaro.v900.service.packet.UpdateVibratePacket;
import com.lanvaro.v900.ui.adapter.ModeAdapter;
import com.lanvaro.v900.ui.bean.DeviceProfile;
import com.lanvaro.v900.ui.bean.DeviceState;
import com.lanvaro.v900.ui.widget.LeverMappingView;
import com.lanvaro.v900.ui.widget.OnMappingSelectedListener;
import com.lanvaro.v900.ui.widget.PedalMappingView;
import com.lanvaro.v900.ui.widget.PopupKeyboard;
import com.lanvaro.v900.ui.widget.ProgressSeekBar2;
import com.lanvaro.v900.ui.widget.SectionSeekBar2;
import com.lanvaro.v900.ui.widget.WheelMappingView;
import com.lanvaro.v900.utils.ProtocolTools;
import com.lanvaro.v900.utils.ScreenUtil;

import java.util.Arrays;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

public class HomeFragment2 extends BaseFragment implements OnMappingSelectedListener {
    private View root;
    private TextView tv_bt_disconnect;
    private TextView tv_open;
    private TwinklingRefreshLayout refresh_layout;
    private TextView tv_mode;
    private TextView tv_angle_label;
    private ProgressSeekBar2 psb_angle;
    private SectionSeekBar2 ssb_sense;
    private SectionSeekBar2 ssb_vibrate;
    private WheelMappingView map_wheel;
    private PedalMappingView map_pedal;
    private LeverMappingView map_lever;

    /**
     * Physical code last picked in a mapping view, or -1 until onSelected runs; it is the source
     * code of every UpdateMappingPacket sent from the keyboard popup.
     */
    private int selectedCode = -1;
    /**
     * Every outgoing packet is built with this value, and only a ReadStatePacket reply replaces
     * it, so picking a mode in the popup does not change it by itself.
     */
    private int mode = ProtocolCons.Mode.MODE_PC_DINPUT;
    private String[] modes;
    private PopupWindow popupMode;
    private NestedScrollView scrollView;
    /**
     * One instance is handed to all three mapping views, so a put here shows in each view after
     * invalidate; entries are added or overwritten but never removed.
     */
    private SparseIntArray keymap = new SparseIntArray();
    /**
     * Set by onSaveEvent, checked in onResume, and cleared only when profile index 2 arrives, so
     * every resume reloads the state until that happens.
     */
    private boolean needRefresh = false;

    /**
     * Set by state 1 and cleared by any other state.
     */
    private boolean connecting;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime rather than the resumed period, so
        // onSaveEvent can still run while the fragment is paused or its view is gone; it only sets
        // a flag.
        EventBus.getDefault().register(this);
        modes = getResources().getStringArray(R.array.pc_mode);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    int getLayoutRes() {
        return R.layout.fragment_home_v2;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        this.root = view;
        refresh_layout = view.findViewById(R.id.refresh_layout);
        final ProgressLayout layout = new ProgressLayout(view.getContext());
        layout.setProgressBackgroundColorSchemeResource(R.color.colorMainDark);
        layout.setColorSchemeResources(R.color.colorMappingText);
        refresh_layout.setHeaderView(layout);
        refresh_layout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Without a device state nothing is sent. While connecting the header stays until a
                // state 0 change or a completed profile read calls finishRefreshing; otherwise it
                // goes at once.
                if (CommunityClient.getInstance().getDeviceState() != null) {
                    CommunityClient.getInstance().write(new ReadProfilePacket(mode, 0).pack());
                } else if (!connecting) {
                    refreshLayout.finishRefreshing();
                }
            }
        });
        tv_bt_disconnect = view.findViewById(R.id.tv_bt_disconnect);
        tv_open = view.findViewById(R.id.tv_open);
        tv_open.setOnClickListener(v -> {
            startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
        });
        tv_mode = view.findViewById(R.id.tv_mode);
        tv_mode.setOnClickListener(v -> showModePopup());
        view.findViewById(R.id.tv_reset).setOnClickListener(v -> {
            CommunityClient.getInstance().write(new ResetProfilePacket(mode).pack());
        });
        tv_angle_label = view.findViewById(R.id.tv_angle_label);
        psb_angle = view.findViewById(R.id.psb_angle);
        // The angle bar covers 90 to 900, and each change writes the new value at once, tagged
        // with the mode currently held in the field.
        psb_angle.setMin(90);
        psb_angle.setMax(900);
        psb_angle.setSuffix("°");
        psb_angle.setOnSeekBarChangeListener(progress -> {
            Timber.d("Progress : %s", progress);
            CommunityClient.getInstance().write(new UpdateAnglePacket(mode, progress).pack());
        });
        ssb_sense = view.findViewById(R.id.ssb_sense);
        ssb_sense.setLabels(getResources().getStringArray(R.array.sensitivity_label));
        ssb_sense.setOnSeekBarChangeListener(sensitivity -> {
            CommunityClient.getInstance().write(new UpdateSensitivityPacket(mode, sensitivity).pack());
        });
        ssb_vibrate = view.findViewById(R.id.ssb_vibrate);
        ssb_vibrate.setLabels(getResources().getStringArray(R.array.vibrate_label));
        ssb_vibrate.setOnSeekBarChangeListener(vibrate -> {
            CommunityClient.getInstance().write(new UpdateVibratePacket(mode, vibrate).pack());
        });
        this.map_wheel = view.findViewById(R.id.map_wheel);
        map_pedal = view.findViewById(R.id.map_pedal);
        map_lever = view.findViewById(R.id.map_lever);
        // Passing the same SparseIntArray to all three views is what lets onNotify update every
        // view with a single put.
        map_wheel.setKeymap(keymap);
        map_pedal.setKeymap(keymap);
        map_lever.setKeymap(keymap);
        // Each view reports a tapped key through onSelected on this fragment.
        map_wheel.setOnMappingSelectedListener(this);
        map_pedal.setOnMappingSelectedListener(this);
        map_lever.setOnMappingSelectedListener(this);
        scrollView = view.findViewById(R.id.scrollView);
    }

    private void showModePopup() {
        // The popup is built on the first click and then reused, so its width is fixed to
        // tv_mode's width at that first click.
        if (popupMode == null) {
            View content = LayoutInflater.from(root.getContext()).inflate(R.layout.sp_mode_layout, null, false);
            RecyclerView rvMode = content.findViewById(R.id.rv_mode);
            ModeAdapter adapter = new ModeAdapter(Arrays.asList(modes));
            rvMode.setAdapter(adapter);
            adapter.setItemClickListener((view, position) -> {
                // Position 0 selects mode 1 and any other position selects mode 2. The mode field
                // stays as it is until the device reports its new state.
                UpdateModePacket pack = new UpdateModePacket(position == 0 ? ProtocolCons.Mode.MODE_PC_DINPUT : ProtocolCons.Mode.MODE_PC_XINPUT);
                CommunityClient.getInstance().write(pack.pack());
                tv_mode.setText(modes[position]);
                popupMode.dismiss();
            });
            popupMode = new PopupWindow(content, tv_mode.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupMode.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupMode.setFocusable(true);
            popupMode.setTouchable(true);
            popupMode.setOutsideTouchable(true);

        }
        if (!popupMode.isShowing()) {
            // The negative y offset of one tv_mode height places the popup over tv_mode instead of
            // below it.
            popupMode.showAsDropDown(tv_mode, 0, -tv_mode.getHeight());
        }
    }

    private void showPopupKeyboard() {
        // A new keyboard is created for each selection and built for the current mode.
        PopupKeyboard windowKeyboard = new PopupKeyboard(getContext(), mode);
        windowKeyboard.setCallback(code -> {
            // The reserved key maps the selected key back to its own code (HL -> L1, HR -> R1)
            if (code == KeyTable.Function.KEYCODE_RESERVED) {
                code = selectedCode;
                if (selectedCode == KeyTable.Wheel.KEYCODE_HL)
                    code = KeyTable.Wheel.KEYCODE_L1;
                if (selectedCode == KeyTable.Wheel.KEYCODE_HR)
                    code = KeyTable.Wheel.KEYCODE_R1;
            }
            // The keymap is not changed here; it is updated only when the device echoes the
            // UpdateMappingPacket back to onNotify.
            CommunityClient.getInstance().write(new UpdateMappingPacket(mode, selectedCode, code).pack());
        });
        windowKeyboard.showAtLocation(this.getView(), Gravity.BOTTOM, 0, 0);
        // The dismiss listener undoes the upward shift applied just below.
        windowKeyboard.setOnDismissListener(() -> {
            scrollView.setTranslationY(0);
        });
        // The scroll content is moved up 300 dp while the keyboard is open and returns to 0 on
        // dismiss.
        scrollView.setTranslationY(-(int) ScreenUtil.getDpValue(getContext(), 300f));
    }

    @Override
    public void onSelected(int code) {
        // The code is stored before the keyboard opens because the keyboard callback reads
        // selectedCode when it builds the packet.
        this.selectedCode = code;
        map_wheel.setSelectedCode(code);
        map_pedal.setSelectedCode(code);
        map_lever.setSelectedCode(code);
        showPopupKeyboard();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The observer is attached before loadState is called, so the resulting ReadStatePacket
        // and profile replies reach this fragment.
        CommunityClient.getInstance().subscribe(observer);
        if (needRefresh)
            CommunityClient.getInstance().loadState();
    }

    @Override
    public void onPause() {
        super.onPause();
        CommunityClient.getInstance().unsubscribe(observer);
    }

    private ICommunityObserver observer = new CommunityObserver() {
        @Override
        public void onStateChange(int state, String name, String address) {
            // State 1 starts the refresh header, state 0 stops it and shows the disconnect and
            // open-settings views again, and state 2 hides them.
            connecting = state == CommunityService.STATE_CONNECTING;
            if (state == CommunityService.STATE_CONNECTING)
                refresh_layout.startRefresh();
            if (state == CommunityService.STATE_DISCONNECTED) {
                refresh_layout.finishRefreshing();
                tv_bt_disconnect.setVisibility(View.VISIBLE);
                tv_open.setVisibility(View.VISIBLE);
            }
            if (state == CommunityService.STATE_CONNECTED) {
                tv_bt_disconnect.setVisibility(View.GONE);
                tv_open.setVisibility(View.GONE);
            }
        }

        @Override
        public void onNotify(IRespPacket resp) {
            // The values are taken from the client's cached DeviceState rather than from the
            // packet itself. The arrow drawable appears only for the two PC modes, which are the
            // only choices the popup sends.
            if (resp instanceof ReadStatePacket) {
                DeviceState deviceState = CommunityClient.getInstance().getDeviceState();
                mode = deviceState.mode;
                tv_mode.setText(ProtocolTools.getModeText(mode));
                tv_mode.setCompoundDrawablesWithIntrinsicBounds(0, 0, mode == ProtocolCons.Mode.MODE_PC_DINPUT || mode == ProtocolCons.Mode.MODE_PC_XINPUT ? R.drawable.ic_home_mode_arrow : 0, 0);
                // The angle label and bar are shown only when angleMode is 1.
                tv_angle_label.setVisibility(deviceState.angleMode == 1 ? View.VISIBLE : View.GONE);
                psb_angle.setVisibility(deviceState.angleMode == 1 ? View.VISIBLE : View.GONE);
                map_wheel.setMode(mode);
                map_pedal.setMode(mode);
                map_lever.setMode(mode);
            }
            // A profile reply is applied only at index 2. Values are clamped to the bar ranges
            // (angle at most 900, sensitivity at most 2, vibrate at most 3), so a stored angle of
            // 1080 displays as 900.
            if (resp instanceof ReadProfilePacket && ((ReadProfilePacket) resp).getIndex() == 2) {
                needRefresh = false;
                DeviceProfile profile = CommunityClient.getInstance().getDeviceProfile();
                psb_angle.setProgress(Math.min(profile.getAngle(), 900));
                ssb_sense.setProgress(Math.min(profile.getSensitivity(), 2));
                ssb_vibrate.setProgress(Math.min(profile.getVibrate(), 3));
                // Profile entries are merged into the keymap, so keys missing from the profile
                // keep their earlier mappings.
                for (Map.Entry<Integer, Integer> entry : profile.getKeymap().entrySet()) {
                    keymap.put(entry.getKey(), entry.getValue());
                }

                map_wheel.invalidate();
                map_pedal.invalidate();
                map_lever.invalidate();
                // This is where the header started by a pull, by state 1 or by a reset normally
                // goes away.
                refresh_layout.finishRefreshing();
            }
            // A mode, pedal or lever change can alter the state, so the state is reloaded and the
            // ReadStatePacket branch runs again.
            if (resp instanceof UpdateModePacket || resp instanceof UpdatePedalPacket || resp instanceof UpdateLeverPacket) {
                CommunityClient.getInstance().loadState();
            }
            if (resp instanceof UpdateMappingPacket) {
                UpdateMappingPacket pack = (UpdateMappingPacket) resp;
                // The echoed pair is stored as physical code to function code, and then all three
                // views are redrawn.
                keymap.put(pack.getPhyCode(), pack.getFuncCode());
                map_wheel.invalidate();
                map_pedal.invalidate();
                map_lever.invalidate();
            }
            if (resp instanceof UpdateSensitivityPacket) {
                UpdateSensitivityPacket pack = (UpdateSensitivityPacket) resp;
                ssb_sense.setProgress(pack.getSensitivity());
            }
            if (resp instanceof UpdateVibratePacket) {
                UpdateVibratePacket pack = (UpdateVibratePacket) resp;
                ssb_vibrate.setProgress(pack.getVibrate());
            }
            if (resp instanceof UpdateAnglePacket) {
                UpdateAnglePacket pack = (UpdateAnglePacket) resp;
                tv_angle_label.setVisibility(pack.getAngleMode() == 1 ? View.VISIBLE : View.GONE);
                psb_angle.setVisibility(pack.getAngleMode() == 1 ? View.VISIBLE : View.GONE);
                psb_angle.setProgress(pack.getAngle());
                // The angle is also written into the cached profile so that the profile matches
                // the bar.
                CommunityClient.getInstance().getDeviceProfile().setAngle(pack.getAngle());
            }
            if (resp instanceof ResetProfilePacket) {
                // Only the refresh header is shown here; it is cleared by profile index 2 or by a
                // state 0 change.
                refresh_layout.startRefresh();
            }
        }
    };

    @Subscribe
    public void onSaveEvent(WriteEvent event) {
        needRefresh = true;
    }

}
