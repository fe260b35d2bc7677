/*
 * Decodes one fixed-layout test message into key press flags and analog values. unpack reads bytes
 * in order: three bytes of press bits, one ignored byte, then angle, pedal status, accelerator,
 * brake, clutch and gear status as one byte each. After those come a byte carrying four more press
 * bits and finally the gear level. Press flags are stored in pressMap under indexes 0 to 19 and 23
 * to 26, and other indexes are left as they were.
 */
package com.lanvaro.v900.ui.bean;

import android.util.SparseBooleanArray;

import java.io.ByteArrayInputStream;

public class TestData {
    private SparseBooleanArray pressMap;
    private int angle;
    private int pedalStatus;
    private int acc;
    private int brake;
    private int clutch;
    private int gearStatus;
    private int gearLevel;

    public TestData() {
        this.pressMap = new SparseBooleanArray();
    }

    public SparseBooleanArray getPressMap() {
        return pressMap;
    }

    public void setPressMap(SparseBooleanArray pressMap) {
        this.pressMap = pressMap;
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public int getPedalStatus() {
        return pedalStatus;
    }

    public void setPedalStatus(int pedalStatus) {
        this.pedalStatus = pedalStatus;
    }

    public int getAcc() {
        return acc;
    }

    public void setAcc(int acc) {
        this.acc = acc;
    }

    public int getBrake() {
        return brake;
    }

    public void setBrake(int brake) {
        this.brake = brake;
    }

    public int getClutch() {
        return clutch;
    }

    public void setClutch(int clutch) {
        this.clutch = clutch;
    }

    public int getGearStatus() {
        return gearStatus;
    }

    public void setGearStatus(int gearStatus) {
        this.gearStatus = gearStatus;
    }

    public int getGearLevel() {
        return gearLevel;
    }

    public void setGearLevel(int gearLevel) {
        this.gearLevel = gearLevel;
    }

    public void unpack(byte[] msg) {
        ByteArrayInputStream bais = new ByteArrayInputStream(msg);
        byte[] bits;
        bits = byteToBits(bais.read());
        for (int i = 0; i < bits.length; i++) {
            pressMap.put(0 + i, bits[i] == 1);
        }
        bits = byteToBits(bais.read());
        for (int i = 0; i < bits.length; i++) {
            pressMap.put(8 + i, bits[i] == 1);
        }
        bits = byteToBits(bais.read());
        // Only the low four bits of the third byte are used, giving indexes 16 to 19.
        for (int i = 0; i < 4; i++) {
            pressMap.put(16 + i, bits[i] == 1);
        }
        // this byte is skipped
        bais.read();
        // A single byte, so angle ranges 0 to 255; if msg ends early, each read returns -1
        // instead.
        angle = bais.read();
        pedalStatus = bais.read();
        acc = bais.read();
        brake = bais.read();
        clutch = bais.read();
        gearStatus = bais.read();
        bits = byteToBits(bais.read());
        // Bits 0 to 3 go to indexes 25, 26, 23 and 24 in that order, not in sequence.
        pressMap.put(25, bits[0] == 1);
        pressMap.put(26, bits[1] == 1);
        pressMap.put(23, bits[2] == 1);
        pressMap.put(24, bits[3] == 1);
        gearLevel = bais.read();
    }

    /**
     * Index j holds bit j, so index 0 is the least significant: 0x05 gives bits[0] and bits[2]
     * set. For -1, every entry is 1.
     */
    private byte[] byteToBits(int i) {
        byte[] bitArray = new byte[8];
        for (int j = 7; j >= 0; j--) {
            bitArray[j] = (byte) ((i >> j) & 1);
        }
        return bitArray;
    }

    @Override
    public String toString() {
        return "TestData{" +
                "pressMap=" + pressMap +
                ", angle=" + angle +
                ", pedalStatus=" + pedalStatus +
                ", acc=" + acc +
                ", brake=" + brake +
                ", clutch=" + clutch +
                ", gearStatus=" + gearStatus +
                ", gearLevel=" + gearLevel +
                '}';
    }
}
