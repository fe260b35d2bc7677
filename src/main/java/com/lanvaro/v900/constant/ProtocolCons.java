/*
 * Defines the report IDs, command codes and device mode numbers exchanged with the device.
 */
package com.lanvaro.v900.constant;

public interface ProtocolCons {
    // Report ID
    interface REPORT_ID {
        int REQUEST_DEVICE_STATE = 0x50;
        int REQUEST_READ_PROFILE = 0x51;
        int REQUEST_WRITE_PROFILE = 0x52;
        int REQUEST_EDIT_UPDATE = 0x53;
        int REQUEST_TESTING = 0x54;

        /**
         * Each response ID is its request ID with the high bit set, so response = request | 0x80:
         * 0x50 is answered by 0xD0 and 0x54 by 0xD4.
         */
        int RESPONSE_DEVICE_STATE = 0xD0;
        int RESPONSE_READ_PROFILE = 0xD1;
        int RESPONSE_WRITE_PROFILE = 0xD2;
        int RESPONSE_EDIT_UPDATE = 0xD3;
        int RESPONSE_TESTING = 0xD4;
    }

    // 操作
    interface CMD {
        int CMD_SWITCH_MODE = 0x01;
        int CMD_UPDATE_KEYMAP = 0x02;
        int CMD_UPDATE_SENSITIVITY = 0x03;
        int CMD_UPDATE_ANGLE = 0x04;
        int CMD_UPDATE_VIBRATE = 0x05;
        int CMD_UPDATE_PEDAL = 0x06;
        int CMD_UPDATE_LEVER = 0x07;
        int CMD_RESET_PROFILE = 0x08;
    }

    // 模式
    interface Mode {
        /**
         * Mode 0 is standby, and values 1 to 11 select a console and input type, numbered
         * differently from the ids in Consoles.
         */
        int MODE_WAITING = 0; // 设备待机模式
        int MODE_PC_DINPUT = 1;
        int MODE_PC_XINPUT = 2;
        int MODE_PS3_HID = 3;
        int MODE_PS3_SONY = 4;
        int MODE_PS4_WHEEL = 5; // 方向盘
        int MODE_PS4_GAMEPAD = 6; // 游戏手柄
        int MODE_XBOX_360 = 7;
        int MODE_XBOX_ONE_WHEEL = 8; // 方向盘
        int MODE_XBOX_ONE_GAMEPAD = 9; // 游戏手柄
        int MODE_ANDROID = 10;
        int MODE_SWITCH_PRO = 11; // 任天堂Switch
    }
}
