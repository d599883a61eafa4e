/*
 * Provides one shared Encoder for LocationReportSnapshot values. Its encode never returns a
 * request: every call throws a RuntimeException, so callers must handle that exception.
 */
package com.autonavi.a.a.a.c.b.encode;

import com.autonavi.a.a.a.c.encode.Encoder;
import com.autonavi.net.request.RequestEncoder;
import com.autonavi.protocol.message.LocationReportSnapshot;

public class NotImplementedEncoder implements Encoder<LocationReportSnapshot> {

    /**
     * This is the holder-class idiom: JVM class initialization creates INSTANCE once, without
     * explicit locking, the first time getInstance touches the holder.
     */
    private static class SingletonHolder {
        private static final NotImplementedEncoder INSTANCE = new NotImplementedEncoder();
    }

    public static NotImplementedEncoder getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The single-type import shadows this package's own RequestEncoder, so the return type here is
     * com.autonavi.net.request.RequestEncoder.
     */
    @Override
    public RequestEncoder encode(LocationReportSnapshot snapshot) {
        throw new RuntimeException("Encode is not implemented yet");

    }
}
