/*
 * Builds a three-byte profile-read request and parses the device's reply into header fields plus
 * the remaining profile bytes. The two-argument constructor prepares a request whose pack output
 * is report ID, mode, index; the no-argument one leaves fields 0 for unpack. Both directions share
 * these fields, so unpacking into a request object overwrites what was sent.
 */
package com.lanvaro.v900.service.packet;

import com.lanvaro.v900.constant.ProtocolCons;
import com.lanvaro.v900.utils.HexDump;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * 读取档案数据
 */
public class ReadProfilePacket implements IReqPacket, IRespPacket {
    // ReportID
    private int reportId;
    // 模式
    private int mode;
    // 档案索引
    private int index;

    /**
     * Profile payload: null until unpack or setData, then every byte after the three-byte header.
     */
    private byte[] data;

    public ReadProfilePacket() {
    }

    /**
     * 构造函数
     */
    public ReadProfilePacket(int mode, int index) {
        this.reportId = ProtocolCons.REPORT_ID.REQUEST_READ_PROFILE;
        this.mode = mode;
        this.index = index;
    }

    @Override
    public byte[] pack() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // write(int) keeps only the low eight bits, so each field goes out as one byte.
        outputStream.write(reportId);
        outputStream.write(mode);
        outputStream.write(index);

        return outputStream.toByteArray();
    }

    @Override
    public void unpack(byte[] data) {
        // If data has fewer than three bytes, read returns -1 for the missing fields and the
        // payload ends up empty.
        ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
        this.reportId = inputStream.read();
        this.mode = inputStream.read();
        this.index = inputStream.read();
        // 其余字节均为档案数据
        this.data = new byte[inputStream.available()];
        inputStream.read(this.data, 0, this.data.length);
    }

    public int getReportId() {
        return reportId;
    }

    public void setReportId(int reportId) {
        this.reportId = reportId;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // The regex puts a space after every two hex characters, e.g. 0A1B becomes "0A 1B ".
        return "ReadProfilePacket{" +
                "reportId=" + reportId +
                ", mode=" + mode +
                ", index=" + index +
                ", data=" + HexDump.toHexString(data).replaceAll("(.{2})", "$1 ") +
                '}';
    }
}
