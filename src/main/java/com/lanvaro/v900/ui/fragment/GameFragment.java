/*
 * Shows a list of consoles and the stored profiles that match either the connected device's mode
 * or the selected console, with a blank entry appended after them. initConsole rebuilds the
 * console list from CommunityClient's device state and then calls initProfiles. initProfiles seeds
 * the database once from an assets JSON file and queries greenDAO. The lists are refreshed from
 * three places: the community observer while resumed, a console click, and an EventBus SaveEvent
 * received from onCreate until onDestroy. Profile rows open ProfileActivity2, or are renamed
 * through a CommonInputDialog, or are deleted from both the database and the list.
 */
package com.lanvaro.v900.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.lanvaro.v900.R;
import com.lanvaro.v900.app.PxnApp;
import com.lanvaro.v900.constant.Consoles;
import com.lanvaro.v900.constant.ProtocolCons;
import com.lanvaro.v900.constant.SpKeys;
import com.lanvaro.v900.eventbus.SaveEvent;
import com.lanvaro.v900.greendao.ProfileEntityDao;
import com.lanvaro.v900.service.CommunityClient;
import com.lanvaro.v900.service.CommunityObserver;
import com.lanvaro.v900.service.CommunityService;
import com.lanvaro.v900.service.ICommunityObserver;
import com.lanvaro.v900.service.packet.IRespPacket;
import com.lanvaro.v900.service.packet.ReadStatePacket;
import com.lanvaro.v900.ui.activity.ProfileActivity2;
import com.lanvaro.v900.ui.adapter.ConsoleAdapter;
import com.lanvaro.v900.ui.adapter.ProfileAdapter2;
import com.lanvaro.v900.ui.bean.DeviceState;
import com.lanvaro.v900.ui.bean.ProfileEntity;
import com.lanvaro.v900.ui.dialog.CommonInputDialog;
import com.lanvaro.v900.ui.dialog.DialogInterface;
import com.lanvaro.v900.utils.SoftKeyboardUtil;
import com.lanvaro.v900.utils.SpUtil;
import com.lanvaro.v900.utils.Tools;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.greendao.query.WhereCondition;

import timber.log.Timber;

public class GameFragment extends BaseFragment {

    /**
     * The same list instance is held by consoleAdapter, so it is changed in place and then
     * followed by a notify call, never reassigned after onViewCreated.
     */
    private List<Consoles> consoles;

    /**
     * Passed to ProfileAdapter2 and refilled in place by initProfiles; item callbacks index it by
     * adapter position.
     */
    private List<ProfileEntity> profiles;
    /**
     * Set in onViewCreated and used by initProfiles and the rename dialog.
     */
    private Context context;

    private ConsoleAdapter consoleAdapter;

    private ProfileAdapter2 profileAdapter;

    /**
     * Holds the most recent rename dialog; each rename replaces it.
     */
    private CommonInputDialog inputDialog;

    /**
     * Rebuilds the console list on a disconnect or when a ReadStatePacket arrives. It is
     * subscribed only between onResume and onPause.
     */
    private ICommunityObserver observer = new CommunityObserver() {
        @Override
        public void onStateChange(int state, String name, String address) {
            if (state == CommunityService.STATE_DISCONNECTED) {
                initConsole();
            }
        }

        @Override
        public void onNotify(IRespPacket packet) {
            if (packet instanceof ReadStatePacket) {
                initConsole();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus registration spans onCreate to onDestroy, so onSaveEvent can arrive while the
        // fragment is paused.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        CommunityClient.getInstance().subscribe(observer);
    }

    @Override
    public void onPause() {
        super.onPause();
        CommunityClient.getInstance().unsubscribe(observer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    int getLayoutRes() {
        return R.layout.fragment_game;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        context = view.getContext();

        RecyclerView rv_console = view.findViewById(R.id.rv_console);
        rv_console.setLayoutManager(new LinearLayoutManager(context));

        consoles = new ArrayList<>();
        consoleAdapter = new ConsoleAdapter(consoles);
        rv_console.setAdapter(consoleAdapter);
        // Selecting a console rebinds every row so the highlight moves, then reloads the profiles.
        // While a device state exists, the query uses the device mode rather than this selection.
        consoleAdapter.setItemClickListener((itemView, position) -> {
            consoleAdapter.setSelected(position);
            consoleAdapter.notifyDataSetChanged();
            initProfiles();
        });

        RecyclerView rv_profile = view.findViewById(R.id.rv_game);
        rv_profile.setLayoutManager(new LinearLayoutManager(context));

        profiles = new ArrayList<>();
        profileAdapter = new ProfileAdapter2(profiles);
        rv_profile.setAdapter(profileAdapter);
        // Opens ProfileActivity2 in add mode for the selected console's id; the clicked position
        // is not used.
        profileAdapter.setItemClickListener((itemView, position) -> ProfileActivity2.startActivityForAdd(getContext(), consoles.get(consoleAdapter.getSelected()).getId()));
        profileAdapter.setItemCallback(new ProfileAdapter2.ItemCallback() {
            @Override
            public void onClickItem(int position) {
                ProfileActivity2.startActivityForEdit(getContext(), profiles.get(position));
            }

            @Override
            public void onClickRename(int position) {
                Timber.d("Rename %s", position);
                showInputDialog(position);
            }

            @Override
            public void onClickDelete(int position) {
                Timber.d("Delete %s", position);
                // The row is deleted from the database before the list. The rows after it are
                // bound again, so the positions in their tags follow the shift.
                PxnApp.getDaoSession().getProfileEntityDao().delete(profileAdapter.getData().get(position));
                profileAdapter.getData().remove(position);
                profileAdapter.notifyItemRemoved(position);
                // With five rows, deleting position 1 leaves four, so rows 1 to 3 are rebound.
                profileAdapter.notifyItemRangeChanged(position, profileAdapter.getItemCount() - position);
            }
        });
        initConsole();
    }

    private void initConsole() {
        // With a device state, the list holds only the console for its mode; an unlisted mode
        // leaves it empty. Without one, every console except XBOX_360 and ANDROID is listed. The
        // selection goes back to the first console.
        consoles.clear();
        consoleAdapter.setSelected(0);
        // 手柄遍历
        DeviceState deviceState = CommunityClient.getInstance().getDeviceState();
        if (deviceState != null) {
            // Modes that have two variants, such as DInput and XInput, map to the same console.
            // Any other mode adds nothing.
            switch (deviceState.mode) {
                case ProtocolCons.Mode.MODE_PC_DINPUT:
                case ProtocolCons.Mode.MODE_PC_XINPUT:
                    consoles.add(Consoles.PC);
                    break;
                case ProtocolCons.Mode.MODE_PS3_HID:
                case ProtocolCons.Mode.MODE_PS3_SONY:
                    consoles.add(Consoles.PS3);
                    break;
                case ProtocolCons.Mode.MODE_PS4_WHEEL:
                case ProtocolCons.Mode.MODE_PS4_GAMEPAD:
                    consoles.add(Consoles.PS4);
                    break;
                case ProtocolCons.Mode.MODE_XBOX_360:
                    consoles.add(Consoles.XBOX_360);
                    break;
                case ProtocolCons.Mode.MODE_XBOX_ONE_WHEEL:
                case ProtocolCons.Mode.MODE_XBOX_ONE_GAMEPAD:
                    consoles.add(Consoles.XBOX_ONE);
                    break;
                case ProtocolCons.Mode.MODE_ANDROID:
                    consoles.add(Consoles.ANDROID);
                    break;
                case ProtocolCons.Mode.MODE_SWITCH_PRO:
                    consoles.add(Consoles.SWITCH);
                    break;
            }
        } else {
            // Order follows the declaration order of the Consoles enum.
            for (Consoles console : Consoles.values()) {
                if (console.getId() != Consoles.XBOX_360.getId() && console.getId() != Consoles.ANDROID.getId()) {
                    consoles.add(console);
                }
            }
        }
        consoleAdapter.notifyDataSetChanged();
        initProfiles();
    }

    private void initProfiles() {
        profiles.clear();
        //  建议数据库配置文件插入
        boolean initFlag = SpUtil.getParam(context, SpKeys.SP_DATABASE_INIT, false);
        if (!initFlag) {
            String json = Tools.readAssetsJson("recommend.json", context);
            // The anonymous TypeToken subclass keeps the generic List<ProfileEntity> type so Gson
            // can build ProfileEntity elements.
            Type type = new TypeToken<List<ProfileEntity>>() {
            }.getType();
            List<ProfileEntity> list = Tools.gson.fromJson(json, type);
            PxnApp.getDaoSession().getProfileEntityDao().insertInTx(list);
            SpUtil.setParam(context, SpKeys.SP_DATABASE_INIT, true);
        }

        List<ProfileEntity> profileList;
        DeviceState deviceState = CommunityClient.getInstance().getDeviceState();
        if (deviceState != null) {
            WhereCondition condition;
            // PC modes match on console id, so profiles saved under either PC mode appear
            // together. Other modes match the stored mode exactly, so PS4 wheel mode does not list
            // PS4 gamepad profiles.
            if (deviceState.mode == ProtocolCons.Mode.MODE_PC_DINPUT || deviceState.mode == ProtocolCons.Mode.MODE_PC_XINPUT) {
                condition = ProfileEntityDao.Properties.Console.eq(Consoles.PC.getId());
            } else {
                condition = ProfileEntityDao.Properties.Mode.eq(deviceState.mode);
            }
            profileList = PxnApp.getDaoSession().getProfileEntityDao().queryBuilder()
                    .where(condition)
                    .list();
        } else {
            // Without a device, the filter is the selected console's id, which relies on consoles
            // having been filled by initConsole.
            profileList = PxnApp.getDaoSession().getProfileEntityDao().queryBuilder()
                    .where(ProfileEntityDao.Properties.Console.eq(consoles.get(consoleAdapter.getSelected()).getId()))
                    .list();
        }
        profiles.addAll(profileList);
        // The blank entity is appended on every reload, so the list always has at least one row,
        // even when the query finds nothing.
        profiles.add(new ProfileEntity());
        profileAdapter.notifyDataSetChanged();
    }

    private void showInputDialog(final int pos) {
        // The field starts with the profile's current name; an empty or null name leaves only the
        // hint.
        inputDialog = new CommonInputDialog.Builder(context).setText(profileAdapter.getData().get(pos).getName()).setOnInputListener(new DialogInterface.OnInputListener<CommonInputDialog>() {
            @Override
            public void onInput(CommonInputDialog dialog, View view, String text) {
                // An empty entry shows a toast and leaves the dialog open for another try.
                if (TextUtils.isEmpty(text)) {
                    Toast.makeText(context, "Input something! or click Cancel", Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();
                    SoftKeyboardUtil.hide(getActivity());
                    profileAdapter.getData().get(pos).setName(text);
                    // The entity is renamed in place, and insertOrReplace writes it back by
                    // primary key before the row is rebound.
                    PxnApp.getDaoSession().getProfileEntityDao().insertOrReplace(profileAdapter.getData().get(pos));
                    profileAdapter.notifyItemChanged(pos);
                }
            }

            @Override
            public void onCancel(CommonInputDialog dialog, View view) {
                // Cancel closes the dialog without changing the name.
                dialog.dismiss();
            }
        }).build();
        inputDialog.show();
    }

    /**
     * No threadMode is given, so greenrobot EventBus delivers the event on the thread that posted
     * it.
     */
    @Subscribe
    public void onSaveEvent(SaveEvent event) {
        initProfiles();
    }
}
