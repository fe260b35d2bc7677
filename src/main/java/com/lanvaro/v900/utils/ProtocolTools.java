/*
 * Turns numeric button codes and device mode numbers into display labels and drawable ids, and
 * holds fixed groups of those codes. Every lookup is a stateless static switch: the caller passes
 * a code, plus a mode for the mode-aware methods, and gets back a string, a boolean or a drawable
 * id. By their labels, codes 0–33 are controller and wheel buttons, 48–62 mouse buttons, 64–156
 * keyboard keys, and -4, -2 and -1 on-screen keyboard controls. Unmatched input gives "",
 * "UNKNOWN" or 0 depending on the method. The public arrays and list are shared mutable static
 * state with no synchronization.
 */
package com.lanvaro.v900.utils;

import androidx.annotation.DrawableRes;

import com.lanvaro.v900.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Has only static members and keeps no instance state, so no method depends on another having been
 * called first.
 */
public class ProtocolTools {

    /**
     * Read through getKeyText, these nine codes are the left paddle, ▲, ▼, ◀, ▶, L1, L2, L3 and
     * SHARE. The array is not sorted, so a position is not a code: index 1 holds 4 (▲), not 1.
     */
    public static int[] DINPUT_WHEEL_LEFT  = new int[]{17,4,6,7,5,12,14,1,0};
    /**
     * Same length as the left array and paired with it by position: 17/18 paddles, 12/13 and 14/15
     * shoulder codes, 1/2 stick clicks and 0/3 SHARE/OPTIONS. The left d-pad slots 4, 6, 7, 5 pair
     * with face codes 10, 9, 11, 8.
     */
    public static int[] DINPUT_WHEEL_RIGHT = new int[]{18,10,9,11,8,13,15,2,3};
    /**
     * Keeps only the paddle and stick-click codes from the left DINPUT group: 17 and 1 (L3).
     */
    public static int[] XINPUT_WHEEL_LEFT  = new int[]{17,1};
    /**
     * Right counterpart by position: paddle 18 and 2 (R3).
     */
    public static int[] XINPUT_WHEEL_RIGHT = new int[]{18,2};
    /**
     * In getKeyText these codes are labelled 离合, 刹车 and 油门 (22, 21, 20), listed in descending code
     * order.
     */
    public static int[] PEDAL_BOTTOM       = new int[]{22,21,20};
    /**
     * The odd gears 27, 29 and 31 (1挡, 3挡, 5挡) plus code 25. With SIX_LEVER_RIGHT this covers each
     * of the codes 25–33 exactly once.
     */
    public static int[] SIX_LEVER_LEFT = new int[]{25,27,29,31};
    /**
     * The even gears 28, 30 and 32, reverse 33, and code 26. This side has five entries and the
     * left side has four.
     */
    public static int[] SIX_LEVER_RIGHT = new int[]{26,28,30,32,33};


    /**
     * A double-brace initializer: an anonymous ArrayList subclass whose instance block runs the
     * adds below once, at class initialization. The 36 entries give index i the value i. Codes 34
     * and 35 have no case in getKeyText, which returns "" for them, and map to "UNKNOWN" in
     * getWheelKeyText and getWheelKeyboardText.
     */
    public static List<Integer> WHEEL_PHY_CODES = new ArrayList<Integer>(){
        {
            // Starts at 0 and has no gaps, so contains(code) holds exactly when 0 <= code <= 35,
            // unless the public list is changed later.
            add(0);
            add(1);
            add(2);
            add(3);
            add(4);
            add(5);
            add(6);
            add(7);
            add(8);
            add(9);
            add(10);
            add(11);
            add(12);
            add(13);
            add(14);
            add(15);
            add(16);
            add(17);
            add(18);
            add(19);
            add(20);
            add(21);
            add(22);
            add(23);
            add(24);
            add(25);
            add(26);
            add(27);
            add(28);
            add(29);
            add(30);
            add(31);
            add(32);
            add(33);
            add(34);
            add(35);
        }
    };

    /**
     * Returns the label for one code. Only face, shoulder and home codes look at mode. Unmatched
     * codes, such as 34–47, 63 or anything above 156, miss every case and return "". Unlike
     * getKeyboardShortStr, number-row and punctuation keys carry both symbols, for example 90 →
     * "1!".
     */
    public static String getKeyText(int code, int mode){

        String str = "";
        switch(code) {
            // Negative codes are on-screen keyboard controls. Only -4, -2 and -1 have cases, so -3
            // returns "".
            case -4:
                str = "返回";
                break;
            case -2:
                str = "?123";
                break;
            case -1:
                str = "删除";
                break;

            // Codes 0–7 have the same label in every mode: SHARE/OPTIONS for 0/3, stick clicks for
            // 1/2 and arrows for the d-pad codes 4–7.
            case 0:
                str = "SHARE";
                break;
            case 1:
                str = "L3";
                break;
            case 2:
                str = "R3";
                break;
            case 3:
                str = "OPTIONS";
                break;
            case 4:
                str = "▲";
                break;
            case 5:
                str = "▶";
                break;
            case 6:
                str = "▼";
                break;
            case 7:
                str = "◀";
                break;

            // Face codes 8–11: mode 11 (Switch in getModeText) swaps each letter pair. So 8 reads
            // X instead of Y, 9 A instead of B, 10 B instead of A, and 11 Y instead of X. Every
            // other mode, the PS modes 3–6 included, gets Y/B/A/X.
            case 8:
                if (mode == 11) {
                    str = "X";
                } else {
                    str = "Y";
                }
                break;
            case 9:
                if (mode == 11) {
                    str = "A";
                } else {
                    str = "B";
                }
                break;
            case 10:
                if (mode == 11) {
                    str = "B";
                } else {
                    str = "A";
                }
                break;
            case 11:
                if (mode == 11) {
                    str = "Y";
                } else {
                    str = "X";
                }
                break;

            // Shoulder codes 12–15 have three spellings: modes 7–9 get LB/RB/LT/RT, mode 11 gets
            // L/R/ZL/ZR, and every other value, unknown modes included, falls to L1/R1/L2/R2. For
            // example, code 14 is "ZL" in mode 11 and "L2" in mode 1.
            case 12:
                switch (mode) {
                    case 7:
                    case 8:
                    case 9:
                        str = "LB";
                    break;
                    case 11:
                        str = "L";
                        break;
                    default:
                        str = "L1";
                        break;
                }
                break;
            case 13:
                switch (mode) {
                    case 7:
                    case 8:
                    case 9:
                        str = "RB";
                    break;
                    case 11:
                        str = "R";
                        break;
                    default:
                        str = "R1";
                        break;
                }
                break;
            case 14:
                switch (mode) {
                    case 7:
                    case 8:
                    case 9:
                        str = "LT";
                    break;
                    case 11:
                        str = "ZL";
                        break;
                    default:
                        str = "L2";
                        break;
                }
                break;
            case 15:
                switch (mode) {
                    case 7:
                    case 8:
                    case 9:
                        str = "RT";
                    break;
                    case 11:
                        str = "ZR";
                        break;
                    default:
                        str = "R2";
                        break;
                }
                break;

            // Code 16 reads PS only in modes 3–6; Xbox, Switch and every other mode get "MODE".
            // The default has no break, but it is the last label, so control still reaches the
            // outer break.
            case 16:
                switch (mode){
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        str = "PS";
                    break;
                    default:
                        str = "MODE";
                }
            break;
            // Codes 17–33 are wheel controls (paddles, PROG, pedals, shift up/down and gears), and
            // their labels ignore mode.
            case 17:
                str = "左拨片";
                break;
            case 18:
                str = "右拨片";
                break;

            case 19:
                str = "PROG";
                break;
            case 20:
                str = "油门";
                break;
            case 21:
                str = "刹车";
                break;
            case 22:
                str = "离合";
                break;
            case 23:
                str = "加挡";
                break;
            case 24:
                str = "减挡";
                break;
            // Codes 25 and 26 read 挡.右键 and 挡.左键 here, while getKeyboardShortStr and
            // getWheelKeyText name them 手刹 and 换挡. The text shown for these two codes therefore
            // depends on which method a caller picks.
            case 25:
                str = "挡.右键";
                break;
            case 26:
                str = "挡.左键";
                break;
            case 27:
                str = "1挡";
                break;
            case 28:
                str = "2挡";
                break;
            case 29:
                str = "3挡";
                break;
            case 30:
                str = "4挡";
                break;
            case 31:
                str = "5挡";
                break;
            case 32:
                str = "6挡";
                break;
            case 33:
                str = "倒挡";
                break;

            // Mouse buttons use 48–62, in order from left, right and middle to button 15.
            case 48:
                str = "鼠标左键";
                break;
            case 49:
                str = "鼠标右键";
                break;
            case 50:
                str = "鼠标中键";
                break;
            case 51:
                str = "鼠标4键";
                break;
            case 52:
                str = "鼠标5键";
                break;
            case 53:
                str = "鼠标6键";
                break;
            case 54:
                str = "鼠标7键";
                break;
            case 55:
                str = "鼠标8键";
                break;
            case 56:
                str = "鼠标9键";
                break;
            case 57:
                str = "鼠标10键";
                break;
            case 58:
                str = "鼠标11键";
                break;
            case 59:
                str = "鼠标12键";
                break;
            case 60:
                str = "鼠标13键";
                break;
            case 61:
                str = "鼠标14键";
                break;
            case 62:
                str = "鼠标15键";
                break;


            // Letters 64–89 run in alphabet order, so the letter is 'A' + (code - 64). For
            // example, 75 → 'A' + 11 → "L".
            case 64:
                str = "A";
                break;
            case 65:
                str = "B";
                break;
            case 66:
                str = "C";
                break;
            case 67:
                str = "D";
                break;
            case 68:
                str = "E";
                break;
            case 69:
                str = "F";
                break;
            case 70:
                str = "G";
                break;
            case 71:
                str = "H";
                break;
            case 72:
                str = "I";
                break;
            case 73:
                str = "J";
                break;
            case 74:
                str = "K";
                break;
            case 75:
                str = "L";
                break;
            case 76:
                str = "M";
                break;
            case 77:
                str = "N";
                break;
            case 78:
                str = "O";
                break;
            case 79:
                str = "P";
                break;
            case 80:
                str = "Q";
                break;
            case 81:
                str = "R";
                break;
            case 82:
                str = "S";
                break;
            case 83:
                str = "T";
                break;
            case 84:
                str = "U";
                break;
            case 85:
                str = "V";
                break;
            case 86:
                str = "W";
                break;
            case 87:
                str = "X";
                break;
            case 88:
                str = "Y";
                break;
            case 89:
                str = "Z";
                break;

            // The number row 90–99 runs 1 through 9 and then 0, each label pairing the digit with
            // its shifted symbol, so 99 → "0)".
            case 90:
                str = "1!";
                break;
            case 91:
                str = "2@";
                break;
            case 92:
                str = "3#";
                break;
            case 93:
                str = "4$";
                break;
            case 94:
                str = "5%";
                break;
            case 95:
                str = "6^";
                break;
            case 96:
                str = "7&";
                break;
            case 97:
                str = "8*";
                break;
            case 98:
                str = "9(";
                break;
            case 99:
                str = "0)";
                break;

            // F1–F12 are 100–111, so the label is "F" + (code - 99). For example, 109 → F10.
            case 100:
                str = "F1";
                break;
            case 101:
                str = "F2";
                break;
            case 102:
                str = "F3";
                break;
            case 103:
                str = "F4";
                break;
            case 104:
                str = "F5";
                break;
            case 105:
                str = "F6";
                break;
            case 106:
                str = "F7";
                break;
            case 107:
                str = "F8";
                break;
            case 108:
                str = "F9";
                break;
            case 109:
                str = "F10";
                break;
            case 110:
                str = "F11";
                break;
            case 111:
                str = "F12";
                break;

            case 112:
                str = "Esc";
                break;
            case 113:
                str = "`";
                break;
            case 114:
                str = "-";
                break;
            case 115:
                str = "=";
                break;
            case 116:
                str = "Tab";
                break;
            case 117:
                str = "Cap";
                break;
            // 118–121 and 122–125 are two sets of the same four modifiers with identical labels,
            // so the returned text can't tell the two sets apart.
            case 118:
            case 122:
                str = "Ctrl";
                break;
            case 119:
            case 123:
                str = "Shift";
                break;
            case 120:
            case 124:
                str = "Alt";
                break;
            case 121:
            case 125:
                str = "Win";
                break;
            case 126:
                str = "Enter";
                break;
            case 127:
                str = "Backspace";
                break;
            // Punctuation keys 128–135 show the unshifted and shifted characters together. The
            // literal "\\|" displays as a backslash followed by a bar, and "'\"" as a single quote
            // followed by a double quote.
            case 128:
                str = "[{";
                break;
            case 129:
                str = "]}";
                break;
            case 130:
                str = "\\|";
                break;
            case 131:
                str = ";:";
                break;
            case 132:
                str = "'\"";
                break;
            case 133:
                str = ",<";
                break;
            case 134:
                str = ".>";
                break;
            case 135:
                str = "/?";
                break;
            case 136:
                str = "Space";
                break;
            case 137:
                str = "↑";
                break;
            case 138:
                str = "↓";
                break;
            case 139:
                str = "←";
                break;
            case 140:
                str = "→";
                break;

            // Codes 141–156 repeat labels used elsewhere: 143 "-" like 114, 145 "Enter" like 126,
            // and 146 "." next to the digits 0–9 at 147–156, where digit = code - 147. Equal text
            // therefore does not mean equal code.
            case 141:
                str = "/";
                break;
            case 142:
                str = "*";
                break;
            case 143:
                str = "-";
                break;
            case 144:
                str = "+";
                break;
            case 145:
                str = "Enter";
                break;
            case 146:
                str = ".";
                break;
            case 147:
                str = "0";
                break;
            case 148:
                str = "1";
                break;
            case 149:
                str = "2";
                break;
            case 150:
                str = "3";
                break;
            case 151:
                str = "4";
                break;
            case 152:
                str = "5";
                break;
            case 153:
                str = "6";
                break;
            case 154:
                str = "7";
                break;
            case 155:
                str = "8";
                break;
            case 156:
                str = "9";
                break;
        }

        // No case assigns an empty label, so "" is returned exactly when the code matched nothing.
        return str;
    }

    /**
     * Returns true only for SHARE/OPTIONS (0, 3) in modes 8, 9 and 11, and for face codes 8–11 in
     * modes 3–6. Every other pair returns false, code 16 and mode 7 included. For example, (9, 4)
     * → true and (0, 7) → false.
     */
    public static boolean isIconKey(int code, int mode){
        boolean flag = false;
        switch(code){
            case 0:
            case 3:
                switch (mode){
                    case 8:
                    case 9:
                    case 11:
                        flag = true;
                    break;
                    default:
                        flag = false;
                }
                break;
            case 8:
            case 9:
            case 10:
            case 11:
                switch (mode){
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        flag = true;
                    break;
                    default:
                        flag = false;
                }
                break;
        }
        return flag;
    }

    /**
     * Same table as isIconKey plus code 16 in modes 7, 8, 9 and 11, so the two methods disagree
     * only on that code. For example, (16, 7) is true here and false in isIconKey.
     */
    public static boolean isIconButton(int code, int mode){
        boolean flag = false;
        switch(code){
            case 0:
            case 3:
                switch (mode){
                    case 8:
                    case 9:
                    case 11:
                        flag = true;
                    break;
                    default:
                        flag = false;
                }
                break;
            case 8:
            case 9:
            case 10:
            case 11:
                switch (mode){
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        flag = true;
                    break;
                    default:
                        flag = false;
                }
                break;
            case 16:
                switch (mode){
                    case 7:
                    case 8:
                    case 9:
                    case 11:
                        flag = true;
                        break;
                    default:
                        flag = false;
                }
                break;
        }
        return flag;
    }

    /**
     * Switches on mode first, then on code. It returns 0 when nothing matches, for example for any
     * mode outside 3–9 and 11, or for code 12 in mode 7.
     */
    public static int getKeyIcon(int code, int mode){
        int icon = 0;
        switch (mode){
            case 3:
            case 4:
            case 5:
            case 6:
                // This inner switch has no default, so codes other than 8–11 leave icon at 0
                // before control drops into the next branch.
                switch (code){
                    case 8:
                        icon = R.drawable.ic_key_ps_triangle;
                    break;
                    case 9:
                        icon = R.drawable.ic_key_ps_circle;
                    break;
                    case 10:
                        icon = R.drawable.ic_key_ps_cross;
                    break;
                    case 11:
                        icon = R.drawable.ic_key_ps_square;
                    break;
                }
                // other codes fall back to the Xbox icons
            case 7:
            // Modes 8 and 9 enter here directly and modes 3–6 by fall-through. The if chain only
            // touches 0, 3 and 16, so a PS face icon already chosen survives. Traces: (8, 5) keeps
            // the triangle icon, (0, 5) gets the Xbox One select icon, and (16, 4) gets the Xbox
            // One home icon.
            case 8:
            case 9:
                if(code == 0){
                    icon = R.drawable.ic_key_xone_select;
                }else if(code == 3){
                    icon = R.drawable.ic_key_xone_start;
                }else if(code == 16){
                    icon = R.drawable.ic_key_xone_home;
                }
                break;
            // Mode 11 has its own select, start and home icons but no face icons, so (8, 11)
            // returns 0 even though getKeyText gives it a letter.
            case 11:
                if(code == 0){
                    icon = R.drawable.ic_key_switch_select;
                }else if(code == 3){
                    icon = R.drawable.ic_key_switch_start;
                }else if(code == 16){
                    icon = R.drawable.ic_key_switch_home;
                }
                break;
        }
        return icon;
    }

    /**
     * Ignores mode: only face codes 8–11 map to the triangle, circle, cross and square wheel
     * icons. Every other code returns 0, Android's null resource id (Resources.ID_NULL), so a
     * caller has to check it before loading a drawable.
     */
    @DrawableRes
    public static int getWheelButtonIcon(int code){
        int icon = 0;

        switch(code) {
            case 8:
                icon = R.drawable.ic_wheel_triangle;
            break;
            case 9:
                icon = R.drawable.ic_wheel_circle;
            break;
            case 10:
                icon = R.drawable.ic_wheel_cross;
            break;
            case 11:
                icon = R.drawable.ic_wheel_square;
            break;
        }

        return icon;
    }

    /**
     * Mode-free variant of getKeyText. Face, shoulder and home codes always use the Y/B/A/X,
     * LB/RB/LT/RT and MODE spellings. Keys with two symbols return only the unshifted one, for
     * example 90 → "1" and 128 → "[". Unmatched codes return "".
     */
    public static String getKeyboardShortStr(int code){
        String str = "";
        switch(code) {

            case -4:
                str = "返回";
                break;

            case -2:
                str = "?123";
                break;
            case -1:
                str = "删除";
                break;

            case 0:
                str = "SHARE";
                break;
            case 1:
                str = "L3";
                break;
            case 2:
                str = "R3";
                break;
            case 3:
                str = "OPTIONS";
                break;
            case 4:
                str = "▲";
                break;
            case 5:
                str = "▶";
                break;
            case 6:
                str = "▼";
                break;
            case 7:
                str = "◀";
                break;

            // The same lettering getKeyText uses for every mode except 11.
            case 8:
                str = "Y";
                break;
            case 9:
                str = "B";
                break;
            case 10:
                str = "A";
                break;
            case 11:
                str = "X";
                break;

            // Matches getKeyText only for modes 7–9; getKeyText would give L1 or L for the same
            // code in other modes.
            case 12:
                str = "LB";
                break;
            case 13:
                str = "RB";
                break;
            case 14:
                str = "LT";
                break;
            case 15:
                str = "RT";
                break;

            case 16:
                str = "MODE";
                break;
            case 17:
                str = "左拨片";
                break;
            case 18:
                str = "右拨片";
                break;

            case 19:
                str = "PROG";
                break;
            case 20:
                str = "油门";
                break;
            case 21:
                str = "刹车";
                break;
            case 22:
                str = "离合";
                break;
            case 23:
                str = "加挡";
                break;
            case 24:
                str = "减挡";
                break;
            case 25:
                str = "手刹";
                break;
            case 26:
                str = "换挡";
                break;
            case 27:
                str = "1挡";
                break;
            case 28:
                str = "2挡";
                break;
            case 29:
                str = "3挡";
                break;
            case 30:
                str = "4挡";
                break;
            case 31:
                str = "5挡";
                break;
            case 32:
                str = "6挡";
                break;
            case 33:
                str = "倒挡";
                break;

            case 48:
                str = "鼠标左键";
                break;
            case 49:
                str = "鼠标右键";
                break;
            case 50:
                str = "鼠标中键";
                break;
            case 51:
                str = "鼠标4键";
                break;
            case 52:
                str = "鼠标5键";
                break;
            case 53:
                str = "鼠标6键";
                break;
            case 54:
                str = "鼠标7键";
                break;
            case 55:
                str = "鼠标8键";
                break;
            case 56:
                str = "鼠标9键";
                break;
            case 57:
                str = "鼠标10键";
                break;
            case 58:
                str = "鼠标11键";
                break;
            case 59:
                str = "鼠标12键";
                break;
            case 60:
                str = "鼠标13键";
                break;
            case 61:
                str = "鼠标14键";
                break;
            case 62:
                str = "鼠标15键";
                break;

            case 64:
                str = "A";
                break;
            case 65:
                str = "B";
                break;
            case 66:
                str = "C";
                break;
            case 67:
                str = "D";
                break;
            case 68:
                str = "E";
                break;
            case 69:
                str = "F";
                break;
            case 70:
                str = "G";
                break;
            case 71:
                str = "H";
                break;
            case 72:
                str = "I";
                break;
            case 73:
                str = "J";
                break;
            case 74:
                str = "K";
                break;
            case 75:
                str = "L";
                break;
            case 76:
                str = "M";
                break;
            case 77:
                str = "N";
                break;
            case 78:
                str = "O";
                break;
            case 79:
                str = "P";
                break;
            case 80:
                str = "Q";
                break;
            case 81:
                str = "R";
                break;
            case 82:
                str = "S";
                break;
            case 83:
                str = "T";
                break;
            case 84:
                str = "U";
                break;
            case 85:
                str = "V";
                break;
            case 86:
                str = "W";
                break;
            case 87:
                str = "X";
                break;
            case 88:
                str = "Y";
                break;
            case 89:
                str = "Z";
                break;

            // Digits only, 90–98 giving "1"–"9" and 99 giving "0". getKeyboardSecondStr returns
            // the shifted symbol for the same code.
            case 90:
                str = "1";
                break;
            case 91:
                str = "2";
                break;
            case 92:
                str = "3";
                break;
            case 93:
                str = "4";
                break;
            case 94:
                str = "5";
                break;
            case 95:
                str = "6";
                break;
            case 96:
                str = "7";
                break;
            case 97:
                str = "8";
                break;
            case 98:
                str = "9";
                break;
            case 99:
                str = "0";
                break;

            case 100:
                str = "F1";
                break;
            case 101:
                str = "F2";
                break;
            case 102:
                str = "F3";
                break;
            case 103:
                str = "F4";
                break;
            case 104:
                str = "F5";
                break;
            case 105:
                str = "F6";
                break;
            case 106:
                str = "F7";
                break;
            case 107:
                str = "F8";
                break;
            case 108:
                str = "F9";
                break;
            case 109:
                str = "F10";
                break;
            case 110:
                str = "F11";
                break;
            case 111:
                str = "F12";
                break;

            case 112:
                str = "Esc";
                break;
            case 113:
                str = "`";
                break;
            case 114:
                str = "-";
                break;
            case 115:
                str = "=";
                break;
            case 116:
                str = "Tab";
                break;
            case 117:
                str = "Cap";
                break;
            case 118:
            case 122:
                str = "Ctrl";
                break;
            case 119:
            case 123:
                str = "Shift";
                break;
            case 120:
            case 124:
                str = "Alt";
                break;
            case 121:
            case 125:
                str = "Win";
                break;
            case 126:
                str = "Enter";
                break;
            case 127:
                str = "Backspace";
                break;
            // Unshifted halves of the punctuation keys. The literal "\\" is a single backslash
            // character.
            case 128:
                str = "[";
                break;
            case 129:
                str = "]";
                break;
            case 130:
                str = "\\";
                break;
            case 131:
                str = ";";
                break;
            case 132:
                str = "'";
                break;
            case 133:
                str = ",";
                break;
            case 134:
                str = ".";
                break;
            case 135:
                str = "/";
                break;
            case 136:
                str = "Space";
                break;
            case 137:
                str = "↑";
                break;
            case 138:
                str = "↓";
                break;
            case 139:
                str = "←";
                break;
            case 140:
                str = "→";
                break;

            // Keypad codes have no shifted form here, and getKeyboardSecondStr returns "" for
            // them.
            case 141:
                str = "/";
                break;
            case 142:
                str = "*";
                break;
            case 143:
                str = "-";
                break;
            case 144:
                str = "+";
                break;
            case 145:
                str = "Enter";
                break;
            case 146:
                str = ".";
                break;
            case 147:
                str = "0";
                break;
            case 148:
                str = "1";
                break;
            case 149:
                str = "2";
                break;
            case 150:
                str = "3";
                break;
            case 151:
                str = "4";
                break;
            case 152:
                str = "5";
                break;
            case 153:
                str = "6";
                break;
            case 154:
                str = "7";
                break;
            case 155:
                str = "8";
                break;
            case 156:
                str = "9";
                break;
        }

        return str;
    }

    /**
     * Returns the shifted symbol for the number row 90–99, the keys 113–115 and punctuation
     * 128–135; every other code returns "". For 90–99 and 128–135, getKeyboardShortStr followed by
     * this gives getKeyText's label, for example "[" + "{" = "[{" and "\" + "|" = "\|".
     */
    public static String getKeyboardSecondStr(int code){
        String str = "";
        switch(code) {

            case 90:
                str = "!";
                break;
            case 91:
                str = "@";
                break;
            case 92:
                str = "#";
                break;
            case 93:
                str = "$";
                break;
            case 94:
                str = "%";
                break;
            case 95:
                str = "^";
                break;
            case 96:
                str = "&";
                break;
            case 97:
                str = "*";
                break;
            case 98:
                str = "(";
                break;
            case 99:
                str = ")";
                break;

            // These three keys have a shifted symbol here, although getKeyText shows only their
            // unshifted character.
            case 113:
                str = "~";
                break;
            case 114:
                str = "_";
                break;
            case 115:
                str = "+";
                break;

            case 128:
                str = "{";
                break;
            case 129:
                str = "}";
                break;
            case 130:
                str = "|";
                break;
            case 131:
                str = ":";
                break;
            case 132:
                str = "\"";
                break;
            case 133:
                str = "<";
                break;
            case 134:
                str = ">";
                break;
            case 135:
                str = "?";
                break;
        }
        return str;
    }

    /**
     * English names for codes -4 and 0–33, using PlayStation-style wording such as Triangle, L1
     * and HOME, with no mode parameter. Any other code falls to the default and returns "UNKNOWN",
     * including -2, -1 and the mouse and keyboard codes. Unlike getKeyText, the not-found value is
     * therefore not empty.
     */
    public static String getWheelKeyboardText(int code){
        String str = "";
        switch(code) {
            // -4 is the only negative code handled, and it keeps the same 返回 label that getKeyText
            // gives.
            case -4:
                str = "返回";
                break;

            case 0:
                str = "Select";
                break;
            case 1:
                str = "L3";
                break;
            case 2:
                str = "R3";
                break;
            case 3:
                str = "Start";
                break;
            case 4:
                str = "Up";
                break;
            case 5:
                str = "Right";
                break;
            case 6:
                str = "Down";
                break;
            case 7:
                str = "Left";
                break;

            case 8:
                str = "Triangle";
                break;
            case 9:
                str = "Circle";
                break;
            case 10:
                str = "Cross";
                break;
            case 11:
                str = "Square";
                break;

            case 12:
                str = "L1";
                break;
            case 13:
                str = "R1";
                break;
            case 14:
                str = "L2";
                break;
            case 15:
                str = "R2";
                break;

            case 16:
                str = "HOME";
                break;
            // The paddles 17 and 18 are abbreviated HL and HR here, where the other label methods
            // use 左拨片 and 右拨片.
            case 17:
                str = "HL";
                break;
            case 18:
                str = "HR";
                break;

            case 19:
                str = "Program";
                break;
            case 20:
                str = "Accelerator";
                break;
            case 21:
                str = "Brake";
                break;
            case 22:
                str = "Clutch";
                break;
            case 23:
                str = "GU +";
                break;
            case 24:
                str = "GD -";
                break;
            case 25:
                str = "Hand Brake";
                break;
            case 26:
                str = "Gear Switch";
                break;
            case 27:
                str = "Gear 1";
                break;
            case 28:
                str = "Gear 2";
                break;
            case 29:
                str = "Gear 3";
                break;
            case 30:
                str = "Gear 4";
                break;
            case 31:
                str = "Gear 5";
                break;
            case 32:
                str = "Gear 6";
                break;
            case 33:
                str = "Gear R";
                break;

            default:
                str = "UNKNOWN";
                break;
        }
        return str;
    }

    /**
     * Compact wheel labels for 0–33: symbols for face codes 8–11, and bare digits or R for gears
     * 27–33, so 31 → "5" and 33 → "R". Every other code, negatives included, hits the default, so
     * the initial "" is always overwritten.
     */
    public static String getWheelKeyText(int code){
        String str = "";
        switch(code) {
            case 0:
                str = "SELECT";
                break;
            case 1:
                str = "L3";
                break;
            case 2:
                str = "R3";
                break;
            case 3:
                str = "START";
                break;
            case 4:
                str = "▲";
                break;
            case 5:
                str = "▶";
                break;
            case 6:
                str = "▼";
                break;
            case 7:
                str = "◀";
                break;

            // Symbols rather than letters, so these face labels read the same whatever mode the
            // device is in. Code 9 uses a circle character.
            case 8:
                str = "△";
                break;
            case 9:
                str = "⚪";
                break;
            case 10:
                str = "×";
                break;
            case 11:
                str = "□";
                break;

            case 12:
                str = "L1";
                break;
            case 13:
                str = "R1";
                break;
            case 14:
                str = "L2";
                break;
            case 15:
                str = "R2";
                break;

            case 16:
                str = "HOME";
                break;
            case 17:
                str = "左拨片";
                break;
            case 18:
                str = "右拨片";
                break;

            case 19:
                str = "Program";
                break;
            case 20:
                str = "油门";
                break;
            case 21:
                str = "刹车";
                break;
            case 22:
                str = "离合";
                break;
            case 23:
                str = "加挡";
                break;
            case 24:
                str = "减挡";
                break;
            case 25:
                str = "手刹";
                break;
            case 26:
                str = "换挡";
                break;
            case 27:
                str = "1";
                break;
            case 28:
                str = "2";
                break;
            case 29:
                str = "3";
                break;
            case 30:
                str = "4";
                break;
            case 31:
                str = "5";
                break;
            case 32:
                str = "6";
                break;
            case 33:
                str = "R";
                break;

            default:
                str = "UNKNOWN";
                break;
        }
        return str;
    }

    /**
     * Names the mode numbers the mode-aware methods above switch on: 1 Dinput, 2 Xinput, 3–6
     * PS3/PS4, 7–9 Xbox 360/One, 10 Android and 11 Switch. Any other value, 0 and negatives
     * included, maps to 模式未确定.
     */
    public static String getModeText(int mode){
        String str ="";
        switch (mode){
            case 1:
                str = "Dinput模式";
                break;
            case 2:
                str = "Xinput模式";
                break;
            case 3:
                str = "PS3 HID模式";
                break;
            case 4:
                str = "PS3 手柄模式";
                break;
            case 5:
                str = "PS4 方向盘模式";
                break;
            case 6:
                str = "PS4 手柄模式";
                break;
            case 7:
                str = "Xbox360模式";
                break;
            case 8:
                str = "XboxOne 方向盘模式";
                break;
            case 9:
                str = "XboxOne 手柄模式";
                break;
            case 10:
                str = "Android模式";
                break;
            case 11:
                str = "Switch模式";
                break;
            default:
                str = "模式未确定";
                break;
        }
        return str;
    }
}
