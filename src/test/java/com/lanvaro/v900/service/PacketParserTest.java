/*
 * Checks that PacketParser.parse picks the packet class from the first byte, and for 0xD3 from the
 * second byte, returning null for unknown values. parsed() converts ints to bytes and returns only
 * the class of the result, or null.
 */
package com.lanvaro.v900.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanvaro.v900.service.packet.ReadProfilePacket;
import com.lanvaro.v900.service.packet.ReadStatePacket;
import com.lanvaro.v900.service.packet.ResetProfilePacket;
import com.lanvaro.v900.service.packet.SwitchTestPacket;
import com.lanvaro.v900.service.packet.UpdateAnglePacket;
import com.lanvaro.v900.service.packet.UpdateLeverPacket;
import com.lanvaro.v900.service.packet.UpdateMappingPacket;
import com.lanvaro.v900.service.packet.UpdateModePacket;
import com.lanvaro.v900.service.packet.UpdatePedalPacket;
import com.lanvaro.v900.service.packet.UpdateSensitivityPacket;
import com.lanvaro.v900.service.packet.UpdateVibratePacket;
import com.lanvaro.v900.service.packet.WriteProfilePacket;

import org.junit.Test;

public class PacketParserTest {

    /**
     * The ints let bytes be written as 0xD0 without casts; (byte) keeps the low 8 bits, so 0xD0
     * becomes -48.
     */
    private static Class<?> parsed(int... bytes) {
        byte[] data = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            data[i] = (byte) bytes[i];
        }
        Object packet = PacketParser.parse(data);
        return packet == null ? null : packet.getClass();
    }

    @Test
    public void choosesByReportIdAndForD3ByCommand() {
        // Reply IDs are the request IDs plus 0x80; for example, the 0x50 state request is answered
        // by 0xD0.
        assertEquals(ReadStatePacket.class, parsed(0xD0, 0x01));
        assertEquals(ReadProfilePacket.class, parsed(0xD1));
        assertEquals(WriteProfilePacket.class, parsed(0xD2));
        assertEquals(SwitchTestPacket.class, parsed(0xD4, 0x03));
        // The request ID 0x50 itself also parses as a state packet.
        assertEquals(ReadStatePacket.class, parsed(0x50));
        Class<?>[] updates = {UpdateModePacket.class, UpdateMappingPacket.class, UpdateSensitivityPacket.class,
                UpdateAnglePacket.class, UpdateVibratePacket.class, UpdatePedalPacket.class,
                UpdateLeverPacket.class, ResetProfilePacket.class};
        // Commands 1 to 8 map to the update classes in this order, with command 8 being the reset.
        for (int cmd = 1; cmd <= 8; cmd++) {
            assertEquals(updates[cmd - 1], parsed(0xD3, cmd));
        }
    }

    @Test
    public void unknownIdOrCommandGivesNull() {
        // 0xD5 is an unknown ID, command 9 lies past the eight update commands, and 0x00 is not a
        // packet ID.
        assertNull(parsed(0xD5, 0x01));
        assertNull(parsed(0xD3, 0x09));
        assertNull(parsed(0x00));
    }
}
