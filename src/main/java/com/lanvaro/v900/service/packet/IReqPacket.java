package com.lanvaro.v900.service.packet;

/**
 * 请求报文（发送给设备的数据）
 */
public interface IReqPacket {
    /**
     * 打包
     */
    public byte[] pack();
}
