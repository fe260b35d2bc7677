/*
 * Callbacks for connection state changes, parsed device replies and write completions, delivered
 * on the main thread.
 */
package com.lanvaro.v900.service;

import com.lanvaro.v900.service.packet.IReqPacket;
import com.lanvaro.v900.service.packet.IRespPacket;

public interface ICommunityObserver {

    //连接状态变更通知
    void onStateChange(int state, String name, String address);

    //蓝牙通知
    void onNotify(IRespPacket responsePacket);

    //callback
    void onWrite(int status, IReqPacket requestData);

}
