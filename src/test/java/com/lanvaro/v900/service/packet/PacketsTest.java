/*
 * Checks each packet's byte layout. For requests, pack() must give the report ID, for 0x53 a
 * command byte, then the fields. For replies, unpack() must read the fields back. Values wider
 * than a byte are little-endian.
 */
package com.lanvaro.v900.service.packet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PacketsTest {

    /**
     * Turns ints into bytes by their low 8 bits, so values up to 0xFF can be written directly.
     */
    private static byte[] bytes(int... values) {
        byte[] data = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            data[i] = (byte) values[i];
        }
        return data;
    }

    @Test
    public void requestsPackTheirLayout() {
        assertArrayEquals(bytes(0x50, 0x01), new ReadStatePacket().pack());
        assertArrayEquals(bytes(0x51, 2, 1), new ReadProfilePacket(2, 1).pack());
        // The profile data is appended after the report ID and the two header values given to the
        // constructor.
        assertArrayEquals(bytes(0x52, 1, 2, 7, 8), new WriteProfilePacket(1, 2, bytes(7, 8)).pack());
        assertArrayEquals(bytes(0x53, 0x01, 2), new UpdateModePacket(2).pack());
        assertArrayEquals(bytes(0x53, 0x02, 1, 17, 80), new UpdateMappingPacket(1, 17, 80).pack());
        assertArrayEquals(bytes(0x53, 0x03, 1, 2), new UpdateSensitivityPacket(1, 2).pack());
        // The angle 900 is 0x0384, written low byte first as 0x84, 0x03.
        assertArrayEquals(bytes(0x53, 0x04, 1, 1, 0x84, 0x03), new UpdateAnglePacket(1, 900).pack());
        assertArrayEquals(bytes(0x53, 0x05, 1, 3), new UpdateVibratePacket(1, 3).pack());
        assertArrayEquals(bytes(0x53, 0x08, 5), new ResetProfilePacket(5).pack());
        // The test switch is a single byte: 1 for on and 0 for off.
        assertArrayEquals(bytes(0x54, 0x01), new SwitchTestPacket(true).pack());
        assertArrayEquals(bytes(0x54, 0x00), new SwitchTestPacket(false).pack());
        // toString prints report IDs in decimal (0x50 is 80 and 0x51 is 81) and prints empty data
        // as nothing.
        assertEquals("ReadStatePacket{reportId=80, cmd=1, deviceState=null}", new ReadStatePacket().toString());
        assertEquals("ReadProfilePacket{reportId=81, mode=2, index=1, data=}", new ReadProfilePacket(2, 1).toString());
    }

    @Test
    public void repliesUnpackTheirLayout() {
        ReadStatePacket state = new ReadStatePacket();
        // The 3 at index 3 becomes minorVer and one of the following 1s becomes majorVer, so the
        // minor byte comes before the major.
        state.unpack(bytes(0xD0, 0x01, 5, 3, 1, 1, 2, 1));
        assertEquals("DeviceState{mode=5, majorVer=1, minorVer=3, pedalState=1, leverState=2, angleMode=1}",
                state.getDeviceState().toString());

        ReadProfilePacket profile = new ReadProfilePacket();
        profile.unpack(bytes(0xD1, 1, 2, 9, 8));
        assertEquals(2, profile.getIndex());
        assertArrayEquals(bytes(9, 8), profile.getData());

        WriteProfilePacket written = new WriteProfilePacket();
        // The checksum is read low byte first, so 0x37, 0xCB gives 0xCB37.
        written.unpack(bytes(0xD2, 1, 0, 0x37, 0xCB));
        assertEquals(0xCB37, written.getChksum());

        UpdateAnglePacket angle = new UpdateAnglePacket();
        // The angle bytes 0x1C, 0x02 give 0x021C, which is 540.
        angle.unpack(bytes(0xD3, 0x04, 1, 1, 0x1C, 0x02));
        assertEquals(540, angle.getAngle());
        assertEquals(1, angle.getAngleMode());

        UpdateMappingPacket mapping = new UpdateMappingPacket();
        mapping.unpack(bytes(0xD3, 0x02, 1, 17, 80));
        assertEquals(17, mapping.getPhyCode());
        assertEquals(80, mapping.getFuncCode());

        UpdateLeverPacket lever = new UpdateLeverPacket();
        lever.unpack(bytes(0xD3, 0x07, 1, 2));
        assertEquals(2, lever.getState());

        SwitchTestPacket report = new SwitchTestPacket();
        // The body is every byte after the command byte.
        report.unpack(bytes(0xD4, 0x03, 1, 2, 3));
        assertEquals(3, report.getCmd());
        assertArrayEquals(bytes(1, 2, 3), report.getBody());
    }
}
