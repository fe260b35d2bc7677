/*
 * Shows a full-width popup for picking a key code, with every keyboard view reporting to one
 * shared listener. The constructor picks a type from the mode: keyboard type shows a tab bar and a
 * pager holding letter and number keyboards, with the wheel keyboard on the second tab, while
 * gamepad type shows only the gamepad keyboard. Negative codes from the keyboards switch pages or
 * cancel, and any other code goes to the Callback and closes the popup.
 */
package com.lanvaro.v900.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanvaro.v900.R;
import com.lanvaro.v900.constant.ProtocolCons;
import com.lanvaro.v900.ui.widget.keyboard.GamepadKeyboard;
import com.lanvaro.v900.ui.widget.keyboard.KeyboardListener;
import com.lanvaro.v900.ui.widget.keyboard.LetterKeyboard;
import com.lanvaro.v900.ui.widget.keyboard.NumKeyboard;
import com.lanvaro.v900.ui.widget.keyboard.WheelKeyboard;
import com.lanvaro.v900.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 键盘弹窗
 */
public class PopupKeyboard extends PopupWindow {

    /** 键盘类型 */
    public static final int TYPE_KEYBOARD = 0;
    /**
     * Chosen for every mode other than ProtocolCons.Mode.MODE_PC_DINPUT.
     */
    public static final int TYPE_GAMEPAD = 1;

    private Callback callback;

    private View line_top;
    private RadioGroup rg_tab;
    private ViewPager vp_keyboard;
    private WheelKeyboard kb_wheel;
    private GamepadKeyboard kb_gamepad;

    /**
     * Shared by all keyboard views; it reads type, which the constructor assigns before any key
     * can be pressed.
     */
    private KeyboardListener listener = keycode -> {
        switch (keycode) {
            case -4: // 123
                // Only keyboard type moves to the number page, since only that type gives the
                // pager any pages.
                if (this.type == TYPE_KEYBOARD) {
                    vp_keyboard.setCurrentItem(1);
                }
                break;
            case -3: // abc
                vp_keyboard.setCurrentItem(0);
                break;
            case -2:
                vp_keyboard.setCurrentItem(2);
                break;
            case -1: // cancel
                dismiss();
                break;
            // A real key: it goes to the callback when one is set, and the popup closes either
            // way.
            default:
                if (callback != null) {
                    callback.onKeyInput(keycode);
                }
                dismiss();
                break;
        }
    };

    private List<View> views;
    private int type;

    public PopupKeyboard(Context context, int mode) {
        super(context);

        type = (mode == ProtocolCons.Mode.MODE_PC_DINPUT) ? TYPE_KEYBOARD : TYPE_GAMEPAD;

        View view = View.inflate(context, R.layout.popup_keyboard, null);
        line_top = view.findViewById(R.id.line_top);
        rg_tab = view.findViewById(R.id.rg_tab);
        vp_keyboard = view.findViewById(R.id.vp_keyboard);
        kb_wheel = view.findViewById(R.id.kb_wheel);
        kb_gamepad = view.findViewById(R.id.kb_gamepad);

        // These four calls make the two types exclusive in the layout: the divider, tab bar and
        // pager show only for keyboard type, the gamepad keyboard only for gamepad type.
        line_top.setVisibility(type == TYPE_KEYBOARD ? View.VISIBLE : View.GONE);
        rg_tab.setVisibility(type == TYPE_KEYBOARD ? View.VISIBLE : View.GONE);
        vp_keyboard.setVisibility(type == TYPE_KEYBOARD ? View.VISIBLE : View.GONE);
        kb_gamepad.setVisibility(type == TYPE_GAMEPAD ? View.VISIBLE : View.GONE);

        kb_gamepad.setListener(listener);
        kb_wheel.setListener(listener);
        // Both keyboards get the listener and mode, including the one hidden for this type.
        kb_wheel.setMode(mode);
        kb_gamepad.setMode(mode);

        // Pages are built only for keyboard type; in gamepad type the pager gets no adapter and
        // views stays null.
        if (type == TYPE_KEYBOARD) {
            views = new ArrayList<>();
            LetterKeyboard letterKeyboard = (LetterKeyboard) View.inflate(context, R.layout.keyboard_abc, null);
            NumKeyboard numKeyboard = (NumKeyboard) View.inflate(context, R.layout.keyboard_123, null);
            letterKeyboard.setListener(listener);
            numKeyboard.setListener(listener);

            views.add(letterKeyboard);
            views.add(numKeyboard);
            vp_keyboard.setAdapter(new KeyboardAdapter(views));

            /* 切换键盘 */
            rg_tab.setOnCheckedChangeListener((radioGroup, id) -> {
                // The tab swaps the pager for the wheel keyboard and back; this handler is
                // installed only for keyboard type.
                vp_keyboard.setVisibility(id == R.id.rb_keyboard ? View.VISIBLE : View.GONE);
                kb_wheel.setVisibility(id == R.id.rb_gamepad ? View.VISIBLE : View.GONE);
            });
        }

        // Spans the full screen width; focusable so it takes input focus, and outside touch
        // together with a background drawable lets a touch outside the window dismiss it.
        setWidth(ScreenUtil.getScreenSize(context).x);
        setContentView(view);
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Serves a fixed list of views inflated once: each page's key object is the view itself, so
     * isViewFromObject is an identity check, and destroyItem detaches the view so instantiateItem
     * can attach the same instance again later.
     */
    static class KeyboardAdapter extends PagerAdapter {

        private List<View> views;

        public KeyboardAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    /**
     * Receives the key code the user picked, just before the popup dismisses itself.
     */
    public interface Callback {
        void onKeyInput(int keycode);
    }
}
