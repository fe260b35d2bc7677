/*
 * Response-side contract: unpack fills an object's fields from received bytes.
 */
package com.lanvaro.v900.service.packet;

/**
 * 响应报文（接收到设备回应的数据）
 */
public interface IRespPacket {
    public void unpack(byte[] data);
}
