/*
 * Maps each packet class to the encoder singleton for its layout and runs it. encode looks the
 * encoder up by the packet's exact runtime class, calls it, casts the result to RequestEncoder and
 * attaches the CipherConfig last given to setConfig. The table is filled once in the static block
 * and only read afterwards. Its keys are the classes NavMessageSource.build creates: one per
 * version from V40 to V53, plus LocationReportSnapshot for any other version. So every packet
 * build returns has an entry here, and setConfig has to run before encode for the result to carry
 * a config.
 */
package com.autonavi.a.a.a.c.encode;

import com.autonavi.a.a.a.c.b.a.MessageV44Encoder;
import com.autonavi.a.a.a.c.b.a.PacketV45Encoder;
import com.autonavi.a.a.a.c.b.a.PacketV46Encoder;
import com.autonavi.a.a.a.c.b.encode.NotImplementedEncoder;
import com.autonavi.a.a.a.c.b.encode.PackedRequestEncoder;
import com.autonavi.a.a.a.c.b.encode.PackedRequestV2Encoder;
import com.autonavi.a.a.a.c.b.encode.PackedRequestV3Encoder;
import com.autonavi.a.a.a.c.b.encode.RequestEncoderV1;
import com.autonavi.a.a.a.c.b.encode.RequestEncoderV2;
import com.autonavi.a.a.a.c.b.encode.RequestEncoderV3;
import com.autonavi.cipher.engine.config.CipherConfig;
import com.autonavi.net.request.RequestEncoder;
import com.autonavi.protocol.message.DeviceMessage;
import com.autonavi.protocol.message.LocationReport;
import com.autonavi.protocol.message.LocationReportSnapshot;
import com.autonavi.protocol.message.MessageV43;
import com.autonavi.protocol.message.MessageV44;
import com.autonavi.protocol.message.NavRequest;
import com.autonavi.protocol.message.Packet;
import com.autonavi.protocol.message.PacketBase;
import com.autonavi.protocol.message.PacketV41;
import com.autonavi.protocol.message.PacketV42;
import com.autonavi.protocol.message.PacketV45;
import com.autonavi.protocol.message.PacketV46;
import com.autonavi.protocol.message.ProtocolMessage;
import com.autonavi.protocol.message.ProtocolPacket;
import com.autonavi.protocol.message.RouteRequest;
import com.autonavi.protocol.message.ServiceRequest;
import com.autonavi.sdk.core.net.protocol.encode.impl.MessageV43Encoder;
import com.autonavi.sdk.core.net.protocol.encode.impl.PacketEncoder;
import com.autonavi.sdk.core.net.protocol.encode.impl.PacketV41Encoder;
import com.autonavi.sdk.core.net.protocol.encode.impl.PacketV42Encoder;

import java.util.HashMap;
import java.util.Map;

/**
 * Picks the encoder for a packet's protocol version (one packet class per version, V40 to V53,
 * and the snapshot) and hands the result the cipher keys that RequestEncoder.build needs.
 */
public class RequestDispatcher {
    /**
     * Keyed by exact class, not by assignability, so a subclass of a registered packet class finds
     * no entry and encode throws.
     */
    private static final Map<Class<? extends PacketBase>, Encoder> ENCODERS = new HashMap<>();

    static {
        ENCODERS.put(Packet.class, PacketEncoder.getInstance());
        ENCODERS.put(PacketV41.class, PacketV41Encoder.getInstance());
        ENCODERS.put(PacketV42.class, PacketV42Encoder.getInstance());
        ENCODERS.put(MessageV43.class, MessageV43Encoder.getInstance());
        ENCODERS.put(MessageV44.class, MessageV44Encoder.getInstance());
        ENCODERS.put(PacketV45.class, PacketV45Encoder.getInstance());
        ENCODERS.put(PacketV46.class, PacketV46Encoder.getInstance());
        ENCODERS.put(ProtocolMessage.class, PackedRequestEncoder.getInstance());
        ENCODERS.put(RouteRequest.class, PackedRequestV2Encoder.getInstance());
        ENCODERS.put(ProtocolPacket.class, PackedRequestV3Encoder.getInstance());
        ENCODERS.put(DeviceMessage.class, RequestEncoderV1.getInstance());
        ENCODERS.put(NavRequest.class, RequestEncoderV2.getInstance());
        ENCODERS.put(ServiceRequest.class, RequestEncoderV3.getInstance());
        ENCODERS.put(LocationReport.class, com.autonavi.a.a.a.c.b.encode.RequestEncoder.getInstance());
        // The snapshot class has an entry of its own, so a packet built for a version outside V40
        // to V53 reaches an encoder rather than the exception in encode.
        ENCODERS.put(LocationReportSnapshot.class, NotImplementedEncoder.getInstance());
    }

    /**
     * Shared by every encode call on this instance; it is null until setConfig runs and is passed
     * on as null in that case.
     */
    private CipherConfig config;

    public void setConfig(final CipherConfig config) {
        this.config = config;
    }

    @SuppressWarnings("unchecked")
    public RequestEncoder encode(final PacketBase packet) {
        // A null packet fails here with NullPointerException before any lookup.
        final Encoder encoder = ENCODERS.get(packet.getClass());
        if (encoder == null) {
            throw new IllegalArgumentException("No encoder for protocol version " + packet.getVersion());
        }
        // The cast fails with ClassCastException if an encoder returns something other than a
        // RequestEncoder.
        final RequestEncoder result = (RequestEncoder) encoder.encode(packet);
        // The config is attached after encoding, from the field as it is at this moment; setConfig
        // only replaces the field, so it does not reach results already returned.
        result.setKeyTable(config);
        return result;
    }
}
