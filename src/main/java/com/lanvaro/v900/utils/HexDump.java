package com.lanvaro.v900.utils;

public class HexDump {

    /**
     * Two upper-case hex digits a byte, no separators: {0x0A, 0x1B} gives "0A1B". No data, as in a
     * request that has not been answered, gives "".
     */
    public static String toHexString(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
