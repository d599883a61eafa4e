package com.autonavi.a.a.a.c.encode;

import com.autonavi.cipher.engine.config.CipherConfig;
import com.autonavi.net.request.RequestEncoder;
import com.autonavi.protocol.message.LocationReport;
import com.autonavi.protocol.message.PacketBase;

/**
 * Picks the encoder for a packet's protocol version and hands the result the cipher keys that
 * RequestEncoder.build needs. Only the V53 packet (LocationReport) has an encoder in this build.
 */
public class RequestDispatcher {
    private CipherConfig config;

    public void setConfig(final CipherConfig config) {
        this.config = config;
    }

    public RequestEncoder encode(final PacketBase packet) {
        if (!(packet instanceof LocationReport)) {
            throw new IllegalArgumentException("No encoder for protocol version " + packet.getVersion());
        }
        final RequestEncoder result = com.autonavi.a.a.a.c.b.encode.RequestEncoder.getInstance()
                .encode((LocationReport) packet);
        result.setKeyTable(config);
        return result;
    }
}
