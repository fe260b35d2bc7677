package com.lanvaro.v900;

// Events CommunityService reports back to the app.
interface ICallback {
    void onStateChange(int state, String name, String address);

    void onWrite(int status, in byte[] rawData);

    void onRead(int status, in byte[] rawData);

    void onNotify(in byte[] rawData);
}
