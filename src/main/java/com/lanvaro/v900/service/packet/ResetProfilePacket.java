/*
 * Sends a three-byte reset-profile command for one mode and reads back a reply of the same layout.
 * It shares the edit/update report ID with the other Update packets, so the command byte is what
 * tells the device which action to take.
 */
package com.lanvaro.v900.service.packet;

import com.lanvaro.v900.constant.ProtocolCons;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * 重置 Profile
 * ReportID = 0x53;
 * 命令：0x08
 */
public class ResetProfilePacket implements IReqPacket, IRespPacket {
    // Report ID
    private int reportId;
    // Cmd 命令字
    private int cmd;
    // 模式
    private int mode;

    /**
     * Leaves every field 0; used as a target for unpack.
     */
    public ResetProfilePacket() {
    }

    /**
     * 构造
     *
     * @param mode 模式
     */
    public ResetProfilePacket(int mode) {
        this.reportId = ProtocolCons.REPORT_ID.REQUEST_EDIT_UPDATE;
        this.cmd = ProtocolCons.CMD.CMD_RESET_PROFILE;
        this.mode = mode;
    }

    @Override
    public byte[] pack() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Order matters: report ID, command, mode, one byte each, with only the low eight bits of
        // each int written.
        outputStream.write(reportId);
        outputStream.write(cmd);
        outputStream.write(mode);

        return outputStream.toByteArray();
    }

    @Override
    public void unpack(byte[] data) {
        // Each read gives one byte as 0-255, or -1 when the reply is shorter than three bytes.
        ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
        this.reportId = inputStream.read();
        this.cmd = inputStream.read();
        this.mode = inputStream.read();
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

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public String toString() {
        return "ResetProfilePacket{" +
                "reportId=" + reportId +
                ", cmd=" + cmd +
                ", mode=" + mode +
                '}';
    }
}
