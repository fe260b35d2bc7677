/*
 * Builds a five-byte key-mapping request that ties one channel number to one function code within
 * a mode, and parses a reply of the same layout. The constructor sets the edit/update report ID
 * and the keymap command. Setters can change any field afterwards, and pack reads the fields at
 * the moment it is called.
 */
package com.lanvaro.v900.service.packet;

import com.lanvaro.v900.constant.ProtocolCons;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * 修改键位对应关系
 * 命令码：0x02
 * <p>
 * 把对应通道映射到自定义的模拟器功能上去
 */
public class UpdateMappingPacket implements IReqPacket, IRespPacket {
    // ReportID
    private int reportId;
    // 命令字
    private int cmd;
    // 模式
    private int mode;
    // 通道编号
    private int phyCode;
    // 功能码
    private int funcCode;

    /**
     * The no-argument form leaves all fields 0 for use with unpack or the setters.
     */
    public UpdateMappingPacket() {
    }

    /**
     * 构造函数
     */
    public UpdateMappingPacket(int mode, int phyCode, int funcCode) {
        this.reportId = ProtocolCons.REPORT_ID.REQUEST_EDIT_UPDATE;
        this.cmd = ProtocolCons.CMD.CMD_UPDATE_KEYMAP;
        this.mode = mode;
        this.phyCode = phyCode;
        this.funcCode = funcCode;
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

    public int getPhyCode() {
        return phyCode;
    }

    public void setPhyCode(int phyCode) {
        this.phyCode = phyCode;
    }

    public int getFuncCode() {
        return funcCode;
    }

    public void setFuncCode(int funcCode) {
        this.funcCode = funcCode;
    }

    @Override
    public byte[] pack() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write(reportId);
        outputStream.write(cmd);
        outputStream.write(mode);
        // Only the low byte of each code is sent, e.g. phyCode 0x101 goes out as 0x01, so codes
        // must fit in 0-255.
        outputStream.write(phyCode);
        outputStream.write(funcCode);

        return outputStream.toByteArray();
    }

    @Override
    public void unpack(byte[] data) {
        // A reply shorter than five bytes leaves -1 in the trailing fields; bytes after the fifth
        // are ignored.
        ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
        this.reportId = inputStream.read();
        this.cmd = inputStream.read();
        this.mode = inputStream.read();
        this.phyCode = inputStream.read();
        this.funcCode = inputStream.read();
    }

    @Override
    public String toString() {
        return "UpdateMappingPacket{" +
                "reportId=" + reportId +
                ", cmd=" + cmd +
                ", mode=" + mode +
                ", phyCode=" + phyCode +
                ", funcCode=" + funcCode +
                '}';
    }
}
