/*
 * Builds and parses the test-mode switch message. The request is two bytes, a report id and then a
 * command; the reply is a report id, a command byte and any trailing bytes as test data. The flag
 * constructor fills the request fields that pack writes. The no-argument constructor leaves them
 * zero until unpack fills them from a reply.
 */
package com.lanvaro.v900.service.packet;

import com.lanvaro.v900.constant.ProtocolCons;
import com.lanvaro.v900.utils.HexDump;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * 测试模式开关
 * ReportID = 0x54，应答 0xD4
 * 命令：0x01 开启，0x00 关闭；应答命令 0x03 为测试数据，其后为 TestData 数据
 */
public class SwitchTestPacket implements IReqPacket, IRespPacket {
    // ReportID
    private int reportId;
    // 命令字
    private int cmd;
    // 测试数据
    private byte[] body;

    public SwitchTestPacket() {
    }

    /**
     * @param on true 开启测试模式，false 关闭
     */
    public SwitchTestPacket(boolean on) {
        this.reportId = ProtocolCons.REPORT_ID.REQUEST_TESTING;
        // pack then gives {REQUEST_TESTING, 0x01} for true and {REQUEST_TESTING, 0x00} for false.
        this.cmd = on ? 0x01 : 0x00;
    }

    @Override
    public byte[] pack() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // ByteArrayOutputStream.write(int) keeps only the low 8 bits of each value.
        outputStream.write(reportId);
        outputStream.write(cmd);

        return outputStream.toByteArray();
    }

    @Override
    public void unpack(byte[] data) {
        ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
        // read returns -1 past the end, so a reply shorter than two bytes leaves -1 here and an
        // empty body.
        this.reportId = inputStream.read();
        this.cmd = inputStream.read();
        // 其余字节均为测试数据
        this.body = new byte[inputStream.available()];
        inputStream.read(this.body, 0, this.body.length);
    }

    public int getReportId() {
        return reportId;
    }

    public int getCmd() {
        return cmd;
    }

    public byte[] getBody() {
        return body;
    }

    @Override
    public String toString() {
        // Before unpack the body is null and prints as "". The regex adds a space after every two
        // hex digits, so "0A1B" becomes "0A 1B ".
        return "SwitchTestPacket{" +
                "reportId=" + reportId +
                ", cmd=" + cmd +
                ", body=" + HexDump.toHexString(body).replaceAll("(.{2})", "$1 ") +
                '}';
    }
}
