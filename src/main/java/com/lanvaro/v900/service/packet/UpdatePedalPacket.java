/*
 * Decodes a four-byte pedal-state reply: report ID, command, mode and state, one byte each. With
 * no pack method, setters or constructor body, its fields stay 0 until unpack runs.
 */
package com.lanvaro.v900.service.packet;

import java.io.ByteArrayInputStream;

/**
 * 原厂 FFB 离合处理
 */
public class UpdatePedalPacket implements IRespPacket {
    // ReportID
    private int reportId;
    // 命令字
    private int cmd;
    // 模式
    private int mode;
    // CmdByte3：离合状态
    private int state;

    @Override
    public void unpack(byte[] data) {
        // A reply shorter than four bytes leaves -1 in the fields it does not reach; extra bytes
        // are ignored.
        ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
        this.reportId = inputStream.read();
        this.cmd = inputStream.read();
        this.mode = inputStream.read();
        this.state = inputStream.read();
    }

    public int getReportId() {
        return reportId;
    }

    public int getCmd() {
        return cmd;
    }

    public int getMode() {
        return mode;
    }

    public int getState() {
        return state;
    }

    @Override
    public String toString() {
        return "UpdatePedalPacket{" +
                "reportId=" + reportId +
                ", cmd=" + cmd +
                ", mode=" + mode +
                ", state=" + state +
                '}';
    }
}
