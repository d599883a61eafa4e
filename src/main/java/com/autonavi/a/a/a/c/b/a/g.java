package com.autonavi.a.a.a.c.b.a;

import com.autonavi.a.a.a.c.a.scanrecord.y;

import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.zip.CRC32;

/**
 * Encodes one request into header, common params and a little-endian body ending in a CRC32. Body
 * fields are positional, so their order must not change.
 */
public class g implements com.autonavi.a.a.a.c.b.a_2<com.autonavi.a.a.a.c.a.d.h> {
    /**
     * The holder class creates the single instance lazily, and JVM class initialization makes that
     * thread-safe.
     */
    public static g a() {
        return a_2.a;
    }

    @Override
    public com.autonavi.a.a.a.c.a.c.c a(com.autonavi.a.a.a.c.a.d.h packet) {
        Charset charset = com.autonavi.a.a.a.c.a.d.h.a;
        com.autonavi.a.a.a.c.a.c.c requestEncoder = new com.autonavi.a.a.a.c.a.c.c();
        boolean sizeMatches = false;
        try {
            com.autonavi.a.a.a.c.a.c.c.c_2 requestHeader = new com.autonavi.a.a.a.c.a.c.c.c_2();
            requestHeader.d(packet.f());
            requestHeader.c(packet.e());
            requestHeader.a(packet.b());
            requestHeader.e(packet.g());
            requestHeader.a(packet.c());
            requestHeader.b(packet.d());
            requestHeader.c(packet.h());
            requestHeader.f(packet.i());
            requestHeader.b(packet.j());
            requestHeader.a(packet.k());
            // A null x() is sent as the text "null", URL-encoded as UTF-8.
            requestHeader.a("aps_s_src", URLEncoder.encode(packet.x() == null ? "null" : packet.x(), "UTF-8"));
            com.autonavi.a.a.a.c.a.c.c.d_2 commonParams = new com.autonavi.a.a.a.c.a.c.c.d_2();
            commonParams.a(packet.m());
            commonParams.a(packet.l());
            commonParams.a(packet.n());
            commonParams.a(packet.a());
            requestEncoder.a(requestHeader);
            requestEncoder.a(commonParams);
            // V() must equal the exact body length. If it is too small, the overflow is caught as
            // REQ_ENC_ERROR. If it is too large, zero bytes are left at the end and the result is
            // REQ_ENC_SIZE_ERROR.
            ByteBuffer allocate = ByteBuffer.allocate(packet.V());
            allocate.order(ByteOrder.LITTLE_ENDIAN);
            allocate.put(packet.o());
            allocate.putShort(packet.p().c());
            com.autonavi.a.a.a.b.b.c.a(packet.q(), allocate, charset);
            com.autonavi.a.a.a.b.b.c.a(packet.r(), allocate, charset);
            com.autonavi.a.a.a.b.b.c.a(packet.s(), allocate, charset);
            com.autonavi.a.a.a.b.b.c.a(packet.t(), allocate, charset);
            com.autonavi.a.a.a.b.b.c.a(packet.u(), allocate, charset);
            com.autonavi.a.a.a.b.b.c.a(packet.v(), allocate, charset);
            com.autonavi.a.a.a.b.b.c.a(packet.w(), allocate, charset);
            com.autonavi.a.a.a.b.b.c.a(packet.x(), allocate, charset);
            com.autonavi.a.a.a.b.b.c.a(packet.y(), allocate, charset);
            com.autonavi.a.a.a.b.b.c.a(packet.z(), allocate, charset);
            y detail = packet.A();
            if (detail == null) {
                allocate.put((byte) 0);
            } else {
                // The cast keeps only the low 8 bits.
                allocate.put((byte) packet.A().a());
                packet.A().a(allocate);
            }
            com.autonavi.a.a.a.b.b.c.a(packet.B(), allocate, charset);
            com.autonavi.a.a.a.b.b.c.a(packet.C(), allocate, charset);
            com.autonavi.a.a.a.b.b.c.a(packet.D(), allocate, charset);
            // E() and F() must be non-null, and so must G() when F() is Hardware.
            allocate.put(packet.E().a());
            allocate.put(packet.F().a());
            if (packet.F() == com.autonavi.a.a.a.c.a.b.k.Hardware) {
                allocate.put(packet.G().a());
            }
            if (packet.F() == com.autonavi.a.a.a.c.a.b.k.Hardware || packet.F() == com.autonavi.a.a.a.c.a.b.k.ThirdParty) {
                // The value is truncated toward zero: H() = 2.5 gives 3000000 and I() = 2.5 gives
                // 2500000. Out-of-range values clamp.
                allocate.putInt((int) (packet.H() * 1200000.0d));
                allocate.putInt((int) (packet.I() * 1000000.0d));
                allocate.putShort(packet.J());
            }
            // The low bits select K() (1) or else L() (2). Bit 4 marks O() and bit 8 marks N().
            // For example, L and N give 10. K() wins over L(), and M() follows only a selected K()
            // or L().
            allocate.put((byte) ((packet.K() != null ? 1 : packet.L() != null ? 2 : 0) | (packet.N() != null ? 8 : 0) | (packet.O() != null ? 4 : 0)));
            if (packet.K() != null) {
                packet.K().a(allocate);
                if (packet.M() == null) {
                    allocate.put((byte) 0);
                } else {
                    packet.M().a(allocate);
                }
            } else if (packet.L() != null) {
                packet.L().a(allocate);
                if (packet.M() == null) {
                    allocate.put((byte) 0);
                } else {
                    packet.M().a(allocate);
                }
            }
            // N() goes through this helper whether set or not. Bit 8 tells the reader which case
            // applies.
            com.autonavi.a.a.a.b.b.c.a(packet.N(), allocate, charset);
            if (packet.O() != null) {
                packet.O().a(allocate);
            } else {
                allocate.put((byte) 0);
            }
            if (packet.P() != null) {
                allocate.put((byte) 1);
                packet.P().a(allocate);
            } else {
                allocate.put((byte) 0);
            }
            if (packet.Q() != null) {
                packet.Q().a(allocate);
            } else {
                allocate.put((byte) 0);
            }
            if (packet.R() != null) {
                packet.R().a(allocate);
            } else {
                allocate.put((byte) 0);
            }
            com.autonavi.a.a.a.b.b.c.a(packet.S(), allocate, charset);
            // Unlike the other absent objects, a missing T() writes two zero bytes, not one.
            if (packet.T() != null) {
                packet.T().a(allocate);
            } else {
                allocate.putShort((short) 0);
            }
            if (packet.U() != null) {
                // The 16-bit prefix limits U() to 65535 bytes (32767 if read as signed).
                allocate.putShort((short) packet.U().length);
                allocate.put(packet.U());
            } else {
                allocate.putShort((short) 0);
            }
            // The checksum covers all bytes written so far, so it must come last. Its top four
            // bytes are always zero.
            CRC32 crc32 = new CRC32();
            crc32.update(allocate.array(), 0, allocate.position());
            allocate.putLong(crc32.getValue());
            if (allocate.position() == allocate.limit()) {
                sizeMatches = true;
            }
            // The array is handed over even when the size check fails.
            requestEncoder.a(allocate.array());
            if (sizeMatches) {
                requestEncoder.a(com.autonavi.a.a.a.b.a.a_2.SUCCESS);
            } else {
                requestEncoder.a(com.autonavi.a.a.a.b.a.a_2.REQ_ENC_SIZE_ERROR);
            }
        } catch (Exception exception) {
            // Header and params set before the failure stay on the returned object.
            requestEncoder.a(com.autonavi.a.a.a.b.a.a_2.REQ_ENC_ERROR.a(exception));
        }
        return requestEncoder;
    }

    private static class a_2 {
        private static final g a = new g();
    }
}
