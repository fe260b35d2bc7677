/*
 * Checks that CRC16_Check gives the CRC-16/MODBUS check value 0x4B37 for "123456789" and reads
 * only the given length, so the trailing '!' is ignored.
 */
package com.lanvaro.v900.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

public class CRC16Test {

    @Test
    public void modbusCheckValueOverTheGivenLength() {
        byte[] data = "123456789!".getBytes(StandardCharsets.US_ASCII);
        assertEquals(0x4B37, CRC16.CRC16_Check(data, 9));
    }
}
