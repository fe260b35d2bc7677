/*
 * Requests the device's current state with a two-byte command and decodes the reply into a
 * DeviceState. The no-argument constructor already sets the report ID and command 0x01, so a new
 * instance can be packed at once. unpack later overwrites both with the bytes in the reply and
 * replaces deviceState.
 */
package com.lanvaro.v900.service.packet;

import com.lanvaro.v900.constant.ProtocolCons;
import com.lanvaro.v900.ui.bean.DeviceState;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * 读取数据
 * 命令：50 01
 */
public class ReadStatePacket implements IReqPacket, IRespPacket {
    private int reportId; // 0x50
    private int cmd; // 0x01

    private DeviceState deviceState;

    public ReadStatePacket() {
        this.reportId = ProtocolCons.REPORT_ID.REQUEST_DEVICE_STATE;
        this.cmd = 0x01;
    }

    @Override
    public byte[] pack() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write(reportId);
        outputStream.write(cmd);
        return outputStream.toByteArray();
    }

    @Override
    public void unpack(byte[] data) {
        // Fields are read in fixed order, one byte each, from offset 0 through 7; a reply shorter
        // than eight bytes leaves -1 in the fields past its end.
        ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
        this.reportId = inputStream.read();
        this.cmd = inputStream.read();

        // A fresh DeviceState is made on each unpack, so a reference obtained earlier from
        // getDeviceState keeps the old values.
        this.deviceState = new DeviceState();
        // CmdByte2：模式
        this.deviceState.mode = inputStream.read();

        // CmdByte3、CmdByte4：次版本号、主版本号
        this.deviceState.minorVer = inputStream.read();
        this.deviceState.majorVer = inputStream.read();

        // CmdByte5：离合板状态
        this.deviceState.pedalState = inputStream.read();

        // CmdByte6：FFB 杆状态
        this.deviceState.leverState = inputStream.read();

        // CmdByte7：角度模式
        this.deviceState.angleMode = inputStream.read();
    }

    public int getReportId() {
        return reportId;
    }

    public void setReportId(int reportId) {
        this.reportId = reportId;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public DeviceState getDeviceState() {
        return deviceState;
    }

    public void setDeviceState(DeviceState deviceState) {
        this.deviceState = deviceState;
    }

    @Override
    public String toString() {
        // deviceState is null until unpack or setDeviceState runs, and is then printed as null.
        return "ReadStatePacket{" +
                "reportId=" + reportId +
                ", cmd=" + cmd +
                ", deviceState=" + deviceState +
                '}';
    }
}
