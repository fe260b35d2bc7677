/*
 * Shows saved game profiles with an icon and mode label, followed by one final row that uses the
 * add layout. Because getItemCount is the list size, the list holds an entry for that final row
 * too, and the final row is never filled with data.
 */
package com.lanvaro.v900.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvaro.v900.R;
import com.lanvaro.v900.ui.bean.ProfileEntity;

import java.util.List;

public class ProfileAdapter extends BaseAdapter<ProfileEntity> {

    public ProfileAdapter(List<ProfileEntity> games) {
        super(games);
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        if (viewType == 1) {
            return R.layout.item_game;
        }
        return R.layout.item_game_add;
    }

    @Override
    public int getItemViewType(int position) {
        // the last item is the "add" entry
        return position < getItemCount() - 1 ? 1 : 0;
    }

    @Override
    protected void onViewBind(BaseItemHolder holder, int position, ProfileEntity data) {
        if (getItemViewType(position) == 1) {
            ImageView pic = holder.findViewById(R.id.img_mode_icon);
            TextView mode = holder.findViewById(R.id.tv_mode);
            TextView name = holder.findViewById(R.id.tv_name);
            name.setText(data.getName());
            int resId = getModeIcon(data.getMode());
            // A mode without an icon hides the image view instead of leaving an empty slot.
            pic.setVisibility(resId == 0 ? View.GONE : View.VISIBLE);
            pic.setImageResource(resId);
            mode.setText(getModeText(data.getMode()));
        }
    }

    private int getModeIcon(int modeValue) {
        // Modes 3, 5 and 8 use the wheel icon and 4, 6 and 9 the gamepad icon; any other mode
        // returns 0.
        switch (modeValue) {
            case 3:
            case 5:
            case 8:
                return R.drawable.ic_game_item_wheel;
            case 4:
            case 6:
            case 9:
                return R.drawable.ic_game_item_gamepad;
            default:
                return 0;
        }
    }

    private String getModeText(int modeValue) {
        // Pairs of values share one label, e.g. 5 and 6 both show PS4; unknown values give an
        // empty string.
        switch (modeValue) {
            case 1:
                return "Dinput";
            case 2:
                return "Xinput";
            case 3:
            case 4:
                return "PS3";
            case 5:
            case 6:
                return "PS4";
            case 8:
            case 9:
                return "XboxOne";
            case 7:
                return "Xbox360";
            case 11:
                return "Switch";
            case 10:
                return "Android";
            default:
                return "";
        }
    }
}
