/*
 * Gives an empty body to every ICommunityObserver callback, so a subclass overrides only the
 * events it needs and ignores the rest.
 */
package com.lanvaro.v900.service;

import com.lanvaro.v900.service.packet.IReqPacket;
import com.lanvaro.v900.service.packet.IRespPacket;

public class CommunityObserver implements ICommunityObserver {
    @Override
    public void onStateChange(int state, String name, String address) {

    }

    @Override
    public void onNotify(IRespPacket responsePacket) {

    }

    @Override
    public void onWrite(int status, IReqPacket requestData) {

    }
}
