/*
 * Edits one wheel profile (steering angle, sensitivity, vibration, controller mode and button
 * keymap), starting either from a blank profile or from a stored ProfileEntity passed in the
 * intent. It can store the profile locally and push it to the connected device. onCreate reads the
 * intent, binds the widgets and fills them from the profile. A mapping view reports a tapped
 * control through onSelected, which opens a key picker that writes into both the profile's map and
 * a local SparseIntArray. Apply packs the profile and sends it in three pieces, each sent only
 * after the observer sees a reply carrying the previous piece's checksum; after the last piece the
 * device mode may be switched and the profile saved. The observer is registered only between
 * onStart and onStop, so replies that arrive while the activity is stopped are not seen.
 */
package com.lanvaro.v900.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaro.v900.R;
import com.lanvaro.v900.app.PxnApp;
import com.lanvaro.v900.constant.BundleKeys;
import com.lanvaro.v900.constant.Consoles;
import com.lanvaro.v900.constant.KeyTable;
import com.lanvaro.v900.constant.ProtocolCons;
import com.lanvaro.v900.eventbus.SaveEvent;
import com.lanvaro.v900.eventbus.WriteEvent;
import com.lanvaro.v900.service.CommunityClient;
import com.lanvaro.v900.service.CommunityObserver;
import com.lanvaro.v900.service.ICommunityObserver;
import com.lanvaro.v900.service.packet.IRespPacket;
import com.lanvaro.v900.service.packet.UpdateModePacket;
import com.lanvaro.v900.service.packet.WriteProfilePacket;
import com.lanvaro.v900.ui.adapter.ModeAdapter;
import com.lanvaro.v900.ui.bean.DeviceProfile;
import com.lanvaro.v900.ui.bean.ProfileEntity;
import com.lanvaro.v900.ui.dialog.CommonAlertDialog;
import com.lanvaro.v900.ui.dialog.CommonInputDialog;
import com.lanvaro.v900.ui.dialog.DialogInterface;
import com.lanvaro.v900.ui.widget.LeverMappingView;
import com.lanvaro.v900.ui.widget.OnMappingSelectedListener;
import com.lanvaro.v900.ui.widget.PedalMappingView;
import com.lanvaro.v900.ui.widget.PopupKeyboard;
import com.lanvaro.v900.ui.widget.ProgressSeekBar2;
import com.lanvaro.v900.ui.widget.SectionSeekBar2;
import com.lanvaro.v900.ui.widget.WheelMappingView;
import com.lanvaro.v900.utils.CRC16;
import com.lanvaro.v900.utils.HexDump;
import com.lanvaro.v900.utils.Tools;

import java.util.Arrays;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class ProfileActivity2 extends AppCompatActivity implements OnMappingSelectedListener, View.OnClickListener {

    /**
     * Console id of the profile, taken from the stored entity or, for a new profile, from the
     * intent with PC as the default; it picks the mode list and the fallback mode.
     */
    private int console;
    /**
     * True when no stored entity came in the intent; saving then asks for a name first, and
     * initData chooses a starting mode.
     */
    private boolean newly;
    private ProfileEntity bean;
    private DeviceProfile profile;
    /**
     * Packed profile bytes for the current apply; sendPiece reads 40 bytes of it across three
     * pieces.
     */
    private byte[] profileData;
    /**
     * CRC16 of the last packet written; the observer compares the device's reply against it to
     * confirm that piece.
     */
    private int chksum;
    /**
     * Number of the piece in flight, 0 to 2; reset to 0 on each apply.
     */
    private int index;
    private String[] modes;
    private PopupWindow popupMode;
    private CommonInputDialog inputDialog;
    /**
     * Control code last tapped in a mapping view; the key picker callback maps this code to the
     * chosen key.
     */
    private int selectedCode;
    private CommonAlertDialog saveDialog;
    /**
     * Keymap handed to all three mapping views; every key pick updates it together with the
     * profile's own map.
     */
    private SparseIntArray keymap = new SparseIntArray();

    private TextView tv_mode;
    private ProgressSeekBar2 psb_angle;
    private SectionSeekBar2 ssb_sense;
    private SectionSeekBar2 ssb_vibrate;
    private WheelMappingView map_wheel;
    private PedalMappingView map_pedal;
    private LeverMappingView map_lever;

    private ICommunityObserver observer = new CommunityObserver() {

        @Override
        public void onNotify(IRespPacket packet) {
            if (packet instanceof WriteProfilePacket) {
                WriteProfilePacket writePacket = (WriteProfilePacket) packet;
                // A reply with any other checksum is ignored, so the chain advances only on a
                // confirmed piece.
                if (writePacket.getChksum() == chksum) {

                    Timber.d("包%s校验成功", writePacket.getIndex());
                    // Pieces 0 and 1 are followed by the next piece; after piece 2 the transfer is
                    // complete.
                    if (index < 2) {
                        index++;
                        sendPiece();
                    } else {
                        //所有分包写入完成后，使设备模式与配置模式保持一致
                        if (CommunityClient.getInstance().getDeviceState().mode == ProtocolCons.Mode.MODE_PC_DINPUT && bean.getMode() == ProtocolCons.Mode.MODE_PC_XINPUT) {
                            CommunityClient.getInstance().write(new UpdateModePacket(ProtocolCons.Mode.MODE_PC_XINPUT).pack());
                            EventBus.getDefault().post(new WriteEvent());
                        }
                        if (CommunityClient.getInstance().getDeviceState().mode == ProtocolCons.Mode.MODE_PC_XINPUT && bean.getMode() == ProtocolCons.Mode.MODE_PC_DINPUT) {
                            CommunityClient.getInstance().write(new UpdateModePacket(ProtocolCons.Mode.MODE_PC_DINPUT).pack());
                            EventBus.getDefault().post(new WriteEvent());
                        }
                        // A new profile needs a name before it is stored, so the input dialog
                        // calls save only after a name is entered.
                        if (newly) {
                            showInputDialog();
                        } else {
                            save();
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_v2);
        // Order matters: getExtra sets profile and console, initView binds the widgets, and
        // initData then reads both.
        getExtra();
        initView();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        CommunityClient.getInstance().subscribe(observer);
    }

    @Override
    protected void onStop() {
        super.onStop();
        CommunityClient.getInstance().unsubscribe(observer);
    }

    private void getExtra() {
        Intent intent = getIntent();
        if (intent.hasExtra(BundleKeys.PROFILE_BEAN)) {
            bean = (ProfileEntity) intent.getSerializableExtra(BundleKeys.PROFILE_BEAN);
            if (bean != null) {
                console = bean.getConsole();
                // The stored profile is a JSON string; it is parsed into the DeviceProfile that
                // this screen edits in place.
                profile = Tools.gson.fromJson(bean.getProfile(), DeviceProfile.class);
                Timber.d("profile : %s", Tools.gson.toJson(bean));
                return;
            }
        }
        // Reached when there is no entity extra or it deserializes to null; the console then falls
        // back to PC.
        console = getIntent().getIntExtra(BundleKeys.PROFILE_CONSOLE, Consoles.PC.getId());
        newly = true;
        bean = new ProfileEntity();
        bean.setName("");
        bean.setImg("");
        bean.setConsole(this.console);
        profile = new DeviceProfile();
    }

    private void initView() {
        tv_mode = findViewById(R.id.tv_mode);
        tv_mode.setOnClickListener(this);
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);
        findViewById(R.id.tv_apply).setOnClickListener(this);
        psb_angle = findViewById(R.id.psb_angle);
        psb_angle.setMax(900);
        ssb_sense = findViewById(R.id.ssb_sense);
        ssb_sense.setLabels(getResources().getStringArray(R.array.sensitivity_label));
        ssb_vibrate = findViewById(R.id.ssb_vibrate);
        ssb_vibrate.setLabels(getResources().getStringArray(R.array.vibrate_label));
        map_wheel = findViewById(R.id.map_wheel);
        map_pedal = findViewById(R.id.map_pedal);
        map_lever = findViewById(R.id.map_lever);
        map_wheel.setOnMappingSelectedListener(this);
        map_pedal.setOnMappingSelectedListener(this);
        map_lever.setOnMappingSelectedListener(this);
    }

    private void initData() {
        psb_angle.setProgress(profile.getAngle());
        ssb_sense.setProgress(profile.getSensitivity());
        ssb_vibrate.setProgress(profile.getVibrate());
        if (this.console == Consoles.XBOX_ONE.getId()) {
            modes = getResources().getStringArray(R.array.xone_mode);
        } else if (this.console == Consoles.PS3.getId()) {
            modes = getResources().getStringArray(R.array.ps3_mode);
        } else if (this.console == Consoles.PS4.getId()) {
            modes = getResources().getStringArray(R.array.ps4_mode);
        } else if (this.console == Consoles.SWITCH.getId()) {
            modes = getResources().getStringArray(R.array.switch_mode);
        } else {
            modes = getResources().getStringArray(R.array.pc_mode);
        }
        // A new profile takes the device's current mode when a device state exists; otherwise it
        // gets a per-console default, with PC DInput for any console not listed, e.g. PS4 gives
        // MODE_PS4_WHEEL.
        if (newly) {
            if (CommunityClient.getInstance().getDeviceState() != null) {
                bean.setMode(CommunityClient.getInstance().getDeviceState().mode);
            } else {
                bean.setMode(ProtocolCons.Mode.MODE_PC_DINPUT);
                if (console == Consoles.PS3.getId()) {
                    bean.setMode(ProtocolCons.Mode.MODE_PS3_HID);
                }
                if (console == Consoles.PS4.getId()) {
                    bean.setMode(ProtocolCons.Mode.MODE_PS4_WHEEL);
                }
                if (console == Consoles.SWITCH.getId()) {
                    bean.setMode(ProtocolCons.Mode.MODE_SWITCH_PRO);
                }
                if (console == Consoles.XBOX_ONE.getId()) {
                    bean.setMode(ProtocolCons.Mode.MODE_XBOX_ONE_WHEEL);
                }
            }
        }
        // Mode values are 1-based positions in R.array.mode: mode 1 shows entry 0.
        tv_mode.setText(getResources().getStringArray(R.array.mode)[bean.getMode() - 1]);
        // Copies the stored map into the SparseIntArray that is passed to the views next.
        for (Map.Entry<Integer, Integer> entry : profile.getKeymap().entrySet()) {
            keymap.put(entry.getKey(), entry.getValue());
        }
        map_wheel.setKeymap(keymap);
        map_pedal.setKeymap(keymap);
        map_lever.setKeymap(keymap);
        map_wheel.setMode(bean.getMode());
        map_pedal.setMode(bean.getMode());
        map_lever.setMode(bean.getMode());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_mode:
                // Switch consoles get no mode choice, so a tap on the label does nothing.
                if (console != Consoles.SWITCH.getId()) {
                    showModePopup();
                }
                break;
            case R.id.tv_save:
                if (newly) {
                    showInputDialog();
                } else {
                    save();
                }
                break;
            case R.id.tv_apply:
                if (CommunityClient.getInstance().getDeviceState() != null) {
                    // Apply continues only when the device itself is in PC DInput or XInput mode;
                    // any other device mode shows a mismatch toast and sends nothing.
                    if (CommunityClient.getInstance().getDeviceState().mode != ProtocolCons.Mode.MODE_PC_DINPUT &&
                            CommunityClient.getInstance().getDeviceState().mode != ProtocolCons.Mode.MODE_PC_XINPUT) {
                        Toast.makeText(this, "此配置模式与当前设备模式不一致", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // The profile takes the seek bar values only here and in save, so they must be
                    // copied before packing.
                    profile.setAngle(psb_angle.getProgress());
                    profile.setSensitivity(ssb_sense.getProgress());
                    profile.setVibrate(ssb_vibrate.getProgress());
                    profileData = profile.pack();
                    Timber.d("发送Profile[%s]:%s", profileData.length,
                            HexDump.toHexString(profileData).replaceAll("(.{2})", "$1 "));
                    // Starting at piece 0 begins the chain that the observer continues.
                    index = 0;
                    sendPiece();
                } else {
                    showSaveDialog();
                }
                break;
        }
    }

    private void showInputDialog() {
        // The dialog is built once and reused on later saves.
        if (inputDialog == null) {
            inputDialog = new CommonInputDialog.Builder(this)
                    .setOnInputListener(new DialogInterface.OnInputListener<CommonInputDialog>() {
                        @Override
                        public void onInput(CommonInputDialog dialog, View view, String text) {
                            // An empty name is refused and the dialog stays open.
                            if (TextUtils.isEmpty(text)) {
                                Toast.makeText(ProfileActivity2.this, "Input something! or click Cancel", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            dialog.dismiss();
                            bean.setName(text);
                            save();
                        }

                        @Override
                        public void onCancel(CommonInputDialog dialog, View view) {
                            dialog.dismiss();
                        }
                    })
                    .build();
        }
        inputDialog.show();
    }

    private void showSaveDialog() {
        if (saveDialog == null) {
            saveDialog = new CommonAlertDialog.Builder(this)
                    .setTitleText("设备未连接")
                    .setMessageText("是否需要保存当前修改?")
                    .setPositiveText("保存")
                    .setNegativeText("取消")
                    .setWidth(0.8f)
                    .setOnConfirmListener(new DialogInterface.OnConfirmListener<CommonAlertDialog>() {
                        @Override
                        public void onNegative(CommonAlertDialog dialog, View view) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onPositive(CommonAlertDialog dialog, View view) {
                            dialog.dismiss();
                            if (newly) {
                                showInputDialog();
                            } else {
                                save();
                            }
                        }
                    })
                    .build();
        }
        saveDialog.show();
    }

    /**
     * Copies the bar values into the profile, stores it as JSON inside the entity and inserts or
     * replaces the entity through the DAO, then closes the screen and posts SaveEvent.
     */
    private void save() {
        profile.setAngle(psb_angle.getProgress());
        profile.setSensitivity(ssb_sense.getProgress());
        profile.setVibrate(ssb_vibrate.getProgress());
        Timber.d("保存keymap : %s", profile.getKeymap().toString());
        bean.setProfile(Tools.gson.toJson(profile));
        PxnApp.getDaoSession().getProfileEntityDao().insertOrReplace(bean);
        finish();
        EventBus.getDefault().post(new SaveEvent());
    }

    /**
     * Piece n copies from offset n*17. Pieces 0 and 1 carry 17 bytes (0–16 and 17–33), and piece 2
     * carries 6 bytes (34–39) followed by 11 zero bytes. A profileData shorter than 40 bytes makes
     * arraycopy throw.
     */
    private void sendPiece() {
        int valid = index < 2 ? 17 : 6;
        byte[] data = new byte[17];
        System.arraycopy(profileData, index * 17, data, 0, valid);
        byte[] packet = new WriteProfilePacket(bean.getMode(), index, data).pack();
        // The checksum covers the whole packed packet and is kept so the observer can match the
        // device's reply.
        this.chksum = CRC16.CRC16_Check(packet, packet.length);
        CommunityClient.getInstance().write(packet);
    }

    private void showModePopup() {
        // The popup and its list are built once and reused.
        if (popupMode == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.sp_mode_layout, null, false);
            RecyclerView rv_mode = view.findViewById(R.id.rv_mode);
            ModeAdapter adapter = new ModeAdapter(Arrays.asList(modes));
            rv_mode.setAdapter(adapter);
            // Position 0 picks the console's first mode and any other position its second; the
            // views are then given the new mode.
            adapter.setItemClickListener((v, position) -> {
                if (console == Consoles.XBOX_ONE.getId()) {
                    bean.setMode(position == 0 ? ProtocolCons.Mode.MODE_XBOX_ONE_WHEEL : ProtocolCons.Mode.MODE_XBOX_ONE_GAMEPAD);
                } else if (console == Consoles.PS3.getId()) {
                    bean.setMode(position == 0 ? ProtocolCons.Mode.MODE_PS3_HID : ProtocolCons.Mode.MODE_PS3_SONY);
                } else if (console == Consoles.PS4.getId()) {
                    bean.setMode(position == 0 ? ProtocolCons.Mode.MODE_PS4_WHEEL : ProtocolCons.Mode.MODE_PS4_GAMEPAD);
                } else {
                    bean.setMode(position == 0 ? ProtocolCons.Mode.MODE_PC_DINPUT : ProtocolCons.Mode.MODE_PC_XINPUT);
                }
                tv_mode.setText(modes[position]);
                popupMode.dismiss();
                map_wheel.setMode(bean.getMode());
                map_pedal.setMode(bean.getMode());
                map_lever.setMode(bean.getMode());
            });

            // The width is fixed from tv_mode when the popup is first built.
            popupMode = new PopupWindow(view, tv_mode.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupMode.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupMode.setFocusable(true);
            popupMode.setTouchable(true);
            popupMode.setOutsideTouchable(true);
        }
        if (!popupMode.isShowing()) {
            // A negative y offset of tv_mode's height places the list over the label rather than
            // below it.
            popupMode.showAsDropDown(tv_mode, 0, -tv_mode.getHeight());
        }
    }

    private void showPopupKeyboard() {
        // A new key picker is created on each tap and built for the current mode.
        PopupKeyboard popupKeyboard = new PopupKeyboard(this, bean.getMode());
        popupKeyboard.setCallback(keyCode -> {
            // The reserved key maps the selected code back to itself, except that the paddles HL
            // and HR become L1 and R1.
            if (keyCode == KeyTable.Function.KEYCODE_RESERVED) {
                keyCode = selectedCode;
                if (selectedCode == KeyTable.Wheel.KEYCODE_HL) {
                    keyCode = KeyTable.Wheel.KEYCODE_L1;
                }
                if (selectedCode == KeyTable.Wheel.KEYCODE_HR) {
                    keyCode = KeyTable.Wheel.KEYCODE_R1;
                }
            }
            // Both maps are written: the profile's map is what save serializes, and keymap is what
            // the views were given.
            profile.getKeymap().put(selectedCode, keyCode);
            keymap.put(selectedCode, keyCode);
            map_wheel.invalidate();
            map_pedal.invalidate();
            map_lever.invalidate();
        });
        popupKeyboard.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Opens the editor for a new profile; only the console id is passed, so getExtra takes the
     * new-profile path.
     */
    public static void startActivityForAdd(Context context, int console) {
        Intent intent = new Intent(context, ProfileActivity2.class);
        intent.putExtra(BundleKeys.PROFILE_CONSOLE, console);
        context.startActivity(intent);
    }

    /**
     * Opens the editor on a stored entity, which getExtra reads back from the extra.
     */
    public static void startActivityForEdit(Context context, ProfileEntity bean) {
        Intent intent = new Intent(context, ProfileActivity2.class);
        intent.putExtra(BundleKeys.PROFILE_BEAN, bean);
        context.startActivity(intent);
    }

    @Override
    public void onSelected(int code) {
        //展开键盘
        this.selectedCode = code;
        // All three views are told the selected code, whichever one reported it.
        map_wheel.setSelectedCode(selectedCode);
        map_pedal.setSelectedCode(selectedCode);
        map_lever.setSelectedCode(selectedCode);
        showPopupKeyboard();
    }

}
