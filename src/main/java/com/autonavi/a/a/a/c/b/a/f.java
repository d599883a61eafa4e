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
public class f implements com.autonavi.a.a.a.c.b.a_2<com.autonavi.a.a.a.c.a.d.g> {
    /**
     * The holder class creates the single instance lazily, and JVM class initialization makes that
     * thread-safe.
     */
    public static f a() {
        return a_2.a;
    }

    @Override
    public com.autonavi.a.a.a.c.a.c.c a(com.autonavi.a.a.a.c.a.d.g protocol) {
        Charset charset = com.autonavi.a.a.a.c.a.d.g.a;
        com.autonavi.a.a.a.c.a.c.c requestEncoder = new com.autonavi.a.a.a.c.a.c.c();
        boolean sizeMatches = false;
        try {
            com.autonavi.a.a.a.c.a.c.c.c_2 requestHeader = new com.autonavi.a.a.a.c.a.c.c.c_2();
            requestHeader.d(protocol.f());
            requestHeader.c(protocol.e());
            requestHeader.a(protocol.b());
            requestHeader.e(protocol.g());
            requestHeader.a(protocol.c());
            requestHeader.b(protocol.d());
            requestHeader.c(protocol.h());
            requestHeader.f(protocol.i());
            requestHeader.b(protocol.j());
            requestHeader.a(protocol.k());
            // A null x() is sent as the text "null", URL-encoded as UTF-8.
            requestHeader.a("aps_s_src", URLEncoder.encode(protocol.x() == null ? "null" : protocol.x(), "UTF-8"));
            com.autonavi.a.a.a.c.a.c.c.d_2 commonParams = new com.autonavi.a.a.a.c.a.c.c.d_2();
            commonParams.a(protocol.m());
            commonParams.a(protocol.l());
            commonParams.a(protocol.n());
            commonParams.a(protocol.a());
            requestEncoder.a(requestHeader);
            requestEncoder.a(commonParams);
            // U() must equal the exact body length. If it is too small, the overflow is caught as
            // REQ_ENC_ERROR. If it is too large, zero bytes are left at the end and the result is
            // REQ_ENC_SIZE_ERROR.
            ByteBuffer allocate = ByteBuffer.allocate(protocol.U());
            allocate.order(ByteOrder.LITTLE_ENDIAN);
            allocate.put(protocol.o());
            allocate.putShort(protocol.p().c());
            com.autonavi.a.a.a.b.b.c.a(protocol.q(), allocate, charset);
            com.autonavi.a.a.a.b.b.c.a(protocol.r(), allocate, charset);
            com.autonavi.a.a.a.b.b.c.a(protocol.s(), allocate, charset);
            com.autonavi.a.a.a.b.b.c.a(protocol.t(), allocate, charset);
            com.autonavi.a.a.a.b.b.c.a(protocol.u(), allocate, charset);
            com.autonavi.a.a.a.b.b.c.a(protocol.v(), allocate, charset);
            com.autonavi.a.a.a.b.b.c.a(protocol.w(), allocate, charset);
            com.autonavi.a.a.a.b.b.c.a(protocol.x(), allocate, charset);
            com.autonavi.a.a.a.b.b.c.a(protocol.y(), allocate, charset);
            com.autonavi.a.a.a.b.b.c.a(protocol.z(), allocate, charset);
            y detail = protocol.A();
            if (detail == null) {
                allocate.put((byte) 0);
            } else {
                // The cast keeps only the low 8 bits.
                allocate.put((byte) protocol.A().a());
                protocol.A().a(allocate);
            }
            com.autonavi.a.a.a.b.b.c.a(protocol.B(), allocate, charset);
            com.autonavi.a.a.a.b.b.c.a(protocol.C(), allocate, charset);
            com.autonavi.a.a.a.b.b.c.a(protocol.D(), allocate, charset);
            // E() and F() must be non-null, and so must G() when F() is Hardware.
            allocate.put(protocol.E().a());
            allocate.put(protocol.F().a());
            if (protocol.F() == com.autonavi.a.a.a.c.a.b.k.Hardware) {
                allocate.put(protocol.G().a());
            }
            if (protocol.F() == com.autonavi.a.a.a.c.a.b.k.Hardware || protocol.F() == com.autonavi.a.a.a.c.a.b.k.ThirdParty) {
                // The value is truncated toward zero: H() = 2.5 gives 3000000 and I() = 2.5 gives
                // 2500000. Out-of-range values clamp.
                allocate.putInt((int) (protocol.H() * 1200000.0d));
                allocate.putInt((int) (protocol.I() * 1000000.0d));
                allocate.putShort(protocol.J());
            }
            // The low bits select K() (1) or else L() (2). Bit 4 marks O() and bit 8 marks N().
            // For example, K, N and O give 13. K() wins over L(), and M() follows only a selected
            // K() or L().
            allocate.put((byte) ((protocol.K() != null ? 1 : protocol.L() != null ? 2 : 0) | (protocol.N() != null ? 8 : 0) | (protocol.O() != null ? 4 : 0)));
            if (protocol.K() != null) {
                protocol.K().a(allocate);
                if (protocol.M() == null) {
                    allocate.put((byte) 0);
                } else {
                    protocol.M().a(allocate);
                }
            } else if (protocol.L() != null) {
                protocol.L().a(allocate);
                if (protocol.M() == null) {
                    allocate.put((byte) 0);
                } else {
                    protocol.M().a(allocate);
                }
            }
            // N() goes through this helper whether set or not. Its flag bit tells the reader which
            // case applies.
            com.autonavi.a.a.a.b.b.c.a(protocol.N(), allocate, charset);
            if (protocol.O() != null) {
                protocol.O().a(allocate);
            } else {
                allocate.put((byte) 0);
            }
            // P() has an explicit presence byte. Q() and R() write their payload or a lone 0 byte.
            if (protocol.P() != null) {
                allocate.put((byte) 1);
                protocol.P().a(allocate);
            } else {
                allocate.put((byte) 0);
            }
            if (protocol.Q() != null) {
                protocol.Q().a(allocate);
            } else {
                allocate.put((byte) 0);
            }
            if (protocol.R() != null) {
                protocol.R().a(allocate);
            } else {
                allocate.put((byte) 0);
            }
            com.autonavi.a.a.a.b.b.c.a(protocol.S(), allocate, charset);
            if (protocol.T() != null) {
                // The 16-bit prefix limits T() to 65535 bytes (32767 if read as signed).
                allocate.putShort((short) protocol.T().length);
                allocate.put(protocol.T());
            } else {
                allocate.putShort((short) 0);
            }
            // The checksum covers all bytes written so far, so it must come last.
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
        private static final f a = new f();
    }
}
