/*
 * Runs the home screen of a wheel controller app. It shows the connection title, the current mode,
 * a header with angle, sensitivity and vibration controls, and a list of key-mapping sections.
 * Each user change is packed into a packet and written through the CommunityClient singleton.
 * Replies reach an observer that is subscribed only between onResume and onPause, and each reply
 * type updates its own widgets. A ReadStatePacket rebuilds the section list, and the header opened
 * by pull to refresh closes when a profile reply with index 2 arrives. The shared field mode is
 * sent in every outgoing packet and changes only when a new device state is read.
 */
package com.lanvaro.v900.ui.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.headerfooter.songhang.library.SmartRecyclerAdapter;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.lanvaro.v900.R;
import com.lanvaro.v900.constant.KeyTable;
import com.lanvaro.v900.constant.ProtocolCons;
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
import com.lanvaro.v900.ui.adapter.ComponentAdapter;
import com.lanvaro.v900.ui.bean.ComponentItem;
import com.lanvaro.v900.ui.bean.DeviceProfile;
import com.lanvaro.v900.ui.bean.DeviceState;
import com.lanvaro.v900.ui.widget.ListSpaceDivide;
import com.lanvaro.v900.ui.widget.PopupKeyboard;
import com.lanvaro.v900.ui.widget.ProgressSeekBar;
import com.lanvaro.v900.ui.widget.SectionSeekBar;
import com.lanvaro.v900.utils.ProtocolTools;
import com.lanvaro.v900.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class HomeFragment extends BaseFragment {

  private View root;
  private TwinklingRefreshLayout refresh_layout;

  private TextView tv_title;
  private TextView tv_mode;
  private TextView tv_angle_label;
  private ProgressSeekBar psb_angle;
  private RecyclerView rv_component;
  private ComponentAdapter adapter;
  private SectionSeekBar ssb_sense;
  private SectionSeekBar ssb_vibrate;

  /**
   * Mode names from resources, shown in the mode popup, where position 0 maps to DINPUT and any
   * other position maps to XINPUT.
   */
  private String[] modes;

  /**
   * Starts as DINPUT and is replaced only by the mode in a ReadStatePacket reply, so any control
   * used before the first state reply sends packets for DINPUT.
   */
  private int mode = ProtocolCons.Mode.MODE_PC_DINPUT;

  /**
   * Shared by reference with the adapter and changed in place (cleared and refilled, then
   * notifyDataSetChanged), so it must not be reassigned once the adapter is built.
   */
  private List<ComponentItem> components;

  /**
   * Built lazily on the first tap and reused afterwards.
   */
  private PopupWindow popupMode;

  /** Set by state 1 and cleared by any other state. */
  private boolean connecting;

  @Override
  int getLayoutRes() {
    return R.layout.fragment_home;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    this.root = view;

    modes = view.getResources().getStringArray(R.array.pc_mode);

    refresh_layout = view.findViewById(R.id.refresh_layout);
    ProgressLayout progressLayout = new ProgressLayout(view.getContext());
    refresh_layout.setHeaderView(progressLayout);
    refresh_layout.setOnRefreshListener(
        new RefreshListenerAdapter() {
          @Override
          public void onRefresh(TwinklingRefreshLayout refreshLayout) {
            // Without a device state there is nothing to read, so no profile request is sent. The
            // header stays while connecting, until the profile is read; otherwise it goes at once.
            if (CommunityClient.getInstance().getDeviceState() == null) {
              if (!connecting) refreshLayout.finishRefreshing();
              return;
            }

            // Asks for the profile of the current mode with index 0; the header is finished only
            // when the reply with index 2 is handled in onNotify.
            CommunityClient.getInstance().write(new ReadProfilePacket(mode, 0).pack());
          }
        });

    tv_title = view.findViewById(R.id.tv_title);
    tv_mode = view.findViewById(R.id.tv_mode);

    tv_mode.setOnClickListener(v -> {
      // The popup opens only in the two PC modes; the other modes also get no arrow icon in
      // onNotify, so tapping the label does nothing.
      if (mode == ProtocolCons.Mode.MODE_PC_DINPUT || mode == ProtocolCons.Mode.MODE_PC_XINPUT) {
        showModePopup();
      }
    });

    View tv_reset = view.findViewById(R.id.tv_reset);
    tv_reset.setOnClickListener(
        v -> {
          // The widgets are not changed here; when the ResetProfilePacket reply arrives, onNotify
          // restarts the refresh header.
          CommunityClient.getInstance().write(new ResetProfilePacket(mode).pack());
        });

    rv_component = view.findViewById(R.id.rv_component);
    components = new ArrayList<>();
    adapter = new ComponentAdapter(components, getContext());
    adapter.setMode(mode);
    adapter.setCallback(
        (v, phyCode) -> {
          // The selected physical code is kept in the adapter, and the keyboard callback reads it
          // from there later; the notify redraws the selection.
          adapter.setSelectedCode(phyCode);
          adapter.notifyDataSetChanged();

          // 显示弹出式键盘列表
          showPopupKeyboard();
        });

    // Inflated against rv_component so it gets layout params without being attached;
    // SmartRecyclerAdapter wraps ComponentAdapter and puts this header above the sections.
    View headerView =
        LayoutInflater.from(view.getContext()).inflate(R.layout.head_home, rv_component, false);

    SmartRecyclerAdapter recyclerAdapter = new SmartRecyclerAdapter(adapter);
    recyclerAdapter.setHeaderView(headerView);
    rv_component.setAdapter(recyclerAdapter);
    ListSpaceDivide decoration =
        new ListSpaceDivide((int) ScreenUtil.getDpValue(view.getContext(), 10.0F));
    decoration.setMarginTop(true);
    decoration.setMarginBottom(true);
    rv_component.addItemDecoration(decoration);

    tv_angle_label = headerView.findViewById(R.id.tv_angle_label);
    psb_angle = headerView.findViewById(R.id.psb_angle);
    // The 900 maximum matches the clamp that onNotify applies to profile angles before showing
    // them.
    psb_angle.setMin(90);
    psb_angle.setMax(900);
    psb_angle.setOnSeekBarChangeListener(
        progress -> {
          Timber.d("Progress : %s", progress);
          // Every progress callback writes a packet at once; the bar is set again from the
          // UpdateAnglePacket reply.
          CommunityClient.getInstance().write(new UpdateAnglePacket(mode, progress).pack());
        });

    ssb_sense = headerView.findViewById(R.id.ssb_sense);
    // Profile values are clamped to at most 2 in onNotify before they are shown on this bar.
    ssb_sense.setLabels(getResources().getStringArray(R.array.sensitivity_label));
    ssb_sense.setOnSeekBarChangeListener(
        progress -> {
          CommunityClient.getInstance().write(new UpdateSensitivityPacket(mode, progress).pack());
        });

    ssb_vibrate = headerView.findViewById(R.id.ssb_vibrate);
    // Profile values are clamped to at most 3 in onNotify before they are shown on this bar.
    ssb_vibrate.setLabels(getResources().getStringArray(R.array.vibrate_label));
    ssb_vibrate.setOnSeekBarChangeListener(
        progress -> {
          CommunityClient.getInstance().write(new UpdateVibratePacket(mode, progress).pack());
        });

    // 第一次打开界面时，显示Xinput的默认键位列表。
    initData();
  }

  /**
   * Seeds one wheel section (type 1) with the XInput left and right keys so the list is not empty
   * before a state is read; the first ReadStatePacket clears and replaces it.
   */
  private void initData() {
    ComponentItem item = new ComponentItem(1);
    for (int phy : ProtocolTools.XINPUT_WHEEL_LEFT) {
      item.getList1().add(phy);
    }
    for (int phy : ProtocolTools.XINPUT_WHEEL_RIGHT) {
      item.getList2().add(phy);
    }
    components.add(item);
  }

  private void showModePopup() {
    if (popupMode == null) {
      ListView listView = new ListView(root.getContext());
      listView.setBackgroundResource(R.drawable.bg_key);
      listView.setAdapter(new ArrayAdapter<>(root.getContext(), R.layout.sp_mode_item, modes));
      listView.setOnItemClickListener(
          (parent, view, position, id) -> {
            // Only the request is sent; mode stays unchanged until the UpdateModePacket reply
            // triggers a state reload and a new ReadStatePacket sets it.
            UpdateModePacket packet =
                new UpdateModePacket(
                    position == 0
                        ? ProtocolCons.Mode.MODE_PC_DINPUT
                        : ProtocolCons.Mode.MODE_PC_XINPUT);
            CommunityClient.getInstance().write(packet.pack());
            popupMode.dismiss();
          });

      // The width is taken from the label on the first show only, because the popup is cached. The
      // transparent background together with outside touch lets a tap outside close it.
      popupMode =
          new PopupWindow(
              listView, this.tv_mode.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
      popupMode.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
      popupMode.setFocusable(true);
      popupMode.setTouchable(true);
      popupMode.setOutsideTouchable(true);
    }

    // Prevents a second show call while the popup is already open.
    if (!popupMode.isShowing()) {
      popupMode.showAsDropDown(tv_mode, 0, 10);
    }
  }

  /**
   * A new keyboard is built for the current mode on every key tap and shown at the bottom of the
   * fragment's root view.
   */
  private void showPopupKeyboard() {
    // The reserved funcCode maps the selected key to itself, except that the paddles HL and HR
    // become L1 and R1. The packet still carries the original selected code as its phyCode.
    PopupKeyboard popupKeyboard = new PopupKeyboard(getContext(), mode);
    popupKeyboard.setCallback(
        funcCode -> {
          if (funcCode == KeyTable.Function.KEYCODE_RESERVED) {
            int selectedCode = adapter.getSelectedCode();
            if (adapter.getSelectedCode() == KeyTable.Wheel.KEYCODE_HL) {
              selectedCode = KeyTable.Wheel.KEYCODE_L1;
            }

            if (adapter.getSelectedCode() == KeyTable.Wheel.KEYCODE_HR) {
              selectedCode = KeyTable.Wheel.KEYCODE_R1;
            }

            funcCode = selectedCode;
          }
          // The packet is keyed by the selected code, for example HL with the reserved code gives
          // (mode, HL, L1). The adapter keymap changes only when the UpdateMappingPacket reply
          // comes back.
          CommunityClient.getInstance()
              .write(new UpdateMappingPacket(mode, adapter.getSelectedCode(), funcCode).pack());
        });
    popupKeyboard.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
  }

  @Override
  public void onResume() {
    super.onResume();

    // The observer changes views, so it is subscribed only while the fragment is resumed; replies
    // that arrive while it is paused are not seen here.
    CommunityClient.getInstance().subscribe(observer);
  }

  @Override
  public void onPause() {
    super.onPause();

    CommunityClient.getInstance().unsubscribe(observer);
  }

  private ICommunityObserver observer =
      new CommunityObserver() {

        @Override
        public void onStateChange(int state, String name, String address) {
          // Every state other than disconnected, connecting included, shows the connected title.
          tv_title.setText(
              state == CommunityService.STATE_DISCONNECTED
                  ? R.string.home_title_disconnected
                  : R.string.home_title_connected);

          // Set before startRefresh, so the refresh handler, which reads this flag when there is
          // no device state yet, keeps the header open while connecting.
          connecting = state == CommunityService.STATE_CONNECTING;
          if (state == CommunityService.STATE_CONNECTING) {
            refresh_layout.startRefresh();
          }

          if (state == CommunityService.STATE_DISCONNECTED) {
            refresh_layout.finishRefreshing();
          }
        }

        @Override
        public void onNotify(IRespPacket packet) {
          if (packet instanceof ReadStatePacket) {
            // The values come from CommunityClient rather than from the packet object.
            DeviceState state = CommunityClient.getInstance().getDeviceState();
            mode = state.mode;
            adapter.setMode(mode);
            tv_mode.setText(ProtocolTools.getModeText(mode));
            // The down arrow is shown only in the two PC modes, the same modes in which tapping
            // the label opens the popup.
            tv_mode.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                mode == ProtocolCons.Mode.MODE_PC_DINPUT || mode == ProtocolCons.Mode.MODE_PC_XINPUT
                    ? R.drawable.ic_home_arrow_down
                    : 0,
                0);
            // An angleMode of 1 shows the angle controls; any other value hides them.
            tv_angle_label.setVisibility(state.angleMode == 1 ? View.VISIBLE : View.GONE);
            psb_angle.setVisibility(state.angleMode == 1 ? View.VISIBLE : View.GONE);

            // The list is rebuilt from scratch and shown at once. The wheel section is always
            // present and the other sections are added only when the state calls for them.
            components.clear();
            // 方向盘部分为必有模块。
            int[] wheelLeft =
                mode == ProtocolCons.Mode.MODE_PC_DINPUT
                    ? ProtocolTools.DINPUT_WHEEL_LEFT
                    : ProtocolTools.XINPUT_WHEEL_LEFT;
            int[] wheelRight =
                mode == ProtocolCons.Mode.MODE_PC_DINPUT
                    ? ProtocolTools.DINPUT_WHEEL_RIGHT
                    : ProtocolTools.XINPUT_WHEEL_RIGHT;
            ComponentItem item = new ComponentItem(1);
            for (int phy : wheelLeft) {
              item.getList1().add(phy);
            }
            for (int phy : wheelRight) {
              item.getList2().add(phy);
            }
            components.add(item);

            // 踏板不为0时显示踏板部分
            if (state.pedalState != 0) {
              // Any nonzero pedalState adds a pedal section (type 2), with keys only in its first
              // list.
              ComponentItem component = new ComponentItem(2);
              for (int p : ProtocolTools.PEDAL_BOTTOM) {
                component.getList1().add(p);
              }
              components.add(component);
            }

            // 拨杆状态为2且当前模式支持时显示拨杆部分
            if (state.leverState == 2) {
              // The lever section (type 3) is added only when leverState is exactly 2 and the mode
              // is one of these five; other modes add nothing.
              switch (state.mode) {
                case ProtocolCons.Mode.MODE_PC_DINPUT:
                case ProtocolCons.Mode.MODE_PC_XINPUT:
                case ProtocolCons.Mode.MODE_PS4_WHEEL:
                case ProtocolCons.Mode.MODE_XBOX_ONE_WHEEL:
                case ProtocolCons.Mode.MODE_SWITCH_PRO:
                  {
                    ComponentItem component = new ComponentItem(3);
                    for (int lever : ProtocolTools.SIX_LEVER_LEFT) {
                      component.getList1().add(lever);
                    }
                    for (int lever : ProtocolTools.SIX_LEVER_RIGHT) {
                      component.getList2().add(lever);
                    }
                    components.add(component);
                    break;
                  }
              }
            }
            // One notify after every section has been added, so the list is redrawn once.
            adapter.notifyDataSetChanged();
          }

          if (packet instanceof ReadProfilePacket) {
            // Only index 2 is handled; other indexes are ignored, which leaves the refresh header
            // open.
            switch (((ReadProfilePacket) packet).getIndex()) {
              case 2:
                {
                  // 配置包返回
                  DeviceProfile profile = CommunityClient.getInstance().getDeviceProfile();
                  // Values above 900 are cut down, for example 1080 is shown as 900; the lower
                  // bound is left to the bar.
                  psb_angle.setProgress(Math.min(profile.getAngle(), 900));
                  // For example, a sensitivity of 5 is shown as 2.
                  ssb_sense.setProgress(Math.min(profile.getSensitivity(), 2));
                  ssb_vibrate.setProgress(Math.min(profile.getVibrate(), 3));

                  // The adapter takes the profile's keymap; later mapping replies write into this
                  // same map.
                  adapter.setKeymap(profile.getKeymap());
                  adapter.notifyDataSetChanged();
                  refresh_layout.finishRefreshing();
                  break;
                }
            }
          }

          // A mode, pedal or lever change can alter the layout, so the state is read again and the
          // list and mode can follow it.
          if (packet instanceof UpdateModePacket
              || packet instanceof UpdatePedalPacket
              || packet instanceof UpdateLeverPacket) {
            // 模式、踏板或拨杆有更新时，重新读取一次设备状态
            CommunityClient.getInstance().loadState();
          }

          if (packet instanceof UpdateMappingPacket) {
            UpdateMappingPacket pack = (UpdateMappingPacket) packet;
            // put overwrites any earlier function for the same physical code in the adapter's
            // current keymap.
            adapter.getKeymap().put(pack.getPhyCode(), pack.getFuncCode());
            adapter.notifyDataSetChanged();
          }

          if (packet instanceof UpdateSensitivityPacket) {
            UpdateSensitivityPacket pack = (UpdateSensitivityPacket) packet;
            // Reply values are shown without the clamping that is applied to profile values.
            ssb_sense.setProgress(pack.getSensitivity());
          }

          if (packet instanceof UpdateVibratePacket) {
            UpdateVibratePacket pack = (UpdateVibratePacket) packet;
            ssb_vibrate.setProgress(pack.getVibrate());
          }

          if (packet instanceof UpdateAnglePacket) {
            UpdateAnglePacket pack = (UpdateAnglePacket) packet;
            // The angle reply also carries angleMode, so visibility follows it in the same way as
            // for a state read.
            tv_angle_label.setVisibility(pack.getAngleMode() == 1 ? View.VISIBLE : View.GONE);
            psb_angle.setVisibility(pack.getAngleMode() == 1 ? View.VISIBLE : View.GONE);
            psb_angle.setProgress(pack.getAngle());
          }

          if (packet instanceof ResetProfilePacket) {
            // A reset reply restarts the refresh header, so the refresh handler runs again and
            // reads the reset profile.
            refresh_layout.startRefresh();
          }
        }
      };
}
