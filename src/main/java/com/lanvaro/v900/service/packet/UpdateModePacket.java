/*
 * Builds a three-byte default-mode switch request and parses a reply of the same layout. Fields
 * have getters only, so they change solely through the constructor or unpack; the no-argument
 * constructor leaves them 0 for unpacking.
 */
package com.lanvaro.v900.service.packet;

import com.lanvaro.v900.constant.ProtocolCons;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * 修改默认模式
 * 命令码：0x01
 */
public class UpdateModePacket implements IReqPacket, IRespPacket {
    // ReportID
    private int reportId;
    // 命令字
    private int cmd;
    // 模式
    private int mode;

    public UpdateModePacket() {
    }

    /**
     * 构造函数
     */
    public UpdateModePacket(int mode) {
        this.reportId = ProtocolCons.REPORT_ID.REQUEST_EDIT_UPDATE;
        this.cmd = ProtocolCons.CMD.CMD_SWITCH_MODE;
        this.mode = mode;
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

    @Override
    public byte[] pack() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Byte order is report ID, command, mode; each int contributes only its low eight bits.
        outputStream.write(reportId);
        outputStream.write(cmd);
        outputStream.write(mode);

        return outputStream.toByteArray();
    }

    @Override
    public void unpack(byte[] data) {
        // Fields past the end of a short reply read as -1.
        ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
        this.reportId = inputStream.read();
        this.cmd = inputStream.read();
        this.mode = inputStream.read();
    }

    @Override
    public String toString() {
        return "UpdateModePacket{" +
                "reportId=" + reportId +
                ", cmd=" + cmd +
                ", mode=" + mode +
                '}';
    }
}
