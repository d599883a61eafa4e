/*
 * Eager singleton whose start initialises the shared LocateClient with the V53 protocol version
 * string.
 */
package com.amap.android.location.common;

import com.amap.location.request.LocateClient;
import com.autonavi.location.sdk.protocol.common.constant.ProtocolVersion;

/**
 * The session with the location servers: start opens it once, on the protocol version the
 * requests are built in (V53), whose key encodes the requests and decodes the replies.
 */
public class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    /**
     * Nothing here guards against repeat calls; each call passes the same version string to init.
     */
    public void start() {
        LocateClient.getInstance().init(ProtocolVersion.V53.toString());
    }
}
