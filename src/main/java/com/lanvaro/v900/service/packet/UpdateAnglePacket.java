/*
 * Encodes a center-angle change as six bytes and decodes a reply of the same layout. The
 * constructor fixes angleMode to 1. There are no setters, so fields change only through the
 * constructor or unpack.
 */
package com.lanvaro.v900.service.packet;

import com.lanvaro.v900.constant.ProtocolCons;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 修改模拟器中心角度
 * 命令码：0x04
 */
public class UpdateAnglePacket implements IReqPacket, IRespPacket {
    // ReportID
    private int reportId;
    // 命令字
    private int cmd;
    // 模式
    private int mode;
    // CmdByte3：Angle Mode
    private int angleMode;
    // CmdByte4、CmdByte5：中心角度（小端）
    private int angle;

    public UpdateAnglePacket() {
    }

    /**
     * 构造函数
     */
    public UpdateAnglePacket(int mode, int angle) {
        this.reportId = ProtocolCons.REPORT_ID.REQUEST_EDIT_UPDATE;
        this.cmd = ProtocolCons.CMD.CMD_UPDATE_ANGLE;
        this.mode = mode;
        this.angleMode = 1;
        this.angle = angle;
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

    public int getAngleMode() {
        return angleMode;
    }

    public int getAngle() {
        return angle;
    }

    @Override
    public byte[] pack() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write(reportId);
        outputStream.write(cmd);
        outputStream.write(mode);
        outputStream.write(angleMode);
        // The angle goes out little-endian, low byte first: 900 (0x0384) is written as 0x84 then
        // 0x03, and bits above sixteen are dropped.
        outputStream.write(angle & 0xFF);
        outputStream.write((angle >> 8) & 0xFF);

        return outputStream.toByteArray();
    }

    @Override
    public void unpack(byte[] data) {
        // Header bytes read as 0-255, or -1 past the end of data.
        ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
        this.reportId = inputStream.read();
        this.cmd = inputStream.read();
        this.mode = inputStream.read();
        this.angleMode = inputStream.read();
        byte[] angles = new byte[2];
        // If fewer than two bytes remain, the unread ones stay 0 in angles.
        inputStream.read(angles, 0, angles.length);
        // getShort reads the pair as signed, so 0x84 0x03 gives 900 but 0xFF 0xFF gives -1, not
        // 65535; values above 32767 come back negative.
        this.angle = ByteBuffer.wrap(angles).order(ByteOrder.LITTLE_ENDIAN).getShort();
    }

    @Override
    public String toString() {
        return "UpdateAnglePacket{" +
                "reportId=" + reportId +
                ", cmd=" + cmd +
                ", mode=" + mode +
                ", angleMode=" + angleMode +
                ", angle=" + angle +
                '}';
    }
}
