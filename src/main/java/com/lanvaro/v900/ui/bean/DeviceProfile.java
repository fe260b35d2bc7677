/*
 * Holds a wheel's key mapping plus its angle, sensitivity and vibrate settings, and converts them
 * to and from one byte layout. That layout is one byte per code in ProtocolTools.WHEEL_PHY_CODES
 * order, then the angle as two little-endian bytes, then sensitivity and vibrate.
 */
package com.lanvaro.v900.ui.bean;

import com.lanvaro.v900.utils.ProtocolTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

public class DeviceProfile {
    private Map<Integer, Integer> keymap;
    private int angle;
    private int sensitivity;
    private int vibrate;

    public DeviceProfile() {
        this.keymap = new HashMap<>();
    }

    public Map<Integer, Integer> getKeymap() {
        return keymap;
    }

    public void setKeymap(Map<Integer, Integer> keymap) {
        this.keymap = keymap;
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public int getSensitivity() {
        return sensitivity;
    }

    public void setSensitivity(int sensitivity) {
        this.sensitivity = sensitivity;
    }

    public int getVibrate() {
        return vibrate;
    }

    public void setVibrate(int vibrate) {
        this.vibrate = vibrate;
    }

    public byte[] pack() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        for (Integer key : ProtocolTools.WHEEL_PHY_CODES) {
            Integer func = keymap.get(key);
            if (func != null) {
                key = func;
            }
            // write keeps only the low 8 bits, so codes above 255 are cut.
            baos.write(key);
        }
        // Low byte first: 900 (0x0384) is written as 0x84 then 0x03.
        baos.write(angle & 0xFF);
        baos.write((angle >> 8) & 0xFF);
        baos.write(sensitivity);
        baos.write(vibrate);
        return baos.toByteArray();
    }

    public void unpack(byte[] msg) {
        ByteArrayInputStream bais = new ByteArrayInputStream(msg);
        for (Integer key : ProtocolTools.WHEEL_PHY_CODES) {
            // Past the end of msg, read returns -1, and that is what gets stored.
            int value = bais.read();
            keymap.put(key, value);
        }
        byte[] angles = new byte[2];
        bais.read(angles, 0, angles.length);
        ByteBuffer buffer = ByteBuffer.wrap(angles);
        // Read as a signed short, so 0x84 0x03 gives 900 while 0xFF 0xFF gives -1.
        angle = buffer.order(ByteOrder.LITTLE_ENDIAN).getShort();
        sensitivity = bais.read();
        vibrate = bais.read();
    }
}
