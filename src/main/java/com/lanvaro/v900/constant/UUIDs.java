/*
 * Holds the Bluetooth LE UUIDs for the device's service, its write and notify characteristics, and
 * the standard 0x2902 descriptor that enables notifications.
 */
package com.lanvaro.v900.constant;

import java.util.UUID;

public interface UUIDs {
    UUID DEVICE_SERVICE = UUID.fromString("14030001-2713-2f24-2122-f3893daed0b5"); // 主服务
    UUID COMMUNITY_CHARACTERISTIC = UUID.fromString("14030002-2713-2f24-2122-f3893daed0b5"); // 双向交流通道-写
    UUID NOTIFY_CHARACTERISTIC = UUID.fromString("14030003-2713-2f24-2122-f3893daed0b5"); // 双向交流通道-读
    UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"); // 通知开关描述符
}
