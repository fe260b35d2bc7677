/*
 * Checks that DeviceProfile packs to 40 bytes and unpacks back to the same bytes. Also checks that
 * TestData maps a report's bytes to 27 key flags, an angle, three pedals and a gear level.
 */
package com.lanvaro.v900.ui.bean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BeansTest {

    @Test
    public void deviceProfileRoundTrip() {
        DeviceProfile profile = new DeviceProfile();
        profile.getKeymap().put(17, 80);
        profile.setAngle(900);
        profile.setSensitivity(2);
        profile.setVibrate(3);

        byte[] packed = profile.pack();
        // The 40 bytes are 36 key-map bytes followed by the angle (two bytes, little-endian),
        // sensitivity and vibration at indexes 36 to 39.
        assertEquals(40, packed.length);
        // Key 17 remapped to 80 is stored at index 17; key 18 was not remapped and holds its own
        // code, 18.
        assertEquals(80, packed[17]);
        assertEquals(18, packed[18]);
        assertArrayEquals(new byte[]{(byte) 0x84, 0x03, 2, 3}, Arrays.copyOfRange(packed, 36, 40));

        DeviceProfile read = new DeviceProfile();
        read.unpack(packed);
        // Unpacking fills all 36 key entries, not just the one that was remapped.
        assertEquals(36, read.getKeymap().size());
        assertEquals(Integer.valueOf(80), read.getKeymap().get(17));
        assertEquals(900, read.getAngle());
        assertArrayEquals(packed, read.pack());
    }

    @Test
    public void testDataMapsItsBits() {
        TestData data = new TestData();
        data.unpack(new byte[]{0x05, (byte) 0x80, 0x18, 0x7F, (byte) 0xC0, 1, 10, 20, 30, 2, 0x05, 6});

        boolean[] keys = new boolean[27];
        for (int key : new int[]{0, 2, 15, 19, 25, 23}) {
            keys[key] = true;
        }
        // Every key from 0 to 26 is compared, so any extra or missing press fails with that key's
        // number in the message.
        for (int key = 0; key < 27; key++) {
            assertEquals("key " + key, keys[key], data.getPressMap().get(key));
        }
        assertEquals(0xC0, data.getAngle());
        assertEquals(10, data.getAcc());
        assertEquals(20, data.getBrake());
        assertEquals(30, data.getClutch());
        assertEquals(6, data.getGearLevel());
    }
}
