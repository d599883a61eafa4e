package com.autonavi.a.a.a.c.b.a;

import com.autonavi.a.a.a.c.a.scanrecord.y;

import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.zip.CRC32;

/**
 * Encodes one request into header, common params and a little-endian binary body ending in a
 * CRC32. Body fields are positional, so their order must not change.
 */
public class e implements com.autonavi.a.a.a.c.b.a_2<com.autonavi.a.a.a.c.a.d.f> {
    /**
     * The holder class creates the single instance on first call, and JVM class initialization
     * makes that thread-safe.
     */
    public static e a() {
        return a_2.a;
    }

    @Override
    public com.autonavi.a.a.a.c.a.c.c a(com.autonavi.a.a.a.c.a.d.f protocol) {
        Charset charset = com.autonavi.a.a.a.c.a.d.f.a;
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
            // A null x() is sent as the text "null". UTF-8 URL encoding keeps the header value
            // ASCII.
            requestHeader.a("aps_s_src", URLEncoder.encode(protocol.x() == null ? "null" : protocol.x(), "UTF-8"));
            com.autonavi.a.a.a.c.a.c.c.d_2 commonParams = new com.autonavi.a.a.a.c.a.c.c.d_2();
            commonParams.a(protocol.m());
            commonParams.a(protocol.l());
            commonParams.a(protocol.n());
            commonParams.a(protocol.a());
            requestEncoder.a(requestHeader);
            requestEncoder.a(commonParams);
            // S() must equal the exact body length. If it is too small, BufferOverflowException is
            // reported as REQ_ENC_ERROR. If it is too large, zero bytes are left at the end and
            // the result is REQ_ENC_SIZE_ERROR.
            ByteBuffer allocate = ByteBuffer.allocate(protocol.S());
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
            y extraData = protocol.A();
            if (extraData == null) {
                allocate.put((byte) 0);
            } else {
                // The cast keeps only the low 8 bits of A().a().
                allocate.put((byte) protocol.A().a());
                protocol.A().a(allocate);
            }
            com.autonavi.a.a.a.b.b.c.a(protocol.B(), allocate, charset);
            com.autonavi.a.a.a.b.b.c.a(protocol.C(), allocate, charset);
            com.autonavi.a.a.a.b.b.c.a(protocol.D(), allocate, charset);
            // E() and F() must be non-null, and so must G() when F() is Hardware. A null here
            // fails inside the try.
            allocate.put(protocol.E().a());
            allocate.put(protocol.F().a());
            if (protocol.F() == com.autonavi.a.a.a.c.a.b.k.Hardware) {
                allocate.put(protocol.G().a());
            }
            if (protocol.F() == com.autonavi.a.a.a.c.a.b.k.Hardware || protocol.F() == com.autonavi.a.a.a.c.a.b.k.ThirdParty) {
                // The value is scaled and truncated toward zero: H() = 2.5 gives 3000000 and I() =
                // 2.5 gives 2500000. Out-of-range values clamp to the int limits.
                allocate.putInt((int) (protocol.H() * 1200000.0d));
                allocate.putInt((int) (protocol.I() * 1000000.0d));
                allocate.putShort(protocol.J());
            }
            // The selector is 1 when K() is set, else 2 for L(), else 0. K() wins if both are set.
            // M() or its 0 byte follows only a nonzero selector.
            allocate.put(protocol.K() != null ? (byte) 1 : protocol.L() != null ? (byte) 2 : 0);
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
            if (protocol.N() != null) {
                allocate.put((byte) 1);
                protocol.N().a(allocate);
            } else {
                allocate.put((byte) 0);
            }
            if (protocol.O() != null) {
                protocol.O().a(allocate);
            } else {
                allocate.put((byte) 0);
            }
            if (protocol.P() != null) {
                protocol.P().a(allocate);
            } else {
                allocate.put((byte) 0);
            }
            com.autonavi.a.a.a.b.b.c.a(protocol.Q(), allocate, charset);
            if (protocol.R() != null) {
                // The prefix is 16 bits, so R() must stay within 65535 bytes (32767 if read as
                // signed).
                allocate.putShort((short) protocol.R().length);
                allocate.put(protocol.R());
            } else {
                allocate.putShort((short) 0);
            }
            // The checksum covers every byte written so far. Anything added after it is unchecked.
            CRC32 crc32 = new CRC32();
            crc32.update(allocate.array(), 0, allocate.position());
            // The CRC fits in 32 bits, so the top four bytes are always zero.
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
        private static final e a = new e();
    }
}
