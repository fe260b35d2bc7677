/*
 * Sends a profile block to the device and reads back a short reply. The request is report ID,
 * mode, index followed by the whole data array. The reply carries report ID, mode, index and a
 * two-byte checksum in place of data, so unpack overwrites the header but leaves data as set by
 * the constructor or setData.
 */
package com.lanvaro.v900.service.packet;

import com.lanvaro.v900.constant.ProtocolCons;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 保存档案数据
 */
public class WriteProfilePacket implements IReqPacket, IRespPacket {
    // ReportID
    private int reportId;
    // 模式
    private int mode;
    // 档案索引
    private int index;

    /**
     * Profile payload to write; pack throws NullPointerException if it is null, since it reads its
     * length.
     */
    private byte[] data;
    /**
     * Checksum from the reply, 0-65535; pack never sends it.
     */
    private int chksum;

    public WriteProfilePacket() {
    }

    public WriteProfilePacket(int mode, int index, byte[] data) {
        this.reportId = ProtocolCons.REPORT_ID.REQUEST_WRITE_PROFILE;
        this.mode = mode;
        this.index = index;
        this.data = data;
    }

    @Override
    public byte[] pack() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write(reportId);
        outputStream.write(mode);
        outputStream.write(index);
        // Every byte of data is appended, so a 60-byte array gives a 63-byte request.
        outputStream.write(data, 0, this.data.length);

        return outputStream.toByteArray();
    }

    @Override
    public void unpack(byte[] data) {
        ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
        this.reportId = inputStream.read();
        this.mode = inputStream.read();
        this.index = inputStream.read();
        // 校验和：小端无符号两字节
        byte[] chk = new byte[2];
        inputStream.read(chk, 0, chk.length);
        // Masking with 0xFFFF keeps the value unsigned: 0xFF 0xFF gives 65535 rather than -1.
        // Bytes missing from a short reply stay 0.
        this.chksum = ByteBuffer.wrap(chk).order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xFFFF;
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

    public int getChksum() {
        return chksum;
    }

    public void setChksum(int chksum) {
        this.chksum = chksum;
    }

    @Override
    public String toString() {
        // The payload is left out of the text.
        return "WriteProfilePacket{" +
                "reportId=" + reportId +
                ", mode=" + mode +
                ", index=" + index +
                ", chksum=" + chksum +
                '}';
    }
}
