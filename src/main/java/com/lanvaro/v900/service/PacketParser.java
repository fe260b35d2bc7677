package com.lanvaro.v900.service;

import com.lanvaro.v900.service.packet.IRespPacket;
import com.lanvaro.v900.service.packet.ReadProfilePacket;
import com.lanvaro.v900.service.packet.ReadStatePacket;
import com.lanvaro.v900.service.packet.ResetProfilePacket;
import com.lanvaro.v900.service.packet.SwitchTestPacket;
import com.lanvaro.v900.service.packet.UpdateAnglePacket;
import com.lanvaro.v900.service.packet.UpdateLeverPacket;
import com.lanvaro.v900.service.packet.UpdateMappingPacket;
import com.lanvaro.v900.service.packet.UpdateModePacket;
import com.lanvaro.v900.service.packet.UpdatePedalPacket;
import com.lanvaro.v900.service.packet.UpdateSensitivityPacket;
import com.lanvaro.v900.service.packet.UpdateVibratePacket;
import com.lanvaro.v900.service.packet.WriteProfilePacket;

/**
 * 通讯协议-解析器
 */
public class PacketParser {

    /**
     * Byte 0 as an unsigned value from 0 to 255; data must be non-empty.
     */
    public static int getReportId(byte[] data) {
        return data[0] & 0xFF;
    }

    /**
     * Byte 1, so data needs at least two bytes.
     */
    public static int getCMD(byte[] data) {
        return data[1] & 0xFF;
    }

    /**
     * Chooses the packet type from the report id, and also from the command byte for 0x53/0xD3;
     * the caller must unpack it. Returns null for an unknown id or command.
     */
    public static IRespPacket parse(byte[] data) {
        IRespPacket response = null;

        switch (getReportId(data)) {
            // Each id is accepted with or without bit 0x80, so 0x50 and 0xD0 (0x50 | 0x80) map
            // alike.
            case 0x50:
            case 0xD0:
                response = new ReadStatePacket();
            break;

            case 0x51:
            case 0xD1:
                response = new ReadProfilePacket();
                break;

            case 0x52:
            case 0xD2:
                response = new WriteProfilePacket();
            break;

            case 0x53:
            case 0xD3:
                // Only this family reads byte 1, so packets of other families can be a single
                // byte.
                switch (getCMD(data)) {
                    case 0x01:
                        response = new UpdateModePacket();
                    break;

                    case 0x02:
                        response = new UpdateMappingPacket();
                    break;

                    case 0x03:
                        response = new UpdateSensitivityPacket();
                    break;

                    case 0x04:
                        response = new UpdateAnglePacket();
                    break;

                    case 0x05:
                        response = new UpdateVibratePacket();
                    break;

                    case 0x06:
                        response = new UpdatePedalPacket();
                    break;

                    case 0x07:
                        response = new UpdateLeverPacket();
                    break;

                    case 0x08:
                        response = new ResetProfilePacket();
                    break;

                    default:
                        break;
                }
                break;

            case 0x54:
            case 0xD4:
                response = new SwitchTestPacket();
            break;

            default:
                break;
        }

        return response;
    }

    public static boolean checkReportId(int srcId, int dstId) {
        // True when dstId equals srcId with the high bit set: (0x50, 0xD0) and (0xD0, 0xD0) are
        // true, and (0x50, 0x50) is false.
        return ((srcId | 0x80) == dstId);
    }
}
