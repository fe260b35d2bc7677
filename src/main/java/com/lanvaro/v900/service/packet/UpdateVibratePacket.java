/*
 * Builds a four-byte vibration-strength request for one mode and parses a reply of the same
 * layout. The constructor fills in the edit/update report ID and the vibrate command. The
 * no-argument constructor leaves fields 0 so unpack or the setters can supply them.
 */
package com.lanvaro.v900.service.packet;

import com.lanvaro.v900.constant.ProtocolCons;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * 命令码：0x05	修改震动
 */
public class UpdateVibratePacket implements IReqPacket, IRespPacket {
    // ReportID
    private int reportId;
    // 命令字
    private int cmd;
    // 模式
    private int mode;
    // 震动强度
    private int vibrate;

    public UpdateVibratePacket() {
    }

    /**
     * 修改震动
     *
     * @param mode    模式
     * @param vibrate 震动强度
     */
    public UpdateVibratePacket(int mode, int vibrate) {
        this.reportId = ProtocolCons.REPORT_ID.REQUEST_EDIT_UPDATE;
        this.cmd = ProtocolCons.CMD.CMD_UPDATE_VIBRATE;

        this.mode = mode;
        this.vibrate = vibrate;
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

    public int getVibrate() {
        return vibrate;
    }

    public void setVibrate(int vibrate) {
        this.vibrate = vibrate;
    }

    @Override
    public byte[] pack() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write(reportId);
        outputStream.write(cmd);
        outputStream.write(mode);
        // Only the low eight bits of vibrate are written, so 256 goes out as 0 and negative values
        // wrap, e.g. -1 becomes 0xFF.
        outputStream.write(vibrate);

        return outputStream.toByteArray();
    }

    @Override
    public void unpack(byte[] data) {
        // Values are stored as read, whatever command the reply carries; a short reply gives -1
        // for the missing fields.
        ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
        this.reportId = inputStream.read();
        this.cmd = inputStream.read();
        this.mode = inputStream.read();
        this.vibrate = inputStream.read();
    }

    @Override
    public String toString() {
        return "UpdateVibratePacket{" +
                "reportId=" + reportId +
                ", cmd=" + cmd +
                ", mode=" + mode +
                ", vibrate=" + vibrate +
                '}';
    }
}
