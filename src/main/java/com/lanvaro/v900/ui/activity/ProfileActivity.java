/*
 * Edits a steering-wheel profile and can save it to the local database or send it to the connected
 * device. getExtra either takes an existing ProfileEntity from the intent or builds a new one with
 * a per-console default mode. initView and initData then fill a header of seek bars and a list of
 * wheel, pedal and lever components whose keys open a popup keyboard that edits the keymap. Apply
 * packs the DeviceProfile and sends it as three packets in order; each packet must be acknowledged
 * with a matching checksum before the next is sent. After the last packet a recommended profile
 * simply closes, while any other profile offers to be saved.
 */
package com.lanvaro.v900.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.headerfooter.songhang.library.SmartRecyclerAdapter;
import com.lanvaro.v900.R;
import com.lanvaro.v900.app.PxnApp;
import com.lanvaro.v900.constant.BundleKeys;
import com.lanvaro.v900.constant.Consoles;
import com.lanvaro.v900.constant.KeyTable;
import com.lanvaro.v900.constant.ProtocolCons;
import com.lanvaro.v900.eventbus.SaveEvent;
import com.lanvaro.v900.service.CommunityClient;
import com.lanvaro.v900.service.CommunityObserver;
import com.lanvaro.v900.service.ICommunityObserver;
import com.lanvaro.v900.service.packet.IRespPacket;
import com.lanvaro.v900.service.packet.WriteProfilePacket;
import com.lanvaro.v900.ui.adapter.ComponentAdapter;
import com.lanvaro.v900.ui.bean.ComponentItem;
import com.lanvaro.v900.ui.bean.DeviceProfile;
import com.lanvaro.v900.ui.bean.ProfileEntity;
import com.lanvaro.v900.ui.dialog.CommonAlertDialog;
import com.lanvaro.v900.ui.dialog.CommonInputDialog;
import com.lanvaro.v900.ui.dialog.DialogInterface;
import com.lanvaro.v900.ui.widget.ListSpaceDivide;
import com.lanvaro.v900.ui.widget.PopupKeyboard;
import com.lanvaro.v900.ui.widget.ProgressSeekBar;
import com.lanvaro.v900.ui.widget.SectionSeekBar;
import com.lanvaro.v900.utils.CRC16;
import com.lanvaro.v900.utils.HexDump;
import com.lanvaro.v900.utils.ProtocolTools;
import com.lanvaro.v900.utils.ScreenUtil;
import com.lanvaro.v900.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class ProfileActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tv_mode;
    private ProgressSeekBar psb_angle;
    private SectionSeekBar ssb_sense;
    private SectionSeekBar ssb_vibrate;

    /**
     * Shared with the adapter by reference, so inflateComponents refills this same list and then
     * notifies the adapter.
     */
    private List<ComponentItem> components = new ArrayList<>();

    private ComponentAdapter adapter;

    private ProfileEntity bean;
    /**
     * True when no profile bean came in the intent; a new profile must be named before it is first
     * saved.
     */
    private boolean newly;

    private int console;
    /**
     * CRC16 of the whole last packet written by sendPiece; the observer accepts only an
     * acknowledgement carrying this value.
     */
    private int chksum;
    /**
     * Piece number of the profile transfer, from 0 to 2.
     */
    private int index;
    /**
     * Packed DeviceProfile captured when Apply is pressed; sendPiece reads it at offsets 0, 17 and
     * 34.
     */
    private byte[] profileData;

    private DeviceProfile profile;

    private CommonInputDialog inputDialog;
    private CommonAlertDialog saveDialog;

    private String[] modes;
    private PopupWindow popupMode;

    /**
     * Drives the piece-by-piece transfer. When the checksum matches, pieces 0 and 1 advance to the
     * next piece, and piece 2 ends the transfer. A mismatched checksum or any other packet type
     * changes nothing, so no further piece is sent.
     */
    private ICommunityObserver observer = new CommunityObserver() {
        @Override
        public void onNotify(IRespPacket packet) {
            if (packet instanceof WriteProfilePacket) {
                WriteProfilePacket writePacket = (WriteProfilePacket) packet;
                if (writePacket.getChksum() == chksum) {
                    Timber.d("包%s校验成功", writePacket.getIndex());
                    if (index < 2) {
                        index++;
                        sendPiece();
                    } else {
                        if (bean.isRecommended()) {
                            Toast.makeText(ProfileActivity.this, "应用成功！", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            showSaveDialog();
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        getExtra();
        initView();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pairing subscribe here with unsubscribe in onStop means acknowledgements are handled
        // only while the activity is started.
        CommunityClient.getInstance().subscribe(observer);
    }

    @Override
    protected void onStop() {
        super.onStop();
        CommunityClient.getInstance().unsubscribe(observer);
    }

    /**
     * Sets console, bean, profile and newly, which initData and everything after it rely on, so it
     * must run before initView and initData.
     */
    private void getExtra() {
        Intent intent = getIntent();
        if (intent.hasExtra(BundleKeys.PROFILE_BEAN)) {
            bean = (ProfileEntity) intent.getSerializableExtra(BundleKeys.PROFILE_BEAN);
            if (bean != null) {
                console = bean.getConsole();
                profile = Tools.gson.fromJson(bean.getProfile(), DeviceProfile.class);
                Timber.d("profile : %s", Tools.gson.toJson(bean));
                return;
            }
        }

        // New-profile path, also taken when the bean extra is present but null. The console falls
        // back to the PC id when no console extra is given.
        console = getIntent().getIntExtra(BundleKeys.PROFILE_CONSOLE, Consoles.PC.getId());
        newly = true;
        bean = new ProfileEntity();
        bean.setName("卡车人生");
        bean.setImg("file:///android_asset/pic_asphalt8.png");
        bean.setConsole(console);
        // PC DInput is the default, and the following checks override it for the four known
        // consoles. Any other console id keeps DInput.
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

        profile = new DeviceProfile();
    }

    private void initView() {
        tv_mode = findViewById(R.id.tv_mode);
        tv_mode.setOnClickListener(this);
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);
        findViewById(R.id.tv_apply).setOnClickListener(this);

        adapter = new ComponentAdapter(components, this);

        SmartRecyclerAdapter recyclerAdapter = new SmartRecyclerAdapter(adapter);
        // The seek bars live in this header, which the wrapping SmartRecyclerAdapter shows above
        // the component rows, so they are looked up on the header and not on the activity.
        View head = LayoutInflater.from(this).inflate(R.layout.head_home, null);
        recyclerAdapter.setHeaderView(head);

        psb_angle = head.findViewById(R.id.psb_angle);
        psb_angle.setMax(900);

        ssb_sense = head.findViewById(R.id.ssb_sense);
        ssb_sense.setLabels(getResources().getStringArray(R.array.sensitivity_label));

        ssb_vibrate = head.findViewById(R.id.ssb_vibrate);
        ssb_vibrate.setLabels(getResources().getStringArray(R.array.vibrate_label));

        RecyclerView list = findViewById(R.id.rv_component);
        list.setAdapter(recyclerAdapter);

        // Tapping a component key records it as the selected code, which showPopupKeyboard's
        // callback later uses as the keymap key.
        adapter.setCallback((itemId, keyCode) -> {
            adapter.setSelectedCode(keyCode);
            adapter.notifyDataSetChanged();

            showPopupKeyboard();
        });

        ListSpaceDivide itemDecoration = new ListSpaceDivide((int) ScreenUtil.getDpValue(this, 10));
        itemDecoration.setMarginTop(true);
        itemDecoration.setMarginBottom(true);
        list.addItemDecoration(itemDecoration);
    }

    private void initData() {
        psb_angle.setProgress(profile.getAngle());
        ssb_sense.setProgress(profile.getSensitivity());
        ssb_vibrate.setProgress(profile.getVibrate());

        if (console == Consoles.XBOX_ONE.getId()) {
            modes = getResources().getStringArray(R.array.xone_mode);
        } else if (console == Consoles.PS3.getId()) {
            modes = getResources().getStringArray(R.array.ps3_mode);
        } else if (console == Consoles.PS4.getId()) {
            modes = getResources().getStringArray(R.array.ps4_mode);
        } else if (console == Consoles.SWITCH.getId()) {
            modes = getResources().getStringArray(R.array.switch_mode);
        } else {
            modes = getResources().getStringArray(R.array.pc_mode);
        }

        // A new profile's default mode from getExtra matches position 0 of the console's mode
        // list, so modes[0] labels it. A saved profile's mode is used 1-based into R.array.mode;
        // for example, mode 1 shows entry 0.
        if (newly) {
            tv_mode.setText(modes[0]);
        } else {
            tv_mode.setText(getResources().getStringArray(R.array.mode)[bean.getMode() - 1]);
        }

        adapter.setKeymap(profile.getKeymap());

        inflateComponents();
    }

    /**
     * Rebuilds the rows for the current mode and is called again whenever the mode changes. Row
     * types are 1 for the wheel, 2 for the pedals and 3 for the six-speed lever.
     */
    private void inflateComponents() {
        adapter.setMode(bean.getMode());
        components.clear();

        // Only PC DInput uses the DInput wheel key tables; every other mode uses the XInput
        // tables.
        int[] wheel_left = (bean.getMode() == ProtocolCons.Mode.MODE_PC_DINPUT) ? ProtocolTools.DINPUT_WHEEL_LEFT : ProtocolTools.XINPUT_WHEEL_LEFT;
        int[] wheel_right = (bean.getMode() == ProtocolCons.Mode.MODE_PC_DINPUT) ? ProtocolTools.DINPUT_WHEEL_RIGHT : ProtocolTools.XINPUT_WHEEL_RIGHT;
        ComponentItem wheel = new ComponentItem(1);
        for (int keyCode : wheel_left) {
            wheel.getList1().add(keyCode);
        }
        for (int keyCode : wheel_right) {
            wheel.getList2().add(keyCode);
        }
        components.add(wheel);

        ComponentItem pedal_comp = new ComponentItem(2);
        for (int keyCode : ProtocolTools.PEDAL_BOTTOM) {
            pedal_comp.getList1().add(keyCode);
        }
        components.add(pedal_comp);

        // only these modes have the six-speed lever
        switch (bean.getMode()) {
            case ProtocolCons.Mode.MODE_PC_DINPUT:
            case ProtocolCons.Mode.MODE_PC_XINPUT:
            case ProtocolCons.Mode.MODE_PS4_WHEEL:
            case ProtocolCons.Mode.MODE_XBOX_ONE_WHEEL:
            case ProtocolCons.Mode.MODE_SWITCH_PRO: {
                ComponentItem lever = new ComponentItem(3);
                for (int keyCode : ProtocolTools.SIX_LEVER_LEFT) {
                    lever.getList1().add(keyCode);
                }
                for (int keyCode : ProtocolTools.SIX_LEVER_RIGHT) {
                    lever.getList2().add(keyCode);
                }
                components.add(lever);
                break;
            }
            default:
                break;
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;

            case R.id.tv_mode:
                // The mode picker is never opened for the Switch console, so its mode stays at the
                // default set in getExtra or the saved one.
                if (console != Consoles.SWITCH.getId()) {
                    showModePopup();
                }
                break;

            case R.id.tv_save:
                // Recommended profiles are read-only and can only be applied.
                if (bean.isRecommended()) {
                    Toast.makeText(this, "此配置属于推荐配置，不允许修改", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (newly) {
                    showInputDialog();
                } else {
                    save();
                }
                break;

            case R.id.tv_apply:
                // Applying needs a connected device reporting a state, and that device's mode must
                // equal the profile's mode.
                if (CommunityClient.getInstance().getDeviceState() == null) {
                    Toast.makeText(this, "应用失败！设备未连接", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (CommunityClient.getInstance().getDeviceState().mode != bean.getMode()) {
                    Toast.makeText(this, "应用失败！此配置模式与当前设备模式不一致", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The seek bar values are copied into the profile before packing, because the bars
                // are not bound to the profile while they are moved.
                profile.setAngle(psb_angle.getProgress());
                profile.setSensitivity(ssb_sense.getProgress());
                profile.setVibrate(ssb_vibrate.getProgress());

                profileData = profile.pack();
                // The regex inserts a space after every two hex digits, so "0A1B" is logged as "0A
                // 1B ".
                Timber.d("发送Profile[%s]:%s", profileData.length,
                        HexDump.toHexString(profileData).replaceAll("(.{2})", "$1 "));

                // Restarting at piece 0 also drops any transfer still in progress; the observer
                // then chains pieces 1 and 2.
                index = 0;
                sendPiece();
                break;

            default:
                break;
        }
    }

    /**
     * The dialog is built once and reused. Empty input shows a toast and leaves the dialog open,
     * while a valid name is stored on the bean before save runs.
     */
    private void showInputDialog() {
        if (inputDialog == null) {
            inputDialog = new CommonInputDialog.Builder(this)
                    .setOnInputListener(new DialogInterface.OnInputListener<CommonInputDialog>() {
                        @Override
                        public void onInput(CommonInputDialog dialog, View v, String inputString) {
                            if (TextUtils.isEmpty(inputString)) {
                                Toast.makeText(ProfileActivity.this, "Input something! or click Cancel", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            dialog.dismiss();
                            bean.setName(inputString);
                            save();
                        }

                        @Override
                        public void onCancel(CommonInputDialog dialog, View v) {
                            dialog.dismiss();
                        }
                    })
                    .build();
        }
        inputDialog.show();
    }

    /**
     * Shown only after all three pieces of a non-recommended profile are acknowledged. Saving
     * takes the same path as the save button, and declining closes the activity without saving.
     */
    private void showSaveDialog() {
        if (saveDialog == null) {
            saveDialog = new CommonAlertDialog.Builder(this)
                    .setTitleText("应用成功！")
                    .setMessageText("是否需要保存当前配置?")
                    .setPositiveText("保存")
                    .setNegativeText("取消")
                    .setWidth(0.8f)
                    .setOnConfirmListener(new DialogInterface.OnConfirmListener<CommonAlertDialog>() {
                        @Override
                        public void onPositive(CommonAlertDialog dialog, View v) {
                            dialog.dismiss();
                            if (newly) {
                                showInputDialog();
                            } else {
                                save();
                            }
                        }

                        @Override
                        public void onNegative(CommonAlertDialog dialog, View v) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .build();
        }
        saveDialog.show();
    }

    /**
     * Copies the seek bar values again so a save without a prior apply still stores them. The
     * profile is stored as JSON inside the entity, and insertOrReplace writes it whether it is new
     * or existing.
     */
    private void save() {
        profile.setAngle(psb_angle.getProgress());
        profile.setSensitivity(ssb_sense.getProgress());
        profile.setVibrate(ssb_vibrate.getProgress());

        Timber.d("保存keymap : %s", profile.getKeymap().toString());
        bean.setProfile(Tools.gson.toJson(profile));
        PxnApp.getDaoSession().getProfileEntityDao().insertOrReplace(bean);

        finish();
        // The SaveEvent is posted after finish() so subscribers can refresh their profile lists.
        EventBus.getDefault().post(new SaveEvent());
    }

    /**
     * Splits profileData into fixed 17-byte payloads. Pieces 0 and 1 copy 17 bytes each, and piece
     * 2 copies 6 bytes from offset 34 and leaves the other 11 bytes zero, so 40 bytes are sent in
     * all. The checksum is computed over the full wrapped packet, not only the payload.
     */
    private void sendPiece() {
        int length = (index < 2) ? 17 : 6;
        byte[] pack = new byte[17];
        System.arraycopy(profileData, index * 17, pack, 0, length);

        WriteProfilePacket packet = new WriteProfilePacket(bean.getMode(), index, pack);
        byte[] data = packet.pack();

        chksum = CRC16.CRC16_Check(data, data.length);
        CommunityClient.getInstance().write(data);
    }

    /**
     * The popup is built on first use, and its width comes from tv_mode's width at that moment.
     * Position 0 selects the console's first mode and any later position selects its second. The
     * else branch covers PC, since Switch never reaches this method.
     */
    private void showModePopup() {
        if (popupMode == null) {
            ListView listView = new ListView(this);
            listView.setBackgroundResource(R.drawable.bg_key);
            listView.setAdapter(new ArrayAdapter(this, R.layout.sp_mode_item, modes));
            listView.setOnItemClickListener((parent, view, position, id) -> {
                if (console == Consoles.XBOX_ONE.getId()) {
                    bean.setMode((position == 0) ? ProtocolCons.Mode.MODE_XBOX_ONE_WHEEL : ProtocolCons.Mode.MODE_XBOX_ONE_GAMEPAD);
                } else if (console == Consoles.PS3.getId()) {
                    bean.setMode((position == 0) ? ProtocolCons.Mode.MODE_PS3_HID : ProtocolCons.Mode.MODE_PS3_SONY);
                } else if (console == Consoles.PS4.getId()) {
                    bean.setMode((position == 0) ? ProtocolCons.Mode.MODE_PS4_WHEEL : ProtocolCons.Mode.MODE_PS4_GAMEPAD);
                } else {
                    bean.setMode((position == 0) ? ProtocolCons.Mode.MODE_PC_DINPUT : ProtocolCons.Mode.MODE_PC_XINPUT);
                }

                tv_mode.setText(modes[position]);
                popupMode.dismiss();

                // Changing the mode rebuilds the component rows, because the wheel key tables and
                // the presence of the lever depend on the mode.
                inflateComponents();
            });

            popupMode = new PopupWindow(listView, tv_mode.getWidth(),
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupMode.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupMode.setFocusable(true);
            popupMode.setTouchable(true);
            popupMode.setOutsideTouchable(true);
        }

        if (!popupMode.isShowing()) {
            popupMode.showAsDropDown(tv_mode, 0, 10);
        }
    }

    /**
     * A new keyboard is created for each tap so it always reflects the current mode. The keymap is
     * keyed by the tapped component's code, so choosing the reserved key while HL is selected
     * stores HL mapped to L1.
     */
    private void showPopupKeyboard() {
        PopupKeyboard keyboard = new PopupKeyboard(this, bean.getMode());
        keyboard.setCallback(keyCode -> {
            // The reserved key restores the selected key's default mapping
            if (keyCode == KeyTable.Function.KEYCODE_RESERVED) {
                keyCode = adapter.getSelectedCode();
                // The paddles HL and HR restore to L1 and R1. Every other key restores to its own
                // code.
                if (adapter.getSelectedCode() == KeyTable.Wheel.KEYCODE_HL) {
                    keyCode = KeyTable.Wheel.KEYCODE_L1;
                }
                if (adapter.getSelectedCode() == KeyTable.Wheel.KEYCODE_HR) {
                    keyCode = KeyTable.Wheel.KEYCODE_R1;
                }
            }

            profile.getKeymap().put(adapter.getSelectedCode(), keyCode);
            adapter.notifyDataSetChanged();
        });
        keyboard.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Passes only the console, so getExtra takes the new-profile path.
     */
    public static void startActivityForAdd(Context context, int console) {
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra(BundleKeys.PROFILE_CONSOLE, console);
        context.startActivity(intent);
    }

    /**
     * Passes the entity, so getExtra takes the edit path and reads the console and profile JSON
     * from it.
     */
    public static void startActivityForEdit(Context context, ProfileEntity bean) {
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra(BundleKeys.PROFILE_BEAN, bean);
        context.startActivity(intent);
    }
}
