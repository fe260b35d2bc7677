package com.lanvaro.v900;

import com.lanvaro.v900.ICallback;

// Commands the app sends to CommunityService, which owns the GATT connection.
interface ICommand {
    void bind(ICallback callback);

    void connect(String address);

    void write(in byte[] requestData);

    void read();
}
