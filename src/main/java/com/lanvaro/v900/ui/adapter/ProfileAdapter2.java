/*
 * Shows game profiles in swipeable rows with rename and delete actions, plus a final add row that
 * uses its own layout and is not filled with data. Each bound row loads its picture, stores its
 * position in the tags of the tappable views and forwards taps through ItemCallback with that
 * position. The click listeners read the callback field when tapped, so setItemCallback also
 * reaches rows that are already bound.
 */
package com.lanvaro.v900.ui.adapter;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.lanvaro.v900.R;
import com.lanvaro.v900.ui.bean.ProfileEntity;

import java.io.InputStream;
import java.util.List;

public class ProfileAdapter2 extends BaseAdapter<ProfileEntity> {

    private ItemCallback callback;

    public ProfileAdapter2(List<ProfileEntity> games) {
        super(games);
    }

    public void setItemCallback(ItemCallback callback) {
        this.callback = callback;
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        if (viewType == 1) {
            return R.layout.item_profile_2;
        }
        return R.layout.item_profile_add;
    }

    @Override
    public int getItemViewType(int position) {
        // the last item is the "add" entry
        return position < getItemCount() - 1 ? 1 : 0;
    }

    @Override
    protected void onViewBind(BaseItemHolder holder, int position, ProfileEntity data) {
        if (getItemViewType(position) == 1) {
            SwipeMenuLayout root = holder.findViewById(R.id.root);
            ViewGroup content = holder.findViewById(R.id.content);
            ImageView pic = holder.findViewById(R.id.img_pic);
            TextView name = holder.findViewById(R.id.tv_name);
            TextView rename = holder.findViewById(R.id.tv_rename);
            TextView delete = holder.findViewById(R.id.tv_del);
            name.setText(data.getName());
            if (data.isRecommended()) {
                try {
                    // recommended profile images are loaded from assets by file name
                    String fileName = data.getImg().substring(data.getImg().lastIndexOf("/") + 1);
                    // try-with-resources closes the asset stream once the drawable is created.
                    try (InputStream in = holder.itemView.getResources().getAssets().open(fileName)) {
                        pic.setImageDrawable(Drawable.createFromStream(in, fileName));
                    }
                } catch (Exception ignore) {
                    pic.setImageResource(getModeIcon(data.getMode()));
                }
            } else {
                pic.setImageResource(getModeIcon(data.getMode()));
            }
            // The bound position is stored in tags, and the click handlers pass that tag to the
            // callback. After a removal the rows below are bound again, so the tags stay current.
            content.setTag(position);
            rename.setTag(position);
            delete.setTag(position);
            // Listeners are replaced on every bind, so a recycled row never keeps the handler of
            // the row it showed before.
            content.setOnClickListener(v -> {
                if (callback != null) {
                    callback.onClickItem((int) v.getTag());
                }
            });
            rename.setOnClickListener(v -> {
                if (callback != null) {
                    callback.onClickRename((int) v.getTag());
                }
                // Rename closes the swipe menu after notifying; delete does not close it here.
                root.smoothClose();
            });
            delete.setOnClickListener(v -> {
                if (callback != null) {
                    callback.onClickDelete((int) v.getTag());
                }
            });
        }
    }

    /**
     * Each listed mode value maps to its own picture; 7, 10 and any unknown value return 0.
     */
    private int getModeIcon(int modeValue) {
        switch (modeValue) {
            case 1:
                return R.drawable.pic_profile_dinput;
            case 2:
                return R.drawable.pic_profile_xinput;
            case 3:
                return R.drawable.pic_profile_ps3_wheel;
            case 4:
                return R.drawable.pic_profile_ps3_gamepad;
            case 5:
                return R.drawable.pic_profile_ps4_wheel;
            case 6:
                return R.drawable.pic_profile_ps4_gamepad;
            case 8:
                return R.drawable.pic_profile_xone_wheel;
            case 9:
                return R.drawable.pic_profile_xone_gamepad;
            case 11:
                return R.drawable.pic_profile_switch;
            default:
                return 0;
        }
    }

    /**
     * Each method receives the adapter position read from the tapped view's tag.
     */
    public interface ItemCallback {

        void onClickItem(int index);

        void onClickRename(int index);

        void onClickDelete(int index);

    }
}
