/*
 * Plain holder of public int fields for mode, major and minor version, and pedal, lever and
 * angle-mode states, with a toString that prints all six.
 */
package com.lanvaro.v900.ui.bean;

public class DeviceState {
    public int mode;
    public int majorVer;
    public int minorVer;
    public int pedalState;
    public int leverState;
    public int angleMode;

    @Override
    public String toString() {
        return "DeviceState{" +
                "mode=" + mode +
                ", majorVer=" + majorVer +
                ", minorVer=" + minorVer +
                ", pedalState=" + pedalState +
                ", leverState=" + leverState +
                ", angleMode=" + angleMode +
                '}';
    }
}
