/*
 * Wraps a request encoder and a response decoder that share one CipherConfig. setConfig gives the
 * same config to both, and it must run before encodeRequest or decodeResponse. CipherFactory calls
 * it when creating the engine. The two public methods only delegate.
 */
package com.autonavi.cipher.engine;

import com.autonavi.cipher.engine.config.CipherConfig;
import com.autonavi.a.a.a.decode.ResponseDecoder;
import com.autonavi.a.a.a.decode.message.Message2;
import com.autonavi.a.a.a.decode.response.AbstractResponse;
import com.autonavi.net.request.RequestEncoder;
import com.autonavi.protocol.message.PacketBase;
import com.autonavi.a.a.a.c.encode.RequestDispatcher;

public class CipherEngine {
    private CipherConfig config;
    private RequestDispatcher encoder = new RequestDispatcher();
    private ResponseDecoder decoder = new ResponseDecoder();

    public void setConfig(CipherConfig config) {
        this.config = config;
        this.decoder.setConfig(config);
        this.encoder.setConfig(config);
    }

    public RequestEncoder encodeRequest(PacketBase request) {
        return this.encoder.encode(request);
    }

    public AbstractResponse decodeResponse(Message2 message) {
        return this.decoder.decode(message);
    }
}
