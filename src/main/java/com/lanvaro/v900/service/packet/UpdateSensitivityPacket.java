/*
 * Builds a four-byte sensitivity request for one mode and parses a reply of the same layout. The
 * two-argument constructor sets the edit/update report ID and the sensitivity command, while the
 * no-argument one leaves fields 0 for unpack. Setters let any field be changed before pack, which
 * reads them at call time.
 */
package com.lanvaro.v900.service.packet;

import com.lanvaro.v900.constant.ProtocolCons;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * 0x03	修改灵敏度
 */
public class UpdateSensitivityPacket implements IReqPacket, IRespPacket {
    // ReportID
    private int reportId;
    // 命令字
    private int cmd;
    // 模式
    private int mode;
    // 灵敏度
    private int sensitivity;

    public UpdateSensitivityPacket() {
    }

    /**
     * 修改灵敏度
     *
     * @param mode        模式
     * @param sensitivity 灵敏度
     */
    public UpdateSensitivityPacket(int mode, int sensitivity) {
        this.reportId = ProtocolCons.REPORT_ID.REQUEST_EDIT_UPDATE;
        this.cmd = ProtocolCons.CMD.CMD_UPDATE_SENSITIVITY;

        this.mode = mode;
        this.sensitivity = sensitivity;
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

    public int getSensitivity() {
        return sensitivity;
    }

    public void setSensitivity(int sensitivity) {
        this.sensitivity = sensitivity;
    }

    @Override
    public byte[] pack() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write(reportId);
        outputStream.write(cmd);
        outputStream.write(mode);
        // Sensitivity is sent as one byte: 300 (0x12C) goes out as 0x2C, so values above 255 wrap.
        outputStream.write(sensitivity);

        return outputStream.toByteArray();
    }

    @Override
    public void unpack(byte[] data) {
        // Each field takes one byte in order; a reply shorter than four bytes yields -1 for the
        // missing ones, and bytes after the fourth are ignored.
        ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
        this.reportId = inputStream.read();
        this.cmd = inputStream.read();
        this.mode = inputStream.read();
        this.sensitivity = inputStream.read();
    }

    @Override
    public String toString() {
        return "UpdateSensitivityPacket{" +
                "reportId=" + reportId +
                ", cmd=" + cmd +
                ", mode=" + mode +
                ", sensitivity=" + sensitivity +
                '}';
    }
}
