/*
 * Reads the header of raw device packets and maps each to an empty response packet object. Byte 0
 * holds the report id and byte 1 the command. parse picks a packet class by report id, consults
 * the command only for the edit/update report, and returns null for anything unknown. The returned
 * packet still has to be filled by calling unpack with the same bytes.
 */
package com.lanvaro.v900.service;

import com.lanvaro.v900.constant.ProtocolCons;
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

    public static int getReportId(byte[] data) {
        // Masked to 0–255 so ids above 0x7F are not negative; for example, byte 0x81 (-127 signed)
        // gives 129. An empty array throws.
        return data[0] & 0xFF;
    }

    public static int getCMD(byte[] data) {
        // Needs at least two bytes; uses the same 0–255 masking as the report id.
        return data[1] & 0xFF;
    }

    public static IRespPacket parse(byte[] data) {
        IRespPacket response = null;

        // Request and response ids map to the same class, so a packet parses whichever way it
        // travels.
        switch (getReportId(data)) {
            case ProtocolCons.REPORT_ID.REQUEST_DEVICE_STATE:
            case ProtocolCons.REPORT_ID.RESPONSE_DEVICE_STATE:
                response = new ReadStatePacket();
            break;

            case ProtocolCons.REPORT_ID.REQUEST_READ_PROFILE:
            case ProtocolCons.REPORT_ID.RESPONSE_READ_PROFILE:
                response = new ReadProfilePacket();
                break;

            case ProtocolCons.REPORT_ID.REQUEST_WRITE_PROFILE:
            case ProtocolCons.REPORT_ID.RESPONSE_WRITE_PROFILE:
                response = new WriteProfilePacket();
            break;

            case ProtocolCons.REPORT_ID.REQUEST_EDIT_UPDATE:
            case ProtocolCons.REPORT_ID.RESPONSE_EDIT_UPDATE:
                // The edit/update report carries several commands, so the command byte picks the
                // class; an unknown command leaves the result null.
                switch (getCMD(data)) {
                    case ProtocolCons.CMD.CMD_SWITCH_MODE:
                        response = new UpdateModePacket();
                    break;

                    case ProtocolCons.CMD.CMD_UPDATE_KEYMAP:
                        response = new UpdateMappingPacket();
                    break;

                    case ProtocolCons.CMD.CMD_UPDATE_SENSITIVITY:
                        response = new UpdateSensitivityPacket();
                    break;

                    case ProtocolCons.CMD.CMD_UPDATE_ANGLE:
                        response = new UpdateAnglePacket();
                    break;

                    case ProtocolCons.CMD.CMD_UPDATE_VIBRATE:
                        response = new UpdateVibratePacket();
                    break;

                    case ProtocolCons.CMD.CMD_UPDATE_PEDAL:
                        response = new UpdatePedalPacket();
                    break;

                    case ProtocolCons.CMD.CMD_UPDATE_LEVER:
                        response = new UpdateLeverPacket();
                    break;

                    case ProtocolCons.CMD.CMD_RESET_PROFILE:
                        response = new ResetProfilePacket();
                    break;

                    default:
                        break;
                }
                break;

            case ProtocolCons.REPORT_ID.REQUEST_TESTING:
            case ProtocolCons.REPORT_ID.RESPONSE_TESTING:
                response = new SwitchTestPacket();
            break;

            default:
                break;
        }

        return response;
    }

    public static boolean checkReportId(int srcId, int dstId) {
        // True when dstId is srcId with the high bit set; for example, 0x05 matches 0x85. Since
        // 0x85 | 0x80 is 0x85, a response id also matches itself.
        return ((srcId | 0x80) == dstId);
    }
}
