package com.lanvaro.v900.utils;

public class CRC16 {

    /**
     * CRC-16/MODBUS of the first len bytes: polynomial 0x8005 taken bit-reversed (0xA001), initial
     * value 0xFFFF, no final XOR. The check value of "123456789" is 0x4B37.
     */
    public static int CRC16_Check(byte[] data, int len) {
        int crc = 0xFFFF;
        for (int i = 0; i < len; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return crc;
    }
}
